package lantelix.litn.cn.lantelix;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking form POST to the server. The reply is read as Splash and LoginActivity read theirs:
 * UTF-8, each line trimmed and joined, a leading byte order mark dropped.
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
}
