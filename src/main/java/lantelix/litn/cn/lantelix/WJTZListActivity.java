/*
 * Shows a paged list of notices fetched from a server endpoint, with pull-to-refresh and load-more
 * on scroll. onCreate sets the title from the "type" extra, builds the views and starts the first
 * request. initData and the scroll listener each run a worker thread that stores the server reply
 * in the shared result field and signals handler h. The handler parses the page number, total
 * count and row array, appends the rows to list, and check() updates the footer spinner and list
 * visibility. The reload flag allows one load-more request at a time until the handler clears it.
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WJTZListActivity extends Activity implements AbsListView.OnScrollListener {
	private MyAdapter adapter = null;
	private float ux, x;
	private Button curDel_btn;// 当前的删除按钮
	String url = "";
	Dialog myDialog = null;
	/**
	 * Total number of rows the server reports through "countnum"; zero until the first reply is
	 * parsed.
	 */
	private int MaxDateNum = 0;
	/**
	 * Page number taken from the last reply; load-more asks for page + 1, and refresh resets it to
	 * 1.
	 */
	private int page = 1;
	private int pageSize = 0;
	private int lastVisibleIndex = 0;
	private boolean reload = false;
	private View moreView;
	private ProgressBar pg;
	PullToRefreshListView ptolv = null;// 内容列表
	ListView lv = null;
	int alertFlag = 0;
	String type = "0";// 通知类型
	int id = 0;
	/**
	 * Backing rows for MyAdapter; replies only ever append to it, and only refresh clears it.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * Raw reply text, written by a worker thread and read by the handler after the message it
	 * posts arrives.
	 */
	String result = "";
	int oid = 0;

	/**
	 * Shows the footer spinner while more rows remain, for example 20 loaded of 45, and hides it
	 * once all of them are loaded, for example 45 of 45; with MaxDateNum 0 it is left as it was.
	 */
	public void check() {
		if (list.size() == MaxDateNum && MaxDateNum != 0) {
			try {
				pg.setVisibility(View.GONE);
			} catch (Exception e) {

			}
		} else {
			if (list.size() != MaxDateNum && list.size() != 0) {
				pg.setVisibility(View.VISIBLE);
			}
		}
		adapter.notifyDataSetChanged();
		deal();
	}

	public void deal() {
		if (list.size() > 0) {
			lv.setVisibility(View.VISIBLE);
		} else {
			lv.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the main thread, so list and the views are changed only here, after a worker has
	 * filled result.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					System.out.println("result==" + result);
					JSONObject jsonobj = new JSONObject(result);
					// Parse failures are only printed, so check() still runs and the list keeps
					// whatever rows it already had.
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
				ptolv.onRefreshComplete();
				// allow the next page to be requested
				reload = false;
				break;
			// Does the same parsing as case 0 but leaves the refresh indicator and the reload flag
			// untouched.
			case 1:
				try {
					System.out.println("result==" + result);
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
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticelist);
		// The launching intent must carry a "type" extra; values other than 1, 2 and 3 keep the
		// layout's default title.
		type = this.getIntent().getExtras().getString("type");
		TextView title = (TextView) findViewById(R.id.title);
		if (type.equals("1")) {
			title.setText("重要消息");
		} else if (type.equals("2")) {
			title.setText("公示公告");
		} else if (type.equals("3")) {
			title.setText("文件通知");
		}
		url = (String) getResources().getText(R.string.url);
		InitView();
		initData();
	}

	private void InitView() {
		ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
		ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh starts again from page 1 and empties the list before the new reply
				// appends to it, so rows are not duplicated.
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				lv.setSelection(0);
				initData();
			}
		});
		lv = ptolv.getRefreshableView();
		ImageView mTopImageView = (ImageView) this.findViewById(R.id.lv_backtotop);
		ptolv.setBackToTopView(mTopImageView);
		// The footer holds the spinner and takes list position list.size(), which the load-more
		// check in onScrollStateChanged relies on.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		pg.setVisibility(View.GONE);
		lv.addFooterView(moreView);
		lv.setOnScrollListener(this);
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		myDialog = new Dialog(this, R.style.Transparent1);
		// Back dismisses the loading dialog and records it in alertFlag; returning false lets the
		// key event continue.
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
	 * Query parameters come from the "gov" preferences, not from the intent; a missing key is sent
	 * as an empty value.
	 */
	private void initData() {
		result = "";
		myDialog.show();
		new Thread() {
			public void run() {
				// Prepares a Looper for this worker thread before the request is made.
				Looper.prepare();
				try {
					String para = "type=" + URLEncoder.encode(getData("type"), "UTF-8") + "&belong="
							+ URLEncoder.encode(getData("belong"), "UTF-8") + "&userid="
							+ URLEncoder.encode(getData("id"), "UTF-8") + "&page="
							+ URLEncoder.encode("" + page, "UTF-8");
					result = NetWork.req(url + "getwjtzlist.php", para);
					h.sendEmptyMessage(0);
					myDialog.dismiss();
				} catch (Exception e) {

				}
			};
		}.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, footer included: with first 5 and 6 visible it is 10,
		// which is the footer position when 10 rows are loaded.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println(lastVisibleIndex + "    " + adapter.getCount());
		// Loads more only when scrolling stops with the footer in view, fewer rows than the total
		// are loaded, and no load is already running.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount()
				&& adapter.getCount() != MaxDateNum && !reload) {
			this.reload = true;
			pg.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					try {
						result = "";
						Looper.prepare();
					} catch (Exception e1) {
						e1.printStackTrace();
						return;
					}
					try {
						String para = "type=" + URLEncoder.encode(getData("type"), "UTF-8") + "&belong="
								+ URLEncoder.encode(getData("belong"), "UTF-8") + "&userid="
								+ URLEncoder.encode(getData("id"), "UTF-8") + "&page="
								+ URLEncoder.encode("" + (page + 1), "UTF-8");
						result = NetWork.req(url + "getwjtzlist.php", para);
						// Posts message 0, so the handler clears reload and finishes the pull
						// indicator, just as it does for the first load.
						h.sendEmptyMessage(0);
						myDialog.dismiss();
					} catch (Exception e) {

					}
				};
			}.start();
		}
	}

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
			// Rows are read straight from list by position, so getItem and getItemId are not used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled row views through the ViewHolder tag so findViewById runs only when
			// a row is first inflated.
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
			try {
				final JSONObject jsonobj2 = list.get(position);
				// org.json gives a JSON null as the text "null", so both checks pick the
				// notice_yes icon for a null user.
				if (jsonobj2.getString("userid") != null && !jsonobj2.getString("userid").equals("null")) {
					holder.left.setImageResource(R.mipmap.notice_no);
				} else {
					holder.left.setImageResource(R.mipmap.notice_yes);
				}
				holder.name.setText(jsonobj2.getString("title"));
				holder.time.setText(jsonobj2.getString("jointime"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The listener is set again on every bind, so a recycled view opens the row at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						JSONObject jsonobj2 = list.get(position);
						adapter.notifyDataSetChanged();
						Intent intent = new Intent(WJTZListActivity.this, NoticeInfo1Activity.class);
						// The detail screen gets the row's id and this screen's type.
						intent.putExtra("id", jsonobj2.getString("id"));
						intent.putExtra("type", type);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView name, time;
		public ImageView left;
		public Button btnDel;
	}

	private void saveData(String key, String value) {

		// Writes to the same "gov" preferences file that getData reads; commit writes
		// synchronously.
		SharedPreferences preferences = getSharedPreferences("gov", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(key, value);

		editor.commit();

	}

	/**
	 * Returns an empty string when the key has never been stored.
	 */
	private String getData(String key) {
		SharedPreferences preferences = getSharedPreferences("gov", Context.MODE_PRIVATE);
		return preferences.getString(key, "");

	}

	/**
	 * Click handler that closes this screen.
	 */
	public void toback(View v) {
		finish();
	}
}
