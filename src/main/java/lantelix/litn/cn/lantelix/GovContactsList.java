/*
 * Shows a paged, searchable list of contacts fetched as JSON, with pull-to-refresh and a load-more
 * footer. getList sends the belong preference, the search text and a page number from a worker
 * thread and stores the response in the shared result field, then signals the handler. The handler
 * parses result, appends rows to list and calls check, which updates the footer spinner, the
 * adapter and the list's visibility. Pull-to-refresh and query both reset to page 1 and clear list
 * before fetching, while scrolling onto the footer fetches the next page. The reload flag stops a
 * second load-more request from starting until the handler has processed the previous one.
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
import android.widget.AbsListView.OnScrollListener;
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

public class GovContactsList extends Activity implements AbsListView.OnScrollListener {

    private MyAdapter adapter = null;
    String url = "";
    Dialog myDialog = null;

    /**
     * Total row count reported by the server as countnum; check and the load-more test compare
     * list.size() against it.
     */
    private int MaxDateNum = 0;
    /**
     * Last page number the server echoed back; load-more requests page + 1 from it, and refresh
     * and query set it back to 1.
     */
    private int page = 1;
    private int pageSize = 0;
    /**
     * Adapter position of the last visible row, set in onScroll; because of the footer view it
     * equals list.size() when the footer is on screen.
     */
    private int lastVisibleIndex = 0;
    private View moreView;
    private ProgressBar progressBar;
    /**
     * True while a load-more request is outstanding; set in onScrollStateChanged and cleared at
     * the end of the handler's message 0.
     */
    private boolean reload = false;

    PullToRefreshListView ptolv = null;
    ListView listView = null;

    int alertFlag = 0;
    int id = 0;

    EditText condition = null;

    /**
     * Rows received so far across all pages; shared by the handler, check, deal and MyAdapter, and
     * cleared only by refresh and query.
     */
    List<JSONObject> list= new ArrayList<JSONObject>();
    /**
     * Raw response text written by the worker thread in getList and read by the handler once
     * message 0 arrives.
     */
    String result="";

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    try {
                        System.out.println("result==" + result);
                        // Expects an object with page, countnum as a numeric string, and result;
                        // result may be an empty string instead of an array when there are no
                        // rows, in which case nothing is appended.
                        JSONObject jsonobj = new JSONObject(result);
                        page = jsonobj.getInt("page");
                        MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));
                        if (!"".equals(jsonobj.getString("result"))){
                            JSONArray jsonarray = jsonobj.getJSONArray("result");
                            int num = jsonarray.length();
                            for (int i = 0; i < num; i++) {
                                // Appends rather than replaces, so successive pages accumulate in
                                // list.
                                list.add(jsonarray.getJSONObject(i));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when parsing failed, so the footer, the refresh indicator and
                    // reload are still updated.
                    check();
                    ptolv.onRefreshComplete();
                    reload = false;
                    break;
            }
        }
    };

    int oid = 0;

    /**
     * Footer spinner is hidden once every row is loaded, e.g. countnum 25 with 25 rows, and shown
     * while more remain, e.g. 20 of 25; with no rows and countnum 0 neither branch matches and the
     * spinner keeps its state.
     */
    public void check() {
        if (list.size() == MaxDateNum && MaxDateNum != 0) {
            try {
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        } else if (list.size() != MaxDateNum && list.size() != 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        deal();
    }

    /**
     * Hides the whole list view, footer included, when there are no rows.
     */
    public void deal() {
        if (list.size() > 0) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.govcomtactslist);

        url = (String) getResources().getText(R.string.url);

        condition = (EditText)findViewById(R.id.condition);
        InitView();
        initData();
    }

    private void InitView() {
        ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
        //set the refesh listener
        ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            // Resets to the first page and empties list before refetching, so refreshed rows
            // replace the old ones instead of following them.
            public void onRefresh() {
                page=1;
                list.clear();
                adapter.notifyDataSetChanged();
                listView.setSelection(0);
                initData();
            }
        });

        listView = ptolv.getRefreshableView();
        ImageView mTopImageView = (ImageView) findViewById(R.id.lv_backtotop);
        ptolv.setBackToTopView(mTopImageView);

        moreView = getLayoutInflater().inflate(
                R.layout.moredata, null);
        progressBar = (ProgressBar) moreView.findViewById(R.id.pg);
        progressBar.setVisibility(View.GONE);
        // The footer is added before setAdapter; its position is list.size(), which the load-more
        // test in onScrollStateChanged relies on.
        listView.addFooterView(moreView);
        listView.setOnScrollListener(this);
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);

        // Loading dialog shown by getList and dismissed by the worker thread after the response is
        // handed to the handler.
        myDialog = new Dialog(this, R.style.Transparent1);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        myDialog.dismiss();

                        // Records that the user backed out of the loading dialog; returning false
                        // leaves the key event unconsumed.
                        alertFlag = 1;
                        break;
                    default:
                        break;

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

    /**
     * Click handler for the search control: the same reset as pull-to-refresh, so the fetch uses
     * the current text in condition from page 1.
     */
    public void query(View view){
        page=1;
        list.clear();
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
        initData();
    }

    /**
     * temppage is final so the anonymous thread can read it. Each parameter is URL-encoded as
     * UTF-8, and belong comes from the gov preferences with an empty string as default.
     */
    protected void getList(final int temppage) {
        result="";
        myDialog.show();
        new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    String para="belong="+URLEncoder.encode(getData("belong"),"UTF-8") + "&condition="+URLEncoder.encode(condition.getText().toString(),"UTF-8") + "&page="+URLEncoder.encode(""+temppage,"UTF-8");
                    result = NetWork.req(url+"getgovcontactslist.php",  para);
                    // Hands the response to the handler, whose message 0 parsing runs on the
                    // thread that owns the handler rather than on this worker.
                    handler.sendEmptyMessage(0);
                    myDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: first row 12 with 9 rows visible gives 20, which is the footer position when
        // list holds 20 rows.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        System.out.println(lastVisibleIndex + "    " + adapter.getCount());
        // Fetches the next page only when scrolling stops with the footer visible, fewer rows than
        // countnum are loaded, and no load-more request is already running.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex == adapter.getCount()
                && adapter.getCount() != MaxDateNum
                && !reload) {
            reload = true;
            progressBar.setVisibility(View.VISIBLE);
            getList(page + 1);
        }
    }

    private void saveData(String key, String value) {
        int mode = Activity.MODE_PRIVATE;
        SharedPreferences preferences = getSharedPreferences("gov", mode);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getData(String key) {
        int mode = Activity.MODE_PRIVATE;
        SharedPreferences preferences = getSharedPreferences("gov", mode);
        return preferences.getString(key, "");
    }

    public void toback(View v) {
        finish();
    }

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
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            // View-holder pattern: a recycled row keeps its TextView in its tag, so findViewById
            // runs only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.govcontactslist_item, null);
                holder.company_name = (TextView) convertView.findViewById(R.id.company_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try{
                JSONObject jsonobj2 = list.get(position);
                holder.company_name.setText(jsonobj2.getString("company_name"));
            }catch(Exception e){
                e.printStackTrace();
            }

            // The listener is replaced on every bind, so a recycled row opens the item at its
            // current position; the detail screen gets the row's id as comid plus its company
            // name.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        JSONObject jsonobj2 = list.get(position);
                        adapter.notifyDataSetChanged();

                        Intent intent = new Intent(GovContactsList.this, GovContactsInfo.class);

                        intent.putExtra("comid", jsonobj2.getString("id"));
                        intent.putExtra("company_name", jsonobj2.getString("company_name"));
                        startActivity(intent);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }
    }

    public final class ViewHolder {
        public TextView company_name;
    }
}
