/*
 * Shows a paginated list of notices fetched by HTTP POST, with pull-to-refresh and loading of the
 * next page when the user scrolls onto the list footer. onCreate reads the "type" extra, sets the
 * title, builds the views and calls initData, which runs getList on a worker thread. getList
 * stores the response body in the shared result field, and the Handler then parses it on the
 * thread that created the activity, appends rows to list and updates page and MaxDateNum. check
 * then refreshes the adapter and the footer spinner, and tapping a row opens NoticeInfoActivity.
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
import android.widget.AbsListView.OnScrollListener;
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

public class NoticeListActivity extends Activity implements OnScrollListener {
	private Button curDel_btn;
	private MyAdapter adapter = null;
	/**
	 * url is the server base path read in onCreate; type is the category code from the launching
	 * intent, sent with every request and passed on to the detail screen.
	 */
	String url = "",type="0";
	Dialog myDialog = null;
	/**
	 * Total record count reported by the server as "countnum"; list size is compared against it to
	 * tell whether more pages remain.
	 */
	private int MaxDateNum = 0;
	/**
	 * Page number last reported by the server; a refresh resets it to 1 and scrolling requests
	 * page + 1.
	 */
	private int page = 1;
	private int pageSize = 0;
	private int lastVisibleIndex = 0;
	private View moreView;
	private ProgressBar pg;
	/**
	 * True while a request is running, so the scroll listener does not start a second load.
	 */
	private boolean reload = false;
	PullToRefreshListView ptolv = null;
	ListView lv = null;
	/**
	 * Set to 1 when the loading dialog is closed with Back; initData posts its message only when
	 * it reads 0, and getList's finally block sets it back to 0.
	 */
	int alertFlag=0;
	int id=0;
	/**
	 * One JSONObject per row in server order, appended page by page and read directly by the
	 * adapter.
	 */
	List<JSONObject> list = new ArrayList<>();
	/**
	 * Raw response body, written by the worker thread and read by the handler; each load clears it
	 * first.
	 */
	String result = "";
	private float x, ux;

	/**
	 * Both cases parse {"page":n,"countnum":"n","result":[...]}; an empty-string "result" appends
	 * nothing, and a parse failure leaves list unchanged while check still runs. Case 0 (first
	 * load or refresh) also ends the pull-to-refresh animation; case 1 (next page) does not.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				try {
					System.out.println("result==" + result);
					JSONObject jsonobj = new JSONObject(result);
					page = jsonobj.getInt("page");

					MaxDateNum = Integer
							.parseInt(jsonobj.getString("countnum"));
					if (!"".equals(jsonobj.getString("result"))) {
						JSONArray jsonarray = jsonobj
								.getJSONArray("result");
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
					System.out.println("result==" + result);
					JSONObject jsonobj = new JSONObject(result);
					page = jsonobj.getInt("page");

					MaxDateNum = Integer
							.parseInt(jsonobj.getString("countnum"));
					if (!"".equals(jsonobj.getString("result"))) {
						JSONArray jsonarray = jsonobj
								.getJSONArray("result");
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
	int oid = 0;

	/**
	 * With countnum "25" and 20 rows loaded, the spinner shows; at 25 it hides. When list is
	 * empty, neither branch runs and the spinner keeps its state.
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
	 * Hides the list entirely when no rows are loaded.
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
		// The intent must carry a "type" string extra; codes "1" to "6" pick the title, and any
		// other value keeps the layout's title.
		type = getIntent().getExtras().getString("type");
		TextView title=(TextView)findViewById(R.id.title);
		if(type.equals("1")){
			title.setText("消息通知");
		}else if(type.equals("2")){
			title.setText("行业资讯");
		}else if(type.equals("3")){
			title.setText("政策法规");
		}else if(type.equals("4")){
			title.setText("维修资金");
		}else if(type.equals("5")){
			title.setText("房屋安全");
		}else if(type.equals("6")){
			title.setText("人才招聘");
		}


		// Base URL from a string resource; getList appends the endpoint name to it.
		url = (String) getResources().getText(R.string.url);

		InitView();
		initData();
	}

	@SuppressWarnings("deprecation")
	private void InitView() {
		ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
		ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The list is emptied and page reset before reloading, so the fresh first page
				// replaces the old rows instead of being appended.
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

		// The footer holds the progress bar; it starts hidden and check toggles it.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		pg.setVisibility(View.GONE);
		lv.addFooterView(moreView);
		lv.setOnScrollListener(this);
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		
		myDialog = new Dialog(NoticeListActivity.this, R.style.Transparent1);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					myDialog.dismiss();
					alertFlag=1;
				}
				return false;
			}
		});
		myDialog.setContentView(R.layout.dialog);
		// Zero turns off the dialog's window animations.
		myDialog.getWindow().setWindowAnimations(0);
	}

	/**
	 * Clears result, shows the modal dialog and fetches the current page off the main thread; the
	 * handler receives message 0.
	 */
	private void initData() {
		result = "";
		myDialog.show();
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				getList(page);
				if(alertFlag==0){
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Blocks, so it must run off the main thread. It posts a form-encoded body such as
	 * "type=2&belong=<stored value>&page=3", where belong comes from preferences and is "" if
	 * unset. The finally block dismisses the dialog, clears reload and alertFlag and closes the
	 * streams.
	 */
	protected void getList(int temppage) {
		reload = true;
		URL url1 = null;
		try {
			url1 = new URL(url + "getmsglist.php");
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		HttpURLConnection urlConn = null;
		DataOutputStream data = null;
		OutputStream out = null;
		InputStream input = null;
		InputStreamReader inputReader = null;
		BufferedReader reader = null;
		if (url != null) {
			try {
				urlConn = (HttpURLConnection) url1.openConnection();
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setConnectTimeout(30 * 1000);
				urlConn.setReadTimeout(30 * 1000);
				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);
				urlConn.setInstanceFollowRedirects(true);
				urlConn.connect();
				out = urlConn.getOutputStream();
				data = new DataOutputStream(out);
				String param = null;

				param = "type="+ URLEncoder.encode(type, "UTF-8")
						+ "&belong="+ URLEncoder.encode(getData("belong"), "UTF-8")
						+ "&page="+ URLEncoder.encode(temppage + "", "UTF-8");
				System.out.println(url1 + "?" + param);
				data.writeBytes(param);
				data.flush();
				// Any non-200 status leaves result as the caller cleared it, so the handler parses
				// an empty string and appends nothing.
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					input = urlConn.getInputStream();
					inputReader = new InputStreamReader(input, "UTF-8");
					reader = new BufferedReader(inputReader);
					result = "";
					String inputLine = "";
					while ((inputLine = reader.readLine()) != null) {
						// Each line is trimmed and joined without separators, so line breaks
						// inside the JSON are dropped.
						result += inputLine.trim();
					}
					// strip a leading byte order mark
					if (result != null) {
						result = result.startsWith("\uFEFF") ? result
								.substring(1) : result;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				myDialog.dismiss();
				alertFlag = 0;
				try {
					reload = false;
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer sits at position adapter.getCount(); with 10 rows, showing positions 3 to 10
		// gives 3 + 8 - 1 = 10, meaning the footer is visible.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

	}

	// loads the next page once the list rests on its footer
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		System.out.println(lastVisibleIndex + "    " + adapter.getCount());
		// Loads only when scrolling stopped, the footer is visible, the total is not yet reached
		// and no request is running; reload is set at once to block repeats.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount()
				&& adapter.getCount() != MaxDateNum && reload == false) {
			reload = true;
			pg.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					try {
						result = "";
						Looper.prepare();
						// Requests the following page; the handler then takes the new page number
						// from the server's reply.
						getList(page + 1);
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

	}

	/**
	 * Rows come straight from list; getItem and getItemId return fixed placeholders.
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
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip
			// findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.noticelist_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.left = (ImageView) convertView.findViewById(R.id.left);
				holder.btnDel = (Button) convertView.findViewById(R.id.del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try
			{
				JSONObject jsonobj2 = list
						.get(position);
				// Every row gets the same icon; a missing "title" or "jointime" is printed and
				// leaves the recycled row's earlier text.
				holder.left.setImageResource(R.mipmap.notice_yes);
				holder.name.setText(jsonobj2.getString("title"));
				holder.time.setText(jsonobj2.getString("jointime"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The listener is rebound on each call, so it captures the row's current position and
			// opens the detail screen with that item's id and the list type.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						JSONObject jsonobj2 = list
								.get(position);
						adapter.notifyDataSetChanged();
					Intent intent;
						intent = new Intent(NoticeListActivity.this,
								NoticeInfoActivity.class);
							intent.putExtra("id",jsonobj2.getString("id"));
						intent.putExtra("type",
								type);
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
	 * Cached child views of one list row.
	 */
	public final class ViewHolder {
		public ImageView left;
		public TextView name;
		public TextView time;
		public Button btnDel;
	}

	/**
	 * Writes to the private "gov" preferences file that getData reads.
	 */
	private void saveData(String key, String value) {
		SharedPreferences preferences = getSharedPreferences("gov",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns "" for a missing key; getList reads "belong" through it.
	 */
	private String getData(String key) {
		SharedPreferences preferences = getSharedPreferences("gov",
				MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	/**
	 * Closes the screen; the View parameter lets it serve as an onClick handler.
	 */
	public void toback(View v) {
		finish();
	}
}
