/*
 * Lists agencies one page at a time from getagencyinfolist.php, filtered by a free-text condition
 * and a level picked in the spinner. initData fetches the current page on a worker thread behind a
 * loading dialog, and scrolling onto the footer fetches page + 1. Both paths leave the raw
 * response in result and signal the Handler. The Handler appends parsed rows to the shared list,
 * copies page and total count from the response, and updates the footer spinner. Pull-to-refresh
 * and query both reset to page 1 and clear the list before fetching. Tapping a row opens
 * AgencyInfo with that row's id.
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

public class AgencyInfoList extends Activity implements AbsListView.OnScrollListener {

	private MyAdapter adapter = null;
	String url = "";
	Dialog myDialog = null;
	/**
	 * page is replaced by the server's "page" after each response, and MaxDateNum holds the
	 * server's total row count "countnum".
	 */
	private int MaxDateNum = 0, page = 1, pageSize = 0;
	/**
	 * Adapter position of the last visible item, refreshed on every scroll callback.
	 */
	private int lastVisibleIndex = 0;
	private View moreView;
	private ProgressBar pg;
	/**
	 * Blocks overlapping load-more requests; set before a fetch and cleared in getList's finally
	 * block.
	 */
	private boolean reload = false;

	PullToRefreshListView ptolv = null;
	ListView lv = null;

	int alertFlag = 0;
	int id = 0;
	EditText condition = null;
	/**
	 * level is "all" or one of the codes "0", "1" and "2" chosen in query; both fields are sent
	 * with every page request.
	 */
	String str_condition = "",level = "all" ;
	/**
	 * Rows from every loaded page, in order; the adapter renders this list directly.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	String result = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agecyinfolist);
		condition =  (EditText) findViewById(R.id.condition);
		url = (String) getResources().getText(R.string.url);
		spinner = (Spinner) findViewById(R.id.spinner);
		// The order of these labels matches the level codes assigned in query.
		data_list = new ArrayList<String>();
		data_list.add("全部");
		data_list.add("金牌代理");
		data_list.add("银牌代理");
		data_list.add("普通代理");

		//适配器
		arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);
		//设置样式
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//加载适配器
		spinner.setAdapter(arr_adapter);
		
		// InitView must run first, since initData shows myDialog and the Handler uses adapter and
		// pg.
		InitView();
		initData();
	}

	private void InitView() {
		ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
		ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh starts again from page 1 with an empty list, so old rows are not kept
				// alongside new ones.
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				lv.setSelection(0);
				initData();
			}
		});
		
		lv = ptolv.getRefreshableView();
		
		ImageView mTopImageView = (ImageView) findViewById(R.id.lv_backtotop);
        ptolv.setBackToTopView(mTopImageView);
		// Footer row holding the load-more spinner, hidden until check finds rows still to load.
		// It is added before setAdapter, which older Android versions require for footer views.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		pg.setVisibility(View.GONE);
		lv.addFooterView(moreView);
		lv.setOnScrollListener(this);

		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);

		myDialog = new Dialog(this, R.style.Transparent1);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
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
	 * Fetches the current page; result is cleared first so a failed request leaves it empty.
	 */
	private void initData() {
		result = "";
		myDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();
				getList(page);
				// Only signals when the dialog was not dismissed with back.
				if (alertFlag == 0)
					h.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Case 0 answers initData and also ends the pull-to-refresh animation; case 1 answers
	 * load-more.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					System.out.println("result=="+result);
					// An empty or non-JSON result throws here, so no rows are added, but check
					// still runs afterwards.
					JSONObject jsonobj = new JSONObject(result);

					// The next load-more asks for this page + 1, so the server's own page number
					// drives paging.
					page = jsonobj.getInt("page");
					MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));

					// The server sends an empty string here when there are no rows; otherwise
					// getString returns the array's JSON text, which is non-empty.
					if (!"".equals(jsonobj.getString("result"))) {
						JSONArray jsonarray = jsonobj.getJSONArray("result");

						int num = jsonarray.length();
						for (int i = 0; i < num; i++) {
							list.add(jsonarray.getJSONObject(i));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				check();
				ptolv.onRefreshComplete();
				break;
			case 1:
				
				try {
					System.out.println("result=="+result);
					JSONObject jsonobj = new JSONObject(result);

					page = jsonobj.getInt("page");
					MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));

					if (!"".equals(jsonobj.getString("result"))) {
						JSONArray jsonarray = jsonobj.getJSONArray("result");

						int num = jsonarray.length();
						for (int i = 0; i < num; i++) {
							list.add(jsonarray.getJSONObject(i));
						}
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

	/**
	 * Updates the footer spinner from the row count. With 25 rows in total and 20 loaded it is
	 * shown; at 25 loaded it is hidden. With no rows it is left as it is.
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
	 * Hides the whole list while it holds no rows.
	 */
	public void deal(){
		if(list.size()>0){
			lv.setVisibility(View.VISIBLE);
		}else{
			lv.setVisibility(View.GONE);
		}
	}
	
	private Spinner spinner;
	private ArrayAdapter<String> arr_adapter;
	private List<String> data_list;
	
	/**
	 * Maps the spinner label to a level code, with any unknown label falling back to "all". It
	 * then reloads from page 1 with the typed condition.
	 */
	public void query(View view){
		if(spinner.getSelectedItem().toString().equals("全部")){
			level = "all";
		}else if(spinner.getSelectedItem().toString().equals("金牌代理")){
			level = "0";
		}else if(spinner.getSelectedItem().toString().equals("银牌代理")){
			level = "1";
		}else if(spinner.getSelectedItem().toString().equals("普通代理")){
			level = "2";
		}else{
			level = "all";
		}
		str_condition = condition.getText().toString();
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		lv.setSelection(0);
		initData();
	}
	
	
	/**
	 * Sends the filter and page number as a form POST and reads the reply into result. result
	 * changes only on HTTP 200, so callers that clear it first get "" on any failure.
	 */
	protected void getList(int temppage) {
		reload = true;

		URL url1 = null;
		try {
			url1 = new URL(url + "getagencyinfolist.php");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		HttpURLConnection urlConn = null;
		OutputStream out = null;
		DataOutputStream data = null;
		InputStream input = null;
		InputStreamReader inputReader = null;
		BufferedReader reader = null;

		String inputLine = "";
		if (url != null) {
			try {
				urlConn = (HttpURLConnection) url1.openConnection();
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);

				// Connecting and reading each give up after 30 seconds.
				urlConn.setConnectTimeout(30000);
				urlConn.setReadTimeout(30000);
				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);
				urlConn.setInstanceFollowRedirects(true);
				urlConn.connect();

				out = urlConn.getOutputStream();
				data = new DataOutputStream(out);
				// For example, an empty condition, level "all" and page 2 give
				// "condition=&level=all&page=2".
				String para = "condition="+ URLEncoder.encode(str_condition,"UTF-8")
							+ "&level="+ URLEncoder.encode(level,"UTF-8")
							+ "&page="+ URLEncoder.encode(temppage + "","UTF-8");
			
				System.out.println(url1 + "?" + para);
				// writeBytes keeps only the low byte of each char; this is enough because URL
				// encoding leaves only ASCII.
				data.writeBytes(para);
				data.flush();

				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					input = urlConn.getInputStream();
					inputReader = new InputStreamReader(input, "UTF-8");
					reader = new BufferedReader(inputReader);

					result = "";
					// Lines are trimmed and joined without separators, which is harmless for JSON.
					while ((inputLine = reader.readLine()) != null)
						result += inputLine.trim();

					// Drops a leading byte-order mark, which would otherwise make the JSON parse
					// fail.
					if ((result != null) && (result.startsWith("\uFEFF"))) {
						result = result.substring(1);
					}
				}
			} catch (Exception ioEx) {
				ioEx.printStackTrace();
			} finally {
				myDialog.dismiss();
				alertFlag = 0;

				try {
					reload = false;
					if (data != null) {
						data.close();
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With 10 rows and the footer at position 10, first = 3 and count = 8 give 10, which
		// equals getCount().
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println(lastVisibleIndex + "    " + adapter.getCount());

		// Loads more only when scrolling is idle, the footer is the last visible item, not
		// every row is loaded yet, and no load is in progress.
		if ((scrollState == SCROLL_STATE_IDLE) && (lastVisibleIndex == adapter.getCount()) && adapter.getCount()!=MaxDateNum && reload == false) {
			// Set here, before the thread starts, so a second idle event cannot start a duplicate
			// load.
			reload = true;
			pg.setVisibility(View.VISIBLE);

			new Thread() {
				public void run() {
					try {
						result = "";
						Looper.prepare();
						// Requests the page after the last one the server reported.
						getList(page + 1);
						// Signals whether or not the dialog was dismissed, unlike initData.
						h.sendEmptyMessage(1);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Stores a string in the private "gov" preferences; commit writes synchronously.
	 */
	private void saveData(String key, String value) {
		// 获取 SharedPreferences 对象
		Context ctx = AgencyInfoList.this;

		SharedPreferences sp = ctx.getSharedPreferences("gov", MODE_PRIVATE);

		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns "" when the key has never been saved.
	 */
	private String getData(String key) {
		Context ctx = AgencyInfoList.this;

		SharedPreferences sp = ctx.getSharedPreferences("gov", MODE_PRIVATE);
		// 获取(读取数据)
		return sp.getString(key, "");
	}

	/**
	 * Holds a row's views so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView company_name = null;
		public TextView info = null;
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts only data rows, not the footer, which is why the footer's position equals
			// this count.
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
			ViewHolder holder = null;

			// Views are inflated once per row view and found again later through the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.companyinfoitem, null);
				
				holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				JSONObject jsonobj2 = list.get(position);

				holder.company_name.setText(jsonobj2.getString("company_name"));
				// Uses the same level-code-to-label mapping as AgencyInfo, with the filing number
				// shown in front of the label.
				if(jsonobj2.getString("level").equals("0")){
					holder.info.setText("资格备案编号："+jsonobj2.getString("registration_number")+"  [金牌代理]");
				}else if(jsonobj2.getString("level").equals("1")){
					holder.info.setText("资格备案编号："+jsonobj2.getString("registration_number")+"  [银牌代理]");
				}else if(jsonobj2.getString("level").equals("2")){
					holder.info.setText("资格备案编号："+jsonobj2.getString("registration_number")+"  [普通代理]");
				}else{
					holder.info.setText("资格备案编号："+jsonobj2.getString("registration_number")+"  [暂未评定]");
				}
				

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The listener is set again on each bind, so a recycled view opens the row it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONObject jsonobj2 = list.get(position);

						adapter.notifyDataSetChanged();
						Intent intent = new Intent(AgencyInfoList.this, AgencyInfo.class);
						// Passed as a String because AgencyInfo reads it with getString("id").
						intent.putExtra("id", jsonobj2.getString("id"));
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
	 * Closes the list screen.
	 */
	public void toback(View v) {
		finish();
	}
}
