/*
 * Lists questions matching the text in the keywords field as a paged list. It loads more rows when
 * scrolled to the bottom, and reloads on pull-to-refresh or when the query button is pressed. Each
 * load shows a dialog and runs getList on a worker thread to store one page in result. It then
 * sends message 0 to h, which parses the JSON, appends rows to list and calls check to set the
 * footer spinner and list visibility. page, MaxDateNum, reload and alertFlag are shared between
 * these steps, and onActivityCreated must create the adapter, list view and dialog before initData
 * or the query button use them.
 */
package lantelix.litn.cn.lantelix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class FragmentPage2 extends ListFragment implements AbsListView.OnScrollListener {
	
	/**
	 * Rows in load order, read directly by the adapter; notifyDataSetChanged must follow each
	 * change.
	 */
	List<JSONObject> list=new ArrayList<JSONObject>();
    private MyAdapter adapter = null;

    /**
     * Last visible adapter position; the footer is included, so this equals list.size() when the
     * footer shows.
     */
    private int lastVisibleIndex = 0;
    /**
     * Total matches from countnum; no further pages are requested once the adapter count reaches
     * it.
     */
    private int MaxDateNum = 0;
    /**
     * Blocks a second load-more request until handleMessage clears it.
     */
    private boolean reload=false;
    String result="";
    PullToRefreshListView ptolv=null;
    ListView lv=null;
    private int page=1;
    private View moreView;
    private ProgressBar pg;
    
    Dialog myDialog=null;
    /**
     * Set to 1 by Back on the dialog, which makes initData skip sending the response to h.
     */
    int alertFlag=0;
    String url="";
    /**
     * getList reads this on every request, so editing the text and pressing query starts a new
     * search from page 1.
     */
    EditText keywords=null;
    Button query=null;
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        url=(String) this.getResources().getText(R.string.url);
    }
    
    
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        keywords=(EditText)getActivity().findViewById(R.id.keywords);
        query=(Button)getActivity().findViewById(R.id.query);
        // Same reset as initData, except alertFlag is not reset and the message is always sent, so
        // results show even if Back closed the dialog.
        query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				 page=1;
				list.clear();
				adapter.notifyDataSetChanged();
				lv.setSelection(0);
				result="";
				myDialog.show();
				 new Thread()
				 {
					public void run()
					{
						try
						{
							result = "";
							Looper.prepare();
							getList(page);
							h.sendEmptyMessage(0);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}.start();
			}
        	
        });
		//加载下拉刷新
				ptolv=(PullToRefreshListView)getActivity().findViewById(R.id.my_list);
				ptolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				    @Override
					public void onRefresh() {
					page=1;
					list.clear();
					lv.setSelection(0);
					initData();
				    }
				});
				//加载滚动
				lv=ptolv.getRefreshableView();
				//加载置顶功能
				ImageView mTopImageView=(ImageView)getActivity().findViewById(R.id.lv_backtotop);
				ptolv.setBackToTopView(mTopImageView);//设置回到顶部视图
				//为listview添加滚动监听
				
				moreView=this.getLayoutInflater(savedInstanceState).inflate(R.layout.moredata, null);
				pg=(ProgressBar)moreView.findViewById(R.id.pg);
				pg.setVisibility(ProgressBar.GONE);
				
				lv.addFooterView(moreView);
				
				lv.setOnScrollListener(this);
				
				adapter = new MyAdapter(getActivity());
				setListAdapter(adapter);
				
				myDialog=new Dialog(getActivity(), R.style.Transparent1);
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
				
				//界面初始化
				initData();
    }
    
   private void initData()
   {
	   	page=1;
		list.clear();
		adapter.notifyDataSetChanged();
		lv.setSelection(0);
		result="";
		alertFlag=0;
		myDialog.show();
		
		new Thread() { 
			public void run() 
			{ 
				Looper.prepare();
				getList(page);
				// When the dialog was closed with Back, the response is dropped and the list stays
				// empty.
				if (alertFlag == 0) {
					h.sendEmptyMessage(0);
				}
			} 
		}.start();
   }
   
   /**
    * Created without a Looper argument, so messages run on the thread that built the fragment,
    * where views are updated.
    */
   Handler h = new Handler() 
	{
		public void handleMessage (Message msg) {
			switch (msg.what) {
			case 0:
				try
				{
					System.out.println("result=="+result);
					// Needs page, countnum and result, with result possibly an empty string. If
					// parsing throws, nothing is added but the spinner, visibility and refresh
					// state are still updated below.
					JSONObject jsonobj=new JSONObject(result);
					// The next load-more asks for this server-reported page plus one.
					page=jsonobj.getInt("page");
					MaxDateNum=Integer.parseInt(jsonobj.getString("countnum"));
					if(!"".equals(jsonobj.getString("result")))
					{
						JSONArray jsonarray=jsonobj.getJSONArray("result");
						int num=jsonarray.length();
						for(int i=0;i<num;i++)
						{
							list.add(jsonarray.getJSONObject(i));
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				check();
				ptolv.onRefreshComplete();
				reload=false;
			break;
			}
		}
	};
   
   /**
    * Example: 40 matches and 20 rows keep the spinner visible; 40 rows hide it; 0 rows and 0
    * matches leave it as it was.
    */
   public void check() {
		
		if (list.size() == MaxDateNum && MaxDateNum != 0 ) {
			try{
				pg.setVisibility(ProgressBar.GONE);
			}catch(Exception e) {
				
			}
		}else if (list.size() != MaxDateNum && list.size() != 0 ) {
			pg.setVisibility(ProgressBar.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		
		deal();
	}
   
   /**
    * With no matches, the list view is hidden.
    */
   public void deal() {
		 if (list.size() > 0 ) {
			 lv.setVisibility(View.VISIBLE);
		 }else{
			 lv.setVisibility(View.GONE);
		 }
	 }
   
   /**
    * Sends the page and the current keywords text, both URL-encoded; an empty field sends an empty
    * keywords value. On failure, result keeps its previous value.
    */
   protected void getList(int temppage) {
	   
	    
		try {
			
			String para="page="+URLEncoder.encode(""+temppage,"UTF-8")+"&keywords="+URLEncoder.encode(""+keywords.getText().toString(),"UTF-8");
			result=NetWork.req(url+"getquestionslist.php", para);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs whether or not the request succeeded.
			myDialog.dismiss();
		}
	}
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_2, container, false);
    }

   

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		System.out.println(lastVisibleIndex+"    "+adapter.getCount());
		// Example: 10 rows plus the footer, first visible 2 and 9 visible give 2+9-1=10, matching
		// the count, so a fetch starts when scrolling stops.
		if (lastVisibleIndex == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if(adapter.getCount() !=MaxDateNum && reload==false)
			{
				 reload=true;
				 pg.setVisibility(ProgressBar.VISIBLE);
				 new Thread()
				 {
					public void run()
					{
						try
						{
							result = "";
							Looper.prepare();
							// Requests the page after the last one the server reported.
							getList(page+1);
							h.sendEmptyMessage(0);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		lastVisibleIndex = firstVisibleItem + visibleItemCount-1;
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
				// Only name and time are filled here.
				convertView = mInflater.inflate(R.layout.activitieslist_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);

			} else { 
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				JSONObject jsonobj=list.get(position);
				holder.name.setText(jsonobj.getString("question"));
				holder.time.setText(jsonobj.getString("jointime"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Set on each bind so that a recycled row opens the question now at its position.
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					try
					{
						JSONObject jsonobj=list.get(position);
						adapter.notifyDataSetChanged();
						Intent intent=new Intent(getActivity(),ReplyInfo.class);
						// ReplyInfo receives the question's id under the key id.
						intent.putExtra("id", jsonobj.getString("id"));
						getActivity().startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
			});

			return convertView;
		}
	}

	/**
	 * Stored as each row's tag so that recycled rows reuse these lookups.
	 */
	public final class ViewHolder {
		public TextView name,time;
	}
	
/**
 * Writes to the private preferences file gov; commit writes synchronously.
 */
private void saveData(String key,String val)
{
	SharedPreferences preferences=this.getActivity().getSharedPreferences("gov", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = preferences.edit();
	editor.putString(key, val);
	editor.commit();
}

/**
 * Returns an empty string when the key is absent.
 */
private String getData(String key)
{
	SharedPreferences preferences = this.getActivity().getSharedPreferences("gov", Context.MODE_PRIVATE);
	String text = preferences.getString(key, "");
	return text;
}
}
