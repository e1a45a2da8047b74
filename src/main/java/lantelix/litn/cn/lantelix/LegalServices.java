/*
 * Shows a paged list of messages of type 7 for the user's belong preference, with pull-to-refresh,
 * a load-more footer and a button that opens a legal detail screen. initData fetches the page held
 * in page from a worker thread into the shared result field and sends message 0. The handler
 * parses result, appends rows to list and calls check, which updates the footer spinner, the
 * adapter and the list's visibility. Scrolling onto the footer starts a separate thread that
 * requests page + 1 through the same handler path. reload stops a second load-more request from
 * starting until the handler has processed the previous one.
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
import android.widget.Button;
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

public class LegalServices extends Activity implements AbsListView.OnScrollListener {

    private float touchDownX;
    private float touchUpX;
    private Button curDel_btn;

    public String url = null;
    PullToRefreshListView ptolv = null;
    ListView listView = null;
    Dialog myDialog = null;

    /**
     * Total row count from the server's countnum; compared with list.size() to decide whether more
     * pages exist.
     */
    private int MaxDateNum = 0;
    /**
     * Page number echoed back by the server in each response; load-more asks for the one after it,
     * and refresh resets it to 1.
     */
    private int page = 1;
    private int pageSize = 0;
    /**
     * Adapter position of the last visible row; equals list.size() when the footer view is on
     * screen.
     */
    private int lastVisibleIndex = 0;
    private View moreView;
    private ProgressBar progressBar;
    /**
     * Set when a load-more request starts and cleared at the end of message 0 handling.
     */
    private boolean reload = false;

    int alertFlag = 0;
    /**
     * Message type sent with every request and forwarded to the detail screen, so the list and the
     * detail screen use the same category.
     */
    String type="7";

    int id = 0;

    /**
     * All rows loaded so far; pages are appended, and only pull-to-refresh clears it.
     */
    List<JSONObject> list= new ArrayList<JSONObject>();
    String result="";
    private MyAdapter adapter = null;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    try {
                        System.out.println("result==" + result);
                        // The response must carry page, countnum as a numeric string, and result,
                        // which is either an array of rows or an empty string when there are none.
                        JSONObject jsonobj = new JSONObject(result);
                        page = jsonobj.getInt("page");
                        MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));
                        if (!"".equals(jsonobj.getString("result"))){
                            JSONArray jsonarray = jsonobj.getJSONArray("result");
                            int num = jsonarray.length();
                            for (int i = 0; i < num; i++) {
                                list.add(jsonarray.getJSONObject(i));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Called even after a parse failure, so the footer, the adapter and the reload
                    // flag are still updated.
                    check();
                    ptolv.onRefreshComplete();
                    reload = false;
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legalserveces);

        url = (String) getResources().getText(R.string.url);

        ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
        //set the refesh listener
        ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            // Clears list and returns to page 1 before refetching, so refreshed rows replace the
            // old ones instead of following them.
            public void onRefresh() {
                page=1;
                list.clear();
                adapter.notifyDataSetChanged();
                listView.setSelection(0);
                initData();
            }
        });

        listView = ptolv.getRefreshableView();

        moreView = getLayoutInflater().inflate(
                R.layout.moredata, null);
        progressBar = (ProgressBar) moreView.findViewById(R.id.pg);
        progressBar.setVisibility(View.GONE);
        // Footer added before the adapter; its position equals list.size(), which the load-more
        // test depends on.
        listView.addFooterView(moreView);
        listView.setOnScrollListener(this);
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);

        myDialog = new Dialog(this, R.style.Transparent1);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        myDialog.dismiss();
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

        // Loads the first page only after the views, adapter and dialog exist, since the handler
        // touches all of them.
        initData();
    }

    /**
     * Sends type, belong and the current page, each URL-encoded as UTF-8, to getmsglist.php under
     * the configured base url; belong is empty if the preference is missing.
     */
    private void initData() {
        result="";
        myDialog.show();
        new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    String para="type="+URLEncoder.encode(type,"UTF-8")+"&belong="+URLEncoder.encode(getData("belong"),"UTF-8") + "&page="+URLEncoder.encode(""+page,"UTF-8");
                    result = NetWork.req(url+"getmsglist.php",  para);
                    // The handler parses the response on its own thread; this worker only stores
                    // the text in result.
                    handler.sendEmptyMessage(0);
                    myDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    public void legalServices(View view){
        //跳转至详情页
        Intent mainIntent = new Intent(this, LegalDetail.class);
        mainIntent.putExtra("bxphone","13800000000");
        mainIntent.putExtra("zxphone","13900000000");
        startActivity(mainIntent);
    }

    public void check() {
        // Footer spinner state: with countnum 12, 12 loaded rows hide it and 10 rows show it; with
        // no rows and countnum 0 it keeps its current state.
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
     * Hides the whole list, footer included, when no rows are loaded.
     */
    public void deal() {
        if (list.size() > 0) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    private String getData(String key) {
        int mode = Activity.MODE_PRIVATE;
        SharedPreferences preferences = getSharedPreferences("gov", mode);
        return preferences.getString(key, "");
    }

    public void toback(View v) {
        finish();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: with 10 rows, first visible 4 and 7 visible gives 10, which is the footer
        // position.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        System.out.println(lastVisibleIndex + "    " + adapter.getCount());
        // Loads more only when scrolling has stopped on the footer, the loaded count is below
        // countnum and no request is pending. Unlike initData, this path shows only the footer
        // spinner and requests page + 1 without changing page; the handler then stores the page
        // the server returns.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex == adapter.getCount()
                && adapter.getCount() != MaxDateNum
                && !reload) {
            reload = true;
            progressBar.setVisibility(View.VISIBLE);
            new Thread() {
                public void run() {
                    try {
                        String para="type="+URLEncoder.encode(type,"UTF-8")+"&belong="+URLEncoder.encode(getData("belong"),"UTF-8") + "&page="+URLEncoder.encode(""+(page+1),"UTF-8");
                        result = NetWork.req(url+"getmsglist.php",  para);
                        handler.sendEmptyMessage(0);
                        myDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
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
            // Recycled rows keep their views in the tag, so the lookups happen only when a row is
            // first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.legallist_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.left = (ImageView) convertView.findViewById(R.id.left);
                holder.btnDel = (Button) convertView.findViewById(R.id.del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try{
                JSONObject jsonobj2 = list.get(position);
                // Every row gets the same image, while title and jointime come from that row's
                // JSON.
                holder.left.setImageResource(R.mipmap.casepic);
                holder.name.setText(jsonobj2.getString("title"));
                holder.time.setText(jsonobj2.getString("jointime"));
            }catch(Exception e){
                e.printStackTrace();
            }

            // Re-bound on each getView, so a recycled row opens the item at its current position;
            // the detail screen receives the row id and this screen's type.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        JSONObject jsonobj2 = list.get(position);
                        adapter.notifyDataSetChanged();

                        Intent intent = new Intent(LegalServices.this, NoticeInfo3Activity.class);
                        intent.putExtra("id", jsonobj2.getString("id"));
                        intent.putExtra("type", type);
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
        public TextView name;
        public TextView time;
        public ImageView left;
        public Button btnDel;
    }
}
