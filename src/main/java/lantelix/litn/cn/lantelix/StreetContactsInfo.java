/*
 * Shows a paged list of contact names and phone numbers for the comid passed in the intent.
 * getList posts comid and a page number to getstreetcontactsinfo.php on a worker thread and
 * signals h, which parses the reply on the main thread. h takes the reply's page and countnum and
 * appends its rows to list. It then calls check, which sets the footer progress bar, refreshes the
 * adapter and hides the list when empty. Pull-to-refresh and query restart at page 1, scrolling to
 * the footer fetches the next page, and tapping a row starts a phone call. list, page, MaxDateNum
 * and reload are shared by the handler, the scroll listener and the adapter.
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

/**
 * Implements the scroll listener itself so it can tell when the footer row comes into view.
 */
public class StreetContactsInfo extends Activity implements AbsListView.OnScrollListener {
    private View moreView;
    private ProgressBar pg;
    private MyAdapter adapter=null;
    String url="";
    Dialog myDialog=null;
    /**
     * Total row count from the server's countnum; 0 until the first reply arrives.
     */
    private int MaxDateNum = 0;
    /**
     * The page number the server last reported; paging asks for page+1.
     */
    private int page = 1;
    private int pageSize = 0;
    private int lastVisibleIndex = 0;
    /**
     * Blocks a second paging request while one is pending; set in onScrollStateChanged and cleared
     * in h.
     */
    private boolean reload = false;
    PullToRefreshListView ptolv=null;
    ListView lv=null;
    int alertFlag=0;
    int id=0;
    String comid="",company_name="";
    /**
     * Every row loaded so far, in arrival order; the adapter reads it by position.
     */
    List<JSONObject> list=new ArrayList<JSONObject>();
    String result="";
    Handler h=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        System.out.println("result=="+result);
                        // page and countnum must be present; an empty "result" string adds no
                        // rows, and a failure at any step skips the rest of the parsing.
                        JSONObject jsonobj = new JSONObject(result);
                        page=jsonobj.getInt("page");
                        MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));
                        if(!"".equals(jsonobj.getString("result"))) {//解析json获取值
                            JSONArray jsonarray = jsonobj.getJSONArray("result");
                            int num = jsonarray.length();
                            for (int i = 0; i < num; i++) {
                                list.add(jsonarray.getJSONObject(i));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These run even after a parse error, so the pull spinner stops and paging is
                    // allowed again.
                    check();
                    ptolv.onRefreshComplete();
                    reload = false;
                    break;
            }
        }
    };
    int oid=0;
    /**
     * With countnum 25, 25 loaded rows hide the footer bar and 20 show it; with no rows, or with
     * countnum 0, the bar is left as it is.
     */
    public void check() {
        if (list.size() == MaxDateNum && MaxDateNum != 0) {//当加载完所有数据后
            try {
                pg.setVisibility(View.GONE);
            }catch (Exception e){

            }
        } else if (list.size() != MaxDateNum && list.size() != 0) {
            pg.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        deal();
    }
//用来处理是否显示暂无数据
    public void deal() {
        // Hiding the list when empty reveals whatever the layout shows behind it.
        if (list.size() > 0) {
            lv.setVisibility(View.VISIBLE);
        }else{
            lv.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.govcontactsinfo);
        // Requires intent extras; a missing comid makes the request's encoding throw, so no list
        // loads.
        comid=getIntent().getExtras().getString("comid");
        company_name=getIntent().getExtras().getString("company_name");
        url=(String) getResources().getText(R.string.url);
        InitView();
        initData();
    }

    private void InitView() {
        ptolv=(PullToRefreshListView) findViewById(R.id.my_list);
        // Refresh discards every loaded row and starts again from page 1.
        ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page=1;
                list.clear();
                adapter.notifyDataSetChanged();
                // Scrolls back to the top so the emptied list is not left at an old offset.
                lv.setSelection(0);
                initData();
            }
        });
        lv=ptolv.getRefreshableView();
        ImageView mTopImageView = (ImageView) findViewById(R.id.lv_backtotop);//添加返回顶部的ImageView
        ptolv.setBackToTopView(mTopImageView);//这句代码必须要，不然不会实现返回顶部的功能
        moreView= getLayoutInflater().inflate(R.layout.moredata, null);
        pg= (ProgressBar) moreView.findViewById(R.id.pg);//获取显示加载进度视图
        pg.setVisibility(View.GONE);//初始化时隐藏进度条
        // The footer sits after the last data row, at index list.size(), which the scroll check
        // relies on.
        lv.addFooterView(moreView);// 设置列表底部视图
        lv.setOnScrollListener(this);

        adapter = new MyAdapter(this);//初始化adapter
        lv.setAdapter(adapter);
        myDialog=new Dialog(this, R.style.Transparent1);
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
    }

    /**
     * Fetches whatever page holds, which is 1 after refresh, query or on start.
     */
    private void initData() {
        getList(page);
    }

    public void query(View view){
        page=1;
        list.clear();
        adapter.notifyDataSetChanged();
        lv.setSelection(0);
        initData();
    }
    /**
     * temppage is only the requested page. The page field changes only when the reply arrives. A
     * failed request posts an empty reply, which adds no rows, and the dialog is still dismissed.
     */
    protected void getList(final int temppage) {
        // Cleared so a reply from an earlier request is not parsed again.
        result="";
        myDialog.show();
        new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    String para="comid=" + URLEncoder.encode(comid, "UTF-8")+"&page=" + URLEncoder.encode(""+temppage, "UTF-8");
                    result = NetWork.req(url + "getstreetcontactsinfo.php", para);
                    // The message is posted before the dialog closes, so h may already be parsing
                    // when it disappears.
                    h.sendEmptyMessage(0);
                    myDialog.dismiss();
                }
                catch (Exception e) {
                }
            }
        }.start();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Index of the last visible row, counting the footer: first row 10 with 6 visible gives
        // 15.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        System.out.println(lastVisibleIndex+"    "+adapter.getCount());
        // With 20 rows the footer is at index 20, so lastVisibleIndex 20 means the bottom is
        // shown; paging also needs idle scrolling, rows still missing and no pending request.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex == adapter.getCount()&&adapter.getCount()!=MaxDateNum&&!reload) {
            reload = true;
            // 滑动到列表底部时加载下一页
            pg.setVisibility(View.VISIBLE);
            getList(page+1);
        }
    }


    private void saveData(String key, String value) {
        SharedPreferences preferences = getSharedPreferences("gov",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getData(String key) {
        SharedPreferences preferences = getSharedPreferences("gov",Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }
    public void toback(View v){
        finish();
    }
//列表
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return list.size();
        }
        /**
         * getItem and getItemId are placeholders; rows are read straight from list by position.
         */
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
            ViewHolder holder=null;
            // Recycles row views, keeping their two TextViews in a ViewHolder tag to avoid
            // repeated lookups.
            if (convertView == null) {
                holder=new ViewHolder();
                convertView = mInflater.inflate(R.layout.govcontactsinfo_item, null);
                holder.name= (TextView) convertView.findViewById(R.id.name);
                holder.phone= (TextView) convertView.findViewById(R.id.phone);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            // A row missing "name" throws before phone is set, so a recycled view keeps its old
            // text.
            try {
                JSONObject jsonobj2= list.get(position);
                holder.name.setText(jsonobj2.getString("name"));
                holder.phone.setText(jsonobj2.getString("phone"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set on every bind so the listener uses the current position; ACTION_CALL dials at
            // once and needs the CALL_PHONE permission, otherwise the exception is caught and
            // printed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject jsonobj2= list.get(position);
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
    /**
     * Caches one row view's name and phone TextViews.
     */
    public final class ViewHolder{
        public TextView name,phone;
    }
}
