/*
 * Shows a paged, searchable list of company names; tapping one opens CompanyContactsInfo for that
 * company. getList sends the "belong" value from the "gov" preferences, the search box text and a
 * page number from a worker thread, stores the raw reply in result and signals the handler. The
 * handler then parses and appends rows on the main thread and calls check to refresh the footer
 * spinner, the adapter and the list's visibility. query and pull-to-refresh reload from page 1
 * with the current search text, while scrolling onto the footer fetches the next page.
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyContactsList extends Activity implements AbsListView.OnScrollListener {

	private MyAdapter adapter = null;
	String url = "";
	Dialog myDialog = null;
	private int MaxDateNum = 0;
	private int page = 1, pageSize = 0;
	private int lastVisibleIndex = 0; // 最后可视条目
	private boolean reload = false;
	PullToRefreshListView ptolv = null;
	ListView lv = null;
	int alertFlag = 0;
	int id = 0;
	private View moreView;
	private ProgressBar pg;

	EditText condition = null;

	List<JSONObject> list = new ArrayList<JSONObject>();

	String result = "";

	/**
	 * Runs on the main thread because it is created there; it reads the result string the worker
	 * left, not the message. The server's page number replaces page, so the next scroll asks for
	 * page + 1. A parse error keeps the existing rows, and check, onRefreshComplete and the reload
	 * reset still run.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					System.out.println("result==" + result);
					JSONObject jsonobj = new JSONObject(result);
					page = jsonobj.getInt("page");
					MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));
					// A result of "" is treated as an empty page; otherwise each object in the
					// array is appended in order.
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
				reload = false;
				break;
			}
		}
	};
	int oid = 0;

	/**
	 * Spinner hides once all rows are loaded and shows while some remain. For example, with
	 * countnum 40 it shows at 20 rows and hides at 40. An empty list leaves it untouched.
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
	 * An empty result hides the list rather than showing a blank one.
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
		setContentView(R.layout.govcomtactslist);
		url = (String) getResources().getText(R.string.url);
		// Must be assigned before initData, because the first request reads its text.
		condition = (EditText) findViewById(R.id.condition);
		InitView();
		initData();
	}

	private void InitView() {
		// 设置listview可以下拉刷新
		ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
		// Resets to page 1 and clears rows, so the reload uses whatever search text is typed now.
		ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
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
		// The footer follows the data rows; the scroll check treats position adapter.getCount() as
		// the footer.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		pg.setVisibility(View.GONE);
		lv.addFooterView(moreView);
		lv.setOnScrollListener(this);
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);

		myDialog = new Dialog(this, R.style.Transparent1);
		// Back dismisses the loading dialog and sets alertFlag; returning false leaves normal key
		// handling in place.
		myDialog.setOnKeyListener(new Dialog.OnKeyListener() {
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

	private void initData() {
		getList(page);
	}

	/**
	 * Search button handler: clears results and requests page 1 with the current condition text.
	 */
	public void query(View view) {
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		lv.setSelection(0);
		initData();
	}

	/**
	 * result is emptied first. An exception while encoding or requesting skips the message, so the
	 * dialog stays up.
	 */
	protected void getList(final int temppage) {
		result = "";
		myDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					// belong comes from the "gov" preferences and is sent as "" when unset. All
					// three values are URL-encoded as UTF-8 form fields.
					String para = "belong="
							+ URLEncoder.encode(getData("belong"), "UTF-8")
							+ "&condition="
							+ URLEncoder.encode(condition.getText().toString(),
									"UTF-8") + "&page="
							+ URLEncoder.encode(temppage + "", "UTF-8");
					result = NetWork.req(url + "getcompanycontactslist.php",
							para);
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
		// Adapter position of the last visible row, for example 5 + 10 - 1 = 14.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastVisibleIndex==getCount()代表已滚动到底部的加载项
		System.out.println(lastVisibleIndex + "    " + adapter.getCount());
		// The next page is requested only when scrolling has settled on the footer, fewer than the
		// server total are loaded, and no scroll-triggered load is pending.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount()
				&& adapter.getCount() != MaxDateNum && !reload) {
			reload = true;
			// 显示加载
			pg.setVisibility(View.VISIBLE);
			getList(page + 1);
		}
	}

	/**
	 * saveData and getData share the private "gov" preferences file with other screens using that
	 * name; missing keys read as "".
	 */
	private void saveData(String key, String value) {
		SharedPreferences preferences = getSharedPreferences("gov",
				Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private String getData(String key) {
		SharedPreferences sharedPreferences = getSharedPreferences("gov",
				Activity.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}

	/**
	 * Backed directly by the activity's list; getItem and getItemId return placeholders, so rows
	 * are located by position.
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
			ViewHolder holder;
			// Recycled rows keep their holder in the tag, avoiding repeated findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.govcontactslist_item, null);
				holder.company_name = (TextView) convertView
						.findViewById(R.id.company_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject jsonobj = list.get(position);
				holder.company_name.setText(jsonobj.getString("company_name"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Rebound on each getView so the listener uses this row's current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						JSONObject jsonobj = list.get(position);
						adapter.notifyDataSetChanged();
						// The row's "id" becomes the comid extra that CompanyContactsInfo
						// requires, and company_name is passed along with it.
						Intent intent = new Intent(CompanyContactsList.this,
								CompanyContactsInfo.class);
						intent.putExtra("comid", jsonobj.getString("id"));
						intent.putExtra("company_name",
								jsonobj.getString("company_name"));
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
		public TextView company_name;

	}

	/**
	 * Click handler that closes this screen.
	 */
	public void toback(View v) {
		finish();
	}

}
