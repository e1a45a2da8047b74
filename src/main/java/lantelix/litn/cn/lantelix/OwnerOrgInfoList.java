/*
 * Shows a searchable, paged list of records fetched as JSON from a server, with pull-to-refresh
 * and automatic loading of the next page when the list is scrolled to its end. onCreate wires up
 * the list, footer spinner and wait dialog, then initData starts a worker thread that calls
 * getList, which POSTs the search text and page number and stores the reply in the shared field
 * result. The worker then posts a message to the handler h, which parses result, appends rows to
 * list, and calls check and deal to update the spinner, adapter and list visibility. Scrolling to
 * the footer runs the same path with the next page number and message 1. The fields result, page,
 * MaxDateNum, reload and alertFlag are shared between the worker threads and the handler.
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

public class OwnerOrgInfoList extends Activity implements AbsListView.OnScrollListener{
	private ProgressBar pg;
	private MyAdapter adapter=null;
	String url="";
	Dialog myDialog=null;//弹出信息
	/**
	 * Set from the server's "countnum" on every reply; check and onScrollStateChanged compare it
	 * with the row count to decide whether more pages remain.
	 */
	private int MaxDateNum=0;//总共要读取的数据条数
	/**
	 * Overwritten by the server's "page" value after each reply, so a load-more asks for one past
	 * the page the server last confirmed.
	 */
	private int page=1;//上次读取到的页数  =1表示重来
	private int pageSize=0;
	private int lastVisibleIndex=0;//最后一项可见
	/**
	 * Set by the scroll trigger and by getList, and cleared in getList's finally block; while
	 * true, a second load-more cannot start.
	 */
	private boolean reload=false;//用来标记是否正在加载，从而避免重复加载
	PullToRefreshListView ptolv=null;
	ListView lv=null;
	private View moreView;//加载更多界面
	/**
	 * The dialog's back key sets this to 1, and getList's finally block sets it back to 0;
	 * initData posts its message only when it is 0.
	 */
	int alertFlag=0;//未请求到数据前弹出只提示一次
	int id=0;
	EditText condition=null;//搜索
	String str_condition="";//搜索条件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ownerorginfolist);
		
		condition=(EditText)findViewById(R.id.condition);//搜索
	
		url=(String)this.getResources().getText(R.string.url);//获取链接地址
		InitView();	
		initData();
	}
	private void InitView()
	{
		ptolv=(PullToRefreshListView)findViewById(R.id.my_list);
		ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() 
			{
				page=1;//重新开始
				list.clear();//清空数据
				adapter.notifyDataSetChanged();
				lv.setSelection(0);
				initData();	
		
			}
		
		});
		
		lv=ptolv.getRefreshableView();
		ImageView mTopImageView = (ImageView)findViewById(R.id.lv_backtotop);
		ptolv.setBackToTopView(mTopImageView);
		
		moreView= getLayoutInflater().inflate(R.layout.moredata, null);//加载更多数据
		pg=(ProgressBar)moreView.findViewById(R.id.pg);
		pg.setVisibility(View.GONE);
		lv.addFooterView(moreView); // 设置列表底部视图要放在设置适配器之前，不然会找不到列表底部视图。
		lv.setOnScrollListener(this);
		adapter=new MyAdapter(this);
		lv.setAdapter(adapter);
		

		//对话框开关
		myDialog=new Dialog(this,R.style.Transparent1);
		myDialog.setOnKeyListener(new Dialog.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event)
			{
				if(keyCode==KeyEvent.KEYCODE_BACK)
				{
					myDialog.dismiss();
					alertFlag=1;
				}
				return false;
			}	
		});
		myDialog.setContentView(R.layout.dialog);
		myDialog.getWindow().setWindowAnimations(0);
	}
	
	//刷新
		private void initData()
		{
			 // Clearing first means a failed or non-200 request leaves an empty string, so the
			 // handler's JSON parse throws and no rows are added.
			 result="";//重新赋值为空，否则一直会在前边+，所以数据会叠加
			 myDialog.show();
			new Thread()
			{
				public void run()
				{
					// Gives the worker thread its own Looper before the network call runs on it.
					Looper.prepare();
					getList(page);	
					if(alertFlag==0)
						h.sendEmptyMessage(0);
				}
			}.start();
		}
	
		//跳转搜索
		public void query(View view)
		{
			//获取输入框中的内容
		str_condition=condition.getText()+"";		
	
			  // A new search restarts at page 1 with an empty list, so rows from the previous
			  // condition are not mixed with the new results.
			  page=1;//重新开始
			  list.clear();//清空数据
			  adapter.notifyDataSetChanged();
			  lv.setSelection(0);
			  initData();
			
		}
	
	
	
	//将数据取
	List<JSONObject> list = new ArrayList<JSONObject>();
	String result="";
	/**
	 * Created when the activity is constructed, so its messages run on that thread; only it
	 * touches list and the views after a load.
	 */
	Handler h=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 0://刚开始进入系统加载数据
				try
				{
					System.out.println("result=="+result);
					JSONObject jsonobj=new JSONObject(result);
					// If "page" or "countnum" is missing or not numeric, the exception skips the
					// rest of this block and the list stays unchanged.
					page=jsonobj.getInt("page");//当前页数
					MaxDateNum=Integer.parseInt(jsonobj.getString("countnum"));//团组总数量
					// A server reply whose "result" is the empty string means no rows; anything
					// else is read as an array and appended in order.
					if(!"".equals(jsonobj.getString("result")))//如果数据不为空，将数据加入list中.
					{
						JSONArray jsonarray = jsonobj.getJSONArray("result");
						int num= jsonarray.length();
						for (int i = 0; i < num; i++) 
						{
							list.add(jsonarray.getJSONObject(i));
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// Only the first-load path ends the pull-to-refresh animation; the load-more path
				// below leaves it alone.
				check();
				ptolv.onRefreshComplete();
				break;
				
			case 1://下滑加载数据
				try
				{
					System.out.println("result=="+result);
					JSONObject jsonobj=new JSONObject(result);
					page=jsonobj.getInt("page");//当前页数
					MaxDateNum=Integer.parseInt(jsonobj.getString("countnum"));//团组总数量
					if(!"".equals(jsonobj.getString("result")))//如果数据不为空，将数据加入list中.
					{
						JSONArray jsonarray = jsonobj.getJSONArray("result");
						int num= jsonarray.length();
						for (int i = 0; i < num; i++)
						{
							list.add(jsonarray.getJSONObject(i));
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				check();
				break;
			}
		}
	};
	
	public void check()
	{
		// Example: countnum 45 with 20 rows loaded shows the footer spinner, while 45 of 45 hides
		// it; with 0 rows neither branch runs and the spinner keeps its last state.
		if(list.size()==MaxDateNum&&MaxDateNum!=0)
		{
			try
			{
				pg.setVisibility(View.GONE);
			}catch(Exception e){}
		}
		else if(list.size()!=MaxDateNum&&list.size()!=0)
		{
			pg.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();//更新适配器
		deal();
	}
	
	public void deal()
	{//对空数据画面的处理
		// An empty result hides the whole list, footer included, so nothing is left to scroll.
		if(list.size()>0)
		{
			lv.setVisibility(View.VISIBLE);
		}
		else
		{
			lv.setVisibility(View.GONE);
		}
	}
	
	
    
	//访问到服务端json处理结果
     protected void getList(int temppage)
     {
    	 // Set again here so the first-load path also blocks the scroll trigger until this request
    	 // finishes.
    	 reload=true;//标记正在加载内容
    	 URL requestUrl = null; 
    	 try
    	 {
 			requestUrl = new URL(url+"getownerorglist.php");
 		} catch (MalformedURLException e1)
 		{
 			e1.printStackTrace();
 		}
		HttpURLConnection urlConn = null; 
		String para;
		OutputStream outStream = null;
		DataOutputStream dataStream = null;
		InputStream responseStream=null;//获取文件流
		InputStreamReader responseReader = null;
        BufferedReader responseBuffer=null;//根据流读进文件

       if(url!=null)
       {
	           try
	           {
	               urlConn = (HttpURLConnection) requestUrl.openConnection();
	               urlConn.setDoInput(true);
	               urlConn.setDoOutput(true);
	               urlConn.setConnectTimeout(30000); 
	               urlConn.setReadTimeout(30000);
	               // 设置请求方式为POST
	               urlConn.setRequestMethod("POST");
	               urlConn.setUseCaches(false);//任何情况下都不会去读取缓存数据
	               urlConn.setInstanceFollowRedirects(true);
	               
	               urlConn.connect();
			       outStream = urlConn.getOutputStream();
		            // 获得dataStream输出流
			       dataStream = new DataOutputStream(outStream);
			       // The body is form-encoded; for example, an empty search on page 2 sends
			       // "condition=&page=2".
			       para="condition="+URLEncoder.encode(str_condition, "UTF-8")+//条件
			  		 	"&page="+URLEncoder.encode(temppage+"", "UTF-8");
					System.out.println(requestUrl+"?"+para);
					dataStream.writeBytes(para);
					dataStream.flush();	
					//请求返回200则代表已下载成功
					
					if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) // 返回200
					{
						responseStream = urlConn.getInputStream();
						responseReader = new InputStreamReader(responseStream, "UTF-8"); 
						responseBuffer=new BufferedReader(responseReader);  
		    			result="";//初始化
		    			String inputLine="";
		    			while ((inputLine = responseBuffer.readLine()) != null)
		    			{		
		    	            // Each line is trimmed and joined with no separator, so line breaks
		    	            // inside JSON strings are lost.
		    	            result+= inputLine.trim();//去头尾空格
		    			}
		    			if(result!=null)
		    			{
			    			// A leading byte-order mark would make the JSON parser reject the
			    			// text, so it is removed.
			    			if(result.startsWith("\uFEFF"))//去掉BOM
			    			{
			    				result=result.substring(1);
			    			}
		    			}
					}
	           }
	           catch (Exception e)
	           {
	               e.printStackTrace();
	           }
	           finally
	           {
	        	   // Runs on success and on failure, so the wait dialog always closes and the load
	        	   // flags are reset before the handler is messaged.
	        	   myDialog.dismiss();
	        	   alertFlag=0;
	               try
	               {
		            	reload=false;//重置状态
	                    if (dataStream != null) 
	                    	dataStream.close();            
	                    if(outStream != null)
	                    	outStream.close();  
	                    if (responseBuffer!= null) 
	                    	responseBuffer.close();
	                    if (responseReader!= null) 
	                    	responseReader.close();
	                    if (responseStream!= null) 
	                    	responseStream.close();
	               } 
	               catch (IOException ex) 
	               {
	                   ex.printStackTrace();
	               }
	               urlConn.disconnect();
               }
           }
     }
     
   //以一页为单位加载
 	private class MyAdapter extends BaseAdapter 
 	{
 		private LayoutInflater mInflater;
 		public MyAdapter(Context context) 
 		{
 			// 根据context上下文加载布局
 			this.mInflater = LayoutInflater.from(context);
 		}
 		@Override
 		public int getCount() 
 		{
 			// The count covers data rows only; the footer view is added to the ListView
 			// separately.
 			return list.size();
 		}
 		@Override
 		public Object getItem(int arg0) 
 		{
 			return null;
 		}
 		@Override
 		public long getItemId(int arg0) 
 		{
 			return 0;
 		}
 		@Override
 		public View getView(final int position, View convertView, ViewGroup parent) 
 		{
 			// Reuses the inflated row and its looked-up TextViews when the list recycles a view,
 			// so findViewById runs only once per row view.
 			ViewHolder holder = null;
 			if (convertView == null) 
 			{
 				holder = new ViewHolder();
 				// 获得布局文件
 				convertView = mInflater.inflate(R.layout.companyinfoitem, null);
 				holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
 				holder.info = (TextView) convertView.findViewById(R.id.info);
 				convertView.setTag(holder);
 			}
 			else
 			{
 				holder = (ViewHolder) convertView.getTag();
 		    }
 				//加入控件中
 			try
 			{
 				JSONObject jsonobj2=list.get(position);
 				holder.company_name.setText(jsonobj2.getString("committee_name"));//设置名称
 				holder.info.setText(
 						"备案证明编号："+jsonobj2.getString("registration_number")+
 						"  ["+jsonobj2.getString("committee_version")+"]");
 			}
 		    catch(Exception e)
 		    {
 		    	e.printStackTrace();
 		    }
 		    // The listener is set again on every call, so a recycled row opens the record for its
 		    // current position, not the one it first showed.
 		    convertView.setOnClickListener
 		    (new View.OnClickListener()
 		    {
 		    	@Override
 		    	public void onClick(View v)
 		    	{
 		    		try 
 		    		{
 		    			JSONObject jsonobj2=list.get(position);
 	 		    		adapter.notifyDataSetChanged();//更新适配器
 	 		    		Intent intent = new Intent(OwnerOrgInfoList.this,OwnerOrgInfo.class);
 	 		    		// The detail screen receives the row's "id" as a string extra.
 	 		    		intent.putExtra("id", jsonobj2.getString("id"));
 	 					OwnerOrgInfoList.this.startActivity(intent);
 					} 
 	 			catch (Exception e) 
 	 			{
 	 				e.printStackTrace();
 	 			}
 		    		
 		      }   	 
 			}); 
 			return convertView;
 		}
 	}

 	 //自定义控件集合
 	 public final class ViewHolder
 	 {
 	 	public TextView company_name,info;
 	 }
 	 
 	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
 			int totalItemCount) 
 	{
 		// Index of the last visible ListView position; it reaches adapter.getCount() when the
 		// position just past the last data row, where the footer sits, is visible.
 		lastVisibleIndex=(firstVisibleItem + visibleItemCount-1);
 	}

 	public void onScrollStateChanged(AbsListView view, int scrollState) 
 	{
 		System.out.println(lastVisibleIndex+ "    " + adapter.getCount());
 		// Loads more only when scrolling has stopped, the footer position is visible, not all
 		// countnum rows are loaded and no request is running. With 0 rows the list is hidden, so
 		// this cannot fire.
 		if (scrollState ==  SCROLL_STATE_IDLE && lastVisibleIndex==adapter.getCount()&& adapter.getCount()!=MaxDateNum&&!reload) 
 		{
 			reload=true;//标记已进入加载
 			pg.setVisibility(View.VISIBLE);//加载根布局加载更多数据
 			new Thread()
 			{
 				public void run()//一个新的线程加载数据
 				{
 					try 
 					{

 						result="";//重新赋值为空，否则一直会在前边+，所以数据会叠加
 						
 						Looper.prepare();
 						
 						// Requests the next page. Because the handler overwrites page from the
 						// reply, a reply that repeats the same page number makes the next scroll
 						// request that page again.
 						getList(page+1);
 						h.sendEmptyMessage(1);//更新页面数据
 					
 					}
 					catch (Exception e) 
 					{
 						e.printStackTrace();
 					}

 				}
 			}.start();
 		}
 	}
 	
 		
 	private void saveData(String key,String value) 
 	{
 		// Values go to the private preferences file "gov"; commit writes synchronously and returns
 		// only after the write.
 		SharedPreferences preferences = getSharedPreferences("gov", Context.MODE_PRIVATE);
 		SharedPreferences.Editor editer = preferences.edit();//对SharedPreference的编辑者进行操作的类
 		editer.putString(key, value);//建立起键值对关系
 		editer.commit();
 	}
 	
 	private String getData(String key) 
 	{                   
 			SharedPreferences sharedPreferences = getSharedPreferences("gov", Context.MODE_PRIVATE);             
 			// Returns an empty string when the key was never saved.
 			return sharedPreferences.getString(key, "");
 	}
 	int oid=0;
	public void toback(View v) 
	{
				finish();
	}


}
