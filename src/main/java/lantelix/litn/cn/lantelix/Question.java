/*
 * Lets the user submit a consultation question to addquestion.php. submit checks that the text is
 * non-empty, shows a wait dialog and posts the question, together with user fields read from the
 * "gov" preferences, on a worker thread. Handler h then reports success or failure from the reply
 * stored in result. On success it sends a local broadcast with action
 * android.intent.action.CART_BROADCAST and closes the screen.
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
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

/**
 * 我要咨询（提问）界面
 */
public class Question extends Activity {
	EditText question = null;
	Dialog myDialog = null;
	String result = "";
	String url = "";

	/**
	 * Runs on the main thread because it is created along with the activity, so it may show toasts
	 * and call finish. Any non-empty reply counts as success; the reply's content is not
	 * inspected.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!result.equals("")) {
					Toast.makeText(Question.this, "提交信息成功!", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent("android.intent.action.CART_BROADCAST");
					LocalBroadcastManager.getInstance(Question.this).sendBroadcast(intent);
					finish();
				} else {
					Toast.makeText(Question.this, "提交信息失败!", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		url = getResources().getString(R.string.url);
		question = (EditText) findViewById(R.id.question);

		myDialog = new Dialog(this, R.style.Transparent1);
		myDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					myDialog.dismiss();
				}
				return false;
			}
		});
		myDialog.setContentView(R.layout.dialog);
		myDialog.getWindow().setWindowAnimations(0);
	}

	public void submit(View view) {
		// Empty input only shows a prompt, and no request is made.
		if (question.getText() != null
				&& !question.getText().toString().equals("")) {
			result = "";
			myDialog.show();
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						// Fields are the question text plus id, user_name, type, company_name and
						// belong from preferences, each URL-encoded as UTF-8. Missing keys are
						// sent as empty strings.
						String para = "question="
								+ URLEncoder.encode(question.getText()
										.toString(), "UTF-8")
								+ "&userid="
								+ URLEncoder.encode(getData("id"), "UTF-8")
								+ "&user_name="
								+ URLEncoder
										.encode(getData("user_name"), "UTF-8")
								+ "&type="
								+ URLEncoder.encode(getData("type"), "UTF-8")
								+ "&company_name="
								+ URLEncoder.encode(getData("company_name")
										+ "", "UTF-8")
								+ "&belong="
								+ URLEncoder.encode(getData("belong") + "",
										"UTF-8");
						result = NetWork.req(url + "addquestion.php", para);
						// If the request throws, no message is sent, so neither toast appears. The
						// finally block still closes the dialog.
						h.sendEmptyMessage(0);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						myDialog.dismiss();
					}

				}
			}.start();
		} else {
			Toast.makeText(this, "请填写您要咨询的问题", Toast.LENGTH_SHORT).show();
		}
	}

	private String getData(String key) {
		SharedPreferences preferences = getSharedPreferences("gov",
				MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	public void toback(View v) {
		finish();
	}
}
