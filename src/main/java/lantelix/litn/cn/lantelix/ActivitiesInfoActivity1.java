/*
 * Shows one item's details, chosen by the "id" extra, and lets the user post a text reply about
 * it. onCreate loads an HTML page for the item into the WebView and, on a worker thread, POSTs to
 * getbidding1.php. The JSON reply lands in the shared result field, and handler message 0 then
 * fills the text views and picks which of toupiao and yibaoming to show. submit(View) sends the
 * finfo text through submit() and message 1, which on success hides the input area and fetches the
 * details again. Image taps inside the page reach openImage through injected JavaScript and open
 * ShowWebImageActivity.
 */
package lantelix.litn.cn.lantelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * Suppresses the lint warning for enabling JavaScript, which the WebView needs so the injected
 * image-click script can run.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActivitiesInfoActivity1 extends Activity {

    public TextView titleTV = null;//标题
    public TextView start_timeTV = null;
    public TextView end_timeTV = null;
    public WebView webView = null;//内容
    public LinearLayout luser = null;//用户
    public TextView project_nameTV = null;//单位
    public TextView pub_time = null;//时间
    /**
     * Wait dialog shown while the details request or a submit is running; handler case 0 and
     * submit() dismiss it.
     */
    Dialog myDialog = null;
    /**
     * Set to 1 when the user backs out of myDialog; each worker posts its handler message only
     * while this is 0.
     */
    int alertFlag = 0;
    /**
     * Raw response body of the last successful request, written on a worker thread and parsed by
     * handler on the main thread; the empty string means nothing has arrived.
     */
    String result = "";
    /**
     * Base address from the url string resource; file names are appended directly, so it must end
     * with '/' for the request paths to be valid.
     */
    String serverUrl = "";
    String id = "";
    String trad_id = "";
    private static final int requestCode = 888;
    Button toupiao=null;
    TextView yibaoming=null;
    /**
     * Separate wait dialog tied to the WebView page load, shown in onPageStarted and dismissed in
     * onPageFinished.
     */
    Dialog loadDialog = null;
    LinearLayout contentarea=null;
    LinearLayout subbutton=null;
    EditText finfo=null;
    /**
     * Toggles the input area; opening it this way disables finfo so the text shows read-only,
     * while the baoming path does not touch its enabled state.
     */
    public void showContent(View view){
        if(contentarea.getVisibility()==View.GONE){
            finfo.setEnabled(false);
            contentarea.setVisibility(View.VISIBLE);
        }else{
            contentarea.setVisibility(View.GONE);
        }
    }
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitiesinfo1);
        // getExtras() must not be null here: the activity has to be started with an Intent
        // carrying the "id" extra.
        id = getIntent().getExtras().getString("id");
        serverUrl = (String) this.getResources().getText(R.string.url);
        titleTV = (TextView) findViewById(R.id.titietext);
        start_timeTV = (TextView) findViewById(R.id.start_time);
        end_timeTV = (TextView) findViewById(R.id.end_time);
        toupiao = (Button) findViewById(R.id.toupiao);
        pub_time = (TextView) findViewById(R.id.pub_time);
        yibaoming = (TextView) findViewById(R.id.yibaoming);
        contentarea = (LinearLayout) findViewById(R.id.contentarea);
        subbutton = (LinearLayout) findViewById(R.id.subbutton);
        finfo = (EditText) findViewById(R.id.finfo);
        webView = (WebView) findViewById(R.id.content);//内容
        // Fully transparent background so the layout behind the WebView shows through.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        webView.getSettings().setJavaScriptEnabled(true);
        // Registers the bridge under the name imagelistner, which the script in
        // addImageClickListner calls as window.imagelistner.
        webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        webView.setWebViewClient(new MyWebViewClient());

        project_nameTV = (TextView) findViewById(R.id.project_name);//项目名称
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        loadDialog = new Dialog(ActivitiesInfoActivity1.this, R.style.Transparent1);
        // Back key closes the page-load dialog; returning false lets the key event continue its
        // normal handling.
        loadDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    loadDialog.dismiss();
                }
                return false;
            }
        });
        loadDialog.setContentView(R.layout.dialog);
        loadDialog.getWindow().setWindowAnimations(0);//设置窗口弹出动画
        // Posting defers the page load until the main thread's queue runs it, after onCreate
        // returns; the page's start and finish then drive loadDialog through MyWebViewClient.
        webView.post(new Runnable() {
            @Override
            public void run() {

                webView.loadUrl(serverUrl + "getbiddingcontent.php?id=" + id);

            }
        });
        myDialog = new Dialog(ActivitiesInfoActivity1.this, R.style.Transparent1);
        myDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    myDialog.dismiss();
                    // Marks the fetch as cancelled so the worker skips its handler message.
                    alertFlag = 1;
                }
                return false;
            }
        });
        myDialog.setContentView(R.layout.dialog);
        myDialog.getWindow().setWindowAnimations(0);//设置窗口弹出动画
        // Shown before the worker starts; handler case 0 dismisses it.
        myDialog.show();
        //开启活动信息提取线程
        new Thread() {
            @Override
            public void run() {
                // Gives the worker thread a Looper, which Android requires before a Handler or
                // Toast is created on that thread.
                Looper.prepare();
                getActivities();
                if (alertFlag == 0) {
                    // Hands control back to the main thread, where views may be touched; result
                    // has already been filled by getActivities.
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    private void addImageClickListner() {
        // Injects a script through a javascript: URL that sets an onclick on every img currently
        // in the page, forwarding the image's src to openImage; images added to the page later get
        // no handler.
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "    objs[i].onclick=function()  " +
                "    {  " +
                "        window.imagelistner.openImage(this.src);  " +  //通过js代码找到标签为img的代码块，设置点击的监听方法与本地的openImage方法进行连接
                "    }  " +
                "}" +
                "})()");
    }

    public void toback(View v) {
        this.finish();
    }

    /**
     * Shows or hides the input area and its submit buttons together, keyed on subbutton's
     * visibility.
     */
    public void baoming(View view) {
            if(subbutton.getVisibility()==View.GONE){
                contentarea.setVisibility(View.VISIBLE);
                subbutton.setVisibility(View.VISIBLE);
            }else{
                contentarea.setVisibility(View.GONE);
                subbutton.setVisibility(View.GONE);
            }
    }


    /**
     * Created while the activity is built on the main thread, so this Handler is bound to the main
     * Looper and its messages run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 follows a details fetch: closes the wait dialog and fills the views
                // from result.
                case 0:
                    myDialog.dismiss();
                    if (!"".equals(result)) {
                        try {
                            JSONObject jsonobj = new JSONObject(result);
                            // getString throws when a key is missing, which lands in the catch and
                            // shows the failure toast; views set before the missing key keep their
                            // new text.
                            titleTV.setText(jsonobj.getString("title"));
                            start_timeTV.setText(jsonobj.getString("starttime"));
                            end_timeTV.setText(jsonobj.getString("endtime"));

                            pub_time.setText(jsonobj.getString("jointime"));
                            project_nameTV.setText(jsonobj.getString("company"));
                            finfo.setText(jsonobj.getString("content"));
                            // state picks the buttons: "1" shows toupiao and hides yibaoming, "-1"
                            // the reverse, "0" hides both; any other value leaves both as they
                            // were.
                            if(("1").equals(jsonobj.getString("state"))){
                                toupiao.setVisibility(View.VISIBLE);
                                yibaoming.setVisibility(View.GONE);
                            }else if(("-1").equals(jsonobj.getString("state"))){
                                yibaoming.setVisibility(View.VISIBLE);
                                toupiao.setVisibility(View.GONE);
                            }else if(("0").equals(jsonobj.getString("state"))){
                                yibaoming.setVisibility(View.GONE);
                                toupiao.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ActivitiesInfoActivity1.this, "信息获取失败!", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
                // Message 1 follows a submit; the reply carries "success" and, when it is not "1",
                // a "msg" shown to the user.
                case 1:
                    if (!"".equals(result)) {
                        try {
                            JSONObject jsonobj = new JSONObject(result);
                            if(("1").equals(jsonobj.getString("success"))){
                                contentarea.setVisibility(View.GONE);
                                subbutton.setVisibility(View.GONE);
                                Toast.makeText(ActivitiesInfoActivity1.this, "信息提交成功!", Toast.LENGTH_SHORT).show();
                                // Refetches the details after a successful submit so state and the
                                // shown fields reflect it; same worker pattern as in onCreate, but
                                // myDialog is not reshown here.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        Looper.prepare();
                                        getActivities();
                                        if (alertFlag == 0) {
                                            handler.sendEmptyMessage(0);
                                        }
                                    }
                                }.start();
                            }else{
                                Toast.makeText(ActivitiesInfoActivity1.this, jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ActivitiesInfoActivity1.this, "信息获取失败!", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
                default:
                    break;
            }


        }
    };

    public void submit(View view){
            // Blank input is refused with a toast and nothing is sent.
            if(finfo.getText().toString()==null || finfo.getText().toString().equals("")){
                Toast.makeText(ActivitiesInfoActivity1.this, "请填写异议内容", Toast.LENGTH_SHORT).show();
            }else{
                // The wait dialog stays up until submit() dismisses it in its finally block.
                myDialog.show();
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        submit();
                        if (alertFlag == 0) {
                            // Message 1 reads result as written by submit().
                            handler.sendEmptyMessage(1);
                        }
                    }
                }.start();
            }
    }

    /**************************
     * 提交信息
     ***************************/
    public void submit(){
        URL url = null;
        try {
            // A malformed address leaves url null, and the whole request is then skipped, leaving
            // result unchanged.
            url = new URL(serverUrl+"addbidding1.php");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpURLConnection urlConn = null;
        OutputStream out = null;
        InputStream input = null;
        BufferedReader reader = null;
        InputStreamReader inputReader = null;
        DataOutputStream postData = null;
        if (url != null) {
            try {
                urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setDoInput(true);
                // setDoOutput makes the request carry a body, which the form fields are written
                // to.
                urlConn.setDoOutput(true);
                urlConn.setConnectTimeout(30000);
                urlConn.setReadTimeout(30000);
                urlConn.setRequestMethod("POST");
                urlConn.setUseCaches(false);
                urlConn.setInstanceFollowRedirects(true);
                urlConn.connect();
                out = urlConn.getOutputStream();
                postData = new DataOutputStream(out);
                // Form-encoded body with each value URL-encoded as UTF-8, so content "a b&c" goes
                // out as a+b%26c; user_id comes from the stored "id" preference, not the item id,
                // and the ""+ prefix turns a null into the text null.
                String para ="id="+URLEncoder.encode(""+id,"UTF-8")+"&user_id="+URLEncoder.encode(""+this.getData("id"),"UTF-8")
                        +"&content="+URLEncoder.encode(""+finfo.getText().toString(),"UTF-8")+"&content_id="+
                        URLEncoder.encode(""+this.getData("content_id"),"UTF-8");
                System.out.println(url+"?"+para);
                postData.writeBytes(para);
                postData.flush();
                // Only an HTTP 200 body replaces result; any other status leaves the previous
                // value for the handler.
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    input = urlConn.getInputStream();
                    inputReader = new InputStreamReader(input, "UTF-8");
                    reader = new BufferedReader(inputReader);
                    String inputLine = null;
                    result = "";
                    while (((inputLine = reader.readLine()) != null)) {
                        // Lines are trimmed and joined without separators, so a reply split over
                        // lines still forms one JSON string, e.g. "{" and " "a":1}" become
                        // {"a":1}.
                        result += inputLine.trim();
                    }
                    // Drops a leading UTF-8 byte order mark, which JSONObject would otherwise
                    // reject.
                    if (result != null && result.startsWith("\uFEFF")) {
                        result = result.substring(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, closing the wait dialog and returning
                // alertFlag to 0.
                this.myDialog.dismiss();
                alertFlag = 0;
                try {
                    // Wrappers are closed before the streams they wrap, the output side first,
                    // then the reader chain.
                    if (postData != null)
                        postData.close();
                    if (out != null)
                        out.close();
                    if (reader != null)
                        reader.close();
                    if (inputReader != null)
                        inputReader.close();
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                urlConn.disconnect();
            }

        }

    }
    /**************************
     * 获取活动信息
     ***************************/
    public void getActivities() {
        URL url = null;
        try {
            // Same request shape as submit() but to getbidding1.php, sending only the item id and
            // the stored content_id.
            url = new URL(serverUrl+"getbidding1.php");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpURLConnection urlConn = null;
        OutputStream out = null;
        InputStream input = null;
        BufferedReader reader = null;
        InputStreamReader inputReader = null;
        DataOutputStream postData = null;
        if (url != null) {
            try {
                urlConn = (HttpURLConnection) url.openConnection();
                //与url建立连接

                urlConn.setDoInput(true);
//使用urlConnection做输入输出
                urlConn.setDoOutput(true);
//设置连接时间为30秒
                urlConn.setConnectTimeout(30000);
//设置读取连接时间为30秒
                urlConn.setReadTimeout(30000);
//设置请求类型为POST(除了POST/GET外还有其他请求，如HEAD)
                urlConn.setRequestMethod("POST");
//不启用缓存
                urlConn.setUseCaches(false);
//自动进行重定向
                urlConn.setInstanceFollowRedirects(true);
//连接
                urlConn.connect();
                out = urlConn.getOutputStream();
//实例化DataOutputStream写数据流
                postData = new DataOutputStream(out);
                // Built the same way as in submit(), e.g. id 7 and content_id 3 give
                // id=7&content_id=3.
                String para ="id="+URLEncoder.encode(""+id,"UTF-8")+"&content_id="+URLEncoder.encode(""+this.getData("content_id"),"UTF-8");
                System.out.println(url+"?"+para);
                postData.writeBytes(para);
//刷新该数据流
                postData.flush();
                // As in submit(), only a 200 reply replaces result.
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    input = urlConn.getInputStream();
                    inputReader = new InputStreamReader(input, "UTF-8");
                    reader = new BufferedReader(inputReader);
                    String inputLine = null;
                    result = "";
                    while (((inputLine = reader.readLine()) != null)) {
                        result += inputLine.trim();
                    }
                    if (result != null && result.startsWith("\uFEFF")) {
                        result = result.substring(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Unlike submit(), leaves myDialog open; handler case 0 dismisses it.
                alertFlag = 0;
                try {
                    if (postData != null)
                        postData.close();
                    if (out != null)
                        out.close();
                    if (reader != null)
                        reader.close();
                    if (inputReader != null)
                        inputReader.close();
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                urlConn.disconnect();
            }

        }

    }

    /**************************
     * 获取数据
     **************************/
    private String getData(String name) {
        // Reads from the private "gov" preferences file; an absent key yields "", which then goes
        // out as an empty field value.
        SharedPreferences read = getSharedPreferences("gov", MODE_PRIVATE);
        return read.getString(name, "");
    }

    /**
     * 继承自WebViewClient的子类
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is switched on again at both page start and finish, keeping it on for
            // whatever page is loading.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            //页面加载完成后，调用下js方法
            addImageClickListner();
            loadDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
            // Each page start shows loadDialog; onPageFinished closes it.
            loadDialog.show();

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }
    }
    /**
     * Bridge object exposed to page scripts; it keeps the activity as its Context to start the
     * image viewer.
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 页面中的图片被点击时由js调用，打开图片查看页面
         */
        public void openImage(String img) {

            System.out.println(img);
            Intent intent = new Intent();
            intent.putExtra("image", img);
            intent.setClass(context, ShowWebImageActivity.class);
            context.startActivity(intent);
            System.out.println("0000000000" + img);

        }

    }
}
