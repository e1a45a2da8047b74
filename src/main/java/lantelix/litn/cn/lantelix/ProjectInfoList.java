/*
 * Shows a paged, searchable list of projects fetched from getprojectlist.php, with pull-to-refresh
 * and load-more on scroll. getList sends the search text, the stored "belong" value and a page
 * number from a worker thread, leaves the raw reply in result and signals handler h. The handler
 * parses the reply on the main thread, appends rows to list and then updates the footer spinner
 * and list visibility through check and deal. list, page and MaxDateNum are shared state: refresh
 * and query clear list and reset page to 1 before reloading, while scrolling to the footer
 * requests page + 1. Tapping a row opens ProjectInfo with that row's id.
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 项目信息
 */
public class ProjectInfoList extends Activity implements AbsListView.OnScrollListener {

	private MyAdapter adapter = null;
	String url = "";
	Dialog myDialog = null;
	/**
	 * Total row count reported by the server as "countnum". It is compared with list.size() to
	 * decide whether more pages remain.
	 */
	private int MaxDateNum = 0;
	/**
	 * Holds the page number echoed back in the last reply, not the one requested. Load-more asks
	 * for this value plus one.
	 */
	private int page = 1;
	private int pageSize = 0;
	/**
	 * Index of the last visible item, counting the footer, updated on every scroll.
	 */
	private int lastVisibleIndex = 0;
	private View moreView;
	private ProgressBar pg;
	private boolean reload = false;

	PullToRefreshListView ptolv = null;
	ListView lv = null;
	int alertFlag = 0;
	int id = 0;
	EditText condition = null;
	String str_condition = "";

	List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * Raw reply text written by the worker thread in getList and read by h, so it must be assigned
	 * before the message is sent.
	 */
	String result = "";

	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	Handler h = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					System.out.println("result==" + result);
					JSONObject jsonobj = new JSONObject(result);
					page = jsonobj.getInt("page");
					MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));
					// An empty string under "result" means this page has no rows. Any other value
					// is read as an array and appended, so pages accumulate in list.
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
				// Runs even when parsing failed, so the footer and list visibility still match
				// whatever rows list already holds.
				check();
				// Ends the pull-to-refresh animation started by onRefresh.
				ptolv.onRefreshComplete();
				break;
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
			default:
				break;
			}
		}
	};

	/**
	 * Hides the footer spinner once every row is loaded and shows it while rows remain. Example:
	 * countnum 25 with 25 rows hides it, and 20 rows shows it. With no rows neither branch runs
	 * and the spinner keeps its state.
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

	LinearLayout empty = null;
	LinearLayout show = null;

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
		setContentView(R.layout.projectinfolist);
		url = (String) getResources().getText(R.string.url);

		condition = (EditText) findViewById(R.id.condition);
		empty = (LinearLayout) findViewById(R.id.empty);
		show = (LinearLayout) findViewById(R.id.show);
		// The content panel is shown only when the stored permissions string contains "05";
		// otherwise the empty panel replaces it, though data is still requested.
		if (getData("permissions").indexOf("05") == -1) {
			empty.setVisibility(View.VISIBLE);
			show.setVisibility(View.GONE);
		} else {
			empty.setVisibility(View.GONE);
			show.setVisibility(View.VISIBLE);
		}
		InitView();
		initData();
	}

	private void InitView() {
		ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
		ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing list and notifying before the request keeps old rows from mixing with
				// the new page 1 results.
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				lv.setSelection(0);
				initData();
			}
		});
		lv = ptolv.getRefreshableView();
		ImageView mTopImageView = (ImageView) findViewById(R.id.lv_backtotop);
		// 设置回到顶部的按钮
		ptolv.setBackToTopView(mTopImageView);

		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		pg.setVisibility(View.GONE);
		// The footer adds one item after the rows, so its index equals list.size().
		// onScrollStateChanged relies on this.
		lv.addFooterView(moreView);

		lv.setOnScrollListener(this);
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);

		myDialog = new Dialog(this, R.style.Transparent1);
		myDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					myDialog.dismiss();
					alertFlag = 1;
				}
				// Returning false lets the back key event continue after the dialog closes.
				return false;
			}
		});

		myDialog.setContentView(R.layout.dialog);
		myDialog.getWindow().setWindowAnimations(0);
	}

	private void initData() {
		getList(page);
	}

	public void query(View view) {
		str_condition = condition.getText().toString();
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		lv.setSelection(0);
		initData();
	}

	protected void getList(final int temppage) {
		// Cleared first, so a request that fails leaves an empty result.
		result = "";
		myDialog.show();
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// Form-encoded body: condition, belong and page, each URL-encoded as UTF-8.
					String para = "condition="
							+ URLEncoder.encode(str_condition, "UTF-8")
							+ "&belong="
							+ URLEncoder.encode(getData("belong") + "",
									"UTF-8") + "&page="
							+ URLEncoder.encode(temppage + "", "UTF-8");
					result = NetWork.req(url + "getprojectlist.php", para);
					// The message is sent only when NetWork.req returns. If it throws, the
					// exception is swallowed and no list update follows.
					h.sendEmptyMessage(0);
					myDialog.dismiss();

				} catch (Exception e) {
				}
			}
		}.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with 10 rows plus the footer, firstVisibleItem 3 and visibleItemCount 8 give
		// 10. That is the footer's index and equals adapter.getCount().
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println(lastVisibleIndex + "    " + adapter.getCount());
		// 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount()) {
			// Loads more only while the loaded row count differs from countnum. page + 1 is based
			// on the page from the last reply.
			if (adapter.getCount() != MaxDateNum && !reload) {
				// 加载更多功能的代码
				pg.setVisibility(View.VISIBLE);
				getList(page + 1);
			}
		}
	}

	private void saveData(String key, String value) {
		SharedPreferences preferences = getSharedPreferences("gov",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private String getData(String key) {
		SharedPreferences preferences = getSharedPreferences("gov",
				MODE_PRIVATE);
		// Missing keys come back as an empty string.
		return preferences.getString(key, "");
	}

	public void toback(View v) {
		finish();
	}

	// 自定义adapter
	private class MyAdapter extends BaseAdapter {

		// 构造函数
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses the recycled row's ViewHolder, which avoids repeated findViewById calls.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.projectinfo_item, null);
				holder.company_name = (TextView) convertView
						.findViewById(R.id.company_name);
				holder.info = (TextView) convertView
						.findViewById(R.id.info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject jsonobj2 = list.get(position);

				holder.company_name.setText(jsonobj2
						.getString("project_name"));
				 holder.info.setText("项目备案证书编号："
				 + jsonobj2.getString("project_record_number"));

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The listener is set on every bind because a recycled view may now show a different
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONObject jsonobj2 = list.get(position);
						adapter.notifyDataSetChanged();

						Intent intent = new Intent(ProjectInfoList.this,
								ProjectInfo.class);
						// Passes the row's "id" value to ProjectInfo.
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

	// adapter内子项缓存
	public final class ViewHolder {
		public TextView company_name;
		public TextView info;
	}

}
