/*
 * Shows a paged list of records fetched by HTTP POST and appends each page's JSON rows to a shared
 * list that the adapter draws. Pull-to-refresh restarts at page one, and stopping a scroll on the
 * footer asks for the next page. Network calls run on worker threads and leave the raw body in the
 * shared result field. The main-thread handler then parses it, updates page and the total count,
 * and calls check to set the footer spinner and the list's visibility. Tapping a row opens a
 * detail screen, chosen by type, with the row's id.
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

/**
 * Implements the scroll listener so it can tell when the footer row has come into view.
 */
public class ActivitiesListActivity1 extends Activity implements AbsListView.OnScrollListener{
	private MyAdapter adapter=null;
	String url = "";
	Dialog myDialog = null;
	/**
	 * Total row count the server reports as "countnum". It stays 0 until the first response
	 * parses.
	 */
	private int MaxDateNum = 0;
	/**
	 * Last page number the server reported. Load-more asks for page + 1, and refresh resets it to
	 * 1.
	 */
	private int page=1;
	private View moreView;
	private int pageSize = 0;
	private ProgressBar progressBar;
	/**
	 * Adapter position of the lowest visible row, counting the footer, kept current by onScroll.
	 */
	private int lastVisibleIndex=0;
	/**
	 * True while a request is in flight, or from the moment load-more fires. onScrollStateChanged
	 * will not start another load while it is set.
	 */
	private boolean reload=false;
	PullToRefreshListView ptolv = null;
	ListView listView = null;
    /**
     * Set to 1 when the back key closes the loading dialog, and reset to 0 in each request's
     * finally block.
     */
    int alertFlag = 0;
    int id = 0;
    String type = "2";
    /**
     * Rows gathered across all loaded pages. Only pull-to-refresh clears it, so each page adds to
     * earlier ones.
     */
    List<JSONObject> list =new ArrayList<JSONObject>();
    /**
     * Raw response body shared between the worker threads and the handler. It stays "" after a
     * non-200 reply or an exception, and parsing "" then throws into the catch.
     */
    String result = "";
    /**
     * what 0 ends a first-page or refresh load and also stops the pull-to-refresh animation. what
     * 1 ends a load-more. Both expect page, countnum as a numeric string, and result as an array,
     * or "" when there are no rows.
     */
    Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				try{
					System.out.println("result=="+result);
					JSONObject jsonObj = new JSONObject(result);
					page = jsonObj.getInt("page");
					MaxDateNum = Integer.parseInt(jsonObj.getString("countnum"));
					// For example, {"page":2,"countnum":"25","result":[…10 rows…]} sets page=2 and
					// MaxDateNum=25, then appends 10 rows.
					if(!"".equals(jsonObj.getString("result"))){
						JSONArray jsonArray = jsonObj.getJSONArray("result");
						int num = jsonArray.length();
						for(int i=0;i<num;i++)
							list.add(jsonArray.getJSONObject(i));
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
					JSONObject jsonObj = new JSONObject(result);
					page = jsonObj.getInt("page");
					MaxDateNum = Integer.parseInt(jsonObj.getString("countnum"));
					if(!"".equals(jsonObj.getString("result"))){
						JSONArray jsonArray = jsonObj.getJSONArray("result");
						int num = jsonArray.length();
						for(int i=0;i<num;i++)
							list.add(jsonArray.getJSONObject(i));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				check();
				break;
			default:
				break;
			}
		}
	};
    
    /**
     * Sets the footer spinner from how many rows are loaded against the total, then redraws. With
     * 25 of 25 it is hidden, and with 20 of 25 it is shown.
     */
    public void check(){
		if(list.size()==MaxDateNum&&MaxDateNum!=0){
			try{progressBar.setVisibility(View.GONE);}catch(Exception e){}
		}else{
			// When the list is empty, or its size equals MaxDateNum (both 0 included), the spinner
			// keeps its current state.
			if(!(list.size()==MaxDateNum || list.size() == 0))
				progressBar.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		deal();
	}
    
    /**
     * Hides the whole ListView when there are no rows, so an empty result shows nothing instead of
     * a bare footer.
     */
    public void deal(){
    	if(list.size()>0) listView.setVisibility(View.VISIBLE);
    	else listView.setVisibility(View.GONE);
    }
    
    /**
     * Holds a row's two text views in the view's tag, so recycled rows skip findViewById.
     */
    public final class ViewHolder{
        public TextView name;
        public TextView time;
    }
    
    @Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activitieslist1);
		// Base address of the server; each request appends its script name to it.
		url = (String)getResources().getText(R.string.url);
		if (getIntent().hasExtra("type")) type = getIntent().getStringExtra("type");
		// InitView must run first, because initData shows myDialog, which InitView creates.
		InitView();
		initData();
	}
	
	private void InitView() {
		ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
		ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				// Resets paging and empties the rows before reloading, so handler case 0 fills an
				// empty list.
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
		moreView=getLayoutInflater().inflate(R.layout.moredata,null);
		progressBar=(ProgressBar)moreView.findViewById(R.id.pg);
		progressBar.setVisibility(View.GONE);
		// The footer sits after the data rows, at position list.size(). onScrollStateChanged
		// relies on this to spot the bottom.
		listView.addFooterView(moreView);
		listView.setOnScrollListener(this);
		adapter=new MyAdapter(this);
		listView.setAdapter(adapter);
		// Loading dialog shown for first-page and refresh loads. Each request's finally block
		// dismisses it.
		myDialog = new Dialog(ActivitiesListActivity1.this, R.style.Transparent1);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returning false still lets the dialog run its own key handling.
					if(keyCode==KeyEvent.KEYCODE_BACK){
						myDialog.dismiss();
						alertFlag = 1;
					}
					return false;
				}
		});
		myDialog.setContentView(R.layout.dialog);
		myDialog.getWindow().setWindowAnimations(0);
	}
	
	/**
	 * Clears the old body, shows the dialog and fetches the current page off the main thread. The
	 * thread then posts message 0 if alertFlag is 0 at that moment.
	 */
	private void initData() {
		result = "";
		myDialog.show();
		new Thread(){
			public void run(){
				Looper.prepare();
				getList(page);
				if(alertFlag==0) handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	
	/**
	 * Reads straight from the shared list. getItem returns null and ids are 0, so clicks look rows
	 * up by position instead.
	 */
	private class MyAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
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
			
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activitieslist_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try{
				JSONObject jsonObj = list.get(position);
				holder.name.setText(jsonObj.getString("title"));
				holder.time.setText(jsonObj.getString("jointime"));
			}catch(Exception e){
				e.printStackTrace();
			}
			// A new listener is set on each bind so it uses this binding's position, even when the
			// view is recycled.
			convertView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						JSONObject jsonObj = list.get(position);
						adapter.notifyDataSetChanged();
						// Type "1" opens ActivitiesInfoActivity, and any other type opens
						// ActivitiesInfoActivity1. Either way the row's id goes along as a string
						// extra.
						Intent intent = new Intent(ActivitiesListActivity1.this, "1".equals(type) ? ActivitiesInfoActivity.class : ActivitiesInfoActivity1.class);
						intent.putExtra("id", jsonObj.getString("id"));
						startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			
			return convertView;

		}

	}
	
	int noticeId = 0;

	/**
	 * Posts oid to updatenoticeflag.php and stores the body in result, using the same steps as
	 * getList. The parameter hides the noticeId field.
	 */
	protected void updateNoticeflag(int noticeId) {
		reload = true;
		URL endpoint = null;
		try {
			endpoint = new URL(url + "updatenoticeflag.php");
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
		HttpURLConnection urlConn = null;
		OutputStream out = null;
		DataOutputStream postData = null;
		InputStream input = null;
		InputStreamReader inputReader = null;
		BufferedReader reader = null;
		if (url != null) {
			try {
				urlConn = (HttpURLConnection) endpoint.openConnection();
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setConnectTimeout(30000);
				urlConn.setReadTimeout(30000);
				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);
				urlConn.setInstanceFollowRedirects(true);
				urlConn.connect();
				out = urlConn.getOutputStream();
				postData = new DataOutputStream(out);
				String para = "oid=" + URLEncoder.encode(noticeId + "", "UTF-8");
				System.out.println(endpoint + "?" + para);
				postData.writeBytes(para);
				postData.flush();
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					input = urlConn.getInputStream();
					inputReader = new InputStreamReader(input, "UTF-8");
					reader = new BufferedReader(inputReader);
					String inputLine = "";
					result = "";
					// Lines are trimmed and joined with no separator, so any line breaks in the
					// body are lost.
					while ((inputLine = reader.readLine()) != null) {
						result += inputLine.trim();
					}
					// Drops a leading byte-order mark, which would otherwise make the JSON parse
					// fail.
					if (result != null && result.startsWith("\uFEFF")) {
						result = result.substring(1);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Runs whether the request succeeded or not. It dismisses the dialog, resets both
				// flags and closes every stream that was opened.
				myDialog.dismiss();
				alertFlag = 0;
				try {
					reload = false;
					if (postData != null) {
						postData.close();
					}
					if (out != null) {
						out.close();
					}
					if (reader != null) {
						reader.close();
					}
					if (inputReader != null) {
						inputReader.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				urlConn.disconnect();
			}
		}
	}

	/**
	 * Posts a page request to getbiddinglist.php and leaves the body in result. The caller must
	 * then post a handler message for it to be parsed.
	 */
	protected void getList(int temppage) {
		reload = true;
		URL endpoint = null;
		try {
			endpoint = new URL(url + "getbiddinglist.php");
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
		HttpURLConnection urlConn = null;
		OutputStream out = null;
		DataOutputStream postData = null;
		InputStream input = null;
		InputStreamReader inputReader = null;
		BufferedReader reader = null;
		if (url != null) {
			try {
				urlConn = (HttpURLConnection) endpoint.openConnection();
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setConnectTimeout(30000);
				urlConn.setReadTimeout(30000);
				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);
				urlConn.setInstanceFollowRedirects(true);
				urlConn.connect();
				out = urlConn.getOutputStream();
				postData = new DataOutputStream(out);
				// Form-encoded body: the tender type (extra "type", 2 when none), the stored "belong"
				// value ("" when unset) and the requested page.
				String para = "type=" + URLEncoder.encode(type, "UTF-8") + 
						"&belong=" + URLEncoder.encode(""+getData("belong"), "UTF-8") + 
						"&page=" + URLEncoder.encode(temppage + "", "UTF-8");
				System.out.println(endpoint + "?" + para);
				postData.writeBytes(para);
				postData.flush();
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					input = urlConn.getInputStream();
					inputReader = new InputStreamReader(input, "UTF-8");
					reader = new BufferedReader(inputReader);
					String inputLine = "";
					result = "";
					while ((inputLine = reader.readLine()) != null) {
						result += inputLine.trim();
					}
					if (result != null && result.startsWith("\uFEFF")) {
						result = result.substring(1);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				myDialog.dismiss();
				alertFlag = 0;
				try {
					reload = false;
					if (postData != null) {
						postData.close();
					}
					if (out != null) {
						out.close();
					}
					if (reader != null) {
						reader.close();
					}
					if (inputReader != null) {
						inputReader.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				urlConn.disconnect();
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// For example, with firstVisibleItem 5 and 6 rows visible, this gives 10. With 10 data
		// rows, that is the footer.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	/**
	 * The first test is true only when lastVisibleIndex equals the row count, which is the
	 * footer's position. Once every row is loaded, the count matches MaxDateNum and no more loads
	 * start.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println(lastVisibleIndex+"    "+adapter.getCount());
		// Load more only when scrolling stops with the footer visible, rows remain and
		// no load is running. reload is set here, before the thread starts, so two quick stops
		// cannot start two loads.
		if(scrollState==SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount() && (adapter.getCount() !=MaxDateNum) && reload==false) {
			reload=true;
			progressBar.setVisibility(View.VISIBLE);
			new Thread(){
				public void run(){
					try{
						result = "";
						Looper.prepare();
						// Asks for the page after the one last reported. Handler case 1 then
						// appends the rows and stores the new page number.
						getList(page + 1);
						handler.sendEmptyMessage(1);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Writes a string into the private "gov" preferences file. commit blocks until the write is
	 * done.
	 */
	private void saveData(String key, String value) {
		SharedPreferences preferences = getSharedPreferences("gov",MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Reads from the same "gov" file that saveData writes to.
	 */
	private String getData(String key) {
		SharedPreferences preferences = getSharedPreferences("gov",
				MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	/**
	 * Click handler that closes this screen.
	 */
	public void toback(View v){
		finish();
	}
}
