/*
 * Shows a paged, pull-to-refresh list of companies fetched by POST from a server endpoint. The
 * list is filtered by a report status picked in a spinner, a free-text condition and a project id
 * passed in the starting intent. Each fetch runs getList on a background thread, which stores the
 * raw response text in the shared field result; the thread then posts message 0 (first load or
 * refresh) or 1 (next page) to the handler h. The handler parses the JSON, appends rows to list
 * and calls check to update the footer progress bar and the list's visibility. Tapping a row opens
 * StatisticsInfoReadonly with that company's id and name and the project id.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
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

public class CompanyDataList extends Activity implements AbsListView.OnScrollListener{
	//成员变量的声明
	private List<String> data_list;  
    private ArrayAdapter<String> arr_adapter;  
    private ProgressBar pg;
	private View moreView;
	private MyAdapter adapter = null;
	String url="";
	Dialog myDialog=null;
	/**
	 * Total row count from the response's countnum; check and onScrollStateChanged compare it with
	 * the loaded row count to decide whether more pages remain.
	 */
	private int MaxDateNum=0;//数据总条数
	/**
	 * Overwritten by the page field of each response, so a scroll load asks for one past the last
	 * page the server actually returned.
	 */
	private int page=1;//当前页
	private int pageSize=0;//每页条数
	/**
	 * Set in onScroll; the footer view is counted, so it reaches adapter.getCount() when the
	 * footer is on screen.
	 */
	private int lastVisibleIndex=0;//最后一个可见项
	/**
	 * True while getList runs; onScrollStateChanged checks it so a second page load cannot start
	 * during a fetch.
	 */
	private boolean reload=false;
	PullToRefreshListView ptolv=null;
	ListView lv=null;
	/**
	 * Set to 1 when the loading dialog is closed with the back key; getList's finally block sets
	 * it back to 0.
	 */
	int alertFlag=0;
	int id=0;
	EditText condition=null;
	String str_condition="";
	/**
	 * "1" for the first spinner entry, "0" for the second; sent as the status request parameter.
	 */
	String status="1";
	Spinner spinner;
	/**
	 * Read from the intent extra "proid"; the activity must be started with extras, or getExtras()
	 * returns null and onCreate throws.
	 */
	String proid="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companydatalist);
		// getList appends the endpoint file name directly to this value, so the resource must
		// already end with the path separator.
		url=(String) getResources().getText(R.string.url);
		condition=(EditText)findViewById(R.id.condition);
		proid=getIntent().getExtras().getString("proid");
		spinner = (Spinner) findViewById(R.id.spinner);
        //数据
        data_list = new ArrayList<String>();
        // The entry text is compared literally with "未上报" in initData, query and onActivityResult,
        // so renaming an entry changes which status is sent.
        data_list.add("已上报");
        data_list.add("未上报");
        //适配器
        arr_adapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);  
        //设置样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        //加载适配器
        spinner.setAdapter(arr_adapter);
		// InitView must run first: initData shows myDialog and reads the spinner, and the handler
		// later uses the adapter and list view created there.
		InitView();//初始化视图
		initData();
	}
	/**
	 * 
	 * Function:初始化视图
	 * 
	 * 
	 */
	private void InitView() {
		ptolv=(PullToRefreshListView)findViewById(R.id.my_list);
		ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Resets to page 1 and empties the rows before fetching so the handler appends to
				// an empty list; the condition text is not re-read, so the last queried value is
				// reused.
				page=1;
				list.clear();
				adapter.notifyDataSetChanged();
				lv.setSelection(0);				
				initData();
			}
		});
		lv=ptolv.getRefreshableView();
		ImageView mTopImageView=(ImageView)findViewById(R.id.lv_backtotop);
		ptolv.setBackToTopView(mTopImageView);
		// The footer holds the progress bar for page loads and is added before setAdapter, which
		// older ListView versions require.
		moreView=getLayoutInflater().inflate(R.layout.moredata, null);
		pg=(ProgressBar)moreView.findViewById(R.id.pg);
		pg.setVisibility(View.GONE);
		lv.addFooterView(moreView);
		lv.setOnScrollListener(this);
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		myDialog=new Dialog(CompanyDataList.this,R.style.Transparent1);
        // The back key closes the loading dialog and records alertFlag; returning false still lets
        // the dialog handle the key itself.
        myDialog.setOnKeyListener(new Dialog.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					myDialog.dismiss();
					alertFlag=1;
				}
				return false;
			}
        });
		myDialog.setContentView(R.layout.dialog);
		myDialog.getWindow().setWindowAnimations(0);
	}
	/**
	* 
	* Function:数据获取
	* 
	* 
	*/
	private void initData() {
		if(spinner.getSelectedItem().toString().equals("未上报"))
			status="0";
		else
			status="1";
		result="";
		myDialog.show();
		// The network call blocks, so it runs on a new thread; message 0 also makes the handler
		// end the pull-to-refresh animation.
		new Thread() {
			public void run() {
				Looper.prepare();
				getList(page);	
				if(alertFlag==0)
					h.sendEmptyMessage(0);
			}
		}.start();
	}
	/**
	 * Click handler from the layout; unlike pull-to-refresh, it reads both the spinner and the
	 * condition text before reloading from page 1.
	 */
	public void query(View view){
		if(spinner.getSelectedItem().toString().equals("未上报"))
			status="0";
		else
			status="1";
		str_condition=condition.getText().toString();
		page=1;
		list.clear();
		adapter.notifyDataSetChanged();
		lv.setSelection(0);				
		initData();
	}
	/**
	* 
	* Function: 获取数据列表
	* 
	* 
	*/
	protected void getList(int temppage) {
		// Cleared again in finally, so every fetch, not only scroll loads, blocks a new scroll
		// load while it runs.
		reload=true;
		URL endpoint = null;
		try {
			endpoint = new URL(url+"getcompanydatalist.php");
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = null;
		HttpURLConnection urlConn = null;
		OutputStream out = null;
		DataOutputStream data = null;
		InputStream input = null;
		InputStreamReader inputReader = null;
		String para = "";
		if (url != null) {
			try {
				urlConn = (HttpURLConnection)endpoint.openConnection();
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setConnectTimeout(30*1000);
				urlConn.setReadTimeout(30*1000);
				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);
				urlConn.setInstanceFollowRedirects(true);
				urlConn.connect();
				out = urlConn.getOutputStream();
				data = new DataOutputStream(out);
				// belong and type come from the "gov" preferences. For example, condition "abc",
				// status "1" and page 2 give
				// "condition=abc&status=1&belong=…&proid=…&type=…&page=2".
				para = "condition="+URLEncoder.encode(str_condition, "UTF-8")+"&status="+URLEncoder.encode(status, "UTF-8")+"&belong="+URLEncoder.encode(getData("belong"), "UTF-8")+"&proid="+URLEncoder.encode(proid, "UTF-8")+"&type="+URLEncoder.encode(getData("type"), "UTF-8")+"&page="+URLEncoder.encode(temppage+"", "UTF-8");
				System.out.println(endpoint+"?"+para);
				data.writeBytes(para);
				data.flush();
				// Only an HTTP 200 fills result. Any other code or exception leaves it empty, so
				// the handler's JSON parse throws, is caught, and check runs with the list
				// unchanged.
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					input = urlConn.getInputStream();
					inputReader = new InputStreamReader(input,"UTF-8");
					reader = new BufferedReader(inputReader);
					String inputLine = "";
					result = "";
					// Lines are trimmed and joined without separators, so line breaks and edge
					// spaces inside JSON string values are lost.
					while ((inputLine = reader.readLine()) != null) {
						result+=inputLine.trim();
					}
					// A UTF-8 byte order mark decodes to U+FEFF as the first character, and
					// JSONObject would reject it.
					if(result!=null&&result.startsWith("\uFEFF")){
						result = result.substring(1);//带bom的转换
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				myDialog.dismiss();
				alertFlag=0;
				try {
					reload=false;
					if (data != null)
						data.close();
					if (out != null)
						out.close();
					if (reader != null)
						reader.close();
					if (inputReader != null)
						inputReader.close();
					if (input != null)
						input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				urlConn.disconnect();
			}
		}
	}
	/**
	* 
	* Function: 根据数据条数切换加载提示并刷新列表
	* 
	*/
	public void check(){
		// Example: with countnum 25, 25 loaded rows hide the progress bar, 20 show it, and 0 rows
		// leave it unchanged.
		if(list.size()==MaxDateNum&&MaxDateNum!=0){
			try {
				pg.setVisibility(View.GONE);
			} catch (Exception e) {
			}
		}else{
			if(list.size()!=MaxDateNum&&list.size()!=0)
				pg.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		deal();
	}
	//有数据时显示列表，否则隐藏
	public void deal(){
		if(list.size()>0){
			lv.setVisibility(View.VISIBLE);
		}else{
			lv.setVisibility(View.GONE);
		}
	}
	/**
	* 
	* Function:接收子类activity返回值
	* 
	* @param
	*/
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Only request code 1 with result code 200 reloads from page 1 with the current spinner and
	  // condition values.
	  if(requestCode==1&&resultCode==200){
		  if(spinner.getSelectedItem().toString().equals("未上报"))
				status="0";
			else
				status="1";
			str_condition=condition.getText().toString();
			page=1;
			list.clear();
			adapter.notifyDataSetChanged();
			lv.setSelection(0);				
			initData();
	  }
	  super.onActivityResult(requestCode, resultCode, data);
	 }
	/**
	 * Rows of the current result set. The handler appends a page at a time, each reset clears it,
	 * and the adapter reads it directly for count and row data.
	 */
	List<JSONObject> list=new ArrayList<JSONObject>();
	/**
	 * Written by the worker thread in getList and read by h after the thread posts its message.
	 */
	String result="";
	//处理线程
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					System.out.println("result=="+result);
					//解析json
					JSONObject jsonobj=new JSONObject(result);
					page=jsonobj.getInt("page");
					MaxDateNum=Integer.parseInt(jsonobj.getString("countnum"));
					//判断是否为空
					if(!"".equals(jsonobj.getString("result"))){
						JSONArray jsonarray=jsonobj.getJSONArray("result");
						int num=jsonarray.length();
						for(int i=0;i<num;i++)
							list.add(jsonarray.getJSONObject(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				check();
				ptolv.onRefreshComplete();
				break;
			// Same parsing as case 0 but without onRefreshComplete, because scroll loads do not
			// start the pull indicator.
			case 1:
				try {
					System.out.println("result=="+result);
					//解析json
					JSONObject jsonobj=new JSONObject(result);
					page=jsonobj.getInt("page");
					MaxDateNum=Integer.parseInt(jsonobj.getString("countnum"));
					//判断是否为空
					if(!"".equals(jsonobj.getString("result"))){
						JSONArray jsonarray=jsonobj.getJSONArray("result");
						int num=jsonarray.length();
						for(int i=0;i<num;i++)
							list.add(jsonarray.getJSONObject(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				check();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 10 with 6 visible items gives index 15.
		lastVisibleIndex=firstVisibleItem+visibleItemCount-1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println(lastVisibleIndex+"    "+adapter.getCount());
		// With 20 rows the footer sits at index 20, so scrolling it into view and stopping
		// triggers a load, unless all rows are loaded or a fetch is running.
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&lastVisibleIndex==adapter.getCount()&&adapter.getCount()!=MaxDateNum&&reload==false)
		{
			reload=true;
			pg.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					try {
						result="";
						Looper.prepare();
						// Requests the next page; the handler then takes page from the response.
						getList(page+1);	
						h.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	 /**
	 * 
	 * Function: saving data
	 * 
	 * @param key,value
	 */
	 private void saveData(String key,String value){
		   // Same "gov" preference file that getData reads; commit writes synchronously.
		   SharedPreferences preferences = getSharedPreferences("gov", Context.MODE_PRIVATE); 
		   SharedPreferences.Editor editor = preferences.edit();
		   editor.putString(key, value);
		   editor.commit();
	 }
	 /**
	 * 
	 * Function: get data
	 * 
	 * @param key
	 * @return key_data or empty string
	 */
	 private String getData(String key){
		   String key_data="";
		   SharedPreferences preferences = getSharedPreferences("gov", Context.MODE_PRIVATE);
		   // A missing key yields "", which getList sends as an empty parameter.
		   key_data=preferences.getString(key, "");
		   return key_data;
	}
	/**
	* 
	* Function: adapter
	*
	* 
	* 
	*/
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// 返回数据项数量
			return list.size();
		}
		
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates the row once and caches its views in a ViewHolder tag; recycled rows reuse
			// them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.companyinfoitem, null);
				holder.company_name = (TextView)convertView.findViewById(R.id.company_name);
				holder.info = (TextView)convertView.findViewById(R.id.info);
				holder.left = (ImageView)convertView.findViewById(R.id.left);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			try {
				JSONObject jsonobj2 =list.get(position);
				holder.company_name.setText(jsonobj2.getString("company_name"));
				// Only status "1" shows flag4; "0", any other value, or null shows flag1. A
				// missing key makes getString throw, and the catch leaves the rest of that row
				// unset.
				if(jsonobj2.getString("status")==null){
					holder.left.setImageResource(R.mipmap.flag1);
				}else if(jsonobj2.getString("status").equals("0")){
					holder.left.setImageResource(R.mipmap.flag1);
				}else if(jsonobj2.getString("status").equals("1")){
					holder.left.setImageResource(R.mipmap.flag4);
				}else{
					holder.left.setImageResource(R.mipmap.flag1);
				}
				// Levels 1 to 3 map to first to third grade, 4 to provisional third grade, and
				// anything else to unknown.
				if(jsonobj2.getString("qualification_level").equals("1"))
					holder.info.setText("资质证书编号："+jsonobj2.getString("qualification_number")+"  [一级资质]");
				else if(jsonobj2.getString("qualification_level").equals("2"))
					holder.info.setText("资质证书编号："+jsonobj2.getString("qualification_number")+"  [二级资质]");
				else if(jsonobj2.getString("qualification_level").equals("3"))
					holder.info.setText("资质证书编号："+jsonobj2.getString("qualification_number")+"  [三级资质]");
				else if(jsonobj2.getString("qualification_level").equals("4"))
					holder.info.setText("资质证书编号："+jsonobj2.getString("qualification_number")+"  [暂定三级]");
				else
					holder.info.setText("资质证书编号："+jsonobj2.getString("qualification_number")+"  [未知]");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The listener looks up the row by position at click time and passes its id and name
			// with proid to the detail screen.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						JSONObject jsonobj2=list.get(position);
						adapter.notifyDataSetChanged();
						Intent intent = new Intent(CompanyDataList.this,StatisticsInfoReadonly.class);
						intent.putExtra("company_id",jsonobj2.getString("id"));
						intent.putExtra("company_name",jsonobj2.getString("company_name"));
						intent.putExtra("pid",proid);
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
	 * Holds one row's views so getView avoids repeated findViewById calls.
	 */
	public final class ViewHolder {
		public TextView company_name;
		public TextView info;
		public ImageView left;
	}
	/**
	 * Click handler from the layout; closes this screen.
	 */
	public void toback(View v) {
		finish();
	}	
}
