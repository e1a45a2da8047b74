/*
 * Shows one record fetched from getrandomcheck.php by the id in the launching intent, and lets the
 * user submit a measure for it. onCreate binds the views and a modal progress dialog, then
 * initData fetches the record on a worker thread into the shared field result. The handler's
 * message 0 parses that reply and sets the layout by status, and message 1 handles the reply to
 * agree's submission. Pressing back on the dialog sets alertFlag so the running worker posts
 * nothing, and each worker's finally block resets the flag, dismisses the dialog and clears
 * reload.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ProRJDetail extends Activity {
    /**
     * Base address from a string resource; endpoint names such as getrandomcheck.php and the
     * randomcheck/ image folder are appended to it.
     */
    String url = "";
    String id = "";

    Dialog myDialog = null;
    /**
     * 0 normally, 1 after back is pressed on the progress dialog; a worker reads it before posting
     * its message, so the reply of a dismissed request is dropped.
     */
    int alertFlag = 0;
    /**
     * Raw reply written by a worker and read by the handler after the message arrives; cleared
     * before each request so an earlier reply is not reused.
     */
    String result = "";
    private boolean reload = false;


    TextView area, info, check_time, check_user, rectify_user, status, receive_time,val_user,val_result,complete_time,rectify_time,view_measure;
    ImageView areapic;
    EditText measure;
    Button submitbt;
    LinearLayout valinfo,measureLabel;

    /**
     * Stays null until a record loads, so taps on the picture do nothing before then.
     */
    String imgpath = null;
    /**
     * Filled by getHttpBitmap and shown by handler message 2.
     */
    Bitmap httpbitmap = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prodetail);
        url = (String) getResources().getText(R.string.url);
        // Requires an "id" extra in the intent; the list screen and the relaunch after a
        // successful submit both supply it.
        id = getIntent().getExtras().getString("id");

        valinfo = (LinearLayout) findViewById(R.id.valinfo);
        submitbt = (Button) findViewById(R.id.submitbt);
        area = (TextView) findViewById(R.id.area);
        info = (TextView) findViewById(R.id.info);
        areapic = (ImageView) findViewById(R.id.areapic);
        check_time = (TextView) findViewById(R.id.check_time);
        check_user = (TextView) findViewById(R.id.check_user);
        rectify_user = (TextView) findViewById(R.id.rectify_user);
        measure = (EditText) findViewById(R.id.measure);
        status = (TextView) findViewById(R.id.status);
        receive_time = (TextView) findViewById(R.id.receive_time);
        val_user = (TextView) findViewById(R.id.val_user);
        val_result = (TextView) findViewById(R.id.val_result);
        complete_time = (TextView) findViewById(R.id.complete_time);
        rectify_time = (TextView) findViewById(R.id.rectify_time);
        measureLabel = (LinearLayout) findViewById(R.id.measureLabel);
        view_measure = (TextView) findViewById(R.id.view_measure);

        areapic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgpath != null && !imgpath.equals("")) {
                    Intent intent = new Intent(ProRJDetail.this, PicDetail.class);
                    // Passes the image address and the thumbnail's on-screen position and size to
                    // PicDetail, and disables the default transition with zero animations.
                    intent.putExtra("image", Uri.parse(imgpath).toString());
                    intent.putExtra("position", 0);
                    int[] location = new int[2];
                    areapic.getLocationOnScreen(location);
                    intent.putExtra("locationX", location[0]);
                    intent.putExtra("locationY", location[1]);
                    intent.putExtra("width", areapic.getWidth());
                    intent.putExtra("height", areapic.getHeight());
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
        });

        myDialog = new Dialog(this, R.style.Transparent1);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning false lets the dialog still handle the key normally after the flag is
                // set.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    myDialog.dismiss();
                    alertFlag = 1;
                }
                return false;
            }
        });
        myDialog.setContentView(R.layout.dialog);
        myDialog.getWindow().setWindowAnimations(0);

        initData();
    }

    /**
     * Shows the dialog, then requests the record off the main thread; only message 0 touches the
     * views.
     */
    private void initData() {
        result = "";
        reload = true;
        myDialog.show();
        Thread t = new Thread() {
            public void run() {
                // Gives the worker thread its own Looper; loop() is never started, so nothing is
                // processed on it.
                Looper.prepare();
                try {
                    reload = true;
                    // The id is URL-encoded, so an id such as "a b" is sent as "a+b".
                    String para = "id=" + URLEncoder.encode(id, "UTF-8");
                    result = NetWork.req(url + "getrandomcheck.php", para);
                    if (alertFlag == 0) {
                        h.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure, so the dialog closes and alertFlag returns
                    // to 0 even when the request throws.
                    myDialog.dismiss();
                    alertFlag = 0;
                    reload = false;
                }
            }
        };
        t.start();
    }

    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // An empty reply shows a failure toast and leaves every field as inflated.
                    if (!"".equals(result)) {
                        try {
                            JSONObject jsonobj1 = new JSONObject(result);

                            area.setText(jsonobj1.getString("area"));
                            info.setText(jsonobj1.getString("info"));
                            check_time.setText(jsonobj1.getString("check_time"));
                            check_user.setText(jsonobj1.getString("check_user"));
                            rectify_user.setText(jsonobj1.getString("rectify_user"));
                            receive_time.setText(jsonobj1.getString("receive_time"));

                            String img = jsonobj1.getString("img");
                            // For img "p1.jpg" the address becomes url + "randomcheck/p1.jpg"; it
                            // is kept for the full-screen view and loaded into the thumbnail by
                            // the image loader.
                            imgpath = url + "randomcheck/" + img;
                            ImageLoader.getInstance().displayImage(imgpath, areapic);

                            // Status 1 keeps the measure box editable with the submit button; 2
                            // shows the submitted measure read-only; 3 and 4 also show the
                            // validation block. Any other value leaves those views as inflated.
                            int int_status = jsonobj1.getInt("status");
                            if (int_status == 1) {
                                status.setText("待整改");
                                valinfo.setVisibility(View.GONE);
                                submitbt.setVisibility(View.VISIBLE);
                                measure.setEnabled(true);
                            } else if (int_status == 2) {
                                status.setText("待验证");
                                valinfo.setVisibility(View.GONE);
                                submitbt.setVisibility(View.GONE);
                                measure.setVisibility(View.GONE);
                                measureLabel.setVisibility(View.VISIBLE);
                                view_measure.setText(jsonobj1.getString("measure"));
                            } else if (int_status == 3) {
                                status.setText("合格");
                                valinfo.setVisibility(View.VISIBLE);
                                val_user.setText(jsonobj1.getString("val_user"));
                                val_result.setText(jsonobj1.getString("val_result"));
                                complete_time.setText(jsonobj1.getString("complete_time"));
                                submitbt.setVisibility(View.GONE);
                                measure.setVisibility(View.GONE);
                                measureLabel.setVisibility(View.VISIBLE);
                                view_measure.setText(jsonobj1.getString("measure"));
                            } else if (int_status == 4) {
                                status.setText("不合格");
                                valinfo.setVisibility(View.VISIBLE);
                                val_user.setText(jsonobj1.getString("val_user"));
                                val_result.setText(jsonobj1.getString("val_result"));
                                complete_time.setText(jsonobj1.getString("complete_time"));
                                submitbt.setVisibility(View.GONE);
                                measure.setVisibility(View.GONE);
                                measureLabel.setVisibility(View.VISIBLE);
                                view_measure.setText(jsonobj1.getString("measure"));
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(ProRJDetail.this, "信息获取失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 1:
                    if (!"".equals(result)) {
                        try {
                            JSONObject jsonobj1 = new JSONObject(result);
                            String success = jsonobj1.getString("success");
                            // success is compared as the string "1", so a numeric 1 in the reply
                            // also matches, because getString turns it into text.
                            if (success.equals("1")) {
                                Toast.makeText(ProRJDetail.this, "信息提交成功",
                                        Toast.LENGTH_SHORT).show();
                                // The list reloads from page 1 on result 200.
                                setResult(200);
                                // The result is set before finish so the list receives 200; a new
                                // instance with the same id is then opened to show the updated
                                // status.
                                finish();
                                Intent intent = new Intent(ProRJDetail.this, ProRJDetail.class);
                                intent.putExtra("id", id);
                                startActivity(intent);
                            } else {
                                Toast.makeText(ProRJDetail.this, "信息提交失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(ProRJDetail.this, "信息提交失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    areapic.setImageBitmap(httpbitmap);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Requires non-empty measure text; otherwise only a toast is shown. It sends type 1, the
     * stored user_name as rectify_user and the measure, and message 1 reads the reply.
     */
    public void agree(View v) {
        if (measure.getText() != null && !measure.getText().toString().equals("")) {
            result = "";
            reload = true;
            myDialog.show();
            new Thread() {
                public void run() {
                    Looper.prepare();
                    try {
                        reload = true;
                        // The "" + prefixes turn each value into a String before it is
                        // URL-encoded.
                        String para = "id=" + URLEncoder.encode(id, "UTF-8") + "&type=" + URLEncoder.encode("1", "UTF-8") + "&rectify_user=" + URLEncoder.encode("" + getData("user_name"), "UTF-8") + "&measure=" + URLEncoder.encode("" + measure.getText().toString(), "UTF-8");
                        result = NetWork.req(url + "updaterandomcheck.php", para);
                        if (alertFlag == 0) {
                            h.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        myDialog.dismiss();
                        alertFlag = 0;
                        reload = false;
                    }
                }
            }.start();
        } else {
            Toast.makeText(this, "请填写整改措施", Toast.LENGTH_SHORT).show();
        }
    }





    /**
     * Runs the connection and decoding on the calling thread, then posts message 2 so the bitmap
     * is set on the main thread.
     */
    public void getHttpBitmap(String url) {
        myDialog.show();
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            // Used only if new URL above succeeded; a malformed address leaves myFileUrl null.
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            httpbitmap = BitmapFactory.decodeStream(is);
            is.close();
            h.sendEmptyMessage(2);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            myDialog.dismiss();
        }

    }





    /**
     * Reads from the private "gov" preferences file, returning "" when the key is absent.
     */
    private String getData(String key) {
        return getSharedPreferences("gov", MODE_PRIVATE).getString(key, "");
    }

    /**
     * Takes a View so a layout click attribute can call it.
     */
    public void toback(View v) {
        finish();
    }


}
