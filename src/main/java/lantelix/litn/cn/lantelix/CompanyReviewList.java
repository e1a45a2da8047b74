/*
 * Shows a pull-to-refresh list of company records that a server returns a page at a time, filtered
 * by a search text, a year picked from a spinner and a stored "belong" value. A first-page load
 * (initData, run on start, on pull-to-refresh, on a query or when a detail screen returns) clears
 * the list, shows a modal dialog and fetches page 1 on a background thread. Scrolling to the
 * footer fetches the next page on another thread. Both paths run getList, which does the blocking
 * POST, and post its reply to the handler. The handler parses the reply on the main thread,
 * appends rows to the shared list and refreshes the adapter, the footer spinner and the list's
 * visibility.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyReviewList extends Activity implements AbsListView.OnScrollListener {
    private MyAdapter adapter = null;
    String url = "";
    Dialog myDialog = null;
    /**
     * Total row count taken from the reply's countnum; it is compared with the list size to decide
     * whether more pages remain.
     */
    private int MaxDateNum = 0;//实际总数据量
    /**
     * The last page number the server reported. A scroll load asks for page + 1, and each
     * first-page load resets it to 1.
     */
    private int page = 1;
    private int pageSize = 0;
    private int lastVisibleIndex = 0;//当前页面可现实的最后一个索引
    private boolean reload = false;//是否正在加载
    private View moreView;//底部需要加载的view
    PullToRefreshListView ptolv = null;
    ListView lv = null;
    private Spinner spinner;
    private ArrayAdapter<String> arr_adapter;
    private List<String> data_list;
    /**
     * Set to 1 when the back key closes the loading dialog; getList resets it to 0 when its
     * request ends.
     */
    int alertFlag = 0;
    private ProgressBar pg;
    int id = 0;
    private static final int REQUEST_DETAIL = 1;
    EditText condition = null;
    String str_condition = "";
    /**
     * The four-digit year sent with each request, cut from the spinner label.
     */
    String year = "0";
    /**
     * The rows the adapter shows. They are changed only on the main thread, by the handler and by
     * the reset paths.
     */
    List<JSONObject> list = new ArrayList<>();
    /**
     * Counts the first-page loads. A scroll load's page is dropped when a first-page load started
     * after it, as that load cleared the list.
     */
    int loads = 0;

    /**
     * Message 0 handles a first-page load, and message 1 handles a scroll-triggered next page. Each
     * carries its own reply in obj.
     */
    Handler h = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject jsonobj;
            switch (msg.what) {
                case 0:
                    try {
                        System.out.println("result==" + msg.obj);
                        // An empty reply (non-200 status or failed request) makes this constructor
                        // throw. The catch leaves the list unchanged, but check and
                        // onRefreshComplete still run.
                        jsonobj = new JSONObject((String) msg.obj);
                        // Taking page from the reply keeps the next scroll request one past the
                        // page the server actually served.
                        page = jsonobj.getInt("page");
                        MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));
                        // getString returns the array's JSON text when result holds rows, so only
                        // a literal empty string skips the parsing.
                        if (!"".equals(jsonobj.getString("result"))) {
                            JSONArray jsonarray = jsonobj.getJSONArray("result");
                            int num = jsonarray.length();
                            for (int j = 0; j < num; j++)
                                list.add(jsonarray.getJSONObject(j));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    check();
                    // Only this path ends the pull-to-refresh animation; scroll loads never start
                    // it.
                    ptolv.onRefreshComplete();
                    break;
                case 1:
                    // Appending rows from a stale scroll load would mix pages from an older query
                    // into the list that was cleared after it.
                    if (msg.arg1 != loads)
                        break;
                    try {
                        System.out.println("result==" + msg.obj);
                        jsonobj = new JSONObject((String) msg.obj);
                        page = jsonobj.getInt("page");
                        MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));
                        if (!"".equals(jsonobj.getString("result"))) {
                            JSONArray jsonarray = jsonobj.getJSONArray("result");
                            int num = jsonarray.length();
                            for (int j = 0; j < num; j++)
                                list.add(jsonarray.getJSONObject(j));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    check();
                    break;
            }

        }
    };

    /**
     * The footer spinner is hidden once the list holds all MaxDateNum rows (e.g. 25 of 25) and
     * shown while rows are present but fewer (10 of 25). With an empty list neither branch
     * matches, so the spinner keeps its current state.
     */
    public void check() {
        if (list.size() == MaxDateNum && MaxDateNum != 0) {
            try {pg.setVisibility(View.GONE);}catch (Exception e){}
        } else if (list.size() != MaxDateNum && list.size() != 0) {
            pg.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        deal();
    }

    public void deal() {
        if (list.size() > 0)
            lv.setVisibility(View.VISIBLE);
        else
            lv.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.companyreviewlist);
        url = (String) getResources().getText(R.string.url);
	    condition=(EditText)findViewById(R.id.condition);
        spinner = (Spinner) findViewById(R.id.spinner);
        data_list = new ArrayList<String>();
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < 5; i++) {
            int year = cal.get(Calendar.YEAR) - i;
            data_list.add(year + "年度");
        }
        arr_adapter = new ArrayAdapter<String>(CompanyReviewList.this, android.R.layout.simple_spinner_item,
                data_list);
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arr_adapter);
        InitView();
        initData();
    }

    /**
     * Must run before initData, which shows the dialog, and before any handler message, which uses
     * adapter, lv and pg.
     */
    private void InitView() {
        ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
        ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 and clearing the rows first makes the reply replace the list
                // rather than extend it. The search text used is the last one submitted by query.
                page = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                lv.setSelection(0);
                initData();
            }
        });
        lv = ptolv.getRefreshableView();

        ImageView mTopImageView = (ImageView) findViewById(R.id.lv_backtotop);
        ptolv.setBackToTopView(mTopImageView);
        // The footer sits after the data rows and holds the progress bar that check and
        // onScrollStateChanged toggle.
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        pg.setVisibility(View.GONE);
        lv.addFooterView(moreView);
        lv.setOnScrollListener(this);
        adapter = new MyAdapter(this);
        lv.setAdapter(adapter);
        myDialog = new Dialog(CompanyReviewList.this, R.style.Transparent1);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog and raises alertFlag. Returning false leaves the key
                // event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    myDialog.dismiss();
                    alertFlag = 1;
                }
                return false;
            }
        });
        myDialog.setContentView(R.layout.dialog);
        myDialog.getWindow().setWindowAnimations(0);
    }

    private void initData() {
        year = spinner.getSelectedItem().toString().substring(0, 4);
        // Incrementing loads before the request marks every scroll load started earlier as stale.
        loads++;
        myDialog.show();
        new Thread() {
            public void run() {
                Looper.prepare();
                // page is 1 here for every caller. getList blocks on the network, which is why it
                // runs off the main thread.
                String reply = getList(page);
                if (alertFlag == 0)
                    h.obtainMessage(0, reply).sendToTarget();
            }
        }.start();
    }

    /**
     * Takes a View so it can be bound as a click handler. Unlike pull-to-refresh, it also picks up
     * the current search text.
     */
    public void query(View view) {
        year = spinner.getSelectedItem().toString().substring(0, 4);
	    str_condition=condition.getText().toString();
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        lv.setSelection(0);
        initData();
    }

    /**
     * A blocking POST that returns the response body, or an empty string when the status is not
     * 200 or the request throws. It is called only from background threads, keeps reload raised
     * while it runs and dismisses the loading dialog when done.
     */
    protected String getList(int temppage) {
        reload = true;
        String result = "";
        URL endpoint = null;
        try {
            endpoint = new URL(url + "getcompanyreviewlist.php");
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
        }
        HttpURLConnection urlConn = null;
        BufferedReader reader = null;
        DataOutputStream data = null;
        OutputStream out = null;
        InputStream input = null;
        InputStreamReader inputReader = null;
        String inputLine = null;

        if (url != null) {
            try {
                // 建立链接
                urlConn = (HttpURLConnection) endpoint.openConnection();
                // 设置输入输出、连接超时的时间等参数
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                // Connect and read each time out after 30 seconds. A stalled server then throws
                // into the catch and yields an empty result.
                urlConn.setConnectTimeout(30000);
                urlConn.setReadTimeout(30000);
                urlConn.setRequestMethod("POST"); // 设置请求方式
                urlConn.setUseCaches(false);
                urlConn.setInstanceFollowRedirects(true);// 设置该HttpURLConnection实例是否自动执行重定向
                urlConn.connect();
                // 设置输入参数
                out = urlConn.getOutputStream();
                data = new DataOutputStream(out);
                // Form-encoded body. Each value is URL-encoded as UTF-8, so a condition containing
                // spaces or & stays one field. belong comes from stored preferences and is empty
                // if it was never saved.
                String para = "condition=" + URLEncoder.encode(str_condition, "UTF-8")+"&year=" + URLEncoder.encode(year, "UTF-8")+"&belong=" + URLEncoder.encode(getData("belong"), "UTF-8") + "&page=" + URLEncoder.encode(temppage + "",
                        "UTF-8");
                System.out.println(endpoint + "?" + para);
                data.writeBytes(para);
                data.flush();
                // 判断请求是否成功
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    input = urlConn.getInputStream();
                    inputReader = new InputStreamReader(input, "UTF-8");
                    reader = new BufferedReader(inputReader);
                    result = "";
                    while ((inputLine = reader.readLine()) != null) {
                        // Lines are trimmed and joined without separators, so line breaks inside
                        // the body are lost.
                        result += inputLine.trim();
                    }
                    // Strips a leading byte order mark, which would otherwise make the JSON parse
                    // fail.
                    if (result != null && result.startsWith("\ufeff")) {
                        result = result.substring(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block runs on success and on failure, so the dialog closes and
                // reload clears even when the request throws.
                myDialog.dismiss();
                alertFlag = 0;
                reload = false;
                // 释放资源
                try {
                    if (data != null) {
                        data.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                    if (inputReader != null) {
                        inputReader.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                urlConn.disconnect();
            }
        }
        return result;
    }

	int oid=0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A detail screen started with REQUEST_DETAIL that returns 200 makes the list reload from
        // page 1 with the current filters.
        if (requestCode == REQUEST_DETAIL && resultCode == 200) {
            year = spinner.getSelectedItem().toString().substring(0, 4);
	        str_condition=condition.getText().toString();
            page = 1;
            list.clear();
            adapter.notifyDataSetChanged();
            lv.setSelection(0);
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Index of the last visible item among all list items, footer included; e.g. first 5 with
        // 6 visible gives 10.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        System.out.println(lastVisibleIndex + "    " + adapter.getCount());
        // A next-page load starts only when scrolling stops with lastVisibleIndex equal to the row
        // count (index 10 for 10 rows, one past the last row index 9), fewer rows than MaxDateNum
        // are loaded and no request is running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter
                .getCount() && adapter.getCount() != MaxDateNum && !reload) {
            // Raising reload here, and not only inside getList, stops a second scroll stop from
            // starting another thread before this one reaches getList.
            reload = true;
            pg.setVisibility(View.VISIBLE);
            // Captures the current loads value so the handler can tell whether a first-page load
            // started while this request ran.
            final int load = loads;
            new Thread() {
                public void run() {
                    try {
                        Looper.prepare();
                        // page + 1 is computed when this thread runs. The reply goes out as
                        // message 1, with the captured value in arg1.
                        h.obtainMessage(1, load, 0, getList(page + 1)).sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Stores a value in the private gov preferences. commit writes synchronously.
     */
    private void saveData(String key, String value) {
        SharedPreferences preferences = getSharedPreferences("gov", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();

    }

    /**
     * Reads from the same gov preferences and returns an empty string when the key is absent.
     */
    private String getData(String key) {
        SharedPreferences data = getSharedPreferences("gov", MODE_PRIVATE);
        return data.getString(key, "");
    }
	public void toback(View v) {
        finish();
    }

    /**
     * Reads straight from the activity's list. getItem and getItemId return placeholders, so rows
     * are looked up by position in list.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Child views are inflated and looked up only for a new row view. Recycled views reuse
            // the holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.companyinfoitem, null);
                holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
                holder.info = (TextView) convertView.findViewById(R.id.info);
                holder.left = (ImageView) convertView.findViewById(R.id.left);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject jsonobj2 = list.get(position);
                holder.company_name.setText(jsonobj2.getString("company_name"));
                // Status 0 and 1 each pick their own flag, and any other value uses flag1. A
                // missing key makes getString throw, which skips the rest of this row's binding.
                if (jsonobj2.getString("status") == null)
                    holder.left.setImageResource(R.mipmap.flag1);
                else if (jsonobj2.getString("status").equals("0")) {
                    holder.left.setImageResource(R.mipmap.flag2);
                } else if (jsonobj2.getString("status").equals("1"))
                    holder.left.setImageResource(R.mipmap.flag4);
                else
                    holder.left.setImageResource(R.mipmap.flag1);
                // Levels 1 to 4 append their own label to the certificate number; any other value
                // appends the unknown label.
                if (jsonobj2.getString("qualification_level").equals("1"))
                    holder.info.setText("资质证书编号：" + jsonobj2.getString("qualification_number")+"  [一级资质]");
                else if (jsonobj2.getString("qualification_level").equals("2"))
                    holder.info.setText("资质证书编号：" + jsonobj2.getString("qualification_number")+"  [二级资质]");
                else if (jsonobj2.getString("qualification_level").equals("3"))
                    holder.info.setText("资质证书编号：" + jsonobj2.getString("qualification_number")+"  [三级资质]");
                else if (jsonobj2.getString("qualification_level").equals("4"))
                    holder.info.setText("资质证书编号：" + jsonobj2.getString("qualification_number")+"  [暂定三级]");
                else
                    holder.info.setText("资质证书编号：" + jsonobj2.getString("qualification_number")+"  [未知]");
            } catch (Exception e) {
                e.printStackTrace();
            }
	    // Each bind sets a new listener that captures this position, so a recycled view opens the
	    // row it currently shows.
	    convertView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
                try {
                    JSONObject jsonobj2 = list.get(position);
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(CompanyReviewList.this,SuperviseDetail.class);
                    // Started with REQUEST_DETAIL, so a result code of 200 reloads the list from
                    // page 1. The selected year is passed as theyear.
                    intent.putExtra("comid", jsonobj2.getString("id"));
                    intent.putExtra("theyear", year);
                    startActivityForResult(intent, REQUEST_DETAIL);
                } catch (Exception e) {
                    e.printStackTrace();
                }

		}
	    });
            return convertView;
        }
    }

    /**
     * Child views of one row, cached on the row view through setTag.
     */
    public final class ViewHolder {
        public TextView company_name;
        public TextView info;
        public ImageView left;
    }
}
