/*
 * Checks that both fields are filled, then posts the check with NetWork.request, taking the user's
 * id and name from the "gov" preferences. The handler reads the reply: any non-empty text is taken
 * as success, which shows a toast and closes the screen. "" shows a failure toast and leaves the
 * typed text in place, so a retry needs only another press.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 随机抽查: records a random check of the company chosen in CompanySelectList ("id",
 * "company_name"): where it was made and what was found, by the logged-in user. The server dates
 * it and sets it to be rectified; it then shows in that company's ProRJList.
 */
public class RandomCheck extends Activity {
    EditText area;
    EditText info;
    String url = "";
    String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.randomcheck);
        url = (String) getResources().getText(R.string.url);
        Bundle bd = getIntent().getExtras();
        id = bd.getString("id");
        ((TextView) findViewById(R.id.company_name)).setText(bd.getString("company_name"));
        area = (EditText) findViewById(R.id.area);
        info = (EditText) findViewById(R.id.info);
    }

    public void submit(View v) {
        // Only empty text is refused; a field holding just spaces passes and is sent.
        if (area.getText().toString().equals("")) {
            Toast.makeText(this, "请填写抽查区域", Toast.LENGTH_SHORT).show();
            return;
        }
        if (info.getText().toString().equals("")) {
            Toast.makeText(this, "请填写抽查情况", Toast.LENGTH_SHORT).show();
            return;
        }
        // The company goes as "company_id" from the "id" extra; check_user is the stored
        // "user_name", "" if absent.
        NetWork.request(url + "addrandomcheck.php", h, 0, "company_id", id,
                "area", area.getText().toString(), "info", info.getText().toString(),
                "userid", getData("id"), "check_user", getData("user_name"));
    }

    Handler h = new Handler() {
        public void handleMessage(Message msg) {
            // The reply's content is not read; NetWork returns "" on a non-200 status or any
            // exception, and that alone means failure.
            if (!msg.obj.equals("")) {
                Toast.makeText(RandomCheck.this, "提交信息成功!", Toast.LENGTH_SHORT).show();
                // The screen closes only on success, so after a failure the entries stay for
                // another attempt.
                finish();
            } else {
                Toast.makeText(RandomCheck.this, "提交信息失败!", Toast.LENGTH_SHORT).show();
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
