/*
 * Shows a paged, pull-to-refresh list of committee review records for the year chosen in the
 * spinner and a text filter. The records arrive as JSON, posted for from the configured base url.
 * onCreate fills the spinner with the current year and the four before it and builds the views.
 * initData then runs getList on a worker thread and hands the reply to the handler h, which
 * appends the records to list and calls check to update the footer progress bar and the list's
 * visibility. Scrolling to the footer requests page + 1 the same way. Pulling to refresh,
 * querying, or a 200 result from the detail screen clears list and loads page 1 again.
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

/**
 * 业委会--考核列表
 */

public class OwnerCommReviewList extends Activity implements AbsListView.OnScrollListener {

    private MyAdapter adapter = null;
    String url = "";
    Dialog myDialog = null;
    /**
     * Total record count taken from the server's countnum. It is 0 until a reply arrives, and list
     * is complete once its size equals it.
     */
    private int MaxDateNum = 0;
    /**
     * Page number echoed back by the server in the last reply; a scroll load asks for page + 1.
     */
    private int page = 1;
    private int pageSize = 0;
    private View moreView;
    private ProgressBar pg;
    /**
     * Index of the last row on screen, counting the footer row, kept up to date by onScroll.
     */
    private int lastVisibleIndex = 0;
    /**
     * True while getList is running, so onScrollStateChanged will not start a second load at the
     * same time.
     */
    private boolean reload = false;
    PullToRefreshListView ptolv = null;
    ListView lv = null;
    /**
     * Set to 1 when Back closes the wait dialog, and put back to 0 in getList's finally block.
     */
    int alertFlag = 0;
    int id = 0;
    EditText condition = null;
    String str_condition = "";
    /**
     * Holds the first four characters of the selected spinner label, which is a year followed by
     * 年度.
     */
    String year = "0";
    /**
     * Records shown by MyAdapter, in the order their pages arrived; every first-page load empties
     * it first.
     */
    List<JSONObject> list = new ArrayList<JSONObject>();
    /**
     * Counts the first-page loads. A scroll load's page is dropped when a first-page load started
     * after it, as that load cleared the list.
     */
    int loads = 0;
    private Spinner spinner;
    private ArrayAdapter<String> arr_adapter;
    private List<String> data_list;

    /**
     * Shows the footer progress bar while list holds some but not all of the MaxDateNum records,
     * and hides it once the two match. With an empty list it leaves the bar as it is. For example,
     * 20 of 45 keeps the bar visible and 45 of 45 hides it. It then redraws the rows and updates
     * the list's visibility.
     */
    public void check() {
        if (list.size() == MaxDateNum && MaxDateNum != 0) {
            try {
                pg.setVisibility(View.GONE);
            } catch (Exception e) {

            }
        } else if (list.size() != MaxDateNum && list.size() != 0) {
            pg.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        deal();
    }

    /**
     * The whole ListView, footer included, is hidden while list is empty.
     */
    public void deal() {
        if (list.size() > 0)
            lv.setVisibility(View.VISIBLE);
        else
            lv.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ownercommreviewlist);
        url = (String) getResources().getText(R.string.url);
        condition = (EditText) findViewById(R.id.condition);
        spinner = (Spinner) findViewById(R.id.spinner);
        //数据
        data_list = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        // i runs from 0 to 4, giving five labels, newest first, so the default selection is the
        // current year.
        for (int i = 0; i < 5; i++) {
            int year = cal.get(Calendar.YEAR) - i;
            data_list.add(year + "年度");
        }
        //适配器
        arr_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data_list);
        //设置样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spinner.setAdapter(arr_adapter);
        //页面的按钮的初使化
        InitView();
        initData();
    }

    /**
     * 页面相关的按钮初使化
     */
    private void InitView() {
        ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
        // Pull-to-refresh loads page 1 again with the last queried text and the spinner's current
        // year. It clears list first so the reply is not appended after the old rows.
        ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            public void onRefresh() {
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

        // The footer row holds the progress bar and counts as a ListView row. When it is the last
        // row in view, lastVisibleIndex can equal adapter.getCount(), which is what
        // onScrollStateChanged tests to load more.
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        pg.setVisibility(View.GONE);
        lv.addFooterView(moreView);
        lv.setOnScrollListener(this);

        //展示列表设置
        adapter = new MyAdapter(this);
        lv.setAdapter(adapter);

        // Wait dialog shown by initData and dismissed in getList's finally block. Back closes it
        // and sets alertFlag, and returning false lets the key event go on to normal handling.
        myDialog = new Dialog(this, R.style.Transparent1);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    myDialog.dismiss(); //隐藏对话框
                    alertFlag = 1;
                }
                return false;
            }
        });
        myDialog.setContentView(R.layout.dialog);
        myDialog.getWindow().setWindowAnimations(0);
    }

    /**
     * Loads the current page on a worker thread and posts the reply as message 0, so handleMessage
     * appends it to list. Callers set page to 1 and clear list before calling. The year is reread
     * from the spinner each time, but str_condition keeps whatever query or onActivityResult last
     * stored.
     */
    private void initData() {
        year = spinner.getSelectedItem().toString().substring(0, 4);
        loads++;
        myDialog.show();
        new Thread() {
            public void run() {
                Looper.prepare();
                String reply = getList(page);
                if (alertFlag == 0)
                    h.obtainMessage(0, reply).sendToTarget();
            }
        }.start();
    }

    /**
     * Takes the spinner's year and the text in condition as the new filters, then reloads from
     * page 1 into an emptied list.
     */
    public void query(View view) {
        year = spinner.getSelectedItem().toString().substring(0, 4);
        str_condition = condition.getText().toString();
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        lv.setSelection(0);
        initData();
    }

    /**
     * Posts the filter fields and the requested page, and returns the raw JSON text. On a non-200
     * response or an exception, it returns "".
     */
    protected String getList(int temppage) {
        // Set here as well as in onScrollStateChanged, so a first-page load also blocks scroll
        // loads until the finally block clears it.
        reload = true;
        String result = "";
        URL requestUrl = null;
        try {
            requestUrl = new URL(url + "getownercommreviewlist.php");
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        HttpURLConnection urlConn = null;
        OutputStream out = null;
        DataOutputStream dataOut = null;
        InputStream input = null;
        InputStreamReader inputReader = null;
        BufferedReader reader = null;
        if (url != null) {
            try {
                urlConn = (HttpURLConnection) requestUrl.openConnection();
                urlConn.setDoInput(true);               //允许输入
                urlConn.setDoOutput(true);              //允许输出
                urlConn.setConnectTimeout(30000);       //超时时间
                urlConn.setReadTimeout(30000);          //超时时间
                urlConn.setRequestMethod("POST");       //提交类型post
                urlConn.setUseCaches(false);
                urlConn.setInstanceFollowRedirects(true);
                urlConn.connect();

                out = urlConn.getOutputStream();        //获得输出流
                dataOut = new DataOutputStream(out);

                // The body is form-encoded and holds condition, year, the stored belong value and
                // the page number, each URL-encoded as UTF-8.
                String para = "condition=" + URLEncoder.encode(str_condition, "UTF-8") +
                        "&year=" + URLEncoder.encode(year, "UTF-8") +
                        "&belong=" + URLEncoder.encode(getData("belong"), "UTF-8") +
                        "&page=" + URLEncoder.encode(temppage + "", "UTF-8");
                System.out.println(requestUrl + "?" + para);
                dataOut.writeBytes(para);
                dataOut.flush();

                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    input = urlConn.getInputStream();
                    inputReader = new InputStreamReader(input, "UTF-8");
                    reader = new BufferedReader(inputReader);
                    String inputLine = "";
                    result = "";
                    // Each line is trimmed and the lines are joined with no separator between
                    // them.
                    while ((inputLine = reader.readLine()) != null) {
                        result += inputLine.trim();
                    }
                    // A leading byte-order mark would make the JSONObject constructor in h throw,
                    // so it is cut off.
                    if (result != null && result.startsWith("\uFEFF")) {
                        result = result.substring(1);  //去掉BOM
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The dialog is dismissed and reload cleared whether the request succeeded or
                // failed, so a failed request does not block later scroll loads.
                myDialog.dismiss();
                alertFlag = 0;
                try {
                    reload = false;
                    if (dataOut != null)
                        dataOut.close();
                    if (out != null)
                        out.close();
                    if (reader != null)
                        reader.close();
                    if (inputReader != null)
                        inputReader.close();
                    if (input != null)
                        input.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                urlConn.disconnect();
            }
        }
        return result;
    }

    /**
     * Created on the UI thread, so handleMessage runs there and may update the list and its views.
     * Message 0 is a first or fresh load, and message 1 is loading more. Each carries its own reply
     * in obj.
     */
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //获取信息
                case 0:
                    try {
                        System.out.println("result==" + msg.obj); //测试
                        JSONObject jsonobj = new JSONObject((String) msg.obj);
                        // page takes the server's value rather than a local count, so the next
                        // scroll load asks for one past the page actually returned.
                        page = jsonobj.getInt("page");
                        MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));
                        // An empty-string result means this page has no records; otherwise result
                        // is an array and each item is appended to list.
                        if (!"".equals(jsonobj.getString("result"))) {
                            JSONArray jsonarray = jsonobj.getJSONArray("result");
                            int num = jsonarray.length();
                            for (int i = 0; i < num; i++) {
                                list.add(jsonarray.getJSONObject(i));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // check still runs when parsing fails, as with the empty string getList
                    // returns on error, so the footer and the list's visibility stay in step with
                    // list.
                    check();
                    // Ends the pull-to-refresh animation; a scroll load (case 1) does not call
                    // this.
                    ptolv.onRefreshComplete();
                    break;
                //加载更多
                case 1:
                    // arg1 carries the loads value captured when this scroll load began.
                    if (msg.arg1 != loads)
                        break;
                    try {
                        System.out.println("result==" + msg.obj); //测试
                        JSONObject jsonobj = new JSONObject((String) msg.obj);
                        page = jsonobj.getInt("page");
                        MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));
                        if (!"".equals(jsonobj.getString("result"))) {
                            JSONArray jsonarray = jsonobj.getJSONArray("result");
                            int num = jsonarray.length();
                            for (int i = 0; i < num; i++) {
                                list.add(jsonarray.getJSONObject(i));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    check();
                    break;
            }
        }
    };

    @Override  //修改数据后要update一下
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == 200) {
            year = spinner.getSelectedItem().toString().substring(0, 4);
            str_condition = condition.getText().toString();
            page = 1;
            list.clear();
            adapter.notifyDataSetChanged();
            lv.setSelection(0);
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, a first visible row of 10 with 8 rows on screen gives 17.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        System.out.println(lastVisibleIndex + "    " + adapter.getCount());
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                && lastVisibleIndex == adapter.getCount()
                && adapter.getCount() != MaxDateNum
                && !reload) {
            reload = true;  //此处防止两次调用同一个线程
            pg.setVisibility(View.VISIBLE);
            // Captured before the thread starts so handleMessage can compare it with loads when
            // the reply comes back.
            final int load = loads;
            new Thread() {
                public void run() {
                    try {
                        Looper.prepare();
                        h.obtainMessage(1, load, 0, getList(page + 1)).sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Rows are read from list by position directly; getItem returns null and getItemId returns 0.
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
            ViewHolder holder;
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
                holder.company_name.setText(jsonobj2.getString("committee_name"));
                if (jsonobj2.getString("status") == null) {
                    holder.left.setImageResource(R.mipmap.flag1);
                } else {
                    if (jsonobj2.getString("status").equals("0"))
                        holder.left.setImageResource(R.mipmap.flag2);
                    else if (jsonobj2.getString("status").equals("1"))
                        holder.left.setImageResource(R.mipmap.flag4);
                    else
                        holder.left.setImageResource(R.mipmap.flag1);
                }
                holder.company_name.setText(jsonobj2.getString("committee_name"));
                holder.info.setText("备案证明编号：" + jsonobj2.getString("registration_number") +
                        "  [" + jsonobj2.getString("committee_version") + "]");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tapping a row opens OwnerCommSuperviseDetail with the record's id and the selected
            // year. It uses request code 1, so onActivityResult can reload after a 200 result.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject jsonobj2 = list.get(position);
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent(OwnerCommReviewList.this, OwnerCommSuperviseDetail.class);
                        intent.putExtra("comid", jsonobj2.getString("id"));
                        intent.putExtra("theyear", year);
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the three views looked up once per inflated row, so getView can skip findViewById on
     * reuse.
     */
    public final class ViewHolder {
        public TextView company_name;
        public TextView info;
        public ImageView left;
    }

    /**
     * Stores one string in the private gov preferences file; commit writes it synchronously.
     */
    private void saveData(String key, String value) {
        SharedPreferences preferences = getSharedPreferences("gov", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Reads from the same gov preferences file that saveData writes; a key never saved yields "".
     */
    private String getData(String key) {
        SharedPreferences preferences = getSharedPreferences("gov", MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public void toback(View v) {
        this.finish();
    }
}
