/*
 * Edits one statistics record for the stored company: existing values for the record passed in as
 * the id extra are loaded, the user changes them, and they are posted back. onCreate and submit
 * each run a request through NetWork.req on a worker thread, keep the reply in result, and send
 * the handler message 1 (load) or 0 (submit), handled on the main thread. The record id from the
 * load is kept and sent again on submit, and input in three fields is filtered as it is typed.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class StatisticsInfo extends Activity  {
	EditText companyname;
	EditText employees_num ;
	EditText services_area ;
	EditText total_assets;
	EditText income ;
	EditText tax ;
	String result = "";
	private boolean reload =false;
	/**
	 * Set when the dialog is closed with back; both workers send their message only while it is 0.
	 */
	int alertFlag=0;
	String url="";
	Dialog myDialog=null;
	String pid= "";
	/**
	 * Starts as "0" and becomes the id of the loaded record if one arrives; submit always sends
	 * it.
	 */
	String id="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statisticsinfo);
        url = (String)this.getResources().getText(R.string.url);
        // The id extra set by the list screen becomes pid, sent on both load and submit.
        Bundle bd = getIntent().getExtras();
		pid= bd.getString("id");
        companyname=(EditText)findViewById(R.id.companyname);
        employees_num=(EditText)findViewById(R.id.employees_num);
        services_area =(EditText)findViewById(R.id.services_area);
        total_assets=(EditText)findViewById(R.id.total_assets);
        // Only these three fields get the filtering watcher; employee count and service area are
        // not filtered.
        total_assets.addTextChangedListener(new SearchWather(total_assets));
        income=(EditText)findViewById(R.id.income);
        income.addTextChangedListener(new SearchWather(income));
        tax =(EditText)findViewById(R.id.tax);
        tax.addTextChangedListener(new SearchWather(tax));
        companyname.setText(getData("company_name"));
        
        myDialog = new Dialog(this, R.style.Transparent1);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					myDialog.dismiss();
					alertFlag =  1;
				}
				return false;
			}
		});

		myDialog.setContentView(R.layout.dialog);
		myDialog.getWindow().setWindowAnimations(0);
    	
    	result = "";
		// This load runs without showing the dialog; message 1 fills the form only when a
		// non-empty reply arrives.
		new Thread() {
			public void run() {
				Looper.prepare();
				//读取已填写的统计信息

			        try {
			        	reload = true;	
			            String paramstr="";
			            paramstr = "company_id="+URLEncoder.encode(getData("content_id"),"UTF-8");
			            paramstr=paramstr+"&pid="+URLEncoder.encode(""+pid,"UTF-8");

			    		result = NetWork.req(url+"getstatisticsinfo.php",paramstr);
			        	if (alertFlag== 0) {
							handler.sendEmptyMessage(1);
						} 
			    		
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	}
			}
		}.start();
    }

	/**
	 * Deletes every character the pattern matches and trims the rest; text that is already
	 * filtered comes back unchanged, which is what stops the watcher from looping.
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		String regEx = "[^-?[0-9].[0-9]]"; // 只允许数字
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	/**
	 * Keeps one EditText filtered; only onTextChanged does work.
	 */
	class SearchWather implements TextWatcher {
		private EditText editText;

		public SearchWather(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * setText calls this method again, but the second pass finds the text already filtered and
		 * stops; the cursor is then moved to the end of the replaced text.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String editable = editText.getText().toString();
			String str = stringFilter(editable.toString());
			if (!editable.equals(str)) {
				editText.setText(str);
				editText.setSelection(str.length());
			}

		}
	}    
    /**
     * Checks the five fields in order and stops at the first empty one with a toast naming it; the
     * company name is not checked.
     */
    public void submit(View view){
    	if(employees_num.getText()==null||employees_num.getText().toString().equals("")){
    		Toast.makeText(this, "请填写从业人员数量", Toast.LENGTH_SHORT).show();
    		return ;
    	}
    	if(services_area.getText()==null||services_area.getText().toString().equals("")){
    		Toast.makeText(this, "请填写服务面积", Toast.LENGTH_SHORT).show();
    		return ;
    	}
    	if(total_assets.getText()==null||total_assets.getText().toString().equals("")){
    		Toast.makeText(this, "请填写资产总额", Toast.LENGTH_SHORT).show();
    		return ;
    	}
    	if(income.getText()==null||income.getText().toString().equals("")){
    		Toast.makeText(this, "请填写营业收入", Toast.LENGTH_SHORT).show();
    		return ;
    	}
    	if(tax.getText()==null||tax.getText().toString().equals("")){
    		Toast.makeText(this, "请填写营业税金及附加", Toast.LENGTH_SHORT).show();
    		return ;
    	}
    	
    	result = "";
		myDialog.show();
		// Sends each field plus the stored company and user ids, pid and the loaded id. The
		// finally block hides the dialog and resets the flags even when the request throws; in
		// that case no message is sent and no toast shows.
		new Thread() {
			public void run() {
				Looper.prepare();
				//提交统计信息

			        try {
			        	
			            String paramstr="";
			    		paramstr="employees_num="+URLEncoder.encode(employees_num.getText().toString(),"UTF-8");
			    		paramstr=paramstr+"&services_area="+URLEncoder.encode(services_area.getText().toString(),"UTF-8");
			    		paramstr=paramstr+"&total_assets="+URLEncoder.encode(total_assets.getText().toString(),"UTF-8");
			    		paramstr=paramstr+"&income="+URLEncoder.encode(income.getText().toString(),"UTF-8");
			    		paramstr=paramstr+"&tax="+URLEncoder.encode(tax.getText().toString(),"UTF-8");
			    		paramstr = paramstr+"&company_id="+URLEncoder.encode(getData("content_id"),"UTF-8");
			            paramstr=paramstr+"&user="+URLEncoder.encode(""+getData("id"),"UTF-8");
			            paramstr=paramstr+"&pid="+URLEncoder.encode(""+pid,"UTF-8");
			            paramstr=paramstr+"&id="+URLEncoder.encode(""+id,"UTF-8");
			    		result = NetWork.req(url+"addstatisticsinfo.php",paramstr);
			        	if (alertFlag== 0) {
							handler.sendEmptyMessage(0);
						} 
			    		
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    		return;
			    	} finally{

						myDialog.dismiss();
						alertFlag =  0;
						reload = false;
			    	}
			}
		}.start();
    }
    /**
     * Message 0 treats any non-empty reply as success and closes the screen, while an empty reply
     * shows a failure toast and keeps the form. Message 1 parses the reply as one object and fills
     * the form and id; a missing key silently stops filling at that point.
     */
    Handler handler = new Handler(){
    	public void handleMessage(Message msg){
    		switch(msg.what){
    		case 0:
				if(!result.equals("")){
					Toast.makeText(StatisticsInfo.this, "提交信息成功!", Toast.LENGTH_SHORT).show();
			    	finish();
				}else{
					Toast.makeText(StatisticsInfo.this, "提交信息失败!", Toast.LENGTH_SHORT).show();
				}
    			break;
    		case 1:
				if(!result.equals("")){
					try{
						
				    	JSONObject jsonobj = new JSONObject(result);	
				    	
				    	id = jsonobj.getString("id");
						employees_num.setText(jsonobj.getString("employees_num"));
						services_area.setText(jsonobj.getString("services_area"));
				    	total_assets.setText(jsonobj.getString("total_assets"));
				    	income.setText(jsonobj.getString("income"));
				    	tax.setText(jsonobj.getString("tax"));
					}catch(Exception e){
					}
				}
    			break;
    		}
    	}
    };
    /**
     * Reads the same preferences file as the list screen; absent keys give an empty string, so an
     * unset company id is sent empty.
     */
    private String getData(String key) {
        SharedPreferences preferences = getSharedPreferences("gov",
                MODE_PRIVATE);
        return preferences.getString(key, "");
    }
    
    public void toback(View v){
    	finish();
    }
}
