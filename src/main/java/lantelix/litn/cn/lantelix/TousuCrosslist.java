/*
 * Shows a paged list of complaint records from a server, filtered by a status chosen in a spinner.
 * A status selection, a pull to refresh, or a return from the detail screen with result 400
 * reloads page 1 on a background thread, and scrolling to the footer fetches the next page. Each
 * worker thread stores the raw reply in the shared field result and posts a message to handler,
 * which parses it on the main thread: message 0 replaces the rows, 1 appends them and 2 starts a
 * new reload. The fields reload and alertFlag tie those threads to the progress dialog and the
 * scroll trigger.
 */
package lantelix.litn.cn.lantelix;

import android.annotation.SuppressLint;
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

public class TousuCrosslist extends Activity implements AbsListView.OnScrollListener{
	
	private Button curDel_btn;

	private float x,ux;
	private List<String> data_liststatus;
	private ArrayAdapter<String> arr_adapterstatus;
	private Spinner spinnerstatus;
	/**
	 * Base server address read from a string resource in onCreate; script names such as
	 * gettousucrosslistquery.php are appended to it.
	 */
	String url="";
	PullToRefreshListView ptolv=null;
	ListView listView=null;
	private View moreView;  
    private ProgressBar progressBar;
    /**
     * Page number the server last returned; full reloads send it after callers reset it to 1,
     * while load-more sends page+1.
     */
    private int page=1;
    /**
     * Rows the adapter shows; changed only from main-thread callbacks and the handler.
     */
    List<JSONObject> list=new ArrayList<JSONObject>();
	Dialog myDialog=null;
	/**
	 * Set to 1 when Back closes the dialog; full-reload threads then skip posting their reply, and
	 * every request thread's finally block resets it to 0.
	 */
	int alertFlag=0; 
	/**
	 * Raw reply written by a worker thread and read by handler when the message arrives, so a
	 * newer request can replace it before it is parsed.
	 */
	String result="";
	/**
	 * True while a request thread runs; onScrollStateChanged starts no load-more while it is set.
	 */
	private boolean reload=false;
	/**
	 * Total row count from the reply's countnum; load-more stops once the adapter count equals it.
	 */
	private int MaxDateNum = 0;
	private MyAdapter adapter = null;
	/**
	 * Index of the last visible list item, footer included, kept by onScroll.
	 */
	private int lastVisibleIndex = 0;
	List<JSONObject> listprojects=new ArrayList<JSONObject>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tousulist);
		url=(String) getResources().getText(R.string.url);
		// The spinner labels are matched again by text in the request threads to pick the status
		// code sent to the server.
		spinnerstatus = (Spinner)findViewById(R.id.spinnerstatus);
		data_liststatus = new ArrayList<String>();
		data_liststatus.add("全部");
		data_liststatus.add("待处理");
		data_liststatus.add("已承办");
		data_liststatus.add("已处理");
		data_liststatus.add("已回访");
		//适配器
		arr_adapterstatus= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,data_liststatus);
		//设置样式
		arr_adapterstatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//加载适配器
		spinnerstatus.setAdapter(arr_adapterstatus);
		// The load starts from the spinner's selection callback registered in initData, which uses
		// myDialog and the adapter, so InitView must run first.
		InitView();
		initData();
	}
	private void InitView(){
		ptolv=(PullToRefreshListView)findViewById(R.id.worklist);
		ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
			public void onRefresh() {
				// A pull starts over: page resets to 1 and old rows are cleared before the reload
				// so they do not stay on screen.
				page=1;
				list.clear();
				adapter.notifyDataSetChanged();
				listView.setSelection(0);
				refresh();
			}
		});
		listView=ptolv.getRefreshableView();
		ImageView mTopImageView = (ImageView) findViewById(R.id.lv_backtotop);
		ptolv.setBackToTopView(mTopImageView);
		// The footer holds the load-more progress bar, hidden until check() finds more rows to
		// fetch; it is added before setAdapter, as older ListView versions require.
		moreView = getLayoutInflater().inflate(R.layout.moredata,null);  
	    progressBar = (ProgressBar) moreView.findViewById(R.id.pg);
	    progressBar.setVisibility(View.GONE);
	    listView.addFooterView(moreView); 
	    listView.setOnScrollListener(this);
	    adapter=new MyAdapter(this);
		listView.setAdapter(adapter);
		// Progress dialog shown during full reloads; a Back press while it shows cancels applying
		// the reply.
		myDialog=new Dialog(this,R.style.Transparent1);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back on the progress dialog sets alertFlag so the running request's reply is
				// dropped instead of replacing the list, and ends a pull's refresh, whose reply no
				// longer comes. Returning false lets the key's default handling continue.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					myDialog.dismiss();
					alertFlag=1;
					ptolv.onRefreshComplete();
				}
				return false;
			}	
		});
		myDialog.setContentView(R.layout.dialog);
		myDialog.getWindow().setWindowAnimations(0);
	}
	private void initData(){
		// A new status reloads from page 1; the rows are not cleared here but by handler message 0
		// when the reply arrives.
		spinnerstatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				result="";
				page=1;
				myDialog.show();//显示进度对话框
				new Thread(){//开启一个线程
					public void run(){
						Looper.prepare();
						 try{
							// Blocks the scroll-triggered load-more while this reload runs.
							reload=true;
							// Maps the label to a status code, e.g. 已处理 gives 2 and 全部 gives 9; an
							// unmatched label keeps 0.
							int status=0;
							if (spinnerstatus.getSelectedItem().toString().equals("待处理")){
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
							// Sends its first page. Missing preferences are sent as empty
							// strings.
							String para="type="+URLEncoder.encode(getData("type"),"UTF-8")+"&content_id="+URLEncoder.encode(getData("content_id"),"UTF-8")+"&status="+URLEncoder.encode(""+status,"UTF-8")+"&page="+URLEncoder.encode(""+page,"UTF-8");
							result=NetWork.req(url+"gettousucrosslistquery.php", para);
							//判断是否点击过取消按钮
							if(alertFlag==0){
								handler.sendEmptyMessage(0);//执行耗时的方法之后发送消给handler
							}
						}catch(Exception e){
							e.printStackTrace(); 
						}finally{
							myDialog.dismiss();//关闭进度对话框
							alertFlag=0;
							reload=false;
						}
					}
				}.start();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}	
		});
	}
	/**
	 * Same request as the spinner handler but sends the current page unchanged; callers set page
	 * to 1 and clear the list first.
	 */
	public void refresh(){
		result="";
		myDialog.show();//显示进度对话框
		new Thread(){//开启一个线程
			public void run(){
				Looper.prepare();
				 try{
					reload=true;
					int status=0;
					if (spinnerstatus.getSelectedItem().toString().equals("待处理")){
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
					String para="type="+URLEncoder.encode(getData("type"),"UTF-8")+"&content_id="+URLEncoder.encode(getData("content_id"),"UTF-8")+"&status="+URLEncoder.encode(""+status,"UTF-8")+"&page="+URLEncoder.encode(""+page,"UTF-8");
					result=NetWork.req(url+"gettousucrosslistquery.php", para);
					//判断是否点击过取消按钮
					if(alertFlag==0){
						handler.sendEmptyMessage(0);//执行耗时的方法之后发送消给handler
					}
				}catch(Exception e){
					e.printStackTrace(); 
				}finally{
					myDialog.dismiss();//关闭进度对话框
					alertFlag=0;
					reload=false;
				}
			}
		}.start();
	}
	
	/**
	 * Shows the footer spinner while rows remain and hides it when all are loaded, e.g. 20 of 45
	 * rows shows it and 45 of 45 hides it; an empty list leaves it as it was.
	 */
	public void check(){
		if((list.size()==MaxDateNum) && (MaxDateNum!=0)){
			try{
				progressBar.setVisibility(View.GONE); 
			}catch(Exception e){
			}
		}else if((list.size()!=MaxDateNum) && (list.size()!=0)){
			progressBar.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		deal();
	}
	/**
	 * Hides the whole list when there are no rows.
	 */
	public void deal(){
		if(list.size()>0){
			listView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the detail screen opened from a row; result 400 from it reloads from
		// page 1.
		if(requestCode==1){
			if(resultCode==400){
				page=1;
				list.clear();
				adapter.notifyDataSetChanged();
				listView.setSelection(0);
				refresh();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void toback(View v){
		this.finish();
	}
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
		public MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context); 
		}
		/**
		 * Counts data rows only, not the footer, so the footer's position equals this count, which
		 * onScrollStateChanged relies on.
		 */
		public int getCount(){//返回数组的长度
			return list.size();
		}
		/**
		 * Items and ids are not used; rows read list directly by position.
		 */
		public Object getItem(int arg0){
			return null;
		}
		public long getItemId(int arg0){
			return 0;
		}
		@SuppressLint("ParserError")
		@SuppressWarnings("null")
		public View getView(final int position, View convertView, ViewGroup parent){
			// Reuses the holder stored in a recycled row's tag so findViewById runs only when a
			// row is first inflated.
			ViewHolder holder=null;
			if (convertView == null){
				holder=new ViewHolder();
				convertView = mInflater.inflate(R.layout.worklist_item, null);
				holder.repair_number = (TextView)convertView.findViewById(R.id.repair_number);
				holder.repair_unit = (TextView)convertView.findViewById(R.id.repair_unit);
				holder.repair_date = (TextView)convertView.findViewById(R.id.repair_date);
				holder.status=(TextView)convertView.findViewById(R.id.status);
				holder.left=(ImageView)convertView.findViewById(R.id.left);
				holder.btnDel=(Button)convertView.findViewById(R.id.del);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			try{
				final JSONObject jsonobj2=list.get(position);
				if (jsonobj2.getString("status").equals("待处理")){
					holder.left.setImageResource(R.mipmap.flag1);
				}else if(jsonobj2.getString("status").equals("已承办")){
					holder.left.setImageResource(R.mipmap.flag2);
				}else if(jsonobj2.getString("status").equals("已处理")){
					holder.left.setImageResource(R.mipmap.flag3);
				}else if(jsonobj2.getString("status").equals("已回访")){
					holder.left.setImageResource(R.mipmap.flag4);
				}
				holder.repair_number.setText(jsonobj2.getString("complaint_number"));
				holder.repair_unit.setText(jsonobj2.getString("complaint_obj"));
				holder.repair_date.setText(jsonobj2.getString("complaint_time"));
				holder.status.setText("["+jsonobj2.getString("status")+"]");
			 }catch(Exception e){
				 e.printStackTrace();
			 }
			// The listener is rebuilt on each bind so it captures this row's position.
			convertView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					try{
						final JSONObject jsonobj2=list.get(position);
						final String id=jsonobj2.getString("id");
						// For a pending row, a thread sends the id and stored user name to the
						// server, then message 2 reloads the list; the detail screen starts at the
						// same time without waiting for it.
						if(jsonobj2.getString("status").equals("待处理")){
							new Thread(){//开启一个线程
								public void run(){
									Looper.prepare();
									 try{
										String para="id="+URLEncoder.encode(id,"UTF-8")+"&username="+URLEncoder.encode(getData("user_name"),"UTF-8");
										result=NetWork.req(url+"updatecomplaint_cross_info.php", para);
										handler.sendEmptyMessage(2);//执行耗时的方法之后发送消给handler
									}catch(Exception e){
										e.printStackTrace(); 
									}
								}
							}.start();
						}
						Intent intent=new Intent(TousuCrosslist.this,TousuCrossInfo.class);
						intent.putExtra("id", jsonobj2.getString("id"));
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
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch views and list.
	 */
	Handler handler = new Handler(){
		 @SuppressLint("ParserError")
		 @Override
		 public void handleMessage(Message msg){
			switch (msg.what){
				case 0:
					// A full reload replaces the rows: the list is emptied here, on the main
					// thread, and check() tells the adapter.
					list.clear();
					try{
						System.out.println("result=="+result);
						JSONObject jsonobj=new JSONObject(result);
						// page and countnum come from the server reply. If parsing fails, the list
						// stays empty, but check() still runs.
						page=jsonobj.getInt("page");
						MaxDateNum=Integer.parseInt(jsonobj.getString("countnum"));
						if(!"".equals(jsonobj.getString("result"))){
							JSONArray jsonarray=jsonobj.getJSONArray("result");
							int num=jsonarray.length();
							for (int i=0;i<num;i++){
								jsonobj=jsonarray.getJSONObject(i);
								list.add(jsonobj);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					check();
					ptolv.onRefreshComplete();
					break;
				// Appends the next page without clearing; page takes the server's value so the
				// following load-more asks for the page after it.
				case 1:
					try{
						System.out.println("result=="+result);
						JSONObject jsonobj=new JSONObject(result);
						page=jsonobj.getInt("page");
						MaxDateNum=Integer.parseInt(jsonobj.getString("countnum"));
						if(!"".equals(jsonobj.getString("result"))){
							JSONArray jsonarray=jsonobj.getJSONArray("result");
							int num=jsonarray.length();
							for (int i=0;i<num;i++){
								jsonobj=jsonarray.getJSONObject(i);
								list.add(jsonobj);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					check();
					break;
				// After a pending row is updated on the server, reloads from page 1 so its new
				// status shows.
				case 2:
					page=1;
					list.clear();
					adapter.notifyDataSetChanged();
					listView.setSelection(0);
					refresh();
					break;
			 }
		 }
	};
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//判断是否滚到最后一行
        System.out.println(lastVisibleIndex+"    "+adapter.getCount());
        // Loads more only when scrolling stops with the footer visible, rows remain and no request
        // runs, e.g. 20 rows with countnum 45: the footer is at index 20, which equals getCount(),
        // so page 2 is fetched.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount() && (adapter.getCount()!=MaxDateNum)&&(reload==false)) {    
        	// Set before the thread starts so further idle events do not start a second load.
        	reload=true;
        	progressBar.setVisibility(View.VISIBLE);
    		new Thread(){//开启一个线程
    			public void run(){
    				Looper.prepare();
    				 try{
    					reload=true;
    					int status=0;
    					if (spinnerstatus.getSelectedItem().toString().equals("待处理")){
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
    					// Asks for page+1; page itself changes only when handler parses the reply.
    					String para="type="+URLEncoder.encode(getData("type"),"UTF-8")+"&content_id="+URLEncoder.encode(getData("content_id"),"UTF-8")+"&status="+URLEncoder.encode(""+status,"UTF-8")+"&page="+URLEncoder.encode(""+(page+1),"UTF-8");
    					result=NetWork.req(url+"gettousucrosslistquery.php", para);
    					// Unlike full reloads, this posts without checking alertFlag.
    					handler.sendEmptyMessage(1);//执行耗时的方法之后发送消给handler
    				}catch(Exception e){
    					e.printStackTrace(); 
    				}finally{
    					myDialog.dismiss();//关闭进度对话框
    					alertFlag=0;
    					reload=false;
    				}
    			}
    		}.start();
        }
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 15 with 6 visible gives 20, the footer's index when 20 rows are
		// loaded.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;	
	}
	/**
	 * Caches a row's subviews; the adapter sets the four text and image fields it finds.
	 */
	public final class ViewHolder {
		public TextView repair_number;
		public TextView repair_unit;
	    public TextView repair_date;
	    public TextView status;
	    public ImageView left;
	    public Button btnDel;
	    public RelativeLayout itemLayout;
	}
	/**
	 * Reads a value from the private "gov" preferences, returning an empty string when the key is
	 * absent.
	 */
	private String getData(String key){
		SharedPreferences settings = getSharedPreferences("gov",MODE_PRIVATE);
		String gotData = settings.getString(key, "");
		return gotData;
	}
}
