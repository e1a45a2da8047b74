/*
 * Fetches one project's report once, in onCreate, and fills seven TextViews from it. A worker
 * thread posts proid and belong to getstatisticreports.php, stores the reply in result and sends
 * message 0. The handler parses that reply on the main thread. result is the only state the worker
 * and the handler share, and it is written before the message is sent. There is no loading dialog
 * and no retry; a failed load leaves the layout's own text.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The report of one statistic project (extra "proid"): how many companies reported and the totals
 * of their figures, for the whole city, or for the district given in the extra "belong".
 */
public class StatisticReports extends Activity {
    String url = "";
    String result = "";
    String proid = "";
    String belong = "";
    TextView title, reportnum, employees_num, services_area, total_assets, income, tax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statisticreports);
        url = (String) getResources().getText(R.string.url);
        Bundle bd = getIntent().getExtras();
        proid = bd.getString("proid");
        // getString returns null for a missing key, so belong keeps ""; URLEncoder.encode(null)
        // would throw and stop the city-wide request.
        if (bd.getString("belong") != null) {
            belong = bd.getString("belong");
        }
        title = (TextView) findViewById(R.id.title);
        reportnum = (TextView) findViewById(R.id.reportnum);
        employees_num = (TextView) findViewById(R.id.employees_num);
        services_area = (TextView) findViewById(R.id.services_area);
        total_assets = (TextView) findViewById(R.id.total_assets);
        income = (TextView) findViewById(R.id.income);
        tax = (TextView) findViewById(R.id.tax);
        new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    // A missing proid throws here, the exception is caught, no message goes out
                    // and the views stay as laid out.
                    String para = "proid=" + URLEncoder.encode(proid, "UTF-8") + "&belong=" + URLEncoder.encode(belong, "UTF-8");
                    result = NetWork.req(url + "getstatisticreports.php", para);
                    // result is "" when req failed; the handler's JSON parse then throws and the
                    // exception is only printed.
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Created on the main thread with the activity, so handleMessage may set the views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // Fields are set in order until the first missing key, whose getString throws, so
                // a partial reply leaves the fields before it filled.
                JSONObject jsonobj = new JSONObject(result);
                title.setText(jsonobj.getString("title"));
                reportnum.setText(jsonobj.getString("reportnum"));
                employees_num.setText(jsonobj.getString("employees_num"));
                services_area.setText(jsonobj.getString("services_area"));
                total_assets.setText(jsonobj.getString("total_assets"));
                income.setText(jsonobj.getString("income"));
                tax.setText(jsonobj.getString("tax"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void toback(View v) {
        finish();
    }
}
