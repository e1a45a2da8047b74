package lantelix.litn.cn.lantelix;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.os.Handler;

/**
 * Form POSTs to the server, blocking (req) or off the main thread (request). The reply is read as
 * Splash and LoginActivity read theirs: UTF-8, each line trimmed and joined, a leading byte order
 * mark dropped.
 */
public class NetWork {

    /**
     * Posts para (already URL-encoded, so plain ASCII) to url and returns the reply, or "" on any
     * failure; never null.
     */
    public static String req(String url, String para) {
        HttpURLConnection urlConn = null;
        try {
            urlConn = (HttpURLConnection) new URL(url).openConnection();
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setConnectTimeout(30000);
            urlConn.setReadTimeout(30000);
            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);
            urlConn.setInstanceFollowRedirects(true);
            urlConn.connect();
            DataOutputStream data = new DataOutputStream(urlConn.getOutputStream());
            data.writeBytes(para);
            data.flush();
            data.close();
            if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"));
            String result = "";
            String line;
            while ((line = reader.readLine()) != null) {
                result += line.trim();
            }
            reader.close();
            if (result.startsWith("\uFEFF")) {
                result = result.substring(1);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }

    /**
     * Posts the fields, given as names and values, to the endpoint off the main thread; the reply
     * ("" on failure) reaches h as message what, in obj.
     */
    public static void request(final String endpoint, final Handler h, final int what, String... fields) {
        String para = "";
        try {
            for (int i = 0; i < fields.length; i += 2) {
                para += (i == 0 ? "" : "&") + fields[i] + "=" + URLEncoder.encode(fields[i + 1], "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String body = para;
        new Thread() {
            public void run() {
                h.obtainMessage(what, req(endpoint, body)).sendToTarget();
            }
        }.start();
    }
}
