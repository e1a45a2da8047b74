/*
 * Shows a single complaint record, loaded by the "id" extra, and lets the user submit processing
 * text for it. initData fetches the record on a worker thread, and handler message 0 fills the
 * views, turning numeric codes into labels. submit posts the text, and message 1 then reloads the
 * record, returns result code 400 and closes the screen. The status code decides which sections
 * are visible. The request threads share alertFlag with the dialog's back key: if the user backs
 * out while a request is running, that request's message is not sent.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

public class TSCompanyCrossInfo extends Activity {
    String url = "";
    Dialog myDialog = null;
    int alertFlag = 0;
    /**
     * Raw server response, written by the worker thread and read by the handler. An empty value
     * means the request failed or returned nothing.
     */
    String result = "";
    private boolean reload = false;
    private int page = 1;
    private int MaxDateNum = 0;
    String id = "";
    LinearLayout bascinfo = null;
    LinearLayout subform = null;
    LinearLayout proresult = null;
    LinearLayout valresults = null;
    TextView complaint_number = null;
    TextView complaint_obj = null;
    TextView complaint_time = null;
    TextView complaint_way = null;
    TextView complaint_type = null;
    TextView complaint_info = null;
    TextView op_date = null;
    TextView limit_date = null;
    TextView opinion = null;
    TextView opid = null;
    TextView opunit = null;
    TextView unit = null;
    TextView receive_date = null;
    TextView status = null;
    EditText finfo = null;

    TextView staff_name = null;
    TextView processing_date = null;
    TextView processing_results = null;
    TextView visit_people = null;
    TextView visit_time = null;
    TextView visit_type = null;
    TextView visit_results = null;
    TextView firstunit = null;
    TextView firstinfo = null;


    /**
     * Runs on the UI thread. Message 0 fills the detail views from result, and message 1 follows a
     * successful submit.
     */
    Handler h = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // An empty response shows a failure toast instead of clearing the views.
                    if (!("".equals(result))) {
                        try {
                            JSONObject jsonobj = new JSONObject(result);
                            String status1 = jsonobj.getString("status");
                            complaint_number.setText(jsonobj
                                    .getString("complaint_number"));
                            complaint_obj.setText(jsonobj
                                    .getString("complaint_obj"));
                            complaint_time.setText(jsonobj.getString("complaint_time"));
                            complaint_type.setText(jsonobj.getString("complaint_type"));
                            // The raw type code is shown first and then replaced by a label: codes
                            // 1 to 3 get their own labels, and any other value gets the fallback
                            // label.
                            if (jsonobj.getString("complaint_type").equals("1")) {
                                complaint_type.setText("服务质量");
                            } else if (jsonobj.getString("complaint_type").equals("2")) {
                                complaint_type.setText("服务收费");
                            } else if (jsonobj.getString("complaint_type").equals("3")) {
                                complaint_type.setText("行业监管");
                            } else {
                                complaint_type.setText("其他");
                            }
                            complaint_info.setText(jsonobj
                                    .getString("complaint_info"));
                            // Codes 1 to 5 and 7 have their own labels. Any other value, including
                            // 6, gets the fallback label.
                            if (jsonobj.getString("complaint_way").equals("1")) {
                                complaint_way.setText("电话");
                            } else if (jsonobj.getString("complaint_way").equals("2")) {
                                complaint_way.setText("邮件");
                            } else if (jsonobj.getString("complaint_way").equals("3")) {
                                complaint_way.setText("网络");
                            } else if (jsonobj.getString("complaint_way").equals("4")) {
                                complaint_way.setText("来信来访");
                            } else if (jsonobj.getString("complaint_way").equals("5")) {
                                complaint_way.setText("领导批转");
                            } else if (jsonobj.getString("complaint_way").equals("7")) {
                                complaint_way.setText("媒体报道");
                            } else {
                                complaint_way.setText("其他");
                            }
                            op_date.setText(jsonobj
                                    .getString("op_date"));
                            limit_date.setText(jsonobj.getString("limit_date"));
                            opinion.setText(jsonobj.getString("opinion"));
                            opid.setText(jsonobj.getString("op"));
                            opunit.setText(jsonobj.getString("opunit"));
                            unit.setText(jsonobj.getString("unit"));
                            firstinfo.setText(jsonobj.getString("firstinfo"));
                            firstunit.setText(jsonobj.getString("firstunit"));

                            receive_date.setText(jsonobj.getString("receive_date"));
                            staff_name.setText(jsonobj.getString("staff"));
                            processing_date.setText(jsonobj.getString("processing_date"));
                            processing_results.setText(jsonobj.getString("processing_results"));
                            visit_people.setText(jsonobj.getString("visit_people"));
                            visit_time.setText(jsonobj.getString("visit_time"));
                            if (jsonobj.getString("visit_type").equals("1")) {
                                visit_type.setText("电话回访");
                            } else if (jsonobj.getString("visit_type").equals("2")) {
                                visit_type.setText("上门回访");
                            } else {
                                visit_type.setText("其他");
                            }
                            visit_results.setText(jsonobj.getString("visit_results"));
                            // Status codes 0 and 1 only set the label. Status 2 swaps the input
                            // form for the processing result, and status 3 also shows the visit
                            // results. Any other value leaves the label and the sections
                            // unchanged.
                            if (status1.equals("0")) {
                                status.setText("【待处理】");
                            } else if (status1.equals("1")) {
                                status.setText("【已承办】");
                            } else if (status1.equals("2")) {
                                status.setText("【已处理】");
                                subform.setVisibility(View.GONE);
                                proresult.setVisibility(View.VISIBLE);
                            } else if (status1.equals("3")) {
                                status.setText("【已回访】");
                                subform.setVisibility(View.GONE);
                                proresult.setVisibility(View.VISIBLE);
                                valresults.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(TSCompanyCrossInfo.this, "信息提交失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Sent after submit. A non-empty response reloads the record, reports code 400 to
                // the caller and finishes. An empty response does nothing, and the screen stays
                // open.
                case 1:
                    if (!("".equals(result))) {
                        initData();
                        Intent intent = new Intent();
                        setResult(400, intent);
                        finish();

                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tousucrossdetail);
        // The caller must pass a String extra "id". Without extras, getExtras returns null and the
        // screen fails on launch.
        id = getIntent().getExtras().getString("id");
        url = (String) getResources().getText(R.string.url);
        bascinfo = (LinearLayout) findViewById(R.id.bascinfo);
        subform = (LinearLayout) findViewById(R.id.subform);
        proresult = (LinearLayout) findViewById(R.id.proresult);
        valresults = (LinearLayout) findViewById(R.id.valresults);

        complaint_number = (TextView) findViewById(R.id.complaint_number);
        complaint_obj = (TextView) findViewById(R.id.complaint_obj);
        complaint_time = (TextView) findViewById(R.id.complaint_time);
        complaint_type = (TextView) findViewById(R.id.complaint_type);
        complaint_info = (TextView) findViewById(R.id.complaint_info);
        complaint_way = (TextView) findViewById(R.id.complaint_way);
        op_date = (TextView) findViewById(R.id.op_date);
        limit_date = (TextView) findViewById(R.id.limit_date);
        opid = (TextView) findViewById(R.id.opid);
        unit = (TextView) findViewById(R.id.unit);
        status = (TextView) findViewById(R.id.status);
        receive_date = (TextView) findViewById(R.id.receive_date);
        firstunit = (TextView) findViewById(R.id.firstunit);
        firstinfo = (TextView) findViewById(R.id.firstinfo);
        opunit = (TextView) findViewById(R.id.opunit);
        opinion = (TextView) findViewById(R.id.opinion);
        finfo = (EditText) findViewById(R.id.finfo);
        staff_name = (TextView) findViewById(R.id.staff_name);
        processing_date = (TextView) findViewById(R.id.processing_date);
        processing_results = (TextView) findViewById(R.id.processing_results);
        visit_people = (TextView) findViewById(R.id.visit_people);
        visit_time = (TextView) findViewById(R.id.visit_time);
        visit_type = (TextView) findViewById(R.id.visit_type);
        visit_results = (TextView) findViewById(R.id.visit_results);


        // Loading dialog shown during both requests. Pressing back closes it and sets alertFlag to
        // 1, so the running request does not post its handler message.
        myDialog = new Dialog(this, R.style.Transparent1);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    myDialog.dismiss();
                    alertFlag = 1;
                }

                return false;
            }
        });
        myDialog.setContentView(R.layout.dialog);
        myDialog.getWindow().setWindowAnimations(0); // 设置窗口弹出动画
        initData();
    }

    /**
     * Resets result, shows the dialog and fetches the record from gettousucrossinfo.php on a
     * worker thread, using the "id" extra as the only parameter.
     */
    private void initData() {
        result = "";
        reload = true;

        myDialog.show();
        new Thread() {

            public void run() {
                Looper.prepare();
                try {
                    reload = true;
                    String para = "id="
                            + URLEncoder.encode(id, "UTF-8");

                    result = NetWork.req(url + "gettousucrossinfo.php", para);

                    // The handler is told only if the user did not back out of the dialog while
                    // the request was running.
                    if (alertFlag == 0) {
                        h.sendEmptyMessage(0);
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
    }

    /**
     * Called from the submit control. It sends the typed text, the record id and the stored
     * user_name to addtousucrossproinfo.php.
     */
    public void submit(View view) {
        // Blank text shows a prompt toast, and nothing is sent.
        if (finfo.getText().toString() != null && !finfo.getText().toString().equals("")) {
            reload = true;

            myDialog.show();
            new Thread() {

                public void run() {
                    Looper.prepare();
                    try {
                        reload = true;
                        String para = "finfo="
                                + URLEncoder.encode(finfo.getText().toString(), "UTF-8")
                                + "&id=" + URLEncoder.encode(id + "", "UTF-8")
                                + "&username=" + URLEncoder.encode(getData("user_name") + "", "UTF-8");
                        result = NetWork.req(url + "addtousucrossproinfo.php", para);

                        // Message 1 is sent only if the user did not dismiss the dialog during the
                        // request. Its handler then checks whether the response is empty.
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
            Toast.makeText(this, "请填写处理结果", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads a string from the "gov" preferences and returns an empty string when the key is
     * missing, so username is sent empty when no user is stored.
     */
    private String getData(String key) { // 获取数据
        SharedPreferences sharedPreferences = getSharedPreferences("gov",
                MODE_PRIVATE);
        String temp = sharedPreferences.getString(key, "");
        return temp;
    }

    public void toback(View v) {
        finish();
    }
}
