/*
 * Shows a paged, pull-to-refresh list of contacts for the company given by the "comid" extra,
 * fetched from getgovcontactsinfo.php, and dials a contact's number when its row is tapped. Every
 * load goes through getList, which runs the request on a background thread, stores the reply in
 * result and posts message 0 to h. The handler parses the reply on the main thread, appends rows,
 * updates the footer via check() and clears reload. The initial load, pull-to-refresh, query() and
 * scrolling onto the footer differ only in whether they first reset page and list, and in the page
 * number they pass.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GovContactsInfo extends Activity implements AbsListView.OnScrollListener {
	private MyAdapter adapter = null;
	String url = "";
	Dialog myDialog = null;
	private int MaxDateNum = 0;
	private int page = 1;
	private int pageSize = 0;
	private int lastVisibleIndex = 0;

	private boolean reload = false;
	PullToRefreshListView ptolv = null;
	ListView lv = null;
	int alertFlag = 0;
	int id = 0;
	String comid = "";
	String company_name = "";

	/**
	 * Hides the footer spinner when list holds all countnum rows and shows it while some remain;
	 * it then refreshes the adapter and hides the list when the list is empty.
	 */
	public void check() {
		if (list.size() == MaxDateNum
				&& MaxDateNum != 0) {
			try {
				pg.setVisibility(View.GONE);
			} catch (Exception ex) {
			}

		} else if (list.size() != MaxDateNum
				 && list.size() != 0) {
			pg.setVisibility(View.VISIBLE);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.govcontactsinfo);
		// Both extras must be present in the intent; of the two, only comid is sent to the server.
		comid = this.getIntent().getExtras().getString("comid");
		company_name = this.getIntent().getExtras().getString("company_name");
		// 获取URL地址
		url = (String) getResources().getText(R.string.url);
		InitView();
		initData();
	}

	private void InitView() {
		ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
		ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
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
		/* 隐藏动画 **/
		myDialog.getWindow().setWindowAnimations(0);

	}

	private void initData() {
		getList(page);
	}

	/**
	 * Same reset as pull-to-refresh (page 1, empty list, scroll to top), so the reply replaces
	 * rather than extends the shown rows.
	 */
	public void query(View view) {
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		lv.setSelection(0);
		initData();
	}

	/**
	 * temppage is the page to request; page itself changes only when the handler reads the reply's
	 * "page" field.
	 */
	protected void getList(final int temppage) {
		result = "";
		myDialog.show();
		new Thread() {
			public void run() {

				Looper.prepare();

				try {
					String para = "comid="
							+ URLEncoder.encode(comid, "UTF-8") + "&page="
							+ URLEncoder.encode(temppage + "", "UTF-8");
					result = NetWork.req(url + "getgovcontactsinfo.php", para);
					// On an exception nothing is posted, so the list and reload stay as they were
					// and the dialog stays shown.
					h.sendEmptyMessage(0);
					myDialog.dismiss();
				} catch (Exception ex) {
				}
			}
		}.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer sits at position list.size(), so with 10 rows the footer is visible when this
		// value reaches 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println(lastVisibleIndex + "    " + adapter.getCount());
		// Loads the next page only when scrolling stops on the footer, fewer than countnum rows
		// are loaded and no load is pending.
		if (scrollState == SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount()
				&& adapter.getCount() != MaxDateNum && !reload) {
			reload = true;
			pg.setVisibility(View.VISIBLE);
			getList(page+1);
		}
	}

	private ProgressBar pg;
	private View moreView;
	List<JSONObject> list = new ArrayList<JSONObject>();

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

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Each row view is inflated once and then reused through the ViewHolder stored in
				// its tag.
				convertView = mInflater.inflate(R.layout.govcontactsinfo_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject jsonobj2 = list.get(position);
				holder.name.setText(jsonobj2.getString("name"));
				holder.phone.setText(jsonobj2.getString("phone"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Tapping a row starts ACTION_CALL with a tel: URI built from that row's phone; if the
			// phone key is missing, the exception is caught and nothing is dialed.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						JSONObject jsonobj2 = list.get(position);
						Intent intent2 = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + jsonobj2.getString("phone")));
						startActivity(intent2); // 内部类
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView name;
		public TextView phone;
	}

	int oid = 0;
	String result = "";
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					System.out.println("result==" + result);
					JSONObject jsonobj = new JSONObject(result);
					// Example: a reply with page 2, countnum 25 and ten result items appends ten
					// rows. A result equal to the empty string appends none but still updates page
					// and the total.
					page = jsonobj.getInt("page");
					MaxDateNum = Integer.parseInt(jsonobj
							.getString("countnum"));
					if (!"".equals(jsonobj.getString("result"))) {
						JSONArray jsonarray = jsonobj.getJSONArray("result");
						int num = jsonarray.length();
						for (int i = 0; i < num; i++) {
							list.add(jsonarray.getJSONObject(i));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				check();
				ptolv.onRefreshComplete();
				reload = false;
				break;
			}
		}
	};

	/**
	 * Writes with commit() into the same "gov" preferences that getData reads, where absent keys
	 * read back as an empty string.
	 */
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
		return preferences.getString(key, "");
	}

	public void toback(View v) {
		finish();
	}
}
