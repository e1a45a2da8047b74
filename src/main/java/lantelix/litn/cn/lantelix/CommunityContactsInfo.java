/*
 * Shows the contacts (name and phone) of one community, picked by the "comid" extra, in a paged
 * pull-to-refresh list whose rows place a phone call when tapped. getList posts comid and a page
 * number to the server on a worker thread, then sends message 0 to handler h. The handler parses
 * the JSON reply into list, stores page and MaxDateNum, and calls check to refresh the adapter and
 * the footer spinner. Pull-to-refresh and query clear list and restart at page 1, while scrolling
 * onto the footer appends the next page; reload blocks a second scroll-triggered request until the
 * handler has run.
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
import android.view.Window;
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

public class CommunityContactsInfo extends Activity implements AbsListView.OnScrollListener {
	private MyAdapter adapter = null;
	String url = "";
	Dialog myDialog = null;

	/**
	 * Total row count reported by the server as "countnum"; list reaching this size means every
	 * page is loaded.
	 */
	private int MaxDateNum = 0;
	/**
	 * Page number echoed back by the server in its last reply; a scroll load asks for page + 1.
	 */
	private int page = 1;
	private int pageSize = 0;
	private int lastVisibleIndex = 0;
	private View moreView;
	private ProgressBar pg;
	private boolean reload = false;

	PullToRefreshListView ptolv = null;
	ListView lv = null;
	int alertFlag = 0;
	int id = 0;
	String comid = "";
	String company_name = "";
	int oid = 0;
	/**
	 * Hides the footer spinner once list size equals a nonzero total and shows it while rows
	 * remain (e.g. 20 of 45 loaded); with an empty list the spinner is left as is.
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
	 * Hides the whole list while no rows are loaded.
	 */
	public void deal() {
		if (list.size() > 0) {
			lv.setVisibility(View.VISIBLE);
		} else {
			lv.setVisibility(View.GONE);
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.govcontactsinfo);
		// getExtras() must not be null here, so the launching intent has to carry extras;
		// CommunityContactsList supplies comid and company_name.
		comid=getIntent().getExtras().getString("comid");
		company_name=getIntent().getExtras().getString("company_name");
		url=(String) this.getResources().getText(R.string.url);
		InitView();
		initData();
	}
	private void InitView() {
		ptolv = (PullToRefreshListView) this.findViewById(R.id.my_list);
		ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing rows before fetching makes the refresh replace the list instead of
				// appending to it.
				page=1;
				list.clear();
				adapter.notifyDataSetChanged();
				lv.setSelection(0);
				initData();
			}
		});
		lv = ptolv.getRefreshableView();
		ImageView mTopImageView = (ImageView) this.findViewById(R.id.lv_backtotop);
		ptolv.setBackToTopView(mTopImageView);
		// Added as a footer before setAdapter, this row sits just after the adapter's rows, which
		// the scroll check relies on.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		pg.setVisibility(View.GONE);
		lv.addFooterView(moreView);
		lv.setOnScrollListener(this);
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		myDialog = new Dialog(this, R.style.Transparent1);
		// Back dismisses the loading dialog and sets alertFlag; returning false lets the key event
		// continue.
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
		Window window = myDialog.getWindow();
		window.setWindowAnimations(0);
	}
	private void initData() {
		getList(page);
	}
	public void query(View view){
		page=1;
		list.clear();
		adapter.notifyDataSetChanged();
		lv.setSelection(0);
		initData();
	}
	/**
	 * result is emptied first so the handler parses only this request's reply.
	 */
	protected void getList(final int temppage) {
		result="";
		myDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					// Both values are URL-encoded into a form body, e.g. comid=12&page=2.
					String para = "comid="+ URLEncoder.encode(comid,"UTF-8")+"&page=" + URLEncoder.encode(temppage + "","UTF-8");
					result=NetWork.req(url + "getcommunitycontactsinfo.php",para);
					// The parsed rows and views are touched only in h, on the thread that created
					// the activity, not here.
					h.sendEmptyMessage(0);

					myDialog.dismiss();

				} catch (Exception e) {
				}
			};
		}.start();
	}

	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				JSONObject jsonobj;
				try {
					System.out.println("result=="+result);
					jsonobj = new JSONObject(result);
					// page comes from the server's reply rather than from temppage.
					page = jsonobj.getInt("page");
					MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));
					
					// An empty string in "result" means no rows, so only a non-empty value is read
					// as an array.
					if(!"".equals(jsonobj.getString("result"))){
						JSONArray jsonarray = jsonobj.getJSONArray("result");
						int num = jsonarray.length();
						for (int i = 0; i < num; i++) {
							list.add(jsonarray.getJSONObject(i));
						}
					}
				} catch (Exception e) {
					// On a parse failure rows already in list are kept, and the steps below still
					// run.
					e.printStackTrace();
				}

				// check and onRefreshComplete run even after a parse error so the spinner and
				// refresh header are reset; clearing reload permits the next scroll load.
				check();
				ptolv.onRefreshComplete();
				reload = false;
				break;
			}
		}
	};
	List<JSONObject> list = new ArrayList<JSONObject>();
	String result = "";

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position of the bottom visible row, counting the footer, e.g. first 5 with 8 visible
		// gives 12.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println(lastVisibleIndex + "    " + adapter.getCount());
		// the footer row sits at index getCount(), so reaching it loads the next page
		if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount()) {
			// More pages are requested only while fewer rows are held than the server total.
			if (adapter.getCount() != MaxDateNum && !reload) {
				pg.setVisibility(View.VISIBLE);
				if (!reload) {
					reload = true;
					getList(page + 1);
				}
			}
		}
	}
	/**
	 * Stores a string in the private "gov" preferences; commit writes it synchronously.
	 */
	private void saveData(String key, String data) {
		SharedPreferences preferences = getSharedPreferences("gov",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, data);
		editor.commit();
	}


	private String getData(String key) {
		SharedPreferences publicPreferences = getSharedPreferences("gov",
				Activity.MODE_PRIVATE);
		// Missing keys read as an empty string.
		return publicPreferences.getString(key, "");
	}
	public void toback(View v) {
		finish();
	}
	/**
	 * Kept in the row's tag so a recycled row reuses its TextViews without findViewById.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView phone;
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from list by position, so getItem returns null and getItemId
			// 0.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.govcontactsinfo_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject jsonobj = list.get(position);
				holder.name.setText(jsonobj.getString("name"));
				holder.phone.setText(jsonobj.getString("phone"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The listener is set on every bind so a recycled row dials the number for its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONObject jsonobj = list.get(position);
						// ACTION_CALL dials at once and needs the CALL_PHONE permission; any
						// exception, such as a missing "phone" key, is only printed.
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + jsonobj.getString("phone")));
						startActivity(intent);  
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
	}

}
