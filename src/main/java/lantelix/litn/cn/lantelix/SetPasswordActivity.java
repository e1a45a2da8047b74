/*
 * Lets a logged-in user change their password. submit validates the three fields, shows a modal
 * dialog and runs setpassword on a worker thread, which POSTs user_id, oldpwd and newpwd to url +
 * "changepwd.php" and leaves the reply body in the shared result field. The worker then posts
 * message 0 to resultHandler, which runs on the UI thread and maps "1" to success, "-1" to a wrong
 * old password and anything else to failure. On success every stored login field in the "gov"
 * preferences is blanked and the user is sent to LoginActivity.
 */
package lantelix.litn.cn.lantelix;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 修改密码模块
 */
public class SetPasswordActivity extends Activity {

	// 原密码
	EditText passwordET;
	// 密码
	EditText newpasswordET;
	// 确认密码
	EditText renewpasswordET;
	// 取消
	Button cancel;

	String flag = "-1";

	String url = "";

	Dialog myDialog = null;

	private boolean reload = false;
	ListView listView = null;

	/**
	 * Set to 1 by the dialog's back-key listener and reset to 0 in setpassword's finally block;
	 * the worker posts the result only while it is 0.
	 */
	int alertFlag = 0;
	int id = 0;

	/**
	 * Written by the worker thread and read by resultHandler on the UI thread; it holds the
	 * trimmed reply body with a leading BOM removed.
	 */
	String result = "";

	boolean autologin = true;

	ImageView pimg = null;// 密码输入框图标
	ImageView pimg1 = null;// 新密码输入框图标
	ImageView pimg2 = null;// 再次输入新密码输入框图标

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword);

		passwordET = (EditText) findViewById(R.id.password);
		newpasswordET = (EditText) findViewById(R.id.newpassword);
		renewpasswordET = (EditText) findViewById(R.id.renewpassword);
		pimg = (ImageView) findViewById(R.id.pimg);
		pimg1 = (ImageView) findViewById(R.id.pimg1);
		pimg2 = (ImageView) findViewById(R.id.pimg2);

		passwordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					pimg.setImageResource(R.mipmap.login_password_focus);
				} else {
					pimg.setImageResource(R.mipmap.login_password);
				}
			}
		});
		newpasswordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					pimg1.setImageResource(R.mipmap.login_password_focus);
				} else {
					pimg1.setImageResource(R.mipmap.login_password);
				}
			}
		});
		renewpasswordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					pimg2.setImageResource(R.mipmap.login_password_focus);
				} else {
					pimg2.setImageResource(R.mipmap.login_password);
				}
			}
		});

		url = (String) this.getResources().getText(R.string.url);

		InitView();

	}

	// 保存数据
	private void saveData(String key, String value) {
		SharedPreferences preferences = getSharedPreferences("gov",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	// 获取数据
	private String getData(String key) {
		SharedPreferences preferences = this.getSharedPreferences("gov",
				MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	/**
	 * Only the first failing check shows a toast, in order: empty old password, empty new
	 * password, then a mismatched confirmation.
	 */
	public void submit(View v) {

		if ("".equals(passwordET.getText().toString())) {
			Toast.makeText(SetPasswordActivity.this, "原始密码不能为空",
					Toast.LENGTH_LONG).show();
		} else if ("".equals(newpasswordET.getText().toString())) {
			Toast.makeText(SetPasswordActivity.this, "新密码不能为空",
					Toast.LENGTH_LONG).show();
		} else if (!newpasswordET.getText().toString().equals(renewpasswordET.getText().toString())) {
			Toast.makeText(SetPasswordActivity.this, "两次密码输入不一致",
					Toast.LENGTH_LONG).show();
		} else {
			// Clearing result first means a failed or non-200 request leaves "", which
			// resultHandler reports as "密码修改失败" instead of repeating an earlier reply.
			result = "";
			myDialog.show();
			new Thread() {
				public void run() {
					Looper.prepare();
					setpassword();
					if (alertFlag == 0) {
						// resultHandler is created while the activity is constructed on the main
						// thread, so its messages are handled there, where Toast and startActivity
						// may be called.
						resultHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		}

	}

	public void reset(View v) {
		passwordET.setText("");
		newpasswordET.setText("");
		renewpasswordET.setText("");
	}

	/**
	 * Must run before submit, because submit calls myDialog.show() and myDialog is null until this
	 * method builds it.
	 */
	private void InitView() {
		myDialog = new Dialog(this, R.style.Transparent1);

		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning false lets the key event continue to the dialog's default handling
				// after the dismiss.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					myDialog.dismiss();
					alertFlag = 1;
				}
				return false;
			}

		});

		myDialog.setContentView(R.layout.dialog);
		myDialog.getWindow().setWindowAnimations(0);
	}

	/*
	 * 修改密码
	 */
	protected void setpassword() {
		reload = true;
		URL url1 = null;
		try {
			// If the URL cannot be built, the exception is only printed and url1 stays null.
			url1 = new URL(url + "changepwd.php");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection urlConn = null;
		InputStream input = null;
		InputStreamReader inputReader = null;
		BufferedReader reader = null;
		OutputStream out = null;
		DataOutputStream data = null;

		// The check is made on the url string field, not on url1.
		if (url != null) {
			try {
				urlConn = (HttpURLConnection) url1.openConnection();
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				// Connecting and reading each time out after 30 seconds.
				urlConn.setConnectTimeout(30 * 1000);
				urlConn.setReadTimeout(30 * 1000);
				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);
				urlConn.setInstanceFollowRedirects(true);
				urlConn.connect();
				out = urlConn.getOutputStream();
				data = new DataOutputStream(out);

				// Each value is URL-encoded as UTF-8, so a new password "a b" is sent as
				// "newpwd=a+b"; user_id comes from the "id" value stored in preferences.
				String para = "user_id=" + URLEncoder.encode("" + getData("id"), "UTF-8") + "&"
						+ "oldpwd="
						+ URLEncoder.encode(
								passwordET.getText().toString(), "UTF-8") + "&"
						+ "newpwd="
						+ URLEncoder.encode(
								newpasswordET.getText().toString(), "UTF-8");
				System.out.println(url + "changepwd.php");

				// After URL encoding the body is all ASCII, so writeBytes, which writes one byte
				// per char, sends it unchanged.
				data.writeBytes(para);
				data.flush();

				// On any status other than 200 the body is not read and result stays "".
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					input = urlConn.getInputStream();
					inputReader = new InputStreamReader(input, "UTF-8");
					reader = new BufferedReader(inputReader);
					result = "";
					String inputLine = null;

					// Lines are trimmed and joined with no separator, so a reply of " 1\n" becomes
					// "1".
					while (((inputLine = reader.readLine()) != null)) {
						result += inputLine.trim();
					}
					if (result != null) {
						if (result.startsWith("\ufeff")) {
							result = result.substring(1);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// Runs on success, on failure and after exceptions, so the dialog is dismissed and
				// the streams and connection are released in every case.
				myDialog.dismiss();
				alertFlag = 0;
				reload = false;
				try {
					if (data != null) {
						data.close();
					}
					if (out != null) {
						out.close();
					}
					if (reader != null) {
						reader.close();
					}
					if (inputReader != null) {
						inputReader.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				urlConn.disconnect();
			}
		}
	}

	private AsyncHandler handler = new AsyncHandler();

	Handler resultHandler = new Handler() {// handler()作用：启动新的线程后对UI控件的操作
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					try {
						System.out.println("result:" + result);
						// The server's reply codes are: "1" for a changed password, "-1" for a
						// wrong old password, and anything else, including an empty reply, for
						// failure.
						if (result.equals("1")) {
							Toast.makeText(SetPasswordActivity.this,
									"密码修改成功，请重新登录",
									Toast.LENGTH_LONG).show();

							// Autologin is set to "0" and every stored account field is blanked
							// before LoginActivity opens.
							saveData("autologin", "0");
							saveData("id", "");
							saveData("type", "");
							saveData("account_name", "");
							saveData("account_pwd", "");
							saveData("idcard", "");
							saveData("mobile", "");
							saveData("tel", "");
							saveData("content_id", "");
							saveData("jointime", "");
							saveData("belong", "");

							Intent intent = new Intent(SetPasswordActivity.this,
									LoginActivity.class);
							startActivity(intent);
							// Finishing removes this screen from the back stack, so pressing back
							// from the login screen does not return here.
							finish();
						} else if (result.equals("-1")) {
							Toast.makeText(SetPasswordActivity.this,
									"原始密码输入有误", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(SetPasswordActivity.this,"密码修改失败",
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	// 返回
	public void toback(View v) {
		finish();
	}

}
