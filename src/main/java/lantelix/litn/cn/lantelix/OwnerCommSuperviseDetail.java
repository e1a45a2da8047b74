/*
 * Loads and saves one committee's yearly review through NetWork.request, with both replies coming
 * to the same handler. Message what 0 carries the saved review, which fills the two fields. What 1
 * carries the reply to a save, which goes to SuperviseDetail.saved. The user sent with a save
 * comes from the "gov" preferences and is "" when no id is stored. Nothing checks the fields
 * before a save.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ownercommsupervisedetail);
        url = (String) getResources().getText(R.string.url);
        Bundle bd = getIntent().getExtras();
        // Missing extras throw here. A null comid makes request's encoding fail on its first
        // field, so an empty form is posted.
        comid = bd.getString("comid");
        theyear = bd.getString("theyear");
        source = (EditText) findViewById(R.id.source);
        opinion = (EditText) findViewById(R.id.opinion);
        // 读取该年度已保存的考核
        NetWork.request(url + "getownercommreviewinfo.php", h, 0, "comid", comid, "theyear", theyear);
    }

    public void submit(View v) {
        // The fields go as name and value pairs, in that order, and request encodes each value.
        NetWork.request(url + "addownercommreviewinfo.php", h, 1, "comid", comid, "theyear", theyear,
                "user", getData("id"), "source", source.getText().toString(), "opinion", opinion.getText().toString());
    }

    Handler h = new Handler() {
        public void handleMessage(Message msg) {
            // obj is always a String: the reply, or "" when the request failed.
            String result = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    // "" when the year has no review yet.
                    if (!result.equals("")) {
                        try {
                            JSONObject jsonobj = new JSONObject(result);
                            // getString throws on a missing key, and the exception is caught, so
                            // source may already be filled when opinion is not.
                            source.setText(jsonobj.getString("source"));
                            opinion.setText(jsonobj.getString("opinion"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    // The reply's meaning, success or failure, is decided by
                    // SuperviseDetail.saved, not here.
                    SuperviseDetail.saved(OwnerCommSuperviseDetail.this, result);
                    break;
            }
        }
    };

    private String getData(String key) {
        SharedPreferences preferences = getSharedPreferences("gov", MODE_PRIVATE);
        // Returns "" when the key was never stored, as before login.
        return preferences.getString(key, "");
    }

    public void toback(View v) {
        finish();
    }
}
