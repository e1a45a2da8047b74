/*
 * An Android screen that fetches one company record by id from a remote service and shows its
 * fields in text views. onCreate reads the "id" extra and the base url, binds the views, builds a
 * loading dialog and calls initData. initData shows the dialog and starts a worker thread that
 * posts the request and stores the reply in result. Unless the user backed out of the dialog, the
 * worker then sends message 0 to h, which parses result as JSON and fills the views. The fields
 * result, alertFlag and reload are shared between the worker and the main thread.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

public class CompanyInfo extends Activity {

	String url="";

	Dialog myDialog = null; // 创建一个对话框对象

	/**
	 * The worker's finally block resets this to 0, so a cancel suppresses only the load in
	 * progress.
	 */
	int alertFlag = 0; // 用户按返回键取消加载时为1，此时不再显示结果

	/**
	 * Raw reply text, cleared by initData before each request; if it is still empty when message 0
	 * arrives, a failure toast is shown instead.
	 */
	String result="";
	
	private boolean reload=false; // 是否正在加载

	private int page = 1; // 定义分页变量

	private int MaxDateNum = 0;// 存放最多数据条数

	String  id="";
	
	TextView qualification_number = null; 
	TextView qualification_level = null;
	TextView company_name = null;
	TextView company_type = null;
	TextView registered_capital = null;
	TextView legal_person = null;
	TextView organization_number = null;
	TextView registered_area = null;
	TextView business_license = null;
	TextView company_address = null;
	TextView post = null;
	TextView office_tel = null;
	TextView approval_time = null;
	TextView approval_unit = null;
	TextView registration_date = null;
	TextView validity_period = null;
	TextView findings1 = null;
	TextView findings2 = null;
	TextView findings3 = null;
	TextView findings4 = null;
	TextView notes = null;
	
	/**
	 * Built during activity construction, so it is bound to the main thread's looper and its view
	 * updates run there.
	 */
	Handler h = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				if (!"".equals(result)) {

					try {
						// A missing key makes getString throw; the catch only prints it, so views
						// set before that key keep their new text and later ones keep their old
						// text.
						JSONObject jsonobj = new JSONObject(result);
						
						qualification_number.setText(jsonobj.getString("qualification_number"));
						// Codes 1 to 3 map to a level label and 4 to a provisional label; for
						// example, "2" shows the second-level text, and any other value, such as
						// "5", shows the unknown text.
						if(jsonobj.getString("qualification_level").equals("1"))
						{
							qualification_level.setText("一级资质");
						}
						else if(jsonobj.getString("qualification_level").equals("2"))
						{
							qualification_level.setText("二级资质");
						}
						else if(jsonobj.getString("qualification_level").equals("3"))
						{
							qualification_level.setText("三级资质");
						}
						else if(jsonobj.getString("qualification_level").equals("4"))
						{
							qualification_level.setText("暂定三级");
						}
						else
						{
							qualification_level.setText("未知");
						}
						
						
						company_name.setText(jsonobj.getString("company_name"));
						company_type.setText(jsonobj.getString("company_type"));
						registered_capital.setText(jsonobj.getString("registered_capital"));
						legal_person.setText(jsonobj.getString("legal_person"));
						// Always blanked here rather than read from the reply.
						organization_number.setText("");
						registered_area.setText(jsonobj.getString("registered_area"));
						business_license.setText(jsonobj.getString("business_license"));
						company_address.setText(jsonobj.getString("company_address"));
						post.setText(jsonobj.getString("post"));
						office_tel.setText(jsonobj.getString("office_tel"));
						approval_time.setText(jsonobj.getString("approval_time"));
						approval_unit.setText(jsonobj.getString("approval_unit"));
						registration_date.setText(jsonobj.getString("registration_date"));
						validity_period.setText(jsonobj.getString("validity_period"));
						findings1.setText(jsonobj.getString("findings1"));
						findings2.setText(jsonobj.getString("findings2"));
						findings3.setText(jsonobj.getString("findings3"));
						findings4.setText(jsonobj.getString("findings4"));
						notes.setText(jsonobj.getString("notes"));

							
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(CompanyInfo.this, "信息提交失败",Toast.LENGTH_SHORT).show();
				}
				break;
				
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companyinfo);

		// getExtras() must not be null, so the caller has to start this screen with extras; if
		// "id" is absent, the encoding in the worker fails and no message is sent.
		id = getIntent().getExtras().getString("id");
		
		url = (String) getResources().getText(R.string.url);
		
		qualification_number = (TextView)findViewById(R.id.qualification_number);
		qualification_level = (TextView)findViewById(R.id.qualification_level);
		company_name = (TextView)findViewById(R.id.company_name);
		company_type = (TextView)findViewById(R.id.company_type);
		registered_capital = (TextView)findViewById(R.id.registered_capital);
		legal_person = (TextView)findViewById(R.id.legal_person);
		organization_number = (TextView)findViewById(R.id.organization_number);
		registered_area = (TextView)findViewById(R.id.registered_area);
		business_license = (TextView)findViewById(R.id.business_license);
		company_address = (TextView)findViewById(R.id.company_address);
		post = (TextView)findViewById(R.id.post);
		office_tel = (TextView)findViewById(R.id.office_tel);
		approval_time = (TextView)findViewById(R.id.approval_time);
		approval_unit = (TextView)findViewById(R.id.approval_unit);
		registration_date = (TextView)findViewById(R.id.registration_date);
		validity_period = (TextView)findViewById(R.id.validity_period);
		findings1 = (TextView)findViewById(R.id.findings1);
		findings2 = (TextView)findViewById(R.id.findings2);
		findings3 = (TextView)findViewById(R.id.findings3);
		findings4 = (TextView)findViewById(R.id.findings4);
		notes = (TextView)findViewById(R.id.notes);

		

		myDialog = new Dialog(this, R.style.Transparent1);

		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning false leaves the key to the dialog's normal handling after the flag is
				// set.
				if (keyCode == KeyEvent.KEYCODE_BACK)
				// 用户触发了返回键
				{
					myDialog.dismiss();
					alertFlag = 1;
				}
				return false;

			}

		});
		myDialog.setContentView(R.layout.dialog);
		myDialog.getWindow().setWindowAnimations(0);
		
		initData();
	}

	
	private void initData() {

		result = "";

		reload = true;


		myDialog.show();
		new Thread() {

			public void run() {
				// Gives this thread a looper; loop() is not started here.
				Looper.prepare();
				try {

					reload = true;// 开始加载
					// Form-style encoding, so an id of "a b" is sent as "id=a+b".
					String para = "id="+ URLEncoder.encode(id, "UTF-8");
					
					result=NetWork.req(url+"getcompanyinfo.php",para);


					// Skips the UI update when the back key cancelled the dialog during the
					// request.
					if (alertFlag == 0) {
						h.sendEmptyMessage(0);
					}

				} catch (Exception e) {

					e.printStackTrace();

				}

				finally {
					

					// Runs after both success and failure, clearing the dialog and flags so a
					// later load starts fresh.
					myDialog.dismiss();
					alertFlag = 0;
					reload = false;

				}

			}
		}.start();
	}
	
	
	
	/**
	 * Takes a View, matching the signature a layout click attribute needs, and closes this screen.
	 */
	public void toback(View v) {
		this.finish();
	}

}
