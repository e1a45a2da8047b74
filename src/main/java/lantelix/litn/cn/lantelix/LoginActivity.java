/*
 * Signs a user in: it checks the typed account and six-character password, then posts them on a
 * worker thread to the server's login.php along with two stored push ids. The worker writes the
 * raw reply into the shared `result` field and sends message 0 to handler `h`, which parses the
 * reply on the main thread. On success, the handler copies the account fields into the "gov"
 * preferences and opens MainActivity. The worker and the back key of the loading dialog both write
 * `alertFlag`, and the worker reads it after login returns to decide whether to post the message.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * Base server address read from a string resource in onCreate; endpoint names such as
     * "login.php" are appended directly, so it must end with any separator the server needs.
     */
    private String url = "";
    /**
     * Starts true and is flipped by autologin(View); on a successful login it is stored under
     * "autologin" as "1" or "0".
     */
    boolean autologin = true;
    ImageView autoimg = null;
    EditText username = null;
    EditText pwd = null;
    Dialog myDialog;
    /**
     * Set to 1 when the back key is pressed on the loading dialog, reset to 0 in login's finally
     * block, and read by the worker thread after login returns.
     */
    int alertFlag = 0;
    TextView version=null;

    ImageView usernameimg;

    ImageView pwdimg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The resource is read as a CharSequence and cast to String, which works because plain
        // string resources come back as String.
        url = (String) (this.getResources().getText(R.string.url));

        username =(EditText)findViewById(R.id.username);
        pwd = (EditText)findViewById(R.id.pwd);
        autoimg = (ImageView)findViewById(R.id.autoimg);
        usernameimg  = (ImageView)findViewById(R.id.usernameimg);
        pwdimg = (ImageView)findViewById(R.id.pwdimg);
        version = (TextView)findViewById(R.id.version);
        // getAppVersionName returns "" on failure, so the label then shows just "Ver ".
        version.setText("Ver "+ getAppVersionName(this));
        // Swaps the field icon for its focused variant while the account field has focus and back
        // when focus leaves; the password field below does the same.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    usernameimg.setImageResource(R.mipmap.login_user_focus);
                }else{
                    usernameimg.setImageResource(R.mipmap.login_user);
                }
            }
        });

        pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    pwdimg.setImageResource(R.mipmap.login_password_focus);
                }else{
                    pwdimg.setImageResource(R.mipmap.login_password);
                }
            }
        });
        // One dialog instance is reused for every login attempt and is shown by toLogin and
        // dismissed in login's finally block.
        myDialog = new Dialog(this, R.style.Transparent1);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // The back key dismisses the dialog and marks the attempt as abandoned by setting
                // alertFlag to 1.
                if (keyCode == event.KEYCODE_BACK) {
                    myDialog.dismiss();
                    alertFlag=1;
                }
                // Returning false leaves the key unconsumed, so the dialog's normal key handling
                // still runs after this listener.
                return false;
            }
        });
        myDialog.setContentView(R.layout.dialog);
        myDialog.getWindow()
                .setWindowAnimations(0);
    }

    /**
     * Looks up the version name of a fixed package id rather than of the passed context's own
     * package. A missing, null or empty version gives "", and a failed lookup is printed and also
     * gives "", because versionName starts as "".
     */
    public String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("lantelix.litn.cn.lantelix", 0);
            versionName = packageInfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Writes one string into the private "gov" preferences file that the rest of the app reads
     * through getData; commit() blocks until the write finishes, so the value is on disk before
     * the next step runs.
     */
    private void saveData(String key, String value) {
        SharedPreferences preferences = getSharedPreferences("gov", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Checks the inputs in order and stops at the first failure: an empty account, then a password
     * whose length is not exactly 6. For example, "12345" fails and "123456" passes. Only valid
     * input reaches the network.
     */
    public void toLogin(View v)
    {
        if(username.getText().toString().equals(""))
        {
            Toast.makeText(LoginActivity.this, "请填写登录账号" ,
                    Toast.LENGTH_SHORT).show();
        }
        else if(pwd.getText().toString().length()!=6)
        {
            Toast.makeText(LoginActivity.this, "请填写6位登录密码" ,
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Clears the previous reply so that, if the request fails, the handler parses "" and
            // shows the failure toast instead of reusing old data.
            result="";
            myDialog.show();
            new Thread() {
                public void run() {
                    // Gives the worker thread its own Looper before login runs on it.
                    Looper.prepare();
                    login(username.getText().toString(),
                            pwd.getText().toString());
                    // After login returns, message 0 is posted only while alertFlag is 0; the
                    // handler then reads `result` on the main thread.
                    if(alertFlag==0) {
                        h.sendEmptyMessage(0);
                    }
                }
            }.start();

        }

    }

    /**
     * Toggles the remember-login choice and shows the checked or unchecked image to match; the
     * value is saved only when a login succeeds.
     */
    public void autologin(View v)
    {
        if(autologin)
        {
            autologin = false;
            autoimg.setImageDrawable(getResources().getDrawable(R.mipmap.account_merge_backup_unchecked));
        }
        else
        {
            autologin = true;
            autoimg.setImageDrawable(getResources().getDrawable(R.mipmap.account_merge_backup_checked));
        }
    }
    /**
     * Written by the worker thread in login and read by handler h after message 0 arrives.
     */
    String result;
    /**
     * Created on the main thread during construction, so handleMessage runs on the main thread and
     * can touch views and start activities.
     */
    Handler h = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject jsonobj = new JSONObject(result);
                        // Success is the string "1" under "success". Any other value shows the
                        // server's "msg" text instead.
                        if("1".equals(jsonobj.getString("success")))
                        {
                            // Each getString throws if its key is missing from the "gov" object;
                            // the catch then shows the failure toast. Fields saved before the
                            // missing key stay written.
                            JSONObject staff = jsonobj.getJSONObject("gov");
                            saveData("id",staff.getString("id"));
                            saveData("type",staff.getString("type"));
                            saveData("account_name",staff.getString("account_name"));
                            saveData("account_pwd",staff.getString("account_pwd"));
                            saveData("idcard",staff.getString("idcard"));
                            saveData("mobile",staff.getString("mobile"));
                            saveData("tel",staff.getString("tel"));
                            saveData("user_name",staff.getString("user_name"));
                            saveData("content_id",staff.getString("content_id"));
                            saveData("company_name",staff.getString("company_name"));
                            saveData("jointime",staff.getString("jointime"));
                            saveData("belong",staff.getString("belong"));
                            saveData("permissions",staff.getString("permissions"));
                            // Saves the checkbox state with the account so the next launch can
                            // tell whether to sign in without this screen.
                            if(autologin)
                            {
                                saveData("autologin","1");
                            }
                            else
                            {
                                saveData("autologin", "0");
                            }
                            // Opens the main screen and finishes this one, so the back key will
                            // not return to the login form.
                            Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        else
                        {
                            result="";
                            Toast.makeText(LoginActivity.this, jsonobj.getString("msg") ,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Covers unparseable or empty replies, including the empty `result` left
                        // when the HTTP status was not 200 or the request threw.
                        Toast.makeText(LoginActivity.this, "登录失败" ,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Reads a value from the "gov" preferences file, returning "" when the key has never been
     * stored.
     */
    private String getData(String key) {
        SharedPreferences mysharedPreferences = getSharedPreferences("gov",
                MODE_PRIVATE);
        String value = mysharedPreferences.getString(key, "");
        return value;
    }

    /**
     * Runs on the worker thread. It sends a URL-encoded form POST and, on HTTP 200, stores the
     * body in `result`. Any other status or an exception leaves `result` as it was, which toLogin
     * set to "".
     */
    protected void login(String login_username, String login_pwd) {
        URL url1 = null;
        try {
            // The endpoint is the resource base address followed by "login.php".
            url1 = new URL(url + "login.php");
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        HttpURLConnection urlConn = null;
        OutputStream out = null;
        DataOutputStream dop = null;
        InputStream in = null;
        InputStreamReader inputReader = null;
        BufferedReader reader = null;
        if (url != null) {
            try {
                urlConn = (HttpURLConnection) url1.openConnection();
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                // Connect and read each time out after 30 seconds, so a stalled server ends the
                // attempt through the catch block.
                urlConn.setConnectTimeout(30000);
                urlConn.setReadTimeout(30000);
                urlConn.setRequestMethod("POST");
                urlConn.setUseCaches(false);
                urlConn.setInstanceFollowRedirects(true);
                urlConn.connect();
                out = urlConn.getOutputStream();
                dop = new DataOutputStream(out);

                // Builds the form body from four fields, each value UTF-8 URL-encoded. Push ids
                // that were never stored encode as empty values, e.g.
                // "username=a&pwd=123456&userid=&channelid=".
                String strrequest ="username=" + URLEncoder.encode(login_username,"UTF-8") + "&pwd="+ URLEncoder.encode(login_pwd,"UTF-8")+
                        "&userid="+ URLEncoder.encode(getData("push_userId"),"UTF-8")+
                        "&channelid="+ URLEncoder.encode(getData("push_channelId"),"UTF-8");
                System.out.println(url + "login.php");
                dop.writeBytes(strrequest);

                dop.flush();
                int code = urlConn.getResponseCode();
                // The body is read only for HTTP 200; other codes fall through with no reply text.
                if (code == HttpURLConnection.HTTP_OK) {
                    in = urlConn.getInputStream();
                    inputReader = new InputStreamReader(in, "UTF-8");
                    reader = new BufferedReader(inputReader);
                    String line = "";
                    result="";

                    // Every line is trimmed and joined with no separator, so a reply split as "
                    // {\"success\":" and "\"1\"} " becomes one JSON string.
                    while ((line = reader.readLine()) != null) {
                        result += line.trim();
                    }
                    // Drops a leading byte-order mark, which would otherwise make JSONObject
                    // reject the reply.
                    if (result != null && result.startsWith("\uFEFF")) {
                        result = result.substring(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the request succeeded, so the loading dialog is closed and
                // alertFlag is reset to 0 after every attempt.
                myDialog.dismiss();
                alertFlag=0;
                try {
                    if (dop!=null)
                    {
                        dop.close();
                    }
                    if (out!=null)
                    {
                        out.close();
                    }
                    if (reader!=null)
                    {
                        reader.close();
                    }
                    if (inputReader!=null)
                    {
                        inputReader.close();
                    }
                    if (in!=null)
                    {
                        in.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Releases the connection after the streams are closed.
                urlConn.disconnect();
            }
        }
    }
}
