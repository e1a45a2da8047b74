package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 业委会--年度考核: the score and opinion of one owners' committee ("comid") for one year
 * ("theyear"), opened by OwnerCommReviewList. It shows what that year has saved, saves and
 * returns 200.
 */
public class OwnerCommSuperviseDetail extends Activity {
    EditText source;
    EditText opinion;
    String url = "";
    String comid = "";
    String theyear = "";
    String result = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ownercommsupervisedetail);
        url = (String) getResources().getText(R.string.url);
        Bundle bd = getIntent().getExtras();
        comid = bd.getString("comid");
        theyear = bd.getString("theyear");
        source = (EditText) findViewById(R.id.source);
        opinion = (EditText) findViewById(R.id.opinion);
        // 读取该年度已保存的考核
        new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    String para = "comid=" + URLEncoder.encode(comid, "UTF-8") + "&theyear=" + URLEncoder.encode(theyear, "UTF-8");
                    result = NetWork.req(url + "getownercommreviewinfo.php", para);
                    h.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void submit(View v) {
        result = "";
        new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    String para = "comid=" + URLEncoder.encode(comid, "UTF-8") + "&theyear=" + URLEncoder.encode(theyear, "UTF-8")
                            + "&user=" + URLEncoder.encode(getData("id"), "UTF-8")
                            + "&source=" + URLEncoder.encode(source.getText().toString(), "UTF-8")
                            + "&opinion=" + URLEncoder.encode(opinion.getText().toString(), "UTF-8");
                    result = NetWork.req(url + "addownercommreviewinfo.php", para);
                    h.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    Handler h = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // "" when the year has no review yet.
                    if (!result.equals("")) {
                        try {
                            JSONObject jsonobj = new JSONObject(result);
                            source.setText(jsonobj.getString("source"));
                            opinion.setText(jsonobj.getString("opinion"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    if (!result.equals("")) {
                        Toast.makeText(OwnerCommSuperviseDetail.this, "保存成功", Toast.LENGTH_SHORT).show();
                        setResult(200);
                        finish();
                    } else {
                        Toast.makeText(OwnerCommSuperviseDetail.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private String getData(String key) {
        SharedPreferences preferences = getSharedPreferences("gov", MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public void toback(View v) {
        finish();
    }
}
