/*
 * Shows the full record of one agency. The agency id comes from the launching intent and is sent
 * with NetWork.req to getagencyinfo.php on a worker thread, while a transparent dialog covers the
 * screen. A main-thread Handler then parses the response as JSON and fills the text views, turning
 * the numeric level code into a label. Pressing back on the dialog sets alertFlag, which stops the
 * worker from posting the result. The worker's finally block clears the flag again.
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

public class AgencyInfo extends Activity {

	/**
	 * Base address from the url string resource; the endpoint file name is appended directly, so
	 * the resource must already end with the path separator.
	 */
	String url = "";
	Dialog myDialog = null;
	/**
	 * Becomes 1 when the user dismisses the loading dialog with back. It is reset to 0 once the
	 * request ends.
	 */
	int alertFlag = 0;
	/**
	 * Written by the worker thread and read by the Handler; an empty string is treated as no
	 * response.
	 */
	String result = "";
	private boolean reload = false;
	private int page = 1, MaxDateNum = 0;
	String id = "";
	
	TextView registration_number = null,company_name = null,company_type = null,level = null,registered_capital = null,legal_person = null,
			business_license = null,organization_number = null,company_address = null,post = null,office_tel = null,approval_unit = null,registration_date = null,
			validity_period = null,findings1 = null,findings2 = null,findings3 = null,findings4 = null,notes = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.agencyinfo);
		// AgencyInfoList puts the tapped row's "id" value under this key as a String.
		id = getIntent().getExtras().getString("id");
		url = (String) getResources().getText(R.string.url);
		
		registration_number = (TextView) findViewById(R.id.registration_number);
		company_name = (TextView) findViewById(R.id.company_name);
		company_type = (TextView) findViewById(R.id.company_type);
		level = (TextView) findViewById(R.id.level);
		registered_capital = (TextView) findViewById(R.id.registered_capital);
		legal_person = (TextView) findViewById(R.id.legal_person);
		business_license = (TextView) findViewById(R.id.business_license);
		organization_number = (TextView) findViewById(R.id.organization_number);
		company_address = (TextView) findViewById(R.id.company_address);
		post = (TextView) findViewById(R.id.post);
		office_tel = (TextView) findViewById(R.id.office_tel);
		approval_unit = (TextView) findViewById(R.id.approval_unit);
		registration_date = (TextView) findViewById(R.id.registration_date);
		validity_period = (TextView) findViewById(R.id.validity_period);
		findings1 = (TextView) findViewById(R.id.findings1);
		findings2 = (TextView) findViewById(R.id.findings2);
		findings3 = (TextView) findViewById(R.id.findings3);
		findings4 = (TextView) findViewById(R.id.findings4);
		notes = (TextView) findViewById(R.id.notes);
		
		

		// Modal loading indicator that stays shown while the request runs.
		myDialog = new Dialog(this, R.style.Transparent1);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning false leaves the back event unconsumed after the dialog is dismissed
				// here.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					myDialog.dismiss();
					alertFlag = 1;
				}
				return false;
			}
		});
		myDialog.setContentView(R.layout.dialog);
		myDialog.getWindow().setWindowAnimations(0);

		// Runs after every view is bound, because the Handler writes into them.
		initData();
	}

	private void initData() {
		result = "";
		reload = true;
		myDialog.show();
		new Thread() {
			public void run() {
				// Gives the worker thread a Looper; loop() is never called, so nothing is
				// dispatched on it.
				Looper.prepare();
				try {
					reload = true;
					// The id is form-encoded, for example id 12 becomes "id=12".
					String para = "id="+ URLEncoder.encode(id,"UTF-8");
					result = NetWork.req((url + "getagencyinfo.php"), para);
					// If the user backed out of the dialog, the result is dropped and no view is
					// touched.
					if (alertFlag == 0)
						h.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					myDialog.dismiss();
					alertFlag = 0;
					reload = false;
				}
			}
		}.start();
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage can update views.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!"".equals(result)) {
					try {
						// A missing key makes getString throw, so every field after it keeps its
						// old text.
						JSONObject jsonobj = new JSONObject(result);

						registration_number.setText(jsonobj.getString("registration_number"));
						company_name.setText(jsonobj.getString("company_name"));
						company_type.setText(jsonobj.getString("company_type"));
						// Codes "0", "1" and "2" map to gold, silver and ordinary agent labels;
						// any other value shows the not-yet-rated label.
						if(jsonobj.getString("level").equals("0")){
							level.setText("金牌代理");
						}else if(jsonobj.getString("level").equals("1")){
							level.setText("银牌代理");
						}else if(jsonobj.getString("level").equals("2")){
							level.setText("普通代理");
						}else{
							level.setText("暂未评定");
						}
						
						registered_capital.setText(jsonobj.getString("registered_capital"));
						legal_person.setText(jsonobj.getString("legal_person"));
						business_license.setText(jsonobj.getString("business_license"));
						organization_number.setText(jsonobj.getString("organization_number"));
						company_address.setText(jsonobj.getString("company_address"));
						post.setText(jsonobj.getString("post"));
						office_tel.setText(jsonobj.getString("office_tel"));
						
						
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
					// Shown when the worker left result empty.
					Toast.makeText(AgencyInfo.this, "信息提交失败", Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Closes this screen and returns to the list.
	 */
	public void toback(View v) {
		finish();
	}
	
}
