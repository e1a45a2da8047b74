/*
 * Shows a paged, pull-to-refresh list of street contacts fetched as JSON from the server and opens
 * a detail screen for a tapped row. Each load runs getList on a worker thread, stores the raw
 * response in result, then posts message 0 to the handler. On the UI thread the handler appends
 * the rows to list, updates page and the total count, and calls check to update the footer spinner
 * and the list's visibility. A pull, a query or a scroll to the footer starts a new load. The
 * reload flag keeps a scroll from starting a second page request while one is still running.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreetContactsList extends Activity implements AbsListView.OnScrollListener {

    private MyAdapter adapter = null;
    String url = "";
    Dialog myDialog = null;
    /**
     * Total number of rows the server reports for the current query, from "countnum". When
     * list.size() reaches it, no more pages are requested.
     */
    private int MaxDateNum = 0;
    /**
     * Last page number the server reported, not the page that was asked for. A scroll load asks
     * for page + 1.
     */
    private int page = 1;
    private int pageSize = 0;
    /**
     * Adapter position of the last visible row, kept by onScroll so that onScrollStateChanged can
     * tell whether the footer has been reached.
     */
    private int lastVisibleIndex = 0;
    /**
     * Set while a scroll-triggered page load is running and cleared by the handler, so the list
     * requests at most one extra page at a time.
     */
    private boolean reload = false;
    PullToRefreshListView ptolv = null;
    ListView lv = null;
    int alertFlag = 0;
    int id = 0;

    EditText condition = null;

    /**
     * Rows from every page loaded so far for the current query. It is cleared only by a refresh or
     * a new query.
     */
    List<JSONObject> list = new ArrayList<JSONObject>();
    /**
     * Written by the worker thread and read by the handler after message 0 arrives. getList resets
     * it to empty before each request.
     */
    String result = "";
    /**
     * Created on the main thread, so handleMessage runs on the UI thread, where list and the views
     * can be changed safely.
     */
    Handler h = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        System.out.println("result==" + result);
                        JSONObject jsonobj = new JSONObject(result);
                        // Taking page from the response keeps paging in step with the server. For
                        // example, a reply to page 3 sets page to 3, and the next scroll asks for
                        // page 4.
                        page = jsonobj.getInt("page");
                        MaxDateNum = Integer.parseInt(jsonobj
                                .getString("countnum"));
                        // The server sends an empty string instead of an array when a page has no
                        // rows, so the array is read only when the value is not empty.
                        if (!("".equals(jsonobj.getString("result")))) {
                            JSONArray jsonarray = jsonobj.getJSONArray("result");
                            int num = jsonarray.length();
                            for (int i = 0; i < num; i++) {
                                list.add(jsonarray.getJSONObject(i));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs even when parsing failed, so the refresh spinner always stops and
                    // reload is cleared, which lets later scroll loads happen.
                    check();
                    ptolv.onRefreshComplete();
                    reload = false;
                    break;

            }
        }
    };
    int oid = 0;

    /**
     * Hides the footer spinner once every row is loaded and shows it while more rows remain. With
     * an empty list and a zero count, the spinner is left as it was.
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
     * Hides the whole list while it has no rows.
     */
    public void deal() {
        if (list.size() > 0) {
            lv.setVisibility(View.VISIBLE);
        } else {
            lv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.govcomtactslist);
        url = (String) getResources().getText(R.string.url);
        condition = (EditText) findViewById(R.id.condition);
        InitView();
        initData();
    }

    private View moreView;
    private ProgressBar pg;

    private void InitView() {

        ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
        // A pull drops every loaded row and reloads from the first page, using the same steps as
        // query.
        ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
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
        // The footer holds the loading spinner. Because it sits after the data rows, its position
        // equals adapter.getCount().
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        pg.setVisibility(View.GONE);
        lv.addFooterView(moreView);
        lv.setOnScrollListener(this);

        adapter = new MyAdapter(this);
        lv.setAdapter(adapter);
        // Modal loading dialog, shown by getList during a request. Back closes it and sets
        // alertFlag.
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
    }

    private void initData() {
        getList(page);

    }

    /**
     * Called when the search control is pressed. It resets paging and the list so the new
     * condition starts from page 1 instead of adding to the old results.
     */
    public void query(View view) {
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        lv.setSelection(0);
        initData();

    }


    /**
     * Sends belong (read from the "gov" preferences), the search condition and the page number as
     * a URL-encoded form to getstreetcontactslist.php. The handler message is sent only after the
     * request returns.
     */
    protected void getList(final int temppage) {
        result = "";
        myDialog.show();
        new Thread() {
            public void run() {
                // Prepares a Looper for this worker thread before the network call runs on it.
                Looper.prepare();
                try {
                    String para = "belong=" + URLEncoder.encode(getData("belong"), "UTF-8")
                            + "&condition=" + URLEncoder.encode(condition.getText().toString(), "UTF-8")
                            + "&page=" + URLEncoder.encode(temppage + "", "UTF-8");
                    result = NetWork.req(url + "getstreetcontactslist.php",
                            para);
                    h.sendEmptyMessage(0);
                    myDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: with 10 rows, the footer is at position 10. If the first visible position is 3
        // and 8 items are visible, the index is 3 + 8 - 1 = 10, so the footer is showing.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        System.out.println(lastVisibleIndex + "    " + adapter.getCount());
        // Loads the next page only when scrolling has stopped, the footer is visible, the server
        // has more rows than the list holds, and no load is already running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex == adapter.getCount()
                && adapter.getCount() != MaxDateNum && reload == false) {
            reload = true;
            pg.setVisibility(View.VISIBLE);
            getList(page + 1);
        }
    }

    private void saveData(String key, String value) { // 保存数据
        SharedPreferences preferences = getSharedPreferences("gov",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getData(String key) { // 获取数据
        SharedPreferences sharedPreferences = getSharedPreferences("gov",
                MODE_PRIVATE);
        String temp = sharedPreferences.getString(key, "");
        return temp;
    }

    public void toback(View v) {
        finish();
    }


    /**
     * Draws each JSON row from the outer list, showing its company_name, and opens
     * StreetContactsInfo when the row is tapped.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() { // 填充数组的长度

            return list.size();

        }

        @Override
        public Object getItem(int arg0) {

            // Items are read straight from list by position, so getItem and getItemId return
            // placeholder values.
            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return 0;

        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when there is no view to reuse. A reused view gets its TextView
            // back from the ViewHolder tag instead of looking it up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.govcontactslist_item, null);
                holder.company_name = (TextView) convertView
                        .findViewById(R.id.company_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject jsonobj2;
                jsonobj2 = list.get(position);

                holder.company_name.setText(jsonobj2.getString("company_name"));

            } catch (Exception e) {

                e.printStackTrace();
            }
            // 设置标签点击的时间以及操作
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject jsonobj2;
                        jsonobj2 = list.get(position);
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent(StreetContactsList.this,
                                StreetContactsInfo.class);
                        // Sends the row's id as "comid" and its company name to the detail screen.
                        intent.putExtra("comid", jsonobj2.getString("id"));
                        intent.putExtra("company_name", jsonobj2.getString("company_name"));
                        startActivity(intent);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }

            });

            return convertView;
        }

    }

    /**
     * Holds the row's TextView so that a reused view does not need another findViewById lookup.
     */
    public final class ViewHolder {
        public TextView company_name;

    }

}
