/*
 * Fills a spinner with statistic projects fetched for the user's type preference and routes the
 * report, detail and complaint buttons to other screens. onCreate starts a worker thread that
 * stores the response in result and sends message 2, and the handler then rebuilds data_list,
 * which backs arr_adapter, from id and title pairs. Complaint sections are shown only when the
 * permissions preference contains 02. showReports and DataDetail pass the selected project's id
 * onward.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndustryData extends Activity {
    String url="";
    Dialog myDialog = null;
    LinearLayout empty = null;
    LinearLayout tousuchuli = null;
    LinearLayout tousujiandu = null;
    private boolean reload = false;
    String result = "";
    int alertFlag = 0;

    private Spinner statisticprojects;
    /**
     * Backing list of arr_adapter; the handler changes it in place, so the adapter shows the new
     * items after notifyDataSetChanged.
     */
    private List<CItem> data_list;
    private ArrayAdapter<CItem> arr_adapter;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2:
                    try {
                        JSONObject jsonobj = new JSONObject(result);
                        // An empty-string result leaves the previous items in place; otherwise
                        // data_list is cleared and rebuilt from the array in server order.
                        if (!"".equals(jsonobj.getString("result"))){
                            JSONArray jsonarray = jsonobj.getJSONArray("result");
                            int num = jsonarray.length();
                            data_list.clear();
                            for (int i = 0; i < num; i++) {
                                JSONObject tmp = jsonarray.getJSONObject(i);
                                data_list.add(new CItem(tmp.getString("id"), tmp.getString("title")));
                            }
                            arr_adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.industrydata);

        url = (String) getResources().getText(R.string.url);

        data_list = new ArrayList<CItem>();

        statisticprojects = (Spinner)findViewById(R.id.statisticprojects);

        //适配器
        arr_adapter= new ArrayAdapter<CItem>(this, android.R.layout.simple_spinner_item, data_list);
        //设置样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        statisticprojects.setAdapter(arr_adapter);

        tousuchuli = (LinearLayout) findViewById(R.id.tousuchuli);
        tousujiandu = (LinearLayout) findViewById(R.id.tousujiandu);
        empty = (LinearLayout) findViewById(R.id.empty);

        // Substring test on the stored permissions string: 01,02 shows both complaint sections,
        // while an empty or missing preference hides them and shows the empty placeholder.
        if(getData("permissions").indexOf("02")==-1){
            empty.setVisibility(View.VISIBLE);
            tousuchuli.setVisibility(View.GONE);
            tousujiandu.setVisibility(View.GONE);
        }else{
            tousuchuli.setVisibility(View.VISIBLE);
            tousujiandu.setVisibility(View.VISIBLE);
        }


        // Network work runs off the UI thread, and the handler applies the result to the spinner.
        new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    reload = true;
                    String para="type="+URLEncoder.encode(getData("type"),"UTF-8");
                    result = NetWork.req(url + "getstatisticprojectslist.php", para);
                    if (alertFlag == 0)
                        handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    public void showReports(View view){
        // Does nothing without a loaded project. The spinner has no selection until message 2 has
        // filled data_list.
        if (statisticprojects.getSelectedItem() == null)
            return;
        String id = ((CItem)statisticprojects.getSelectedItem()).GetID();
        // A type of exactly 6 opens StatisticReports with only the project id; any other type,
        // including an empty preference, opens StatisticReportsQX and also passes belong.
        if(getData("type").equals("6")){
            Intent mainIntent = new Intent(this, StatisticReports.class);
            mainIntent.putExtra("proid",id);
            startActivity(mainIntent );
        }else{
            Intent mainIntent = new Intent(this, StatisticReportsQX.class);
            mainIntent.putExtra("proid",id);
            mainIntent.putExtra("belong",getData("belong"));
            startActivity(mainIntent );
        }

    }

    /**
     * Opens the company data list for the selected project; like showReports, it does nothing
     * before the spinner has items.
     */
    public void DataDetail(View view) {
        if (statisticprojects.getSelectedItem() == null)
            return;
        String id = ((CItem)statisticprojects.getSelectedItem()).GetID();
        Intent mainIntent = new Intent(this, CompanyDataList.class);
        mainIntent.putExtra("proid",id);
        startActivity(mainIntent);
    }

    /**
     * Reads the same gov preferences file used by GovContactsList and LegalServices; a missing key
     * yields an empty string.
     */
    private String getData(String key) {
        int mode = Activity.MODE_PRIVATE;
        SharedPreferences preferences = getSharedPreferences("gov", mode);
        return preferences.getString(key, "");
    }

    public void complaint(View view){
        Intent mainIntent = new Intent(this, Tousulist.class);
        startActivity(mainIntent);
    }
    public void complaint_cross(View view){
        Intent mainIntent = new Intent(this, TousuCrosslist.class);
        startActivity(mainIntent);
    }
    public void toback(View v) {
        finish();
    }
}
