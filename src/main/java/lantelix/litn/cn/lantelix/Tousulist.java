/*
 * Shows a paged list of complaint records from the server, filtered by a status spinner, and opens
 * a detail screen when a row is tapped. Spinner selection, pull-to-refresh, a 400 result from the
 * detail screen and handler message 2 all load page 1 again; scrolling to the footer fetches
 * page+1. Each load runs on a new thread that builds a query from the spinner and from
 * SharedPreferences "gov", stores the response text in the shared field result, and posts a
 * message to h. The handler parses that text into list on the main thread, and check() then
 * updates the footer progress bar, the adapter and the list's visibility. The flags reload and
 * alertFlag are shared between the worker threads and the UI callbacks.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tousulist extends Activity implements AbsListView.OnScrollListener {
	/**
	 * Base address read from a string resource in onCreate; each request appends a script name
	 * such as gettousulistquery.php.
	 */
	String url = "";
	PullToRefreshListView ptolv = null;
	ListView lv = null;

	/**
	 * Page last reported by the server in a response's "page" field; the scroll loader asks for
	 * page+1, and the reload paths set it to 1 before loading.
	 */
	private int page = 1;
	// 加载更多时候提示
	private ProgressBar pg;
	/**
	 * Footer row below the data rows; its list index equals the row count, which the scroll check
	 * relies on.
	 */
	private View moreView;
	/**
	 * Rows that MyAdapter reads directly; each entry is one JSON object from the response's
	 * "result" array.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();
    Dialog myDialog = null;
	/**
	 * 0 normally and 1 after Back was pressed on the loading dialog; each worker's finally block
	 * resets it to 0.
	 */
	int alertFlag =0;
	/**
	 * Raw response text: a worker writes it before sending a message, and the handler parses it.
	 */
	String result ="";

	/**
	 * True while a worker runs; onScrollStateChanged checks it before starting a page load.
	 */
	private boolean reload = false;
	/**
	 * Total record count from the response's "countnum"; compared with list.size() to decide
	 * whether more pages remain.
	 */
	private int MaxDateNum = 0;

	private MyAdapter adapter = null;
	private int lastVisibleIndex = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tousulist);

		url=(String)getResources().getText(R.string.url);

		// Every loader matches the selected label's text against these entries to choose the
		// status code, so changing a label's text changes the code that is sent.
		spinnerstatus = (Spinner) findViewById(R.id.spinnerstatus);
		data_liststatus = new ArrayList<String>();
		
		data_liststatus.add("全部");
		data_liststatus.add("待处理");
		data_liststatus.add("已承办");
		data_liststatus.add("已处理");
		data_liststatus.add("已回访");
		
		arr_adapterstatus = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data_liststatus);
		
		arr_adapterstatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
		spinnerstatus.setAdapter(arr_adapterstatus);

		// InitView creates ptolv, lv, adapter and myDialog, which the spinner listener set in
		// initData uses, so InitView runs first; the list itself is filled through that selection
		// listener.
		InitView();
		initData();
	}
	private Spinner spinnerstatus;

	private List<String> data_liststatus;
	private ArrayAdapter<String> arr_adapterstatus;

	private void InitView() {
		ptolv = (PullToRefreshListView) findViewById(R.id.worklist);
		
		ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Rows are cleared at once, so the pull shows an empty list until the new page 1
				// arrives.
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				lv.setSelection(0);
				refresh();
			}
		});

		// Footer and scroll listener go on this inner ListView, not on the pull-to-refresh
		// wrapper.
		lv = ptolv.getRefreshableView();
		ImageView mTopImageView = (ImageView) findViewById(R.id.lv_backtotop);
		ptolv.setBackToTopView(mTopImageView);

		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		pg.setVisibility(View.GONE);
		// The footer is added before setAdapter, which older Android versions require.
		lv.addFooterView(moreView);
		
		lv.setOnScrollListener(this);
        adapter=new MyAdapter(this);
        lv.setAdapter(adapter);

		// Back on this dialog sets alertFlag, which tells the running request to discard its
		// result, and ends a pull's refresh, whose result no longer comes. Returning false lets
		// the key event continue as usual.
		myDialog = new Dialog(this, R.style.Transparent1);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					myDialog.dismiss();
					alertFlag=1;
					ptolv.onRefreshComplete();
				}
				return false;
			}
		});
		myDialog.setContentView(R.layout.dialog);
		myDialog.getWindow().setWindowAnimations(0);
	}
	private float x;
	private float ux;
	private Button curDel_btn;
	private void initData() {
		spinnerstatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int i, long l) {
				// A new status always starts again from the first page.
				result = "";
				page = 1;
		    	myDialog.show();
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						try {
							reload = true;
							// Label to code: "待处理" 0, "已承办" 1, "已处理" 2, "已回访" 3, "全部" 9; e.g.
							// choosing "已处理" sends status=2.
							int status = 0;
							if(spinnerstatus.getSelectedItem().toString().equals("待处理")) {
								status = 0;
							} else if(spinnerstatus.getSelectedItem().toString().equals("已承办")) {
								status = 1;
							} else if(spinnerstatus.getSelectedItem().toString().equals("已处理")) {
								status = 2;
							} else if(spinnerstatus.getSelectedItem().toString().equals("已回访")) {
								status = 3;
							} else if(spinnerstatus.getSelectedItem().toString().equals("全部")) {
								status = 9;
							}
							// Sends type and content_id from preferences (empty string when
							// missing), plus status and page, each URL-encoded as UTF-8.
							String para = "type="+URLEncoder.encode(getData("type"),"UTF-8")+"&content_id="+URLEncoder.encode(getData("content_id"),"UTF-8")+"&status="+URLEncoder.encode(""+status,"UTF-8")+"&page="
									+ URLEncoder.encode("" + page, "UTF-8");
							result = NetWork.req(url
									+ "gettousulistquery.php",para);
							// alertFlag is 1 when the user backed out of the loading dialog, and
							// then the response is dropped. Message 0 clears the list, after the
							// request, so old rows stay visible until new data is ready.
							if(alertFlag == 0){
								h.sendEmptyMessage(0);
							}	
						}

						catch (Exception e) {
							e.printStackTrace();
						} finally {
					    	// Runs on success and on any exception, so the dialog closes and both
					    	// flags are reset either way.
					    	myDialog.dismiss();
							alertFlag = 0;
							reload = false;
						}
					}
				}.start();
			}
		}); 

	}

	// 下拉刷新数据
	public void refresh() {
    	// Same request as the spinner path; it sends the current page, which every caller sets to
    	// 1 first.
    	result = "";
    	myDialog.show();
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					reload = true;
					String para = "";
					int status = 0;
					
					if(spinnerstatus.getSelectedItem().toString().equals("待处理")) {
						status = 0;
					} else if(spinnerstatus.getSelectedItem().toString().equals("已承办")) {
						status = 1;
					} else if(spinnerstatus.getSelectedItem().toString().equals("已处理")) {
						status = 2;
					} else if(spinnerstatus.getSelectedItem().toString().equals("已回访")) {
						status = 3;
					} else if(spinnerstatus.getSelectedItem().toString().equals("全部")) {
						status = 9;
					}
					para = "type="+URLEncoder.encode(getData("type"),"UTF-8")+"&content_id="+URLEncoder.encode(getData("content_id"),"UTF-8")+"&status="+URLEncoder.encode(""+status,"UTF-8")+"&page="+URLEncoder.encode("" + page, "UTF-8");
				
					result = NetWork.req(url + "gettousulistquery.php",para);
					if(alertFlag == 0){
						h.sendEmptyMessage(0);
					}	
				}

				catch (Exception e) {

					e.printStackTrace();
				} finally {

					myDialog.dismiss();
					alertFlag = 0;
					reload = false;
				}
			}
		}.start();

	}

	List<JSONObject> listprojects = new ArrayList<JSONObject>();
	/**
	 * Created on the main thread, so handleMessage runs there. Message 0 replaces the rows with a
	 * fresh load and ends the pull-refresh. Message 1 appends a page. Message 2 reloads from page 1.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// Cleared before parsing, so a malformed response leaves the list empty.
				list.clear();
				try {
					System.out.println("result==" + result);
					JSONObject jsonobj = new JSONObject(result);
					page = jsonobj.getInt("page");
					MaxDateNum = Integer.parseInt(jsonobj.getString("countnum"));
					// An empty-string "result" means no rows; otherwise it is read as an array and
					// each element is appended.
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
				// Also ends the pull header, which matters only when the load came from a pull.
				check();
				ptolv.onRefreshComplete();
				break;
			// Appends without clearing, and page takes the server's value, so the next scroll asks
			// for the page after it.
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
				case 2: {
					// Sent after a pending complaint's status update, so the list is fetched again
					// and shows the changed status.
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					lv.setSelection(0);
					refresh();
					break;
				}
			}
		}
	};


	// 处理数据
	public void check() {
		// All rows held: e.g. 25 rows of countnum 25 hides the progress bar, while 10 of 25 shows
		// it; with an empty list neither branch runs and the bar stays as it was.
		if (list.size() == MaxDateNum && MaxDateNum != 0) {
			try {
				pg.setVisibility(View.GONE);
			} catch (Exception e) {

			}

		}
		else if (list.size() != MaxDateNum && list.size() != 0) {
			pg.setVisibility(View.VISIBLE);
		}
		// The adapter is notified on every call, after list has been changed on the main thread.
		adapter.notifyDataSetChanged();
		deal();
	}

	public void deal() {
		// An empty list hides the ListView.
		if (list.size() > 0) {
			lv.setVisibility(View.VISIBLE);
		} else {
			lv.setVisibility(View.GONE);

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 详情页返回 400 时重新加载列表
		if (requestCode == 1 && resultCode == 400) {
	    	
			page = 1;
			list.clear();
			adapter.notifyDataSetChanged();
			lv.setSelection(0);
			refresh();
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    public void toback(View v){
    	finish();
    }
    
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	       
		System.out.println(lastVisibleIndex + "    " + adapter.getCount());

		// Loads the next page only when four things hold. Scrolling has stopped. The last visible index equals the row count, which is the footer's
		// index because rows take 0..n-1. Fewer rows are held than the server total. No request is
		// running.
		if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount()
				&& adapter.getCount() != MaxDateNum && !reload) {
			// Set on the main thread before the worker starts, so a second idle event can't start
			// another load before the thread runs.
			reload = true;
			// 显示更多加载中！！！等待动画
			pg.setVisibility(View.VISIBLE);
			
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						reload = true;

						String para = "";
						int status = 0;
						
						if(spinnerstatus.getSelectedItem().toString().equals("待处理")) {
							status = 0;
						} else if(spinnerstatus.getSelectedItem().toString().equals("已承办")) {
							status = 1;
						} else if(spinnerstatus.getSelectedItem().toString().equals("已处理")) {
							status = 2;
						} else if(spinnerstatus.getSelectedItem().toString().equals("已回访")) {
							status = 3;
						} else if(spinnerstatus.getSelectedItem().toString().equals("全部")) {
							status = 9;
						}
						// Requests page+1; page itself changes only when the handler parses the
						// response.
						para = "type="+URLEncoder.encode(getData("type"),"UTF-8")+"&content_id="+URLEncoder.encode(getData("content_id"),"UTF-8")+"&status="+URLEncoder.encode(""+status,"UTF-8")+"&page="+URLEncoder.encode("" + (page+1), "UTF-8");
						
						
						result = NetWork.req(url + "gettousulistquery.php",para);

						// This path shows only the footer progress, not the dialog, and sends
						// message 1 without checking alertFlag.
						h.sendEmptyMessage(1);
					}

					catch (Exception e) {
						e.printStackTrace();
					} finally {

						myDialog.dismiss();
						alertFlag = 0;
						reload = false;
					}
				}
			}.start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible item, footer included: e.g. first 5 and 6 visible gives 10,
		// the footer's index when 10 rows are held, so the next idle event can load more.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}
	 /**
	  * Row count is list.size(); the ListView counts the footer separately. getItem and getItemId
	  * return fixed values, and getView reads list itself.
	  */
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
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// Inflates a row only when no recycled view is given; otherwise reuses the child
				// views cached in the tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.worklist_item, null);
					holder.repair_number = (TextView) convertView.findViewById(R.id.repair_number);
					holder.repair_unit = (TextView) convertView.findViewById(R.id.repair_unit);
					holder.repair_date = (TextView) convertView.findViewById(R.id.repair_date);
					holder.status = (TextView) convertView.findViewById(R.id.status);
					holder.left = (ImageView) convertView.findViewById(R.id.left);
					
					holder.btnDel = (Button) convertView.findViewById(R.id.del);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				try {
					JSONObject jsonobj2 = list.get(position);
					
					// The status text picks the flag icon; any other status leaves the icon the
					// recycled view already had.
					if(jsonobj2.getString("status").equals("待处理")) {
						holder.left.setImageResource(R.mipmap.flag1);
					} else if(jsonobj2.getString("status").equals("已承办")) {
						holder.left.setImageResource(R.mipmap.flag2);
					} else if(jsonobj2.getString("status").equals("已处理")) {
						holder.left.setImageResource(R.mipmap.flag3);
					} else if(jsonobj2.getString("status").equals("已回访")) {
						holder.left.setImageResource(R.mipmap.flag4);
					}
					holder.repair_number.setText(jsonobj2.getString("complaint_number"));
					
					holder.repair_unit.setText(jsonobj2.getString("complaint_obj"));
					holder.repair_date.setText(jsonobj2.getString("complaint_time"));
					holder.status.setText("["+jsonobj2.getString("status")+"]");

				} catch (Exception e) {
					e.printStackTrace();
				}
		
		        // The listener is set again on every call, so a recycled view opens the row at its
		        // current position.
		        convertView.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {

						try {
							JSONObject jsonobj2 = list.get(position);

							final String id = jsonobj2.getString("id");

							// Tapping a pending complaint also sends its id and the stored user
							// name to updatecomplaint_info.php in the background, then message 2
							// reloads the list; the detail screen opens whatever the status.
							if(jsonobj2.getString("status").equals("待处理")) {
								new Thread() {
									@Override
									public void run() {
										Looper.prepare();
										try {
											
											String para = "id="+URLEncoder.encode(id,"UTF-8")+"&username="+URLEncoder.encode(getData("user_name"),"UTF-8");
											result = NetWork.req(url
													+ "updatecomplaint_info.php",para);
											h.sendEmptyMessage(2);
										}
										catch (Exception e) {
											e.printStackTrace();
										} 
									}
								}.start();
							}

				        	Intent intent = new Intent(Tousulist.this, TousuInfo.class);

							intent.putExtra("id", jsonobj2.getString("id"));
				            // Request code 1 lets onActivityResult recognise the return from this
				            // screen.
				            startActivityForResult(intent, 1);

				        } catch (Exception e) {
							e.printStackTrace();
						}
		            }
		        });
				return convertView;
			}
		}

	private String getData(String str) {
		// A key that isn't stored returns "".
		SharedPreferences pref = Tousulist.this.getSharedPreferences("gov",
				Context.MODE_PRIVATE);
		return pref.getString(str, "");
	}

	/**
	 * Holds a row's child views so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView repair_number;
		public TextView repair_unit;
		public TextView repair_date;
		public TextView status;
		public RelativeLayout rootLayout;
		public Button btnDel;
		public ImageView left;
	}
}
