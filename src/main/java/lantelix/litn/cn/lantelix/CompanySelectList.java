/*
 * Shows a paged, pull-to-refresh list of companies fetched from a server, and opens RandomCheck
 * for the tapped company. onCreate hides the list area unless the stored "permissions" string
 * contains "06", then builds the views and loads page 1. Each load runs getList on a worker
 * thread, which leaves the raw response in the shared result field. Handler h then parses it on
 * the main thread, appends rows to list, updates page and MaxDateNum, and calls check. Refresh and
 * query reset page to 1 and clear list first; scrolling onto the footer requests page+1, and
 * reload blocks a second load from starting.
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

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanySelectList extends Activity implements AbsListView.OnScrollListener  {

	private MyAdapter adapter = null;
	String url = "";
	Dialog myDialog = null;
	/**
	 * Total row count reported by the server as "countnum"; zero until a response has been parsed.
	 */
	private int MaxDateNum = 0;
	/**
	 * Page number echoed back by the server in the last parsed response; the next scroll load asks
	 * for page+1.
	 */
	private int page = 1;
	private int pageSize = 0;
	/**
	 * Position of the last visible row, set in onScroll and compared with the row count in
	 * onScrollStateChanged.
	 */
	private int lastVisibleIndex = 0;
	private View moreView;
	private ProgressBar pg;
	/**
	 * True while getList is running; set early by the scroll loader so a second idle event cannot
	 * start another thread.
	 */
	private boolean reload = false;
	PullToRefreshListView ptolv = null; 
	ListView listView = null;
	int alertFlag = 0;
	int id = 0;
	EditText condition = null;
	String str_condition = "";
	String level = "0";

	/**
	 * Rows shown by MyAdapter, appended to by h and cleared only by refresh and query.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * Raw response text handed from the worker thread to h; reset to "" before each request.
	 */
	String result = "";
	
	/**
	 * Hides the footer spinner once list holds exactly MaxDateNum rows (with MaxDateNum above
	 * zero), shows it while fewer have arrived, and leaves it alone when list is empty; then
	 * redraws the rows.
	 */
	public void check(){
		if (list.size() == MaxDateNum && MaxDateNum != 0){
			try{
				pg.setVisibility(View.GONE);
			}catch(Exception e){}
		}else if(list.size() != MaxDateNum && list.size() != 0){
			pg.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		deal();
	}
	
	/**
	 * Hides the list view when there are no rows to show.
	 */
	public void deal(){
		if (list.size() > 0){
			listView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.GONE);
		}
	}

	LinearLayout empty = null;
	LinearLayout show = null;
	int oid = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companyselectlist);
		url = (String)getResources().getText(R.string.url);
		condition = (EditText)findViewById(R.id.condition);
		empty = (LinearLayout) findViewById(R.id.empty);
		show = (LinearLayout) findViewById(R.id.show);

		// getData returns "" for a missing key, so without a stored permissions string containing
		// "06" only the empty panel shows.
		if (getData("permissions").indexOf("06") == -1){
			empty.setVisibility(View.VISIBLE);
			show.setVisibility(View.GONE);
		}else{
			empty.setVisibility(View.GONE);
			show.setVisibility(View.VISIBLE);
		}
		this.InitView();
		this.initData();
		
	}

    private void InitView() {
    		
		ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
		// A pull resets paging and clears the rows before reloading from page 1.
		ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				listView.setSelection(0);
				initData();
			}
		});
		listView =  ptolv.getRefreshableView();
		
        ImageView mTopImageView = (ImageView) findViewById(R.id.lv_backtotop);
        ptolv.setBackToTopView(mTopImageView);
        
        // Footer row holding the paging spinner; it is added before setAdapter, which older
        // ListView versions require.
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        pg.setVisibility(View.GONE);
        listView.addFooterView(moreView);
        listView.setOnScrollListener(this);

		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		
	    // Loading dialog shown by initData and dismissed in getList's finally block; the back key
	    // also dismisses it and sets alertFlag to 1.
	    myDialog = new Dialog(CompanySelectList.this,R.style.Transparent1);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK){
						myDialog.dismiss();
						alertFlag = 1;
					}
				return false;
			}
		});
		myDialog.setContentView(R.layout.dialog);
		myDialog.getWindow().setWindowAnimations(0);
    }

   private void initData(){
    	
   		// Cleared so a failed request leaves no stale response from an earlier page for h to
   		// parse.
   		result = "";
   		myDialog.show();
  		new Thread(){ 
			public void run() {
				Looper.prepare();
				getList(page);
				if (alertFlag == 0){
					// Message 0 parses the response and also ends the pull-to-refresh animation.
					h.sendEmptyMessage(0);
				}
			}
		}.start();

  }
  
  /**
   * Runs a new search with the text in the condition field, resetting level to "0" and starting
   * again at page 1.
   */
  public void query(View view) {
		level = "0";
		str_condition = condition.getText().toString();
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		listView.setSelection(0);
		initData();
  }



  /**
   * POSTs condition, level and the given page as a URL-encoded form and stores the trimmed
   * response lines, joined, in result. For condition "abc", level "0" and page 2 the body is
   * "condition=abc&level=0&page=2". A non-200 status leaves result as the caller set it.
   */
  protected void getList(int temppage) {
		reload = true;
  		URL url1 = null;
		try {
			url1 = new URL(url + "getcompanylist.php");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection urlConn = null;
		DataOutputStream out = null;
		InputStream in = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		if (url != null) {
			 try {
				urlConn = (HttpURLConnection) url1.openConnection();
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				// Connect and read each time out after 30 seconds.
				urlConn.setConnectTimeout(30 * 1000);
				urlConn.setReadTimeout(30 * 1000);
				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);
				urlConn.setInstanceFollowRedirects(true);
				urlConn.connect();
				out = new DataOutputStream(urlConn.getOutputStream());   
				
				String para = 	"condition=" + URLEncoder.encode(str_condition ,"UTF-8")+"&"+
	                     		"level=" + URLEncoder.encode(level, "UTF-8")+"&"+
	                     		"page=" + URLEncoder.encode(temppage + "", "UTF-8");
				System.out.println(url1+ "?" +para);
				out.writeBytes(para);   
				out.flush();   
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) { 
					in = urlConn.getInputStream();
					isr = new InputStreamReader(in, "UTF-8");
					br = new BufferedReader(isr);
					result = "";
					String inputLine = null;
		            while( (inputLine = br.readLine()) != null){
		                result += inputLine.trim();
		            }
					// Drops a leading byte order mark so the JSON parser does not reject the text.
					if (result != null && result.startsWith("\uFEFF")) {
						result = result.substring(1);
					}
				}
			 } catch (Exception e) {
				e.printStackTrace();
			 } finally{
				// Runs after success or failure, so the dialog closes and reload is cleared in
				// every case.
				myDialog.dismiss();
				alertFlag = 0;
				try {
					reload = false;
					if(out != null){
						out.close();					
					}
					if(br != null){
						br.close();					
					}
					if(isr != null){
						isr.close();					
					}
					if(in != null){
						in.close();					
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				urlConn.disconnect();
			}
		}
	}

	/**
	 * Created while the activity is built on the main thread, so its messages are handled there
	 * and may touch views.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonobj;
			switch (msg.what) {
				case 0:
					try {
						System.out.println("result==" + result);
						jsonobj = new JSONObject(result);
						page = jsonobj.getInt("page");
						MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));
						// An empty string under "result" means no rows on this page; otherwise it
						// is read as an array and every element is appended.
						if (!"".equals(jsonobj.getString("result"))){
							JSONArray jsonarray = jsonobj.getJSONArray("result");
							int num = jsonarray.length();
							for (int i = 0 ; i< num;i++){
								list.add(jsonarray.getJSONObject(i));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					check();
					ptolv.onRefreshComplete();
					break;
				// Message 1 comes from the scroll loader and differs from message 0 only in not
				// ending the pull-to-refresh animation.
				case 1:
					try {
						System.out.println("result==" + result);
						jsonobj = new JSONObject(result);
						page = jsonobj.getInt("page");
						MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));
						if (!"".equals(jsonobj.getString("result"))){
							JSONArray jsonarray = jsonobj.getJSONArray("result");
							int num = jsonarray.length();
							for (int i = 0 ; i< num;i++){
								list.add(jsonarray.getJSONObject(i));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					check();
					break;
			}
		}
	};
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Example: rows 5 to 14 visible gives firstVisibleItem 5 and visibleItemCount 10, so
		// lastVisibleIndex is 14.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println(lastVisibleIndex + "    " + adapter.getCount());
		// Loads only when scrolling stops with the last visible position equal to the row count,
		// which is where the footer sits after rows 0 to count-1.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount()){
				// Stops once the loaded row count matches the server total; with 20 of 20 rows no
				// further request is made.
				if (adapter.getCount() != MaxDateNum && !reload){
					reload = true;
					pg.setVisibility(View.VISIBLE);
		    		new Thread(){ 
						public void run() {
							try{
								result = "";
								Looper.prepare();
								getList(page+1);
								h.sendEmptyMessage(1);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}.start();
				}
		}
	}

	/**
	 * Caches a row's two text views in its tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView company_name;
		public TextView info;
	}
	
    private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		/**
		 * Rows are read straight from list by position, so getItem and getItemId are not relied on
		 * here.
		 */
		public int getCount() {
			return list.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.companyselect_item,null);
				holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

		    }
			try{
				JSONObject jsonobj2 = list.get(position);
				holder.company_name.setText(jsonobj2.getString("company_name"));
				// The label prefix reads "qualification certificate number:".
				holder.info.setText("资质证书编号："+jsonobj2.getString("qualification_number"));
			}catch(Exception e){
				e.printStackTrace();
			}
			// A new listener is set on each bind so a recycled row opens the company now at its
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						JSONObject jsonobj2 = list.get(position);
						adapter.notifyDataSetChanged();
						// Passes the company's id and name to RandomCheck as string extras.
						Intent intent = new Intent(CompanySelectList.this, RandomCheck.class);
						intent.putExtra("id", jsonobj2.getString("id"));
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
	/**
	 * Writes a string to the private "gov" preferences file with a synchronous commit.
	 */
	private void saveData(String key , String value) {
		SharedPreferences preferences = getSharedPreferences("gov",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	/**
	 * Reads from the same "gov" preferences file, returning "" for a missing key.
	 */
	private String getData(String key) {
		SharedPreferences bookPreferences = getSharedPreferences("gov",Context.MODE_PRIVATE);
		String data = bookPreferences.getString(key, "");
		return data;
	}
	
	public void toback(View v){
		finish();
	}
}
