package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
* Shows one question, when it was asked and its reply, loaded by the "id" extra (the question's
* id, handed on by the lists of questions). A question not yet answered (status 0) shows that it
* has no reply.
*/
public class ReplyInfo extends Activity {
	String url="";
	Dialog myDialog=null;
	int alertFlag=0;
	String result = "";
	String id="";

	TextView question=null;		//咨询问题
	TextView jointime=null;		//咨询时间
	TextView reply=null;		//回复内容

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replyinfo);
		id=this.getIntent().getExtras().getString("id");
		url=(String) this.getResources().getText(R.string.url);

		question=(TextView)findViewById(R.id.question);
		jointime=(TextView)findViewById(R.id.jointime);
		reply=(TextView)findViewById(R.id.reply);

		myDialog=new Dialog(this,R.style.Transparent1);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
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
	 * Fetches the question off the UI thread. Handler h applies it to the views.
	 */
	private void initData(){
		result="";
		myDialog.show();
		new Thread(){
			public void run() {
				Looper.prepare();
				try {
					String para="id="+ URLEncoder.encode(id, "UTF-8");
					result= NetWork.req(url+"getquestioninfo.php",para);
					if(alertFlag==0)       //延迟情况下，对话框强制退出就不再执行handler中的内容
						h.sendEmptyMessage(0);
				}catch (Exception e){
					e.printStackTrace();
				}finally {
					myDialog.dismiss();
					alertFlag=0;
				}
			}
		}.start();
	}

	Handler h = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (!"".equals(result))
				{
					try {
						JSONObject jsonobj = new JSONObject(result);
						question.setText(jsonobj.getString("question"));
						jointime.setText(jsonobj.getString("jointime"));
						if(jsonobj.getInt("status")==0)
						{
							reply.setText("暂无回复");
						}
						else
						{
							reply.setText(jsonobj.getString("reply"));
						}
					} catch (Exception e) {e.printStackTrace();}
				}else{
					Toast.makeText(ReplyInfo.this, "信息获取失败", Toast.LENGTH_SHORT).show();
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
