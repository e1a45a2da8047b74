/*
 * Shows a paged list of JSON records fetched from a server, filtered by a status spinner. A
 * spinner pick, a pull-down, message 2, or a return from the detail screen with result 400 each
 * start a worker thread that requests a page and stores the raw reply in result, then sends
 * message 0 so the handler replaces the rows. Scrolling idle onto the footer requests page+1 and
 * sends message 1, which appends rows. The handler parses replies on the main thread and updates
 * page, MaxDateNum and list, then check() updates the footer and list visibility. Worker threads
 * and the main thread share result, page, reload and alertFlag.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to its own ListView's scroll events to decide when to fetch the next page.
 */
public class TSCompanyCrosslist extends Activity implements AbsListView.OnScrollListener {
    /**
     * Base server address from a string resource; each request appends the query script name to
     * it.
     */
    String url="";
    PullToRefreshListView ptolv=null;
    ListView lv=null;
    /**
     * Page number last reported by the server; the scroll loader asks for page+1, and full reloads
     * reset it to 1 first.
     */
    private int page = 1;
    /**
     * Rows backing the adapter, which reads this list directly, so every change must be followed
     * by notifyDataSetChanged.
     */
    List<JSONObject> list=new ArrayList<JSONObject>();
    Dialog myDialog=null;
    /**
     * Set to 1 when Back closes the loading dialog; reload threads then skip sending their result,
     * and every thread's finally block sets it back to 0.
     */
    int alertFlag=0;
    /**
     * Raw reply text, written by a worker thread and parsed by the handler on the main thread.
     */
    String result="";
    /**
     * True while a request thread runs; the scroll listener starts no new page load while it is
     * set.
     */
    private boolean reload = false;
    /**
     * Total row count reported by the server as "countnum", compared with list.size() to tell
     * whether more pages exist.
     */
    private int MaxDateNum = 0;
    private MyAdapter adapter = null;
    /**
     * Adapter position of the last visible row, updated on every scroll callback and read when
     * scrolling stops.
     */
    private int lastVisibleIndex = 0;
    private Spinner spinnerstatus;
    private List<String> data_liststatus;
    private ArrayAdapter<String> arr_adapterstatus;
    private View moreView;
    private ProgressBar pg;
    List<JSONObject> listprojects=new ArrayList<JSONObject>();
    private Button curDel_btn;
    private float x, upTouchX;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tscompanylist);
        url=(String)getResources().getText(R.string.url);
        spinnerstatus=(Spinner)findViewById(R.id.spinnerstatus);
        data_liststatus = new ArrayList<String>();
        // The label order here is also the order of the spinner; the request threads map these
        // labels to status codes 0 to 3, and "全部" to 9.
        data_liststatus.add("全部");
        data_liststatus.add("待处理");
        data_liststatus.add("已承办");
        data_liststatus.add("已处理");
        data_liststatus.add("已回访");
        arr_adapterstatus = new ArrayAdapter<String>(TSCompanyCrosslist.this,android.R.layout.simple_spinner_item, data_liststatus);
        arr_adapterstatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerstatus.setAdapter(arr_adapterstatus);
        // Views, the adapter and the dialog are set up before the spinner listener is attached,
        // because that listener's request path uses myDialog, lv and adapter.
        InitView();
        initData();
    }
    private void InitView(){
        ptolv = (PullToRefreshListView)findViewById(R.id.worklist);
        ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down restarts from page 1 and empties the list before the request, so the
                // old rows do not stay on screen while page 1 reloads.
                page = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                lv.setSelection(0);
                refresh();
            }
        });
        // The inner ListView is fetched after the refresh listener is set, which works because
        // that listener only touches lv when a pull happens.
        lv=ptolv.getRefreshableView();
        ImageView mTopImageView = (ImageView) findViewById(R.id.lv_backtotop);
        ptolv.setBackToTopView(mTopImageView);
        // The footer holds the loading spinner and sits one position past the last data row, which
        // lets the scroll check compare lastVisibleIndex with adapter.getCount().
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
  /* 获取滚动布局 */
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
  /* 首先隐藏滚动布局 */
        pg.setVisibility(View.GONE);
  /* 添加到ListView的最下端 */
        lv.addFooterView(moreView);
  /* ListView控制Scroll变化事件的监听 */
        lv.setOnScrollListener(this);
        // The adapter counts only list rows, not the footer, so a list of 10 rows has its footer
        // at position 10.
        adapter=new MyAdapter(this);
        lv.setAdapter(adapter);
        // This dialog is shown during full reloads; the worker threads dismiss it in their finally
        // blocks.
        myDialog =new Dialog(this, R.style.Transparent1);
        myDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back closes the loading dialog and sets alertFlag, so the running request's
                // result is dropped instead of shown, and ends a pull's refresh, whose reply no
                // longer comes. Returning false lets the key be handled normally as well.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    myDialog.dismiss();
                    alertFlag=1;
                    ptolv.onRefreshComplete();
                }
                return false;
            }
        });
        myDialog.setContentView(R.layout.dialog);
        // Animation resource 0 makes the dialog appear and disappear without a window animation.
        myDialog.getWindow().setWindowAnimations(0);
    }
    /**
     * Created as a field of the Activity, so it is bound to the main thread's Looper and every
     * list or view change in handleMessage runs there.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                {
                    // A full reload replaces the rows, so the list is emptied here on the main
                    // thread, and check() below tells the adapter.
                    list.clear();
                    try{
                        System.out.println("result=="+result);
                        JSONObject jsonobj = new JSONObject(result);
                        // The page comes from the reply, not from the request, so after a page 2
                        // reply the next scroll asks for page 3.
                        page = jsonobj.getInt("page");
                        // countnum arrives as a string; if it does not parse, the exception skips
                        // the row loop and the rows stay empty.
                        MaxDateNum=Integer.parseInt(jsonobj.getString("countnum"));
                        // An empty string under "result" means no rows, so nothing is appended.
                        // Any parse failure also leaves the list empty.
                        if(!"".equals(jsonobj.getString("result"))){
                            JSONArray jsonarray=jsonobj.getJSONArray("result");
                            final int num = jsonarray.length();
                            for(int i=0;i<num;i++){
                                list.add(jsonarray.getJSONObject(i));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    check();
                    ptolv.onRefreshComplete();
                    break;
                }
                // Appends without clearing: with 10 rows shown and a page 2 reply of 10, list
                // grows to 20.
                case 1:
                {
                    try{
                        System.out.println("result=="+result);
                        JSONObject jsonobj = new JSONObject(result);
                        page = jsonobj.getInt("page");
                        MaxDateNum=Integer.parseInt(jsonobj.getString("countnum"));
                        if(!"".equals(jsonobj.getString("result"))){
                            JSONArray jsonarray=jsonobj.getJSONArray("result");
                            final int num = jsonarray.length();
                            for(int i=0;i<num;i++){
                                list.add(jsonarray.getJSONObject(i));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    check();
                    break;
                }
                // Same restart as a pull-down: page 1, empty list, scroll to top, then a full
                // reload.
                case 2:
                {
                    page = 1;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    lv.setSelection(0);
                    refresh();
                    break;
                }
                default:
                    break;
            }
        }
    };
    private void initData(){
        spinnerstatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // result and page are reset before the thread starts, so the new filter is always
                // requested from page 1.
                result="";
                page=1;
                myDialog.show();
                new Thread() {
                    public void run() {
                        // Gives the worker thread a Looper so code on it can create Handlers;
                        // loop() is never called here.
                        Looper.prepare();
                        try {
                            reload=true;
                            // The selected label picks the status code: "已处理" gives 2 and "全部"
                            // gives 9, and a label matching none keeps 0.
                            int status=0;
                            if(spinnerstatus.getSelectedItem().toString().equals("待处理")){
                                status=0;
                            }else if(spinnerstatus.getSelectedItem().toString().equals("已承办")){
                                status=1;
                            }else if(spinnerstatus.getSelectedItem().toString().equals("已处理")){
                                status=2;
                            }else if(spinnerstatus.getSelectedItem().toString().equals("已回访")){
                                status=3;
                            }else if(spinnerstatus.getSelectedItem().toString().equals("全部")){
                                status=9;
                            }
                            // type, content_id and belong come from the "gov" preferences and are
                            // empty strings when unset; every value is URL-encoded as UTF-8.
                            String para= "type="+ URLEncoder.encode(getData("type"),"UTF-8")+"&content_id="+URLEncoder.encode(getData("content_id"),"UTF-8")+"&belong="+URLEncoder.encode(getData("belong"),"UTF-8")+"&status="+URLEncoder.encode(""+status,"UTF-8")+"&page="+URLEncoder.encode(""+page,"UTF-8");
                            result = NetWork.req(url+"gettscompanycrosslistquery.php", para);
                            // A request the user cancelled with Back still completes, but its
                            // reply is not handed to the handler.
                            if (alertFlag == 0){
                                messageHandler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally{
                            // Runs even when the request throws, so the dialog closes, the Back
                            // flag clears and paging is allowed again.
                            myDialog.dismiss();
                            alertFlag=0;
                            reload=false;
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Reloads the current page with the current filter; every caller in this class sets page to 1
     * and clears list first, so in practice it reloads from the top.
     */
    public void refresh(){
        result="";
        myDialog.show();
        new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    reload=true;
                    int status=0;
                    if(spinnerstatus.getSelectedItem().toString().equals("待处理")){
                        status=0;
                    }else if(spinnerstatus.getSelectedItem().toString().equals("已承办")){
                        status=1;
                    }else if(spinnerstatus.getSelectedItem().toString().equals("已处理")){
                        status=2;
                    }else if(spinnerstatus.getSelectedItem().toString().equals("已回访")){
                        status=3;
                    }else if(spinnerstatus.getSelectedItem().toString().equals("全部")){
                        status=9;
                    }
                    String para= "type="+ URLEncoder.encode(getData("type"),"UTF-8")+"&content_id="+URLEncoder.encode(getData("content_id"),"UTF-8")+"&belong="+URLEncoder.encode(getData("belong"),"UTF-8")+"&status="+URLEncoder.encode(""+status,"UTF-8")+"&page="+URLEncoder.encode(""+page,"UTF-8");
                    result = NetWork.req(url+"gettscompanycrosslistquery.php", para);
                    // Message 0 clears list before adding the reply, so a reload never mixes old
                    // and new rows.
                    if (alertFlag == 0)messageHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally{
                    myDialog.dismiss();
                    alertFlag=0;
                    reload=false;
                }
            }
        }.start();
    }
    /**
     * With MaxDateNum 25, 25 rows hide the footer spinner and 20 rows show it; with no rows
     * neither branch runs and the spinner keeps its state.
     */
    public void check(){
        if (list.size() == MaxDateNum&&MaxDateNum!=0) {
            try{
                pg.setVisibility(View.GONE);
            }catch(Exception e){
            }
        } else if (list.size() != MaxDateNum&&list.size()!=0) {
            pg.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        deal();
    }
    /**
     * An empty result hides the inner ListView entirely rather than showing an empty list.
     */
    public void deal() {
        if(list.size()>0){
            lv.setVisibility(View.VISIBLE);
        }else{
            lv.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used when a row opens the detail screen; a result code of 400
        // from it triggers a full reload from page 1.
        if (requestCode==1&&resultCode==400){
            page = 1;
            list.clear();
            adapter.notifyDataSetChanged();
            lv.setSelection(0);
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Closes this screen; it takes a View so it can be used as a click handler.
     */
    public void toback(View v){
        finish();
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        System.out.println(lastVisibleIndex+"    "+adapter.getCount());
        // Loads more only when scrolling has stopped, the footer is the last visible position,
        // fewer rows are shown than the server total, and no request is running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex == adapter.getCount()
                && adapter.getCount() != MaxDateNum
                && reload == false) {
            // Set on the main thread before the thread starts, so a second idle event arriving
            // before the thread runs cannot start another load.
            reload = true;
            pg.setVisibility(View.VISIBLE);
            new Thread() {
                public void run() {
                    Looper.prepare();
                    try {
                        reload = true;
                        int status=0;
                        if(spinnerstatus.getSelectedItem().toString().equals("待处理")){
                            status=0;
                        }else if(spinnerstatus.getSelectedItem().toString().equals("已承办")){
                            status=1;
                        }else if(spinnerstatus.getSelectedItem().toString().equals("已处理")){
                            status=2;
                        }else if(spinnerstatus.getSelectedItem().toString().equals("已回访")){
                            status=3;
                        }else if(spinnerstatus.getSelectedItem().toString().equals("全部")){
                            status=9;
                        }
                        // Asks for page+1 without changing page; the handler takes the new page
                        // number from the reply.
                        String para= "type="+ URLEncoder.encode(getData("type"),"UTF-8")+"&content_id="+URLEncoder.encode(getData("content_id"),"UTF-8")+"&status="+URLEncoder.encode(""+status,"UTF-8")+"&belong="+URLEncoder.encode(getData("belong"),"UTF-8")+"&page="+ URLEncoder.encode(""+(page+1),"UTF-8");
                        result = NetWork.req(url+"gettscompanycrosslistquery.php", para);
                        // The reply goes to message 1, which appends it to the current rows.
                        messageHandler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // No dialog is shown for page loads, but the same cleanup as the reload
                        // paths runs here.
                        myDialog.dismiss();
                        alertFlag = 0;
                        reload = false;
                    }
                }
            }.start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: first visible 3 with 8 visible gives 10, which equals getCount() when 10 rows
        // are loaded, meaning the footer is on screen.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }
    /**
     * Reads a string from the private "gov" preferences file, returning an empty string when the
     * key is absent.
     */
    private String getData(String key){
        int mode = Activity.MODE_PRIVATE;
        SharedPreferences myPreferences=this.getSharedPreferences("gov", mode);
        return myPreferences.getString(key, "");
    }
    /**
     * Binds each row of list to a recycled item view; getItem and getItemId return placeholders,
     * and clicks are handled per row view.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public MyAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount(){
            return list.size();
        }
        @Override
        public Object getItem(int arg0){
            return null;
        }
        @Override
        public long getItemId(int arg0){
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            ViewHolder holder = null;
            // A new row view is inflated only when none is recycled, and its child views are
            // looked up once and cached in a ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.worklist_item, null);
                holder.repair_number = (TextView)convertView.findViewById(R.id.repair_number);
                holder.repair_unit = (TextView)convertView.findViewById(R.id.repair_unit);
                holder.repair_date = (TextView)convertView.findViewById(R.id.repair_date);
                holder.status= (TextView)convertView.findViewById(R.id.status);
                holder.left=(ImageView)convertView.findViewById(R.id.left);
                holder.btnDel = (Button) convertView.findViewById(R.id.del);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            try{
                JSONObject jsonobj2=list.get(position);
                // Picks the flag icon from the status text; a status matching none of the four
                // keeps whatever icon the recycled view last showed.
                if (jsonobj2.getString("status").equals("待处理")){
                    holder.left.setImageResource(R.mipmap.flag1);
                }else if (jsonobj2.getString("status").equals("已承办")){
                    holder.left.setImageResource(R.mipmap.flag2);
                }else if (jsonobj2.getString("status").equals("已处理")){
                    holder.left.setImageResource(R.mipmap.flag3);
                }else if (jsonobj2.getString("status").equals("已回访")){
                    holder.left.setImageResource(R.mipmap.flag4);
                }
                holder.repair_number.setText(jsonobj2.getString("complaint_number"));
                holder.repair_unit.setText(jsonobj2.getString("complaint_obj"));
                holder.repair_date.setText(jsonobj2.getString("complaint_time"));
                holder.status.setText("["+jsonobj2.getString("status")+"]");
            }catch(Exception e){
                e.printStackTrace();
            }
            // The listener is replaced on every bind so it captures the current position; it opens
            // the detail screen with the row's id under request code 1, which onActivityResult
            // checks.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        JSONObject jsonobj2=list.get(position);
                        String id=jsonobj2.getString("id");
                        Intent intent = new Intent(TSCompanyCrosslist.this,TSCompanyCrossInfo.class);
                        intent.putExtra("id",jsonobj2.getString("id"));
                        startActivityForResult(intent,1);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }
    }
    /**
     * Holds child views found once per inflated row, so rebinding a recycled row does not repeat
     * findViewById.
     */
    public final class ViewHolder{
        public TextView repair_number;
        public TextView repair_unit;
        public TextView repair_date;
        public TextView status;
        public Button btnDel;
        public ImageView left;
        public RelativeLayout rootLayout;

    }
}
