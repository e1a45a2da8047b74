/*
 * Shows a paged, pull-to-refresh list of notices, fetched from getgggslist.php on a background
 * thread, with a heading that depends on the "type" extra. Each request thread stores the raw
 * reply in the shared result field and posts message 0 to h. h parses the reply on the main
 * thread, appends rows to list and calls check() to update the footer spinner and list visibility.
 * page, MaxDateNum and reload are shared between the scroll listener and the handler: scrolling
 * onto the footer asks for page + 1, and the handler then takes page from the reply and clears
 * reload.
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

public class GGGSListActivity extends Activity implements AbsListView.OnScrollListener {
	private MyAdapter adapter = null;
	String url = "";
	Dialog myDialog = null;
	/**
	 * Total row count from the reply's "countnum"; it stays 0 until a reply is parsed, and check()
	 * treats 0 as not yet known.
	 */
	private int MaxDateNum = 0;
	private int page = 1;
	private int pageSize = 0;
	/**
	 * Adapter position of the bottom visible item, footer included, recorded by onScroll for
	 * onScrollStateChanged.
	 */
	private int lastVisibleIndex = 0;

	private boolean reload = false;
	PullToRefreshListView ptolv = null;
	ListView lv = null;
	int alertFlag = 0;
	String type = "0";
	int id = 0;

	public void check() {
		// Example: with countnum 25, the footer spinner is hidden once 25 rows are loaded and
		// shown at 20 of 25. With no rows it is left as it was.
		if (list.size() == MaxDateNum && MaxDateNum != 0) {
			try {
				pg.setVisibility(View.GONE);
			} catch (Exception ex) {
			}
		} else if (list.size() != MaxDateNum && list.size() != 0) {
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

		setContentView(R.layout.noticelist);
		// The "type" extra must be present; for values other than "1", "2" or "3" the title keeps
		// its layout text.
		type = this.getIntent().getExtras().getString("type");
		TextView title = (TextView) this.findViewById(R.id.title);
		if (type.equals("1")) {
			title.setText("重要消息");
		} else if (type.equals("2")) {
			title.setText("公告公示");

		} else if (type.equals("3")) {
			title.setText("文件通知");
		}
		// 获取URL地址
		url = (String) getResources().getText(R.string.url);
		// InitView must run before initData, because the load shows myDialog and the handler uses
		// the adapter, lv and pg created there.
		InitView();
		initData();
	}

	private void InitView() {
		ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
		ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// page and list are reset first so the reply's rows are appended to an empty list
				// instead of after the old ones.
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
		// The footer holding the progress bar comes after the last data row, at adapter position
		// list.size(), which is what the scroll check compares against.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		pg.setVisibility(View.GONE);
		lv.addFooterView(moreView);
		lv.setOnScrollListener(this);
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);

		myDialog = new Dialog(this, R.style.Transparent1);
		// Back dismisses the loading dialog and records that in alertFlag; returning false lets
		// the key event continue to default handling.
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

	private void initData() {
		result = "";
		myDialog.show();
		new Thread() {
			public void run() {

				// The reply reaches the UI through h, which was created with the activity on the
				// main thread, so parsing and view updates happen there rather than on this
				// worker.
				Looper.prepare();

				try {
					// type, belong and userid come from the "gov" preferences, empty when absent,
					// and are URL-encoded with the page into a form body.
					String para = "type="
							+ URLEncoder.encode(getData("type"), "UTF-8")
							+ "&belong="
							+ URLEncoder.encode(getData("belong"), "UTF-8")
							+ "&userid="
							+ URLEncoder.encode(getData("id"), "UTF-8")
							+ "&page="
							+ URLEncoder.encode(page + "", "UTF-8");
					// If building the parameters or the request throws, nothing is posted to h, so
					// the list stays unchanged and the dialog stays shown.
					result = NetWork.req(url + "getgggslist.php", para);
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
		// Example: 10 rows plus the footer, firstVisibleItem 3 and visibleItemCount 8 give 10.
		// That equals getCount() and means the footer is on screen.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println(lastVisibleIndex + "    " + adapter.getCount());
		// A next page is requested only when scrolling stops with the footer visible, the known
		// total is not reached and no request is pending.
		if (scrollState == SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount()
				&& adapter.getCount() != MaxDateNum && !reload) {
			reload = true;
			pg.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					try {
						result = "";
						Looper.prepare();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					try {
						String para = "type="
								+ URLEncoder.encode(getData("type"), "UTF-8") + "&belong="
								+ URLEncoder.encode(getData("belong"), "UTF-8")
								+ "&userid="
								+ URLEncoder.encode(getData("id"), "UTF-8")
								+ "&page="
								+ URLEncoder.encode((page + 1) + "", "UTF-8");
						result = NetWork.req(url + "getgggslist.php", para);
						h.sendEmptyMessage(0);
						myDialog.dismiss();
					} catch (Exception ex) {
					}
				}
			}.start();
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
				convertView = mInflater
						.inflate(R.layout.noticelist_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.left = (ImageView) convertView.findViewById(R.id.left);
				holder.btnDel = (Button) convertView.findViewById(R.id.del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject jsonobj2 = list.get(position);
				// A row whose userid is set and not the text "null" gets the notice_no icon,
				// otherwise notice_yes; a missing key throws into the catch and skips the row's
				// remaining fields.
				if (jsonobj2.getString("userid") != null
						&& !jsonobj2.getString("userid").equals("null")) {
					holder.left.setImageResource(R.mipmap.notice_no);
				} else {
					holder.left.setImageResource(R.mipmap.notice_yes);
				}
				holder.name.setText(jsonobj2.getString("title"));

				holder.time.setText(jsonobj2.getString("jointime"));
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The listener is set on each bind so position matches the row currently shown; a
			// click opens NoticeInfo1Activity with that row's id and this screen's type.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						JSONObject jsonobj2 = list.get(position);
						adapter.notifyDataSetChanged();
						Intent intent = new Intent(GGGSListActivity.this,
								NoticeInfo1Activity.class);
						intent.putExtra("id", jsonobj2.getString("id"));
						intent.putExtra("type", type);
						GGGSListActivity.this.startActivity(intent);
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
		public TextView time;
		public ImageView left;
		public Button btnDel;
	}

	int oid = 0;
	String result = "";
	private float x;
	private float ux;
	private Button curDel_btn;
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					System.out.println("result==" + result);
					JSONObject jsonobj = new JSONObject(result);
					// page and MaxDateNum come from the reply, so the next scroll asks for the
					// page after the one the server returned. A "result" equal to the empty string
					// adds no rows.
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
				// allow the next page to be requested
				reload = false;
				break;
			// Case 1 parses and appends the same way but neither ends the pull-to-refresh
			// animation nor clears reload.
			case 1:
				try {
					System.out.println("result==" + result);
					JSONObject jsonobj = new JSONObject(result);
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
				break;
			}
		}
	};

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
