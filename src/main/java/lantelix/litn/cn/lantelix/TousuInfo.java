/*
 * Shows one complaint record fetched from the server by its id and lets the user post a processing
 * note for it. onCreate binds the views and a loading dialog that the back key can cancel, then
 * calls initData. initData requests the record on a worker thread, stores the reply in the shared
 * result field and posts message 0 to the handler, which fills the views on the main thread.
 * submit sends the note the same way and posts message 1, after which the screen reloads, returns
 * result code 400 and closes. alertFlag links the dialog's back key to both workers, so a
 * cancelled request posts nothing.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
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

public class TousuInfo extends Activity {
	String url = "";
	Dialog myDialog = null;
	int alertFlag = 0;// 无需连网的是否点击了返回 0表示没有点击，1表示点击了
	/**
	 * Raw reply of the latest request, written by a worker thread and read by the handler; each
	 * new request overwrites the previous reply, and an empty string means no reply.
	 */
	String result = "";
	private boolean reload = false;
	private int page = 1;
	private int MaxDateNum = 0;

    String id="";

	LinearLayout bascinfo=null;
	LinearLayout subform=null;
    LinearLayout proresult=null;
    LinearLayout valresults=null;
	TextView complaint_number=null;
	TextView complaint_obj=null;
	TextView complaint_time=null;
	TextView complaint_way=null;
	TextView complaint_type=null;
	TextView complaint_info=null;
	TextView op_date=null;
	TextView limit_date=null;
	TextView opinion=null;
	TextView opid=null;
	TextView opunit=null;
    TextView unit=null;
    TextView receive_date=null;
    TextView status=null;
    EditText finfo=null;

    TextView staff_name=null;
    TextView processing_date=null;
    TextView processing_results=null;
    TextView visit_people=null;
    TextView visit_time=null;
    TextView visit_type=null;
    TextView visit_results=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tousudetail);
        // The record id must arrive as the "id" extra; both requests send it URL-encoded.
        id=getIntent().getExtras().getString("id");

		// Base address from resources; each request appends a script name to it.
		url = (String) getResources().getText(R.string.url);


		bascinfo=(LinearLayout)findViewById(R.id.bascinfo);
		subform=(LinearLayout)findViewById(R.id.subform);
        proresult=(LinearLayout)findViewById(R.id.proresult);
        valresults=(LinearLayout)findViewById(R.id.valresults);

		complaint_number=(TextView)findViewById(R.id.complaint_number);
		complaint_obj=(TextView)findViewById(R.id.complaint_obj);
		complaint_time=(TextView)findViewById(R.id.complaint_time);
		complaint_type=(TextView)findViewById(R.id.complaint_type);
		complaint_info=(TextView)findViewById(R.id.complaint_info);
		complaint_way=(TextView)findViewById(R.id.complaint_way);
		op_date=(TextView)findViewById(R.id.op_date);
		limit_date=(TextView)findViewById(R.id.limit_date);
		opinion=(TextView)findViewById(R.id.opinion);
		opid=(TextView)findViewById(R.id.opid);
		opunit=(TextView)findViewById(R.id.opunit);
		unit=(TextView)findViewById(R.id.unit);
        status=(TextView)findViewById(R.id.status);
        receive_date=(TextView)findViewById(R.id.receive_date);
        finfo=(EditText)findViewById(R.id.finfo);

		staff_name=(TextView)findViewById(R.id.staff_name);
		processing_date=(TextView)findViewById(R.id.processing_date);
		processing_results=(TextView)findViewById(R.id.processing_results);
		visit_people=(TextView)findViewById(R.id.visit_people);
		visit_time=(TextView)findViewById(R.id.visit_time);
		visit_type=(TextView)findViewById(R.id.visit_type);
		visit_results=(TextView)findViewById(R.id.visit_results);

        // 载入加载提示对话框
		myDialog = new Dialog(this, R.style.Transparent1);
		// Back on the dialog closes it and sets alertFlag to 1, which the running worker checks
		// before posting its message; returning false leaves the key event unconsumed.
		myDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果点击了返回键，对话框消失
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
		// Cleared before each request so the handler never parses the reply of an earlier request.
		result = "";
		reload = true;
		myDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					reload = true;
					String para = "id="
							+ URLEncoder.encode(id, "UTF-8");

                    result = NetWork.req(url + "gettousufo.php", para);
					// Message 0 is posted only if the user did not cancel with back; if the
					// request throws, nothing is posted and the views keep their layout defaults.
					if (alertFlag == 0) {
						h.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after success, failure or cancel: it hides the dialog and resets
					// alertFlag to 0 so the next request starts uncancelled.
					myDialog.dismiss();
					alertFlag = 0;
					reload = false;
				}
			}

		}.start();
	}

	/**
	 * Sends the note in finfo together with the record id and the user_name stored in preferences;
	 * a missing user name is sent as an empty value.
	 */
	public void submit(View view) {
		// Only a non-empty note is sent; an empty field shows a toast asking for the processing
		// result and starts no request.
		if (finfo.getText().toString() != null && !finfo.getText().toString().equals("")) {

            reload = true;
            myDialog.show();
            new Thread() {
                public void run() {
                    Looper.prepare();
                    try {
                        reload = true;
                        String para = "finfo="
                                + URLEncoder.encode(finfo.getText().toString(), "UTF-8")

                                + "&id="
                                + URLEncoder.encode(""+id, "UTF-8")
                                + "&username="
                                + URLEncoder.encode(""+getData("user_name"), "UTF-8");

                        result = NetWork.req(url + "addtousuproinfo.php", para);
                        // On an uncancelled reply, message 1 makes the handler reload the record
                        // and close the screen.
                        if (alertFlag == 0) {
                            h.sendEmptyMessage(1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        myDialog.dismiss();
                        alertFlag = 0;
                        reload = false;
                    }
                }

            }.start();
		} else {
			Toast.makeText(this, "请填写处理结果", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Runs on the main thread and applies the reply in result to the views; message 0 comes from
	 * initData and message 1 from submit.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// An empty reply shows a failure toast. A malformed reply or a missing key throws
				// inside the try and is printed, leaving every view from the failing key onward
				// unchanged; because status is read first, a reply without it changes no view.
				if (!"".equals(result)) {
					try {
						JSONObject jsonobj = new JSONObject(result);
                        String status1=jsonobj.getString("status");

						complaint_number.setText(jsonobj.getString("complaint_number"));
						complaint_obj.setText(jsonobj.getString("complaint_obj"));
						complaint_time.setText(jsonobj.getString("complaint_time"));
						// The raw code is written first and then replaced by its label: codes 1 to
						// 3 have their own labels, and any other value gets the generic "other"
						// label.
						complaint_type.setText(jsonobj.getString("complaint_type"));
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
                        // Way codes 1 to 5 and 7 map to labels; there is no branch for 6, so for
                        // example "6" is shown with the "other" label.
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
                        // Visit type 1 is a phone follow-up, 2 an on-site visit, and anything else
                        // gets the "other" label.
                        if(jsonobj.getString("visit_type").equals("1")){
                            visit_type.setText("电话回访");
                        }else if(jsonobj.getString("visit_type").equals("2")){
                            visit_type.setText("上门回访");
                        }else{
                            visit_type.setText("其他");
                        }

						visit_results.setText(jsonobj.getString("visit_results"));

                        // The status picks which panels show: 0 and 1 keep the submit form open; 2
                        // hides it and shows the processing result; 3 also shows the visit
                        // results. Any other value leaves the status text and panel visibility as
                        // they were.
                        if(status1.equals("0")) {
                            //待处理
                            status.setText("【待处理】");
                            subform.setVisibility(View.VISIBLE);
                        }else if(status1.equals("1")) {
                            //已承办
                            status.setText("【已承办】");
                            subform.setVisibility(View.VISIBLE);
                        }else if(status1.equals("2")) {
                            //已处理
                            status.setText("【已处理】");
                            subform.setVisibility(View.GONE);
                            proresult.setVisibility(View.VISIBLE);
                        }
                        else if(status1.equals("3")) {
                            //已回访
                            status.setText("【已回访】");
                            subform.setVisibility(View.GONE);
                            proresult.setVisibility(View.VISIBLE);
                            valresults.setVisibility(View.VISIBLE);
                        }

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(TousuInfo.this, "信息提交失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
            case 1:

                // After a non-empty reply to the submit request, the record is requested again,
                // result code 400 with an empty Intent goes back to the caller, and the screen
                // closes; an empty reply does nothing.
                if (!"".equals(result)) {
                    initData();
                    Intent intent = new Intent();
                    setResult(400, intent);

                    finish();
                }
                break;
			default:
				break;
			}
		}
	};
	/**
	 * Reads a string from the private preferences file "gov"; an absent key yields an empty
	 * string.
	 */
	private String getData(String key) {
		SharedPreferences sharedPreferences = getSharedPreferences("gov", Activity.MODE_PRIVATE);
		String stringData = sharedPreferences.getString(key, "");
		return stringData;
	}

	public void toback(View v) {
		finish();
	}
}
