/*
 * Shows one category of notices as a paged list from the server's getzyxxlist.php endpoint, with
 * pull-to-refresh and load-more on scroll. Each fetch runs on a new worker thread. That thread
 * builds a form-encoded query from values in the "gov" preferences plus a page number, stores the
 * raw reply in the shared result field and posts message 0 to the handler h. The handler parses
 * the reply, copies the server's page and total count into page and MaxDateNum, appends the rows
 * to list, and calls check to update the footer spinner and list visibility. Tapping a row opens
 * NoticeInfo1Activity with that row's id and the list type.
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

public class ZYXXListActivity extends Activity implements AbsListView.OnScrollListener {
	private MyAdapter adapter = null;
	/**
	 * Base server address read from resources in onCreate; each request appends the endpoint name
	 * to it.
	 */
	String url = "";
	Dialog myDialog = null;
	/**
	 * Total row count reported by the server as "countnum"; comparing it with the loaded count
	 * decides whether more pages remain.
	 */
	private int MaxDateNum = 0;
	/**
	 * Overwritten by the "page" value of each parsed reply, so load-more asks for the page after
	 * the one the server last reported.
	 */
	private int page = 1; // 从第一页开始
	private int pageSize = 0; // 每一页显示的条数
	private int lastVisibleIndex = 0; // 最后一个能看到的索引
	/**
	 * Set when a scroll-triggered load starts and cleared by handler case 0, so further scroll
	 * events do not start a second load while one is pending.
	 */
	private boolean reload = false; // 是否重新加载
	PullToRefreshListView ptolv = null;
	ListView lv = null;
	/**
	 * Set to 1 when the loading dialog is closed with the back key.
	 */
	int alertFlag = 0;
	/**
	 * Category code from the launching intent; it picks the title and is forwarded to the detail
	 * screen.
	 */
	String type = "0";

	private Button curDel_btn;
	private float x, ux;

	int id = 0;
	private View moreView; // 加载更多的条目

	/**
	 * Rows loaded so far, in server order; the adapter reads it directly, so every change must be
	 * followed by notifyDataSetChanged.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();

	private ProgressBar pg;

	public void check() {
		// The spinner hides once the loaded count reaches a nonzero total. For example, 20 rows
		// loaded out of 20 hides it, and 10 out of 20 shows it. With an empty list neither branch
		// runs and the spinner keeps its state.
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
	 * Hides the ListView, including its footer, whenever no rows are loaded.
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
		// Titles are set only for codes "1", "2" and "3"; any other code leaves the layout's title
		// text unchanged.
		type = getIntent().getExtras().getString("type");
		TextView title = (TextView) findViewById(R.id.title);
		if (type.equals("1")) {
			title.setText("重要消息");
		} else if (type.equals("2")) {
			title.setText("公示公告");
		} else if (type.equals("3")) {
			title.setText("文件通知");
		}
		url = (String) this.getResources().getText(R.string.url);
		InitView();
		initData();

	}

	/**
	 * 初始化view对象
	 */
	private void InitView() {
		ptolv = (PullToRefreshListView) findViewById(R.id.my_list);
		// Refresh resets paging to the first page and empties the list before fetching, so the
		// reply replaces the old rows instead of being appended to them.
		ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新数据的时候请求的地方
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

		// The footer holds the progress spinner shown while further pages load. It is added before
		// setAdapter, the order ListView needs for footers on older platform releases.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		pg.setVisibility(View.GONE);
		lv.addFooterView(moreView);
		lv.setOnScrollListener(this);
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		myDialog = new Dialog(this, R.style.Transparent1);
		// Returning false lets the back key continue to be handled after the dialog is dismissed.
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

	/**
	 * Written by the worker threads and read by the handler after message 0 arrives; each request
	 * clears it first.
	 */
	String result = "";

	/**
	 * Shows the blocking dialog and fetches the current page, which is page 1 both at startup and
	 * after a refresh.
	 */
	private void initData() {
		result = "";
		myDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					// Missing preference keys are sent as empty values. The type sent here comes
					// from preferences, not from the intent's type field.
					String para = "type="
							+ URLEncoder.encode(getData("type"), "UTF-8")
							+ "&belong="
							+ URLEncoder.encode(getData("belong"), "UTF-8")
							+ "&userid="
							+ URLEncoder.encode(getData("id"), "UTF-8")
							+ "&page="
							+ URLEncoder.encode("" + page, "UTF-8");
					result = NetWork.req(url + "getzyxxlist.php", para);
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
		// Example: if rows 3 to 10 are visible, then first=3 and visible=8, which gives 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1; // 得到最后一个能看到的索引
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println(lastVisibleIndex + "    " + adapter.getCount());
		// With N rows, the footer comes after them, so reaching index N means it is in view. A
		// load starts only when scrolling has stopped there, the list is still shorter than
		// MaxDateNum and no load is pending.
		if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount()  && adapter.getCount() != MaxDateNum && !reload) {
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
						// Asks for page + 1; page itself is updated only when the handler parses
						// the reply.
						String para = "type="
								+ URLEncoder.encode(getData("type"), "UTF-8")
								+ "&belong="
								+ URLEncoder.encode(getData("belong"), "UTF-8")
								+ "&userid="
								+ URLEncoder.encode(getData("id"), "UTF-8")
								+ "&page="
								+ URLEncoder.encode("" + (page + 1), "UTF-8");
						result = NetWork.req(url + "getzyxxlist.php", para);
						h.sendEmptyMessage(0);
						myDialog.dismiss();
					} catch (Exception e) {
					}
				}
			}.start();
		}
	}

	/**
	 * 适配器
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
			final ViewHolder holder;
			// Recycled rows reuse their ViewHolder, so the findViewById lookups happen once per
			// inflated row.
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
				JSONObject item = list.get(position);
				// org.json returns a JSON null as the text "null", so both checks pick the
				// notice_yes icon when userid is null.
				if(item.getString("userid")==null||item.getString("userid").equals("null")){
					holder.left.setImageResource(R.mipmap.notice_yes);
				}else{
					holder.left.setImageResource(R.mipmap.notice_no);
				}
				holder.name.setText(item.getString("title"));
				holder.time.setText(item.getString("jointime"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The listener is reset on every bind so that a recycled row opens the item for its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONObject item = list.get(position);
						adapter.notifyDataSetChanged();
						Intent intent = new Intent(ZYXXListActivity.this,
								NoticeInfo1Activity.class);
						intent.putExtra("id", item.getString("id"));
						intent.putExtra("type", type);
						startActivity(intent);
					}catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			return convertView;
		}
	}

	public final class ViewHolder {
		public Button btnDel;
		public TextView name;
		public TextView time;
		public ImageView left;
	}

	
	/**
	 * Created while the activity is being constructed, so it runs on that thread's looper. Parsing
	 * and list changes happen there rather than on the worker threads.
	 */
	Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				try {
					System.out.println("result==" + result);
					JSONObject jsonobj = new JSONObject(result);
					// A reply without "page" or "countnum" throws here and adds no rows, but
					// check() still runs after the catch.
					page = jsonobj.getInt("page");
					MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));
					// An empty "result" string means the page has no rows; otherwise it is read as
					// an array of row objects.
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
				// Re-enables scroll-triggered loading once a reply, valid or not, has been
				// processed.
				reload = false;
				break;
			// Parses the same way as case 0 but leaves the refresh indicator and reload flag as
			// they are.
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

	/**
	 * Writes a string into the same private "gov" preferences that getData reads the request
	 * parameters from.
	 */
	private void saveData(String key, String value) {
		SharedPreferences preferences = getSharedPreferences("gov",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns an empty string when the key has never been saved.
	 */
	private String getData(String name) {
		SharedPreferences settings = getSharedPreferences("gov",
				Activity.MODE_PRIVATE);
		return settings.getString(name, "");
	}
	
	int oid = 0;

	/**
	 * Closes this screen from a click handler that takes the clicked view.
	 */
	public void toback(View v) {
		this.finish();
	}

}
