/*
 * Shows one complaint record fetched from a server by id and lets the user submit a handling
 * result for it. onCreate binds the views and builds a modal loading dialog, then initData fetches
 * on a background thread, stores the raw reply in result and posts message 0 to the handler h,
 * which parses the JSON into the text views and shows or hides sections by status. submit posts
 * the entered text, the id and the stored user name the same way, and message 1 closes the screen
 * with result code 400. The worker threads and the handler share result and alertFlag; pressing
 * back on the dialog sets alertFlag so a finished request posts nothing.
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
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

public class TSCompanyInfo extends Activity {
	/**
	 * Base server address from a string resource; each request appends its endpoint script name to
	 * it.
	 */
	String url="";
	Dialog myDialog=null;
	/**
	 * Set to 1 when the back key closes the loading dialog; a worker thread checks it before
	 * posting to the handler and resets it to 0 in its finally block.
	 */
	int alertFlag=0;
	/**
	 * Raw reply text written by a worker thread and read by the handler; an empty string is
	 * treated as no data.
	 */
	String result="";
	private boolean reload=false;
	private int page=1;
	private int MaxDateNum=0;
	/**
	 * Complaint id from the launching intent, sent as a form parameter on both the load and the
	 * submit request.
	 */
	String id="";
	LinearLayout bascinfo=null;
	/**
	 * subform holds the input for a handling result; proresult and valresults are shown only for
	 * later statuses, as set in the handler.
	 */
	LinearLayout subform=null;
	LinearLayout proresult=null;
	LinearLayout valresults=null;
	TextView	complaint_number=null;
	TextView	complaint_obj=null;
	TextView	complaint_time=null;
	TextView	complaint_way=null;
	TextView	complaint_type=null;
	TextView	complaint_info=null;
	TextView op_date=null;
	TextView	limit_date=null;
	TextView	opinion=null;
	TextView	opid=null;
	TextView	opunit=null;
	TextView	unit=null;
	TextView	receive_date=null;
	TextView	status=null;
	EditText	finfo=null;
	TextView	staff_name=null;
	TextView	processing_date=null;
	TextView	processing_results=null;
	TextView	visit_people=null;
	TextView	visit_time=null;
	TextView	visit_type=null;
	TextView	visit_results=null;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tscompanyinfo);
        // The launching intent must carry extras with an "id" entry; with no extras at all
        // getExtras returns null and this line throws.
        id=this.getIntent().getExtras().getString("id");
        url=(String) this.getResources().getText(R.string.url);
        bascinfo=(LinearLayout)this.findViewById(R.id.bascinfo);
        subform=(LinearLayout)this.findViewById(R.id.subform);
        proresult=(LinearLayout)this.findViewById(R.id.proresult);
        valresults=(LinearLayout)this.findViewById(R.id.valresults);
		complaint_number=(TextView)this.findViewById(R.id.complaint_number);
		complaint_obj=(TextView)this.findViewById(R.id.complaint_obj);
		complaint_time=(TextView)this.findViewById(R.id.complaint_time);
		complaint_type=(TextView)this.findViewById(R.id.complaint_type);
		complaint_info=(TextView)this.findViewById(R.id.complaint_info);
		complaint_way=(TextView)this.findViewById(R.id.complaint_way);
		op_date=(TextView)this.findViewById(R.id.op_date);
		limit_date=(TextView)this.findViewById(R.id.limit_date);
		opinion=(TextView)this.findViewById(R.id.opinion);
		opid=(TextView)this.findViewById(R.id.opid);
		opunit=(TextView)this.findViewById(R.id.opunit);
		unit=(TextView)this.findViewById(R.id.unit);
		status=(TextView)this.findViewById(R.id.status);
		receive_date=(TextView)this.findViewById(R.id.receive_date);
		finfo=(EditText)this.findViewById(R.id.finfo);
		staff_name=(TextView)this.findViewById(R.id.staff_name);
		processing_date=(TextView)this.findViewById(R.id.processing_date);
		processing_results=(TextView)this.findViewById(R.id.processing_results);
		 visit_people=(TextView)this.findViewById(R.id.visit_people);
		visit_time=(TextView)this.findViewById(R.id.visit_time);
		visit_type=(TextView)this.findViewById(R.id.visit_type);
		visit_results=(TextView)this.findViewById(R.id.visit_results);
		// This dialog is the blocking progress overlay shown for the duration of each request.
		this.myDialog=new Dialog(this,R.style.Transparent1);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			        // Returning false keeps default key handling; back both closes the overlay and
			        // marks the running request as cancelled.
			        if (keyCode == KeyEvent.KEYCODE_BACK){
			        		 myDialog.dismiss();
			        		 alertFlag=1;
			        }
			        return false;
			    }
        });
		myDialog.setContentView(R.layout.dialog);
		// Passing 0 turns off the dialog window's show and hide animations.
		myDialog.getWindow().setWindowAnimations(0);
		// The first load starts as soon as the views are bound.
		initData();
	}
	private void initData(){
		// Clearing result first means a request that throws before assigning it leaves an empty
		// reply rather than data from an earlier request.
		result="";
		reload=true;
		myDialog.show();
		new Thread() { //启动一个线程从服务器加载投诉信息
			@Override
			public void run() {
				// Prepares a Looper for this worker thread so Looper-bound objects could be
				// created on it.
				Looper.prepare();
				try {
					reload=true;
					String para="id="+URLEncoder.encode(id,"UTF-8");
					result=NetWork.req(url+"gettousufo.php",para);
					// The reply is handed to the UI thread only if the user did not cancel with
					// back.
					if(alertFlag==0){
						h.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					myDialog.dismiss();
					alertFlag=0;
					reload=false;
				}
			}
		}.start();
	}
	public void submit(View view){
		// Empty input only shows a prompt toast; no request is sent.
		if(finfo.getText().toString()==null||finfo.getText().toString().equals("")){
			Toast.makeText(this, "请填写处理结果",
                    Toast.LENGTH_SHORT).show();
		}else{
			reload=true;
			myDialog.show();
			new Thread() { //启动一个线程提交处理结果
				@Override
				public void run() {
					Looper.prepare();
					try {
						reload=true;
						// Three UTF-8 form parameters: the typed text, the complaint id and the
						// user name read from preferences, which is empty when none is stored.
						String para="finfo="+URLEncoder.encode(finfo.getText().toString(),"UTF-8")+"&id="+URLEncoder.encode(""+id,"UTF-8")+"&username="+URLEncoder.encode(""+getData("user_name"),"UTF-8");
						result=NetWork.req(url+"addtousuproinfo.php",para);
						if(alertFlag==0){
							h.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						myDialog.dismiss();
						alertFlag=0;
						reload=false;
					}
				}
			}.start();
		}
	}
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views; what 0 means the load finished and 1 means the submit finished.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(!"".equals(result)){
					try{
                        // getString throws for any missing key, which is caught below, so views
                        // after the failing field keep their previous text.
                        JSONObject jsonobj = new JSONObject(result);
                        String status1=jsonobj.getString("status");
                    	complaint_number.setText(jsonobj.getString("complaint_number"));
                    	complaint_obj.setText(jsonobj.getString("complaint_obj"));
                    	complaint_time.setText(jsonobj.getString("complaint_time"));
                    	complaint_type.setText(jsonobj.getString("complaint_type"));
                    	// The numeric code is replaced by a label; for example "2" picks the
                    	// second label, and any value other than 1 to 3 gets the fallback label.
                    	if(jsonobj.getString("complaint_type").equals("1")){
                    		complaint_type.setText("服务质量");
                    	}else if(jsonobj.getString("complaint_type").equals("2")){
                    		complaint_type.setText("服务收费");
                    	}else if(jsonobj.getString("complaint_type").equals("3")){
                    		complaint_type.setText("行业监管");
                    	}else{
                    		complaint_type.setText("其他");
                    	}
                    	complaint_info.setText(jsonobj.getString("complaint_info"));
                    	// Codes 1 to 5 and 7 have labels; 6 or any other value falls through to
                    	// the fallback label.
                    	if(jsonobj.getString("complaint_way").equals("1")){
                    		complaint_way.setText("电话");
                    	}else if(jsonobj.getString("complaint_way").equals("2")){
                    		complaint_way.setText("邮件");
                    	}else if(jsonobj.getString("complaint_way").equals("3")){
                    		complaint_way.setText("网络");
                    	}else if(jsonobj.getString("complaint_way").equals("4")){
                    		complaint_way.setText("来信来访");
                    	}else if(jsonobj.getString("complaint_way").equals("5")){
                    		complaint_way.setText("领导批转");
                    	}else if(jsonobj.getString("complaint_way").equals("7")){
                    		complaint_way.setText("媒体报道");
                    	}else{
                    		complaint_way.setText("其他");
                    	}
                    	op_date.setText(jsonobj.getString("op_date"));
                    	limit_date.setText(jsonobj.getString("limit_date"));
                    	opinion.setText(jsonobj.getString("opinion"));
                    	opid.setText(jsonobj.getString("op"));
                    	opunit.setText(jsonobj.getString("competent_unit"));
                    	unit.setText(jsonobj.getString("unit"));
                    	receive_date.setText(jsonobj.getString("receive_date"));
                    	staff_name.setText(jsonobj.getString("staff"));
                    	processing_date.setText(jsonobj.getString("processing_date"));
                    	processing_results.setText(jsonobj.getString("processing_results"));
                    	visit_people.setText(jsonobj.getString("visit_people"));
                    	visit_time.setText(jsonobj.getString("visit_time"));
                    	if(jsonobj.getString("visit_type").equals("1")){
                    		visit_type.setText("电话回访");
                    	}else if(jsonobj.getString("visit_type").equals("2")){
                    		visit_type.setText("上门回访");
                    	}else{
                    		visit_type.setText("其他");
                    	}
                    	visit_results.setText(jsonobj.getString("visit_results"));
                    	// Status 0 or 1 leaves the submit form visible; 2 hides it and shows the
                    	// processing result; 3 also shows the visit results; any other status
                    	// changes no section.
                    	if(status1.equals("0")){
                    		status.setText("【待处理】");
                    	}else if(status1.equals("1")){
                    		status.setText("【已承办】");
                    	}else if(status1.equals("2")){
                    		status.setText("【已处理】");
                    		subform.setVisibility(View.GONE);
                    		proresult.setVisibility(View.VISIBLE);
                    	}else if(status1.equals("3")){
                    		status.setText("【已回访】");
                    		subform.setVisibility(View.GONE);
                    		proresult.setVisibility(View.VISIBLE);
                    		valresults.setVisibility(View.VISIBLE);
                    	}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					Toast.makeText(TSCompanyInfo.this, "信息提交失败",
	                        Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				// A non-empty reply counts as success: the record is reloaded, result code 400 is
				// returned with an empty intent and the screen closes; an empty reply does nothing
				// further.
				if(!"".equals(result)){
					initData();
					Intent intent = new Intent();            
					TSCompanyInfo.this.setResult(400, intent);  
					finish();
				}
				break;	
			}
		}
	};
	/**
	 * Reads from the private preferences file "gov" and returns an empty string when the key is
	 * absent.
	 */
	private String getData(String key) {
		SharedPreferences pref = getSharedPreferences("gov", Context.MODE_PRIVATE);
		return pref.getString(key,"");
	}
	/**
	 * Closes the screen without setting a result code.
	 */
	public void toback(View v){
		finish();
	}
}
