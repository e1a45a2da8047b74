/*
 * Loads one company's statistics record from the server into five editable fields and lets the
 * user post the values back. onCreate fills the company name from the intent and fetches
 * getstatisticsinfo.php on a worker thread. That worker stores the reply in result and sends
 * message 1 to h, which parses the JSON into the fields and keeps the record's id. submit checks
 * the fields and posts them, with that id, to addstatisticsinfo.php; message 0 then reports the
 * outcome. result, id and alertFlag are shared between the worker threads and the main thread.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

public class StatisticsInfoReadonly extends Activity {
    /**
     * companyname only shows the name from the intent; the other five are filled by the load reply
     * and sent by submit.
     */
    EditText companyname,employees_num,services_area ,total_assets,income,tax;
    /**
     * Holds the last server reply; an empty string is what h treats as no reply or failure.
     */
    String result="";
    private boolean reload = false;
    /**
     * Set to 1 when back is pressed on the dialog, after which workers do not message h, so a
     * cancelled request's reply is ignored; only submit's finally sets it back to 0.
     */
    int alertFlag=0;
    String url="";
    Dialog myDialog=null;
    String pid="";
    /**
     * Stays "0" until a load reply supplies the record's id, so a submit made before the load
     * finishes sends id=0.
     */
    String id="0";
    String company_id="0",company_name="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statisticsinforeadonly);
        url=(String) getResources().getText(R.string.url);
        // Requires extras on the intent; a missing company_id makes URLEncoder.encode throw in the
        // worker, so nothing loads.
        pid=getIntent().getExtras().getString("pid");
        company_id=getIntent().getExtras().getString("company_id");
        company_name=getIntent().getExtras().getString("company_name");
        companyname= (EditText) findViewById(R.id.companyname);
        employees_num= (EditText) findViewById(R.id.employees_num);
        services_area= (EditText)findViewById(R.id.services_area);
        total_assets= (EditText) findViewById(R.id.total_assets);
        income= (EditText)findViewById(R.id.income);
        tax= (EditText) findViewById(R.id.tax);
        companyname.setText(company_name);
        myDialog=new Dialog(this, R.style.Transparent1);
        // Back dismisses the dialog and marks the pending request as abandoned; returning false
        // leaves the key event unconsumed.
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    myDialog.dismiss();
                    alertFlag=1;
                }

                return false;
            }
        });
        myDialog.setContentView(R.layout.dialog);
        myDialog.getWindow().setWindowAnimations(0);
        result="";
        // The request runs off the main thread, where Android forbids network calls; the reply
        // reaches the UI only through h.
        new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    reload = true;
                    // pid is joined to "" before encoding, so a null pid is sent as the text null
                    // rather than throwing.
                    String para="company_id=" + URLEncoder.encode(company_id, "UTF-8")+"&pid=" + URLEncoder.encode(""+pid, "UTF-8");
                    result = NetWork.req(url + "getstatisticsinfo.php", para);
                    if(alertFlag==0)
                        h.sendEmptyMessage(1);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void submit(View view){
        // Fields are checked in screen order and the first empty one shows its toast and stops; no
        // request is sent until all five are filled.
        if(employees_num.getText()==null||employees_num.getText().toString().equals("")){
            Toast.makeText(this,"请填写从业人员数量",Toast.LENGTH_SHORT).show();
            return;
        }
        if(services_area.getText()==null||services_area.getText().toString().equals("")){
            Toast.makeText(this,"请填写服务面积",Toast.LENGTH_SHORT).show();
            return;
        }
        if(total_assets.getText()==null||total_assets.getText().toString().equals("")){
            Toast.makeText(this,"请填写资产总额",Toast.LENGTH_SHORT).show();
            return;
        }
        if(income.getText()==null||income.getText().toString().equals("")){
            Toast.makeText(this,"请填写营业收入",Toast.LENGTH_SHORT).show();
            return;
        }
        if(tax.getText()==null||tax.getText().toString().equals("")){
            Toast.makeText(this,"请填写营业税金及附加",Toast.LENGTH_SHORT).show();
            return;
        }
        // Cleared first so that a request that throws leaves result empty and h reports failure.
        result="";
        myDialog.show();
        new Thread() {
            public void run() {
                Looper.prepare();
                String para="";
                try {
                    // company_id is the intent's, the company whose record was loaded, and user is
                    // the stored "id". A missing key is sent as an empty value.
                    para="employees_num="+ URLEncoder.encode(employees_num.getText().toString(), "UTF-8")+"&services_area="+URLEncoder.encode(services_area.getText().toString(), "UTF-8")
                            +"&total_assets="+URLEncoder.encode(total_assets.getText().toString(), "UTF-8")+"&income="+URLEncoder.encode(income.getText().toString(), "UTF-8")+
                            "&tax="+URLEncoder.encode(tax.getText().toString(), "UTF-8")+"&company_id="+URLEncoder.encode(company_id, "UTF-8")+"&user="+URLEncoder.encode(""+getData("id"), "UTF-8")
                            +"&pid="+URLEncoder.encode(""+pid, "UTF-8")+"&id="+URLEncoder.encode(""+id, "UTF-8");
                    result = NetWork.req(url + "addstatisticsinfo.php", para);
                    if(alertFlag==0)
                        h.sendEmptyMessage(0);
                }
                catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Runs after the message is posted, whether or not the request succeeded, so
                    // the dialog always closes and alertFlag is re-armed for the next request.
                    myDialog.dismiss();
                    alertFlag=0;
                    reload = false;
                }
            }
        }.start();
    }
    /**
     * Created on the main thread with the activity, so handleMessage runs there and may touch the
     * views.
     */
    Handler h=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // A non-empty reply counts as success and closes the screen; the reply's
                    // content is not checked.
                    if(!result.equals("")){
                        Toast.makeText(StatisticsInfoReadonly.this,"提交信息成功!",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else{
                        Toast.makeText(StatisticsInfoReadonly.this,"提交信息失败!",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // Keys are read in order, and a missing key throws and stops the rest: if
                    // "income" is absent, id and the first three fields are set while income and
                    // tax keep their old text.
                    if(!result.equals("")){
                        try{
                            JSONObject jsonobj=new JSONObject(result);
                            id=jsonobj.getString("id");
                            employees_num.setText(jsonobj.getString("employees_num"));
                            services_area.setText(jsonobj.getString("services_area"));
                            total_assets.setText(jsonobj.getString("total_assets"));
                            income.setText(jsonobj.getString("income"));
                            tax.setText(jsonobj.getString("tax"));
                        }catch (Exception e){

                        }
                    }
                    break;
            }

        }
    };
    /**
     * Returns "" when the key is absent from the "gov" preferences, so user is then sent empty.
     */
    private String getData(String key) {
        SharedPreferences preferences = getSharedPreferences("gov",Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }
    public void toback(View v){
        finish();
    }
}
