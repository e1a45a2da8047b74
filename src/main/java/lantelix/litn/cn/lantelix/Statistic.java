/*
 * Shows a paged list of statistics entries fetched from a server and opens a detail screen when
 * one is tapped. initData and the scroll listener each start a worker thread that calls getList,
 * which POSTs a page number and the stored type and leaves the raw reply in the shared result
 * field. A Handler message then parses that JSON on the main thread and appends rows to list, and
 * check updates the footer spinner and the list's visibility. Pull-to-refresh clears list and
 * reloads page 1, while scrolling to the footer loads page+1 until list holds countnum rows.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Statistic extends Activity implements AbsListView.OnScrollListener{
	private MyAdapter adapter = null;
	String url = "";
	Dialog myDialog = null;
	/**
	 * Total row count the server reports as countnum; 0 until the first reply, and compared with
	 * list.size() to decide whether more pages remain.
	 */
	private int MaxDateNum = 0;
	/**
	 * Page number from the last reply; a next-page load requests page+1 and the reply overwrites
	 * it.
	 */
	private int page =1;
	private int pageSize = 0;
	private int lastVisibleIndex = 0;//当前显示的最后一条数据的位置
	private View moreView;//底部布局文件
	private ProgressBar progressBar;
	private boolean reload = false;//是否正在加载数据
	PullToRefreshListView ptolv = null;
	ListView listView = null;
	/**
	 * Set to 1 when the loading dialog is closed with the back key and back to 0 when getList
	 * finishes; initData sends message 0 only while it is 0.
	 */
	int alertFlag = 0;
	int id=0;
	LinearLayout empty = null;
	/**
	 * Rows in display order: the handler appends to it, the adapter reads it by position, and the
	 * refresh listener clears it.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	int oid = 0;
	/**
	 * Example: countnum 25 with 25 rows held hides the spinner, and 20 rows held shows it; with an
	 * empty list neither branch runs and the spinner keeps its state.
	 */
	public void check(){
		if (list.size() == MaxDateNum  && MaxDateNum!=0 ){	
			try{
				progressBar.setVisibility(View.GONE);}catch(Exception e){}
			
		}else if(list.size() != MaxDateNum && list.size()!=0){
			progressBar.setVisibility(View.VISIBLE);
		}
		//更新ui
		adapter.notifyDataSetChanged();
		deal();
	}
	/**
	 * Shows the list only when it holds at least one row; reached after every data change through
	 * check.
	 */
	public void deal (){
		if(list.size()>0){
			listView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.GONE);
		}
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statisticlist);
        url = (String)this.getResources().getText(R.string.url);
        empty = (LinearLayout)findViewById(R.id.empty);
	    InitView();
	    initData();
    }
    /**
     * Created on the main thread, so messages sent by the workers are handled there. Message 0
     * comes from initData (first load or pull-to-refresh) and also ends the pull animation;
     * message 1 comes from a next-page load. Both append rather than replace, so a refresh must
     * clear list before loading.
     */
    Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what){
			case 0:			
				try{
					System.out.println("result=="+result);
				JSONObject jsonobj = new JSONObject(result);
		    	// The reply carries page, countnum and result, which is either an empty string or
		    	// an array of row objects; getString turns an array into its text, so the
		    	// empty-string test tells the two apart.
		    	page=jsonobj.getInt("page");
		    	MaxDateNum=Integer.parseInt(jsonobj.getString("countnum"));
		    	if(!"".equals(jsonobj.getString("result"))){
		    		empty.setVisibility(View.GONE);
		    		JSONArray jsonarray = jsonobj.getJSONArray("result");
			    	int num = jsonarray.length();
			    	for(int i=0;i<num;i++){
			    		list.add(jsonarray.getJSONObject(i));
			    	}
		    	}else{
		    		empty.setVisibility(View.VISIBLE);
		    	}
				}catch(Exception e){
					e.printStackTrace();
				}
		    	check();
				ptolv.onRefreshComplete();
				break;
			case 1:
				try{
					System.out.println("result=="+result);
				JSONObject jsonobj = new JSONObject(result);
		    	page=jsonobj.getInt("page");
		    	MaxDateNum=Integer.parseInt(jsonobj.getString("countnum"));
		    	if(!"".equals(jsonobj.getString("result"))){
		    		empty.setVisibility(View.GONE);
		    		JSONArray jsonarray = jsonobj.getJSONArray("result");
			    	int num = jsonarray.length();
			    	for(int i=0;i<num;i++){
			    		list.add(jsonarray.getJSONObject(i));
			    	}
		    	}else{
		    		empty.setVisibility(View.VISIBLE);
		    	}
				}catch(Exception e){
					e.printStackTrace();
				}
		    	check();
				break;

			}
		}
	};
    /**
     * Builds the views once from onCreate; it must run before initData, which shows myDialog and
     * relies on the handler reaching ptolv, listView and adapter.
     */
    private void InitView() {


        ptolv = (PullToRefreshListView) this
                .findViewById(R.id.my_list);
        // 设置下拉刷新监听
        ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            // The handler appends, so the old rows are cleared and the adapter told before page 1
            // is requested again.
            @Override
            public void onRefresh() {
                // 下拉刷新
                page=1;
				list.clear();
				adapter.notifyDataSetChanged();
            	listView.setSelection(0);	
        		initData();
            }
        });

        listView = ptolv.getRefreshableView();
        ImageView mTopImageView = (ImageView) findViewById(R.id.lv_backtotop);
        // 给listview设置回到顶部事件监听器
        ptolv.setBackToTopView(mTopImageView);
        
        // The footer holds the spinner; as an extra last row it makes the list view's item count
        // one more than adapter.getCount(), which the scroll check relies on.
        moreView = getLayoutInflater().inflate(R.layout.moredata,null);
		progressBar = (ProgressBar) moreView.findViewById(R.id.pg);
		progressBar.setVisibility(View.GONE);
        listView.addFooterView(moreView);//ListView底部视图
		listView.setOnScrollListener(this);//为listView绑定滑动监听
		adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
        
        // One loading dialog reused for each request; getList dismisses it in its finally block.
        myDialog = new Dialog(this, R.style.Transparent1);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back closes the dialog and raises alertFlag; returning false leaves the key
				// event to normal handling.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					myDialog.dismiss();
					alertFlag =  1;
				}
				return false;
			}
		});

		myDialog.setContentView(R.layout.dialog);
    
		myDialog.getWindow().setWindowAnimations(0);
    
    }
    
    /**
     * Runs on a worker thread and blocks on the network. It POSTs page and the stored type as a
     * form body, and on HTTP 200 joins the trimmed reply lines into result, dropping a leading
     * byte order mark, which would otherwise make the JSON parse fail. On other status codes or
     * errors result keeps the empty string both callers set before starting.
     */
    protected void getList(int temppage) {
		    		
				reload = true;			
							
				    		DataOutputStream dos=null;
				    		OutputStream os =null;
				    		HttpURLConnection conn = null;
				    		InputStream	is = null;
				    		InputStreamReader reader = null;
				    		BufferedReader bufReader = null;
				    		
				    		URL url2 = null;
				    		try {
				    			
				    			url2 = new URL(url + "getstatisticslist.php");
				    		} catch (MalformedURLException e) {
				    			e.printStackTrace();
				    			
				    		}
				    		if(url!=null){
			    			try{
			    				conn =(HttpURLConnection)url2.openConnection();
			    				conn.setDoInput(true);
			    				conn.setDoOutput(true);
			    				// Connecting and reading each give up after 30 seconds.
			    				conn.setConnectTimeout(30000);
			    				conn.setReadTimeout(30000);
			    				conn.setRequestMethod("POST");//设置请求的方式
			    				conn.setUseCaches(false);//设置是否使用缓存
			    				conn.setInstanceFollowRedirects(true); 
			    				conn.connect();
							
								
			        			os = conn.getOutputStream();
			        			dos = new DataOutputStream(os); //构建一个填充数据的数据流
			    	        
			    	        						
			    	            String paramstr="";
			    	            paramstr = "page="+URLEncoder.encode(temppage+"","UTF-8");				    	        
								paramstr = paramstr+"&type="+URLEncoder.encode(""+getData("type"),"UTF-8");
			    	        	
			    	            System.out.println(url2+"?"+paramstr);
			    	            dos.writeBytes(paramstr);
			    	            dos.flush();//执行操作，并且清空buffer		        			

				            int code=conn.getResponseCode(); //[1]传送数据
							if (code==HttpURLConnection.HTTP_OK){
							
			        			is = conn.getInputStream();
			        			reader = new InputStreamReader(is, "UTF-8");
			        			bufReader = new BufferedReader(reader);
			        		
			        			result = "";
			        			String inputline = "";
			        			while ((inputline = bufReader.readLine()) != null) {
			        				result += inputline.trim();
			        			}
			        			if(result!=null&&result.startsWith("\uFEFF")){
			        				result=result.substring(1);
			        			}
							}
			    				    			

		        			}catch (Exception e){
	        				e.printStackTrace();
	        			}finally{
	        				myDialog.dismiss();
	        				alertFlag =  0;
	        				try {
	        					reload = false;
	        					if (dos != null)
	        						dos.close();
	        					if (os != null)
	        						os.close();
	        					if (bufReader != null)
	        						bufReader.close();
	        					if (reader != null)
	        						reader.close();
	        					if (is != null)
	        						is.close();
	        					} catch (IOException e) {
	        						e.printStackTrace();
	        					}
	        					conn.disconnect();
	        				}
		        		}
				 
			return;
			    	
	}
    /**
     * Clears result, shows the dialog, then loads the current page on a worker thread that
     * prepares its own Looper; message 0 is sent only if alertFlag is still 0 after getList.
     */
    private void initData() {
    	result = "";
    	myDialog.show();

		
		new Thread() {
			public void run() {
				Looper.prepare();
				getList(page);
				if (alertFlag== 0) {
					handler.sendEmptyMessage(0);
				} 
			}
		}.start();
    }
    
    
    /**
     * Serves list to the list view; getItem and getItemId return null and 0, so rows are read
     * straight from list by position.
     */
    private class MyAdapter extends BaseAdapter {
    	
    	/**
    	 * 布局加载器
    	 */
    	private LayoutInflater mInflater;
    	
		/**
		 * Listview adapter
		 * @param context
		 */
    	public MyAdapter(Context context) {
    		mInflater=LayoutInflater.from(context);
    	}
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a row only when no recycled view is given and caches its four text views in a
		 * ViewHolder tag. A missing key stops filling at that field, leaving later fields as the
		 * recycled row showed them.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;  
			
			if (convertView == null) {
				holder=new ViewHolder();  
				//得到各个控件的对象  
				convertView = mInflater.inflate(R.layout.statisticslist_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.starttime = (TextView) convertView.findViewById(R.id.starttime);
				holder.end_time = (TextView) convertView.findViewById(R.id.end_time);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(holder);//绑定ViewHolder对象 
			}else{
				holder = (ViewHolder) convertView.getTag();

			}
			
			try{
				JSONObject jsonobj2 = list.get(position);
				holder.title.setText(jsonobj2.getString("title"));
				holder.starttime.setText(jsonobj2.getString("stattime"));
				holder.end_time.setText(jsonobj2.getString("endtime"));
				holder.info.setText(jsonobj2.getString("info"));
			}catch(Exception e){
					e.printStackTrace();
			}

			// A new listener is set on every bind so it captures the current position; a tap opens
			// StatisticsInfo with the row's id as a string extra.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						JSONObject jsonobj2 = list.get(position);
						adapter.notifyDataSetChanged();
						
				        Intent intent=new Intent(Statistic.this,StatisticsInfo.class);
				        intent.putExtra("id", jsonobj2.getString("id"));
					    startActivity(intent);
					}catch(Exception e){
							e.printStackTrace();
					}
				}
			});

			
			return convertView;
		}
		
    }
    
  
    /**
     * Raw reply text written by getList on a worker thread and parsed by the handler.
     */
    String result = "";


   public final class ViewHolder{
    	public TextView title;
    	public TextView starttime ;
    	public TextView end_time;
    	public TextView info;
    }

	/**
	 * Example: 10 rows plus the footer, first visible 5 and 6 visible gives 5+6-1 = 10, equal to
	 * adapter.getCount(), so the footer is on screen.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//当前所显示的最后一条数据

		lastVisibleIndex = firstVisibleItem + visibleItemCount-1;

	}

	/**
	 * Starts a next-page load only when scrolling stops with the footer visible, fewer rows than
	 * countnum are held and no load is running. reload is set here before the thread starts so a
	 * second idle event cannot start another; getList clears it when done. With no rows and
	 * countnum 0 nothing loads. Message 1 is sent without checking alertFlag.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollStatu) {
		
		System.out.println(lastVisibleIndex+"    "+adapter.getCount());
		if(scrollStatu==SCROLL_STATE_IDLE && lastVisibleIndex==adapter.getCount() && adapter.getCount()!=MaxDateNum && reload==false){  

			reload = true;
			progressBar.setVisibility(View.VISIBLE);

			
			new Thread(){
				public void run(){
			
					try {
						result = "";
						Looper.prepare();
						//上拉加载下一页
						getList(page+1);
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();	
		}  

	}
    
    /**
     * Writes to the same private preferences file that getData reads; commit writes synchronously.
     */
    private void saveData(String key,String value) {
        SharedPreferences preferences = getSharedPreferences("gov",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Gives an empty string for a key never stored, so type is then sent empty.
     */
    private String getData(String key) {
        SharedPreferences preferences = getSharedPreferences("gov",
                MODE_PRIVATE);
        return preferences.getString(key, "");
    }
    
    /**
     * Closes this screen; the View parameter fits the form used by click handlers declared in
     * layouts.
     */
    public void toback(View v){
    	finish();
    }
}
