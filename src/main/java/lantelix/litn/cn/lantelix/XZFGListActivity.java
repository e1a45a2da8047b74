/*
 * Shows a paged list of documents for one category, chosen by the "type" extra, and fetches each
 * page as JSON by POST. Each load runs getList on a new thread, which stores the response text in
 * the shared result field. The thread then posts to h, which parses the text on the UI thread,
 * appends the entries to list and calls check to update the footer spinner and the list.
 * Pull-to-refresh clears list and reloads page 1, and scrolling to the end while idle fetches the
 * next page. The reload flag stops a second load-more from starting while one is running.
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
import android.widget.Button;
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

public class XZFGListActivity extends Activity implements AbsListView.OnScrollListener {
	private Button curDel_btn;
	private float ux;
	private float x;
	private MyAdapter adapter = null;
	String url = "" ;
	Dialog myDialog = null;
	/**
	 * Total count reported by the server in "countnum". Once list holds this many entries, no
	 * further page is requested.
	 */
	private int MaxDateNum = 0;                //数据库一共多少条记录或条目
	/**
	 * Overwritten with the "page" value of each parsed response, so the next load-more asks for
	 * that value plus one.
	 */
	private int page = 1 ;                            //默认显示第一页的数据
	private int pageSize = 0;       
	private int lastVisibleIndex = 0;        //最后一个item的索引
	/**
	 * True while getList is running. onScrollStateChanged checks it so only one load-more runs at
	 * a time.
	 */
	private boolean reload = false ;
	PullToRefreshListView ptolv =null;    
	private View moreView;    //底部布局
	private ProgressBar pg;
	ListView lv=null;
	/**
	 * Set to 1 when the loading dialog is closed with the back key. initData's thread posts
	 * message 0 only while this is 0, and getList's finally block resets it to 0.
	 */
	int alertFlag = 0 ;
	String type = "0";
	int id = 0 ;
	List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * Raw response body, written by getList on a worker thread and read by h on the UI thread. It
	 * is reset to an empty string before each request.
	 */
	String result = "" ;
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread, where
	 * list, the adapter and the views may be touched.
	 */
	Handler h = new Handler()
	{
	  	  public void handleMessage(Message msg) 
		  {
			  switch (msg.what) 
			  {
			  	// Message 0 follows initData, for the first load or a pull-to-refresh. It also
			  	// ends the pull-to-refresh animation, which message 1 does not.
			  	case 0:
				  	  try
					  {
						  System.out.println("result=="+result);
						  JSONObject jsonobj = new JSONObject(result) ;
						  page = jsonobj.getInt("page") ;
						  MaxDateNum = Integer.parseInt(jsonobj.getString("countnum")) ;
						  // An empty-string "result" means this page has no entries, so nothing is
						  // appended. Otherwise "result" is read as an array and each object is
						  // appended in order.
						  if(!("").equals(jsonobj.getString("result")))
						  {
							  JSONArray jsonarray = jsonobj.getJSONArray("result") ;
							  int num = jsonarray.length() ;
							  for(int i =0 ; i< num ; i++ )
							  {
								  JSONObject jsonobj2 = jsonarray.getJSONObject(i);
								  list.add(jsonobj2) ;
							  }
						  }
					  }
					  catch (Exception e) {
			    			e.printStackTrace();
						  }
					  check();
					  ptolv.onRefreshComplete();
			  	break ;
			  	// Message 1 follows a load-more request and parses the response the same way as
			  	// message 0.
			  	case 1:
				  	  try
					  {
						  System.out.println("result=="+result);
						  JSONObject jsonobj = new JSONObject(result) ;
						  page = jsonobj.getInt("page") ;
						  MaxDateNum = Integer.parseInt(jsonobj.getString("countnum")) ;
						  if(!("").equals(jsonobj.getString("result")))
						  {
							  JSONArray jsonarray = jsonobj.getJSONArray("result") ;
							  int num = jsonarray.length() ;
							  for(int i =0 ; i< num ; i++ )
							  {
								  JSONObject jsonobj2 = jsonarray.getJSONObject(i);
								  list.add(jsonobj2) ;
							  }
						  }
					  }
					  catch (Exception e) {
			    			e.printStackTrace();
						  }
					  check();
			  	break ;
			  }
		   }	
	};
	int oid = 0 ;

	/**
	 * The footer spinner is hidden once every entry is loaded, shown while only part is loaded,
	 * and left as it is when the list is empty. For example, with countnum 45 it is shown at 20
	 * entries and hidden at 45.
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
	 * Hides the list view when there are no entries.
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
		setContentView(R.layout.noticelist);
		// The type code picks the title below and is sent with each request. Codes other than "1"
		// to "6" keep the title from the layout.
		type = this.getIntent().getExtras().getString("type");
		TextView title = (TextView) findViewById(R.id.title);
		if(type.equals("1"))
			title.setText("法律");
		else if(type.equals("2"))
			title.setText("行政法规");
		else if(type.equals("3"))
			title.setText("地方性法规");
		else if(type.equals("4"))
			title.setText("规章");
		else if(type.equals("5"))
			title.setText("规范性文件");
		else if(type.equals("6"))
			title.setText("标准");
		// Base address from resources. getList appends the script name to it.
		url = (String) getResources().getText(R.string.url);
		InitView();
		initData();
	}
	private void InitView() {
		ptolv = (PullToRefreshListView) this.findViewById(R.id.my_list);
		ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onRefresh() {
				   // Restarting at page 1 with an empty list makes the next message 0 rebuild the
				   // list from scratch.
				   page = 1 ;
				   list.clear() ;
				   adapter.notifyDataSetChanged();
				   lv.setSelection(0);
				   initData();
				}
		});
		lv = ptolv.getRefreshableView();
		ImageView mTopImageView = (ImageView) findViewById(R.id.lv_backtotop);
		ptolv.setBackToTopView(mTopImageView);
		// Footer holding the progress bar that check and onScrollStateChanged show or hide.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);    
        pg = (ProgressBar)moreView.findViewById(R.id.pg);
		pg.setVisibility(View.GONE);
		lv.addFooterView(moreView);  
		lv.setOnScrollListener(this);  
	    adapter = new MyAdapter(this);
	    lv.setAdapter(adapter);
	    // Loading dialog, shown by initData and dismissed in getList's finally block.
	    myDialog = new Dialog(this, R.style.Transparent1);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) 
			{
			      if( keyCode == KeyEvent.KEYCODE_BACK ) 
			      {
			          myDialog.dismiss();
			          alertFlag = 1 ;
			      }
			    // Returning false lets the dialog's default key handling run as well.
			    return false;
			}
		});
		myDialog.setContentView(R.layout.dialog);
		myDialog.getWindow().setWindowAnimations(0);
	}
	/**
	 * Sends the current page, which is 1 on the first load. The message is posted only after
	 * getList returns, so result is complete when h reads it.
	 */
	private void initData() {
		result = "" ;
		myDialog.show();
		new Thread(){
		    public void run() {
	    	  Looper.prepare();
	    	  getList(page);
	    	  if(alertFlag==0)
	    		  h.sendEmptyMessage(0);
	      }
	    }.start();
	}
	/**
	 * Blocks on the network, so it is called only from worker threads. It POSTs type, the stored
	 * "belong" value and temppage as a form body, and on HTTP 200 fills result with the body.
	 */
	protected void getList(int temppage) {
		reload = true;
		URL url1 = null;
		try{
			url1 = new URL(this.url + "getzcfglist.php");
		}catch(MalformedURLException e){
			e.printStackTrace();
		}
		HttpURLConnection urlConn = null;
		OutputStream out = null;
		DataOutputStream data = null;
		InputStream input = null;
		InputStreamReader inputReader = null;
		BufferedReader reader = null;
		if (this.url!=null) {
			try{
				urlConn = (HttpURLConnection) url1.openConnection();		      
				urlConn.setDoInput(true);  
				urlConn.setDoOutput(true);  
				urlConn.setConnectTimeout(30000);
				urlConn.setReadTimeout(30000);
				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);  
				urlConn.setInstanceFollowRedirects(true);  
				urlConn.connect();	
				out = urlConn.getOutputStream();	
				data = new DataOutputStream(out);
				// belong comes from the "gov" preferences and is empty if it was never stored.
				// Every value is URL-encoded as UTF-8.
				String para = "type="+URLEncoder.encode(type,"UTF-8")+"&belong="+URLEncoder.encode(getData("belong"),"UTF-8")+"&page="+URLEncoder.encode(temppage+"","UTF-8") ;
				System.out.println(url1+"?"+para) ;
				data.writeBytes(para);
				data.flush();
				int code = urlConn.getResponseCode();
				// On any other status, result keeps the empty string set before the call. Parsing
				// in h then fails, and the list stays unchanged.
				if( code == HttpURLConnection.HTTP_OK ) {	
					input = urlConn.getInputStream();
					inputReader = new InputStreamReader(input, "UTF-8");
					reader = new BufferedReader(inputReader);
					result = "" ;
					String inputLine = null;
					// Lines are trimmed and joined without separators before parsing.
					while(((inputLine = reader.readLine()) != null)){
						result = result + inputLine.trim(); 
					}
					// A leading byte order mark would make the JSON parser fail, so it is removed.
					if (result != null && result.startsWith("\uFEFF")) {
						 result = result.substring(1); // remove BOM character	
				    }
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Runs on success or failure, so the dialog closes and reload is cleared after
				// every request.
				myDialog.dismiss();
				alertFlag = 0 ;
				try{				
				   reload = false ;
				   if( data != null ){			
						data.close();
				   }
					if( out != null ){		
						out.close();
					}
					if( reader != null ){		
						reader.close();
					}
					if( inputReader != null ){	
						inputReader.close();
					}
					if( input != null ){			
						input.close();
					}
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
				urlConn.disconnect();	
			}
		}
	}
	/**
	 * Records the index of the last visible row for onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		//最后一个可视的item
	    lastVisibleIndex = firstVisibleItem+visibleItemCount-1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 System.out.println(lastVisibleIndex+"    "+adapter.getCount()) ;
		 // Load-more starts only when the scroll stops, lastVisibleIndex equals the number of
		 // loaded rows, fewer than countnum rows are loaded, and no request is running. For
		 // example, with 20 rows loaded and countnum 45, reaching index 20 fetches page+1.
		 if ( lastVisibleIndex == adapter.getCount() && adapter.getCount() != MaxDateNum &&
					scrollState ==SCROLL_STATE_IDLE && reload == false)
		 {
				// Set before the thread starts, so a second scroll event cannot start another
				// request before getList sets the flag itself.
				reload = true ;
				pg.setVisibility(View.VISIBLE);
				new Thread( ){
					public void run() {
						try
						{
						   result = "" ;
						   Looper.prepare();
						   getList(page+1);
						   h.sendEmptyMessage(1);
						}
						catch (Exception e) {
					    	 e.printStackTrace();
						}
				    }
				}.start();
		 }
	}
	
	/**
	 * Adapter over list. Each row shows the entry's title and jointime, and a tap opens
	 * NoticeInfo2Activity with the entry's id and the current type.
	 */
	private class MyAdapter extends BaseAdapter {
	    public MyAdapter(Context context) {
	        mInflater = LayoutInflater.from(context);
	    }
	    private LayoutInflater mInflater;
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
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	        // Rows are reused through the ViewHolder stored as the view's tag, so findViewById
	        // runs only when a new row is inflated.
	        if (convertView == null) {
	            holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.noticelist_item,null);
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
				 holder.left.setImageResource(R.mipmap.notice_yes);
				 holder.name.setText(jsonobj2.getString("title"));
				 holder.time.setText(jsonobj2.getString("jointime"));
			}catch(Exception e){
				e.printStackTrace();
			}
	        // The listener is replaced on each bind, so a reused row opens the entry at its
	        // current position.
	        convertView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	 try
					 {
						    JSONObject jsonobj2 = list.get(position);
						    adapter.notifyDataSetChanged();
						    Intent intent = new Intent(XZFGListActivity.this, NoticeInfo2Activity.class);
						    intent.putExtra("id", jsonobj2.getString("id"));
						    intent.putExtra("type", type);
						    startActivity(intent);
	            	 }
	            	 catch (Exception e) {
       					e.printStackTrace();
	            	 }
	            }
	        });
	        	return convertView;
	    }
	}
	public final class ViewHolder {
		public Button btnDel ;
	    public TextView name;
	    public TextView time;
	    public ImageView left;
	}
	/**
	 * Writes into the same "gov" preferences file that getData reads.
	 */
	private void saveData(String key, String value) {
		SharedPreferences preferences = getSharedPreferences("gov", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	/**
	 * Returns an empty string when the key was never stored.
	 */
	private String getData(String key) {
		SharedPreferences sharedPreferences = getSharedPreferences("gov", Activity.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}

	 public void toback(View v)
	  {
       finish();
	  }

}
