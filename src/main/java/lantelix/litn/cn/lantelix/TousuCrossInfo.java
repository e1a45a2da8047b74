/*
 * Shows one complaint record, fetched by the id passed in the launching intent, and lets the user
 * submit a processing result for it. Each network call runs on a background thread while a
 * transparent modal dialog is shown. The raw response goes into the shared result field, and a
 * message is posted to messageHandler, which updates the views on the main thread. After a
 * non-empty submit response, the activity reports result code 400 to its caller and closes. A back
 * press while the dialog is up sets alertFlag so that the pending response is not delivered.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

public class TousuCrossInfo extends Activity {
    /**
     * Base server address, read from a string resource in onCreate; endpoint file names are
     * appended to it.
     */
    String url = "";
    Dialog myDialog = null;
    /**
     * Set to 1 by the dialog's back-key listener and reset to 0 in each worker thread's finally
     * block. So a back press suppresses only the message of the request that is in flight.
     */
    int alertFlag = 0;
    /**
     * Raw response text of the most recent request, shared between the worker threads and
     * messageHandler. An empty string is treated as failure.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.tousucrossdetail);
        // getExtras() must be non-null and carry "id", or this line throws and the screen never
        // loads.
        id = this.getIntent().getExtras().getString("id");
        url = (String) getResources().getText(R.string.url);
        bascinfo = (LinearLayout)findViewById(R.id.bascinfo);
        subform = (LinearLayout)findViewById(R.id.subform);
        proresult = (LinearLayout)findViewById(R.id.proresult);
        valresults = (LinearLayout)findViewById(R.id.valresults);
        complaint_number = (TextView)findViewById(R.id.complaint_number);
        complaint_obj = (TextView)findViewById(R.id.complaint_obj);
        complaint_time = (TextView)findViewById(R.id.complaint_time);
        complaint_type = (TextView)findViewById(R.id.complaint_type);
        complaint_info = (TextView)findViewById(R.id.complaint_info);
        complaint_way = (TextView)findViewById(R.id.complaint_way);
        op_date = (TextView)findViewById(R.id.op_date);
        limit_date = (TextView)findViewById(R.id.limit_date);
        opid = (TextView)findViewById(R.id.opid);
        unit = (TextView)findViewById(R.id.unit);
        status = (TextView)findViewById(R.id.status);
        receive_date = (TextView)findViewById(R.id.receive_date);
        firstunit = (TextView)findViewById(R.id.firstunit);
        firstinfo = (TextView)findViewById(R.id.firstinfo);
        opunit  = (TextView)findViewById(R.id.opunit);
        opinion = (TextView)findViewById(R.id.opinion);
        finfo = (EditText)findViewById(R.id.finfo);
        staff_name = (TextView)findViewById(R.id.staff_name);
        processing_date = (TextView)findViewById(R.id.processing_date);
        processing_results = (TextView)findViewById(R.id.processing_results);
        visit_people = (TextView)findViewById(R.id.visit_people);
        visit_time = (TextView)findViewById(R.id.visit_time);
        visit_type = (TextView)findViewById(R.id.visit_type);
        visit_results = (TextView)findViewById(R.id.visit_results);

        // One dialog is reused for both the load and the submit requests.
        myDialog = new Dialog(this, R.style.Transparent1);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // The listener returns false even for the back key, so the event is not consumed
                // and the dialog's own back handling still runs after alertFlag is set.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    myDialog.dismiss();
                    alertFlag = 1;
                }
                return false;
            }
        });
        myDialog.setContentView(R.layout.dialog);
        myDialog.getWindow().setWindowAnimations(0);
        // initData runs only after myDialog has been built, because it shows that dialog right
        // away.
        initData();
    }

    private void initData() {
        // Result is cleared first, so a failed request leaves it empty and case 0 then shows the
        // failure toast.
        result = "";
        reload = true;
        myDialog.show();
        new Thread() {
            public void run() {
                // Prepares a Looper on this worker thread, as the submit thread also does.
                Looper.prepare();
                try {
                    reload = true;
                    // Builds a form-encoded body, for example id "12" becomes "id=12".
                    String para = "id"

                            + "="
                            + URLEncoder.encode(id, "UTF-8");
                    result = NetWork
                            .req(url + "gettousucrossinfo.php", para);
                    // If the user pressed back during the request, no message is sent and the
                    // views stay as they were.
                    if (alertFlag == 0) {
                        messageHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    // On any exception, such as a failed request, no message is posted, but the
                    // finally block still closes the dialog.
                    e.printStackTrace();
                } finally {
                    myDialog.dismiss();
                    alertFlag = 0;
                    reload = false;

                }
            }
        }.start();
    }


    public void submit(View view) {

        // The text must be non-empty before anything is sent; an empty field only shows a short
        // toast.
        if (finfo.getText().toString()==null||finfo.getText().toString().equals(""))
        {
            Toast.makeText(this,"请填写处理结果",Toast.LENGTH_SHORT).show();
        }else {
            reload = true;
            myDialog.show();
            new Thread()

            {
                public void run() {
                    Looper.prepare();
                    try {
                        reload = true;
                        // For example, finfo "a b", id "12" and a stored user name of "li" produce
                        // "finfo=a+b&id=12&username=li". URLEncoder turns spaces into '+', and a
                        // missing user name sends "username=".
                        String para = "finfo" + "=" + URLEncoder.encode(finfo.getText().toString(), "UTF-8") + "&" + "id" + "=" + URLEncoder.encode(id + "", "UTF-8")+"&"+"username" + "=" + URLEncoder.encode(getData("user_name") + "", "UTF-8");
                        result = NetWork
                                .req(url + "addtousucrossproinfo.php", para);
                        if (alertFlag == 0) {
                            // Message 1 tells the handler to treat a non-empty result as a
                            // successful submission.
                            messageHandler.sendEmptyMessage(1);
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
    }

    // 0: complaint details loaded, 1: processing result submitted
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!"".equals(result)) {
                        try {
                            // getString throws if a key is absent. The catch then skips the
                            // remaining fields, while the fields already set keep their new
                            // values.
                            JSONObject jsonobj = new JSONObject(
                                    result);
                            String status1 = jsonobj.getString("status");
                            complaint_number.setText(jsonobj.getString("complaint_number"));
                            complaint_obj.setText(jsonobj.getString("complaint_obj"));
                            complaint_time.setText(jsonobj.getString("complaint_time"));
                            // The raw code is shown first and then replaced just below; codes 1 to
                            // 3 get their own labels and every other value gets the fallback
                            // label.
                            complaint_type.setText(jsonobj.getString("complaint_type"));
                            if (jsonobj.getString("complaint_type").equals("1") ){
                                complaint_type.setText("服务质量");
                            }else  if (jsonobj.getString("complaint_type").equals("2") ){
                                complaint_type.setText("服务收费");
                            }else  if (jsonobj.getString("complaint_type").equals("3") ){
                                complaint_type.setText("行业监管");
                            }else {
                                complaint_type.setText("其他" ) ;
                            }

                            complaint_info.setText(jsonobj.getString("complaint_info"));
                            // Codes 1 to 5 and 7 each have a label, so a code of 6 falls through
                            // to the fallback label.
                            if (jsonobj.getString("complaint_way").equals("1") ){
                                complaint_way.setText("电话");
                            }else if (jsonobj.getString("complaint_way").equals("2") ){
                                complaint_way.setText("邮件");
                            }else  if (jsonobj.getString("complaint_way").equals("3") ){
                                complaint_way.setText("网络");
                            }else  if (jsonobj.getString("complaint_way").equals("4") ){
                                complaint_way.setText("来信来访");
                            }else  if (jsonobj.getString("complaint_way").equals("5") ){
                                complaint_way.setText("领导批转");
                            }else  if (jsonobj.getString("complaint_way").equals("7") ){
                                complaint_way.setText("媒体报道");
                            }else {
                                complaint_way.setText("其他" ) ;
                            }
                            op_date.setText(jsonobj.getString("op_date"));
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
                            // Only codes 1 and 2 are mapped; anything else shows the fallback
                            // label.
                            if (jsonobj.getString("visit_type").equals("1") ){
                                visit_type.setText("电话回访");
                            } else if (jsonobj.getString("visit_type").equals("2") ){
                                visit_type.setText("上门回访");
                            }else {
                                visit_type.setText("其他" ) ;
                            }
                            visit_results.setText(jsonobj.getString("visit_results"));

                            // Status decides which sections appear: 0 and 1 show the submit form;
                            // 2 hides it and shows the processing result; 3 also shows the visit
                            // results. Any other status leaves the status text and section
                            // visibility as they were.
                            if (status1.equals("0")) {
                                status.setText("【待处理】" ) ;
                                subform.setVisibility(View.VISIBLE);
                            }else if (status1.equals("1")) {
                                status.setText("【已承办】") ;
                                subform.setVisibility(View.VISIBLE);
                            }else if (status1.equals("2")) {
                                status.setText("【已处理】") ;
                                subform.setVisibility(View.GONE);
                                proresult.setVisibility(View.VISIBLE);

                            }else if (status1.equals("3")) {
                                status.setText("【已回访】") ;
                                subform.setVisibility(View.GONE);
                                proresult.setVisibility(View.VISIBLE);
                                valresults.setVisibility(View.VISIBLE);

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Reached when the detail request returned an empty result.
                        Toast.makeText(TousuCrossInfo.this, "信息提交失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // An empty result leaves the activity open with the entered text intact, so
                    // the user can try again.
                    if (!"".equals(result)) {
                        initData();
                        Intent intent = new Intent();
                        // Code 400 signals the caller that a processing result was submitted; the
                        // activity then closes.
                        TousuCrossInfo.this.setResult(400,intent);
                        TousuCrossInfo.this.finish();
                    }
                    break;
            }
        }
    };
    /**
     * Reads a value from the private "gov" preferences, returning an empty string when the key is
     * absent. submit uses it for "user_name".
     */
    private String getData(String key) {
        return getSharedPreferences("gov", MODE_PRIVATE).getString(key, "");

    }
    /**
     * Closes without calling setResult, so the caller receives the default cancelled result rather
     * than 400.
     */
    public void toback(View v) {
        finish();
    }

}
