/*
 * Shows a searchable, paged list of companies loaded from a server as JSON, with pull-to-refresh
 * and load-more on scroll. onCreate fills the level spinner, and InitView builds the list, the
 * footer spinner and the loading dialog. initData, or a scroll to the footer, runs getList on a
 * worker thread; getList POSTs the search condition, level and page and stores the raw reply in
 * the shared field result. messageHandler then parses that reply on the main thread, appends rows
 * to list, updates page and MaxDateNum, and calls check. Refresh and query clear list and start
 * again from page 1, and tapping a row opens CompanyInfo with that row's id.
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

public class CompanyInfoList extends Activity implements AbsListView.OnScrollListener {
	private MyAdapter adapter = null;
	/**
	 * Base server address from resources; getList appends the endpoint name to it.
	 */
	String url = "";
	Dialog myDialog = null;
	/**
	 * Total row count reported by the server's "countnum" field; it decides whether more pages
	 * remain.
	 */
	private int MaxDateNum = 0;
	/**
	 * Page number taken from the last server reply; a scroll load requests page + 1.
	 */
	private int page = 1;
	private int pageSize = 0;
	private int lastVisibleIndex = 0;
	/**
	 * True while a request is running; getList's finally block clears it.
	 */
	private boolean reload = false;
	PullToRefreshListView ptolv = null;
	private View moreView;
	ListView listView = null;
	private ProgressBar progressBar;
	/**
	 * Set to 1 when the back key closes the loading dialog; getList's finally block resets it to
	 * 0.
	 */
	int alertFlag = 0;
	int id = 0;
	EditText condition = null;
	String str_condition = "";
	/**
	 * Qualification level code sent to the server, where "0" means all levels; query sets it from
	 * the spinner.
	 */
	String level = "0";
	private Spinner spinner;
	private ArrayAdapter<String> arr_adapter;
	private List<String> data_list;

	/**
	 * Rows from every loaded page, in order; the adapter reads it and messageHandler appends to
	 * it.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();

	/**
	 * Shows the footer spinner while fewer rows than the total are loaded, and hides it once they
	 * match. With no rows, the footer keeps its state.
	 */
	public void check() {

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
	 * Hides the list entirely when no rows are loaded.
	 */
	public void deal() {
		if (list.size() > 0) {
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companyinfolist);
		url = (String) getResources().getText(R.string.url);
		condition = (EditText) findViewById(R.id.condition);
		spinner = (Spinner) findViewById(R.id.spinner);

		data_list = new ArrayList<String>();
		data_list.add("全部");
		data_list.add("一级资质");
		data_list.add("二级资质");
		data_list.add("三级资质");
		data_list.add("暂定三级");

		arr_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data_list);
		arr_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arr_adapter);
		InitView();

		initData();

	}

	/**
	 * Pull-to-refresh throws away all loaded rows and reloads from page 1 with the current
	 * condition and level.
	 */
	private PullToRefreshBase.OnRefreshListener listener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			page = 1;
			list.clear();
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
			initData();

		}
	};
	int oid = 0;

	private void InitView() {
		ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
		ptolv.setOnRefreshListener(listener);
		listView = ptolv.getRefreshableView();
		// 返回顶部的View
		ImageView mTopImageView = (ImageView) findViewById(R.id.lv_backtotop);
		ptolv.setBackToTopView(mTopImageView);

		// The footer is added before setAdapter, which older Android versions require for footers
		// to show.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		progressBar = (ProgressBar) moreView.findViewById(R.id.pg);
		progressBar.setVisibility(ProgressBar.GONE);
		listView.addFooterView(moreView);
		listView.setOnScrollListener(this);
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);

		myDialog = new Dialog(this, R.style.Transparent1);
		// Returning false leaves the back key unconsumed after the dialog is dismissed.
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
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
	 * Clears the previous reply, shows the loading dialog and fetches the current page off the
	 * main thread; message 0 then parses the reply on the main thread.
	 */
	private void initData() {
		result = "";
		myDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();
				getList(page);
				if (alertFlag == 0) {
					messageHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Maps the spinner label to the server's level code, from 全部 as 0 through 一级资质 as 1 to 暂定三级 as
	 * 4; selecting 二级资质 sends level=2. Then resets to page 1 and reloads with the typed condition.
	 */
	public void query(View view) {
		if (spinner.getSelectedItem().toString().equals("全部")) {
			level = "0";
		} else if (spinner.getSelectedItem().toString().equals("暂定三级")) {
			level = "4";
		} else if (spinner.getSelectedItem().toString().equals("三级资质")) {
			level = "3";
		} else if (spinner.getSelectedItem().toString().equals("二级资质")) {
			level = "2";
		} else if (spinner.getSelectedItem().toString().equals("一级资质")) {
			level = "1";
		} else {
			level = "0";
		}

		str_condition = condition.getText().toString();
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		listView.setSelection(0);
		initData();

	}

	/**
	 * Written by the worker thread in getList and read by messageHandler after the message is
	 * sent. It stays empty when the request fails, so parsing throws, is caught, and check still
	 * runs on the unchanged list.
	 */
	String result = "";

	/**
	 * Created while the activity is being constructed on the main thread, so its messages are
	 * handled there and may touch views.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 comes from initData and also ends the pull-to-refresh animation; message 1
			// comes from a scroll load and does not.
			case 0:
				try {
					System.out.println("result==" + result);
					// 解析json
					JSONObject jsonobj = new JSONObject(result);
					page = jsonobj.getInt("page");
					// countnum arrives as a string; a non-numeric value throws, and MaxDateNum
					// keeps its old value.
					MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));
					// The server may send an empty string instead of an array when there are no
					// rows; only an actual array is iterated.
					if (!"".equals(jsonobj.getString("result"))) {
						JSONArray jsonarray = jsonobj.getJSONArray("result");
						int num = jsonarray.length();
						for (int i = 0; i < num; i++) {
							list.add(jsonarray.getJSONObject(i));
						}
					}
				} catch (Exception e) {
					e.printStackTrace(); // 打印异常 (调试用)
				}
				check();
				ptolv.onRefreshComplete();
				break;
			case 1:
				try {
					System.out.println("result==" + result);
					// 解析json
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
					e.printStackTrace(); // 打印异常 (调试用)
				}
				check();

				break;
			}
		}
	};

	/**
	 * Sends a form-encoded POST with 30-second timeouts. For condition "abc", level "2" and
	 * temppage 3, the body is condition=abc&level=2&page=3. On HTTP 200, each line is trimmed and
	 * joined with no separator into result; any other status leaves result as the caller set it.
	 */
	protected void getList(int temppage) {
		reload = true;
		URL endpoint = null;
		try {
			endpoint = new URL(url + "getcompanylist.php");
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		HttpURLConnection urlConn = null;
		OutputStream outStream = null;
		DataOutputStream dataOut = null;
		InputStream responseStream = null;
		InputStreamReader streamReader = null;
		BufferedReader bufferedReader = null;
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
				outStream = urlConn.getOutputStream();
				dataOut = new DataOutputStream(outStream);
				// Each value is URL-encoded as UTF-8, so the body is plain ASCII.
				String para = "condition="
						+ URLEncoder.encode(str_condition, "UTF-8") + "&level="
						+ URLEncoder.encode(level, "UTF-8") + "&page="
						+ URLEncoder.encode(temppage + "", "UTF-8");
				System.out.println(endpoint + "?" + para);
				// 将要传递的数据写入数据输出流
				dataOut.writeBytes(para);
				// 输出缓存
				dataOut.flush();
				// 数据准备提交
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					responseStream = urlConn.getInputStream();
					streamReader = new InputStreamReader(responseStream, "UTF-8");
					bufferedReader = new BufferedReader(streamReader);
					String temp = "";
					result = "";
					// 循环取出流中的数据
					while ((temp = bufferedReader.readLine()) != null) {
						result += temp.trim();
					}
					// Drops a leading UTF-8 byte-order mark, which JSONObject would not accept.
					if (result != null && result.startsWith("\uFEFF")) {
						result = result.substring(1);
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Runs on success or failure: it closes the dialog and clears both flags so the
				// next load or scroll request can start.
				myDialog.dismiss();
				alertFlag = 0;
				try {
					reload = false;
					if (dataOut != null) {
						dataOut.close();
					}
					if (outStream != null) {
						outStream.close();
					}
					if (bufferedReader != null) {
						bufferedReader.close();
					}

					if (streamReader != null) {
						streamReader.close();
					}

					if (responseStream != null) {
						responseStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				urlConn.disconnect();
			}
		}
	}

	/**
	 * Backs the list directly with list; getItem and getItemId return placeholders, so rows are
	 * looked up by position.
	 */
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
		public Object getItem(int itemPosition) {
			return null;
		}

		@Override
		public long getItemId(int itemPosition) {
			return 0;
		}

		// 获得一个View中包含的数据项
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the two text views only for new rows; recycled rows reuse the
			// cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.companyinfoitem, null);
				holder.company_name = (TextView) convertView
						.findViewById(R.id.company_name);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject jsonobj2 = list.get(position);
				holder.company_name.setText(jsonobj2
						.getString("company_name"));
				// Turns the level code into the same labels the spinner uses; any other code is
				// shown as 未知.
				if (jsonobj2.getString("qualification_level").equals("1")) {
					holder.info.setText("资质证书编号："
							+ jsonobj2.getString("qualification_number")
							+ "  [一级资质]");
				} else if (jsonobj2.getString("qualification_level")
						.equals("2")) {
					holder.info.setText("资质证书编号："
							+ jsonobj2.getString("qualification_number")
							+ "  [二级资质]");
				} else if (jsonobj2.getString("qualification_level")
						.equals("3")) {
					holder.info.setText("资质证书编号："
							+ jsonobj2.getString("qualification_number")
							+ "  [三级资质]");
				} else if (jsonobj2.getString("qualification_level")
						.equals("4")) {
					holder.info.setText("资质证书编号："
							+ jsonobj2.getString("qualification_number")
							+ "  [暂定三级]");
				} else {
					holder.info.setText("资质证书编号："
							+ jsonobj2.getString("qualification_number")
							+ "  [未知]");
				}
				
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// 为整个条目设置点击事件监听
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONObject jsonobj2 = list.get(position);
						adapter.notifyDataSetChanged();
						Intent intent = new Intent(CompanyInfoList.this,
								CompanyInfo.class);
						intent.putExtra("id", jsonobj2.getString("id"));
						startActivity(intent);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
			return convertView;
		}

	}

	// ViewHolder缓存条目的子视图，降低由于Listview滚动造成的子组件查找导致的效率缺失
	public final class ViewHolder {

		public TextView company_name;
		public TextView info;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The footer view is counted too. With 20 rows plus the footer, firstVisibleItem=12 and
		// visibleItemCount=9 give 20, which equals getCount() and means the footer is on screen.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println(lastVisibleIndex + "    " + adapter.getCount());
		// The reload guard stops a second request until getList's finally
		// block clears it. No request is made once every row is loaded.
		if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount()
				&& adapter.getCount() != MaxDateNum && !reload) {
			// Set before the thread starts so that a second idle event before getList runs cannot
			// start another load.
			reload = true;
			progressBar.setVisibility(ProgressBar.VISIBLE);
			new Thread() {
				public void run() {
					try {
						result = "";
						Looper.prepare();
						// Requests the next page; page itself only advances when messageHandler
						// reads the server's reply.
						getList(page + 1);
						messageHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

		}
	}

	/**
	 * Stores a string in the private "gov" preferences file; commit writes synchronously.
	 */
	private void saveData(String key, String value) {
		SharedPreferences preferences = this.getSharedPreferences("gov",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();

	}

	/**
	 * Reads from the same "gov" file and returns an empty string when the key is absent.
	 */
	private String getData(String key) {
		SharedPreferences preferences = this.getSharedPreferences("gov",
				Context.MODE_PRIVATE);
		return preferences.getString(key, "");

	}

	/**
	 * Closes this screen and returns to the previous one.
	 */
	public void toback(View v) {
		this.finish();
	}

}
