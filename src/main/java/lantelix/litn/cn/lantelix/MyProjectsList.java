/*
 * Shows a paged list of projects for the company id stored under "content_id", with the list area
 * visible only when the stored account type is "4". getList fetches one page on a worker thread
 * into the shared `result` field and posts message 0. Handler `h` then appends the page's JSON
 * objects to `list`, updates `page` and the total `MaxDateNum`, and calls check to refresh the
 * footer and adapter. Pulling down resets to page 1 and refetches; scrolling to the end while idle
 * requests the next page. Tapping a row opens ProjectInfo for that project's id.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MyProjectsList extends Activity implements AbsListView.OnScrollListener{

    private MyAdapter adapter = null;
    String url = "";
    Dialog myDialog = null;
    /**
     * Total number of rows the server reports as "countnum"; compared with list.size() to decide
     * whether more pages remain.
     */
    private int MaxDateNum = 0;//数据总数
    /**
     * Last page number reported by the server; the next scroll load requests page + 1.
     */
    private int page = 1;
    private int pageSize = 0;
    private View moreView;//底部显示正在加载更多数据
    private ProgressBar pg;
    /**
     * Index of the last visible position, updated on every scroll and checked when scrolling
     * stops.
     */
    private int lastVisibleIndex = 0;
    /**
     * Any load-more request is blocked while this is true.
     */
    private boolean reload = false;
    PullToRefreshListView ptolv = null;
    ListView lv = null;
    int alertFlag = 0;
    int id = 0;
    /**
     * Caches the two text views of a recycled row so getView skips findViewById on reuse.
     */
    public final class ViewHolder {
        public TextView company_name;
        public TextView info;
    }

    EditText condition = null;
    String str_condition = "";
    /**
     * Every loaded row in display order. Pages are appended, and only a pull-to-refresh clears it.
     */
    List<JSONObject> list = new ArrayList<JSONObject>();
    /**
     * Shows the footer spinner while rows remain to load and hides it once all are loaded. For
     * example, with countnum 25 it is shown at 10 rows and hidden at 25. When both counts are 0 it
     * is left unchanged.
     */
    public void check() {
        if (list.size() == MaxDateNum && MaxDateNum != 0) {
            try {
                pg.setVisibility(View.GONE);// 隐藏
            } catch (Exception e) {

            }

        } else if (list.size() != MaxDateNum && list.size() != 0) {
            pg.setVisibility(View.VISIBLE);// 显示
        }
        adapter.notifyDataSetChanged();

        deal();
    }

    /**
     * Hides the list view when no rows are loaded, so the empty list takes no space.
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
        setContentView(R.layout.myprojectinfolist);

        url = (String) (this.getResources().getText(R.string.url));

        empty = (LinearLayout)findViewById(R.id.empty);
        show = (LinearLayout)findViewById(R.id.show);
        // A missing "type" reads as "", which is not "4", so the empty layout is shown.
        if(!getData("type").equals("4"))
        {
            empty.setVisibility(View.VISIBLE);
            show.setVisibility(View.GONE);
        }
        else
        {
            empty.setVisibility(View.GONE);
            show.setVisibility(View.VISIBLE);
        }

        // The views and adapter must exist before initData, because the reply handler calls
        // adapter and pg.
        InitView();
        initData();
    }

    String result = "";

    /**
     * Runs on the main thread because it is created there. Each case parses `result`, appends rows
     * and calls check even when parsing fails, so the view is always refreshed.
     */
    Handler h = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        System.out.println("result==" + result);
                        JSONObject jsonobj = new JSONObject(result);
                        page = jsonobj.getInt("page");
                        MaxDateNum = Integer.parseInt(jsonobj
                                .getString("countnum"));

                        // An empty string under "result" means the page has no rows; any other
                        // value is read as an array.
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
                    // Ends the pull-to-refresh animation once the page has been applied.
                    ptolv.onRefreshComplete();
                    break;
                // Parses the same way as case 0 but leaves the pull-to-refresh state untouched.
                case 1:
                    try {
                        System.out.println("result==" + result);
                        JSONObject jsonobj = new JSONObject(result);
                        page = jsonobj.getInt("page");

                        MaxDateNum = Integer.parseInt(jsonobj
                                .getString("countnum"));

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

                default:
                    break;
            }
        };
    };

    LinearLayout empty =null;
    LinearLayout show = null;
    int oid = 0;
    private void InitView() {
        ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
        // A pull-down restarts paging. Clearing the list and scrolling to the top before
        // refetching keeps old rows from mixing with the new first page.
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
        ImageView mTopImageView = (ImageView)findViewById(R.id.lv_backtotop);
        // Gives the pull-to-refresh view the back-to-top image.
        ptolv.setBackToTopView(mTopImageView);
        // The footer holds the load-more spinner, which starts hidden and is shown by check or by
        // a scroll load.
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        pg.setVisibility(View.GONE);// 隐藏
        lv.addFooterView(moreView);
        // This activity's onScroll and onScrollStateChanged drive loading of further pages.
        lv.setOnScrollListener(this);
        adapter = new MyAdapter(this);
        lv.setAdapter(adapter);
        myDialog = new Dialog(MyProjectsList.this, R.style.Transparent1);
        // The back key closes the loading dialog and sets alertFlag to 1.
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == event.KEYCODE_BACK) {
                    myDialog.dismiss();
                    alertFlag=1;
                }
                return false;
            }
        });
        myDialog.setContentView(R.layout.dialog);
        myDialog.getWindow()
                .setWindowAnimations(0);
    }

    private void initData() {
        getList(page);
    }

    /**
     * Fetches one page on a worker thread. The page number is passed in, so `page` changes only
     * when the reply's "page" value is applied. If encoding or the request throws, no message is
     * posted.
     */
    protected void getList(final int temppage) {
        result="";
        myDialog.show();
        new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    // The company id comes from "content_id" in the "gov" preferences, stored by
                    // the login screen.
                    String para = "comid="
                            + URLEncoder.encode(getData("content_id"), "UTF-8")
                            + "&page="
                            + URLEncoder.encode(temppage + "", "UTF-8");
                    // The endpoint is the resource base address followed by
                    // "getmyprojectlist.php".
                    result = NetWork.req(url + "getmyprojectlist.php", para);
                    // The message is posted before the dialog is dismissed; the handler reads
                    // `result` on the main thread.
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
        // Example: first visible 5 and 6 visible gives index 10, which equals the row count when
        // 10 rows are loaded and the position just after them is on screen.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        System.out.println(lastVisibleIndex + "    " + adapter.getCount());
        // Loads the next page only when scrolling has stopped, the last visible index equals the
        // row count, fewer rows are loaded than the reported total, and reload is false.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex == adapter.getCount() && adapter.getCount() != MaxDateNum && !reload) {
            pg.setVisibility(View.VISIBLE);
            // getList starts its own thread and posts its own message.
            getList(page + 1);
        }
    }
    /**
     * Reads a value from the "gov" preferences file, returning "" when the key is absent.
     */
    private String getData(String key) {
        SharedPreferences mysharedPreferences = getSharedPreferences("gov",
                MODE_PRIVATE);
        String value = mysharedPreferences.getString(key, "");
        return value;
    }
    private void saveData(String key, String value) {
        SharedPreferences preferences = getSharedPreferences("gov", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Binds rows directly from `list`, so its count always matches the loaded rows.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {


            ViewHolder holder = null;
            // Inflates a new row only when there is none to recycle; a recycled row brings its
            // ViewHolder in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.projectinfo_item, null);
                holder.company_name = (TextView) convertView
                        .findViewById(R.id.company_name);
                holder.info = (TextView)convertView.findViewById(R.id.info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject jsonobj2 = list.get(position);
                holder.company_name.setText(jsonobj2.getString("project_name"));
                // The second line shows a fixed label followed by the project's record number.
                holder.info.setText("项目备案证书编号："+jsonobj2.getString("project_record_number"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new listener is set on every bind, so a recycled row opens the project at its
            // current position rather than the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The selected project's "id" is passed as a string extra for ProjectInfo
                        // to load.
                        JSONObject jsonobj2 = list.get(position);
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent(
                                MyProjectsList.this,
                                ProjectInfo.class);
                        intent.putExtra("id", jsonobj2.getString("id"));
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
     * Closes this screen.
     */
    public void toback(View v)
    {
        finish();
    }

}
