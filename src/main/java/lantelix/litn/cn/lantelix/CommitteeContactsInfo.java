/*
 * Shows the contacts of one committee, chosen by the comid extra, as a paged list of names and
 * phone numbers, where tapping a row calls that number. getList sends comid and a page number to
 * getcommitteecontactsinfo.php on a worker thread, stores the reply in result and signals h, which
 * parses it on the main thread, appends rows to list and updates the footer spinner and adapter.
 * Pull-to-refresh and query clear list and restart at page 1; scrolling to the end fetches the
 * next page, and reload blocks a second scroll fetch until a reply is handled.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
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

public class CommitteeContactsInfo extends Activity implements AbsListView.OnScrollListener {
    private MyAdapter adapter = null;
    private View moreView;
    private ProgressBar pg;
    String url = "";
    Dialog myDialog = null;
    //服务端数据总记录数
    private int MaxDateNum = 0;
    //当前页
    private int page = 1;
    //页大小
    private int pageSize = 0;
    //最后可见的index
    private int lastVisibleIndex = 0;
    //刷新标识
    private boolean reload = false;
    PullToRefreshListView ptolv = null;
    ListView lv = null;
    int alertFlag = 0;
    int id = 0;
    String comid = "";
    String company_name="";
    /**
     * Rows from every loaded page in arrival order; the adapter reads it directly, and each change
     * to it is followed by notifyDataSetChanged.
     */
    List<JSONObject> list = new ArrayList<JSONObject>();
    String result = "";
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Example: with 20 rows, a reply with page 2, countnum 35 and 15 items leaves 35
                // rows and page 2, so a later scroll load asks for page 3.
                case 0:System.out.println("result=="+result);
                    JSONObject jsonobj = null;
                    try {
                        jsonobj = new JSONObject(result);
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
                    // These run even after a parse error, so a malformed reply still stops the
                    // refresh indicator and clears reload.
                    check();
                    ptolv.onRefreshComplete();
                    reload = false;
                    break;
            }
        }


    };

    /**
     * With MaxDateNum 35, 20 rows show the footer spinner, 35 rows hide it, and an empty list
     * leaves it unchanged.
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

    public void deal() {
        if (list.size() > 0) {
            lv.setVisibility(View.VISIBLE);
        } else {
            lv.setVisibility(View.GONE);
        }

    }

    int oid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.govcontactsinfo);
        // getExtras() is null for an intent without extras, and this line then throws; only comid
        // is sent in requests.
        comid = this.getIntent().getExtras().getString("comid");
        company_name = this.getIntent().getExtras().getString("company_name");
        //全局加载url
        url = (String) this.getResources().getText(R.string.url);
        InitView();
        initData();
    }


    private void InitView() {
        //获取ListView对象
        ptolv = (PullToRefreshListView)
                this.findViewById(R.id.my_list);
        //注册监听
        ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //先清空原先的数据,再添加数据,不清除原数据的话，屏幕刷新,ID不变,ID重复,数据变成同一条
                page = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                lv.setSelection(0);
                initData();
            }
        });
        //创建ListView
        lv = ptolv.getRefreshableView();
        //添加返回顶部按钮
        ImageView mTopImageView = (ImageView) findViewById(R.id.lv_backtotop);
        ptolv.setBackToTopView(mTopImageView);

        moreView = this.getLayoutInflater().inflate(R.layout.moredata, null);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        pg.setVisibility(View.GONE);
        lv.addFooterView(moreView);
        lv.setOnScrollListener(this);
        adapter = new MyAdapter(this);
        lv.setAdapter(adapter);

        myDialog = new Dialog(CommitteeContactsInfo.this, R.style.Transparent1);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back closes the dialog and sets alertFlag to 1; returning false lets the event
                // continue to the dialog's own handling.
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
        getList(page);
    }

    public void query(View view) {
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        lv.setSelection(0);
        initData();
    }

    /**
     * temppage only goes into the request; page changes when h reads the page field of the reply.
     */
    protected void getList(final int temppage) {
        result = "";
        myDialog.show();
        new Thread() {
            public void run() {
                Looper.prepare();
                // Any exception here is dropped: h gets no message, the dialog stays shown and
                // reload is not cleared.
                try {
                    // URL-encoded as UTF-8, so comid "a b" on page 1 becomes comid=a+b&page=1.
                    String para = "comid=" +
                            URLEncoder.encode(comid, "UTF-8") +
                            "&page=" +
                            URLEncoder.encode(temppage + "", "UTF-8");
                    result = NetWork.req(url + "getcommitteecontactsinfo.php", para);
                    h.sendEmptyMessage(0);
                    myDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // ListView position of the lowest visible item, footer included; with firstVisibleItem 12
        // and 9 items visible it is 20.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        System.out.println(lastVisibleIndex + "    " + adapter.getCount());
        // Fetches the next page only when scrolling has stopped, the lowest visible position
        // equals the row count, that count differs from MaxDateNum and no scroll fetch is pending;
        // with 20 of 35 rows loaded that needs lastVisibleIndex 20.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE &&
                lastVisibleIndex == adapter.getCount() &&
                adapter.getCount() != MaxDateNum && !reload) {
            reload = true;
            pg.setVisibility(View.VISIBLE);
            getList(page + 1);
        }
    }

    /**
     * Both helpers use the private preferences file gov; getData returns an empty string for a key
     * never saved.
     */
    private void saveData(String key, String value) {
        SharedPreferences preferences = getSharedPreferences("gov", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getData(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("gov", MODE_PRIVATE);
        String value = sharedPreferences.getString(key, "");
        return value;
    }

    //继承baseadapter绑定数据到listview
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {

            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {

            return list.size();
        }

        public Object getItem(int position) {

            return null;
        }

        public long getItemId(final int position) {

            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {


            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; its TextViews are kept in
            // the tag so reuse skips findViewById.
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.govcontactsinfo_item, null);

                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.phone = (TextView) convertView.findViewById(R.id.phone);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            // A missing name or phone makes getString throw before its setText, so a recycled row
            // keeps the text it showed earlier.
            try {
                JSONObject jsonobj2 = list.get(position);
                holder.name.setText(jsonobj2.getString("name"));
                holder.phone.setText(jsonobj2.getString("phone"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A fresh listener is set on every bind, so a recycled row calls the number of the row
            // it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        JSONObject jsonobj2 = list.get(position);
                        // ACTION_CALL starts the call without opening the dialer and needs the
                        // CALL_PHONE permission; a failure to start is caught and printed.
                        Intent intent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + jsonobj2.getString("phone")));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return convertView;

        }

    }

    public final class ViewHolder {
        public TextView name,phone;
    }

    //回退按钮
    public void toback(View v) {

        this.finish();
    }
}
