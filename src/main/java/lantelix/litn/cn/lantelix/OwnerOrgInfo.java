/*
 * Shows the details of one committee record, whose id arrives as the "id" extra of the starting
 * Intent. onCreate binds the text views, builds the wait dialog and calls initData. initData posts
 * the id through NetWork.req on a worker thread, stores the reply in result and signals the
 * handler h. The handler fills each view from the JSON fields on the UI thread. An empty reply
 * shows a failure toast instead.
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

public class OwnerOrgInfo extends Activity {
	String url="";
	Dialog myDialog=null;
	int alertFlag=0;
	/**
	 * Reply text written by the worker thread in initData and read by handleMessage. It is cleared
	 * before each request.
	 */
	String result = "";
	private boolean reload=false;
	private int page=1;
	private int MaxDateNum=0;
	String id="";

	TextView registration_number=null;		//备案证明编号
	TextView committee_name=null;   		//业委会名称
	TextView create_date=null;   		//成立时间
	TextView committee_version=null;   		//版本
	TextView committee_term=null;   		//换届周期
	TextView committee_director=null;   //业主委员会主任
	TextView committee_peoples=null;   //现任委员
	TextView registered_area=null;   		//备案地区
	TextView management_area=null;   		//管辖范围
	TextView management_addr=null;   		//管理地址
	TextView belong_area=null;   		//所属辖区
	TextView approval_unit=null;   		//批准单位
	TextView approval_date=null;   	//批准日期
	TextView findings1=null;   	//核查结果
	TextView findings2=null;   	//核查结果
	TextView findings3=null;   	//核查结果
	TextView findings4=null;   	//核查结果
	TextView notes=null;   	//备注

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ownerorginfo);
		// The activity must be started with extras that include "id".
		id=this.getIntent().getExtras().getString("id");
        url=(String) this.getResources().getText(R.string.url);

        registration_number=(TextView)findViewById(R.id.registration_number);
        committee_name=(TextView)findViewById(R.id.committee_name);
        create_date=(TextView)findViewById(R.id.create_date);
        committee_version=(TextView)findViewById(R.id.committee_version);
        committee_term=(TextView)findViewById(R.id.committee_term);
        committee_director=(TextView)findViewById(R.id.committee_director);
        committee_peoples=(TextView)findViewById(R.id.committee_peoples);
        registered_area=(TextView)findViewById(R.id.registered_area);
        management_area=(TextView)findViewById(R.id.management_area);
        management_addr=(TextView)findViewById(R.id.management_addr);
        belong_area=(TextView)findViewById(R.id.belong_area);
        approval_unit=(TextView)findViewById(R.id.approval_unit);
        approval_date=(TextView)findViewById(R.id.approval_date);
        findings1=(TextView)findViewById(R.id.findings1);
        findings2=(TextView)findViewById(R.id.findings2);
        findings3=(TextView)findViewById(R.id.findings3);
        findings4=(TextView)findViewById(R.id.findings4);
        notes=(TextView)findViewById(R.id.notes);

        // Wait dialog shown during the request. Back closes it and sets alertFlag to 1, and
        // returning false lets the key event go on to normal handling.
        myDialog=new Dialog(this,R.style.Transparent1);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
            public boolean  onKey(DialogInterface  dialog, int keyCode, KeyEvent  event){
            if(keyCode==KeyEvent.KEYCODE_BACK){
                myDialog.dismiss(); //隐藏对话框
                alertFlag=1;
            }
                return false;
            }
        });
        myDialog.setContentView(R.layout.dialog);
        myDialog.getWindow().setWindowAnimations(0);
		initData();
    }

	/**
	 * Runs the request off the UI thread and posts message 0 only while alertFlag is 0. If
	 * NetWork.req throws, no message is posted and the screen keeps its current text. The finally
	 * block dismisses the dialog and resets alertFlag and reload either way.
	 */
	private void initData(){
		result="";
		reload=true;
		myDialog.show();
		new Thread(){
			public void run() {
				Looper.prepare();
                try {
					reload=true;
					// The id is URL-encoded as UTF-8 into the single id parameter.
					String para="id="+ URLEncoder.encode(id, "UTF-8");
					result= NetWork.req(url+"getownerorginfo.php",para);
					if(alertFlag==0)       //延迟情况下，对话框强制退出就不再执行handler中的内容
						h.sendEmptyMessage(0);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    myDialog.dismiss();
                    alertFlag=0;
                    reload=false;
                }
			}
		}.start();
	}

	/**
	 * Created on the UI thread, so handleMessage may set the views. It reads the shared result
	 * field rather than a message payload.
	 */
	Handler h = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			//刷新数据
			case 0:
				// An empty result shows the failure toast. A reply that is not valid JSON, or that
				// lacks a key, is only logged, and fields set before the failing key keep their
				// new text.
				if (!"".equals(result))
				{
					try {
						JSONObject jsonobj = new JSONObject(result);
                        registration_number.setText(jsonobj.getString("registration_number"));
                        committee_name.setText(jsonobj.getString("committee_name"));
                        create_date.setText(jsonobj.getString("create_date"));
                        committee_version.setText(jsonobj.getString("committee_version"));
                        committee_term.setText(jsonobj.getString("committee_term"));
                        committee_director.setText(jsonobj.getString("committee_director"));
                        committee_peoples.setText(jsonobj.getString("committee_peoples"));
                        registered_area.setText(jsonobj.getString("registered_area"));
                        management_area.setText(jsonobj.getString("management_area"));
                        management_addr.setText(jsonobj.getString("management_addr"));
                        belong_area.setText(jsonobj.getString("belong_area"));
                        approval_unit.setText(jsonobj.getString("approval_unit"));
                        approval_date.setText(jsonobj.getString("approval_date"));
                        findings1.setText(jsonobj.getString("findings1"));
                        findings2.setText(jsonobj.getString("findings2"));
                        findings3.setText(jsonobj.getString("findings3"));
                        // findings4 is cleared here rather than filled from the reply.
                        findings4.setText("");
                        notes.setText(jsonobj.getString("notes"));

					} catch (Exception e) {e.printStackTrace();}
				}else{
                    Toast.makeText(OwnerOrgInfo.this, "信息提交失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	public void toback(View v){
		this.finish();
	}

}
