/*
 * Shows a splash screen and then picks the next screen. When the stored autologin flag is "1", a
 * worker thread posts the saved account name and password, plus the stored push ids, as a form to
 * the server's login.php and keeps the reply text in result. Message 0 on messageHandler then
 * parses that reply on the main thread. A successful reply is copied field by field into the "gov"
 * preferences before the main screen opens; a refused or unreadable reply, or no autologin flag,
 * leads to the login screen. Each screen change waits SPLASH_DISPLAY_LENGHT milliseconds, and a
 * failed request raises message 6, whose dialog ends the process.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

import org.json.JSONObject;

public class Splash extends Activity {
	/**
	 * Delay in milliseconds, 2000, that every screen change below waits before it starts the next
	 * activity.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 2000;
	/**
	 * Reply body from login, written by the worker thread and read by message 0. That message is
	 * only sent after login returns, so the read comes after the write.
	 */
	String result = "";
	String url = "";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// login appends "login.php" straight to this text, with no separator added.
		url = (String) this.getResources().getText(R.string.url);
		// getData returns "" for a missing key, so a first run, with nothing stored, takes the
		// else branch.
		if("1".equals(this.getData("autologin"))){
			toLogin();
		}else{
			messageHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is created, so it is bound to the
	 * main thread's looper. Messages sent from the login thread are therefore handled there, where
	 * toasts and dialogs can be shown.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				try {
					JSONObject jsonobj = new JSONObject(result);
					// getString also turns a numeric 1 into "1", so both {"success":"1"} and
					// {"success":1} pass.
					if ("1".equals(jsonobj.getString("success"))) {
						JSONObject staff = jsonobj.getJSONObject("gov");
						// getString throws on any missing key, which skips the remaining saves,
						// leaving earlier ones stored, and lands in the catch below.
						saveData("id", staff.getString("id"));
						saveData("type", staff.getString("type"));
						saveData("account_name", staff.getString("account_name"));
						saveData("account_pwd", staff.getString("account_pwd"));
						saveData("idcard", staff.getString("idcard"));
						saveData("mobile", staff.getString("mobile"));
						saveData("tel", staff.getString("tel"));
						saveData("content_id", staff.getString("content_id"));
						saveData("jointime", staff.getString("jointime"));
						saveData("belong", staff.getString("belong"));
						saveData("permissions", staff.getString("permissions"));

						// All fields are committed before the delayed start of MainActivity is
						// posted.
						new Handler().postDelayed(new Runnable() {
						  public void run() {
							Intent mainIntent = new Intent(Splash.this, MainActivity.class);
							Splash.this.startActivity(mainIntent);
							Splash.this.finish();
						  }

						}, SPLASH_DISPLAY_LENGHT);

					} else {
						result = "";
						Toast.makeText(Splash.this, "帐号或密码错误",
								Toast.LENGTH_SHORT).show();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								Intent mainIntent = new Intent(Splash.this, LoginActivity.class);
								Splash.this.startActivity(mainIntent);
								Splash.this.finish();
							}

						}, SPLASH_DISPLAY_LENGHT);
					}
					} catch (Exception e) {
						e.printStackTrace();
						// A reply that is no JSON goes to the login screen, as a refused one does; an
						// empty one is left by a failed request, whose message 6 has shown 网络异常.
						if (!"".equals(result)) {
							messageHandler.sendEmptyMessage(1);
						}
					}
				break;
				 // Sent by the catch above for a reply that is not JSON.
				 case 1:
					 new Handler().postDelayed(new Runnable() {
	                        public void run() {
	                            Intent mainIntent = new Intent(Splash.this, LoginActivity.class);
	                            Splash.this.startActivity(mainIntent);
	                            Splash.this.finish();
	                        }
	                         
	                    }, SPLASH_DISPLAY_LENGHT);
					
				break;
				 // Sent from onCreate when autologin is not set.
				 case 2:
					 new Handler().postDelayed(new Runnable() {
	                        public void run() {
	                            Intent mainIntent = new Intent(Splash.this, LoginActivity.class);
	                            Splash.this.startActivity(mainIntent);
	                            Splash.this.finish();
	                        }
	                         
	                    }, SPLASH_DISPLAY_LENGHT);
					 
			 break;
				case 6:
					
					// The dialog cannot be cancelled, so its button, which ends the whole process,
					// is the only way out.
					new AlertDialog.Builder(Splash.this).setTitle("提示")
                    .setMessage("网络异常！").setCancelable(false)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialoginterface,
                                        int i) {
                                    try {
                                      
                                        System.exit(0);
                                    } catch (Exception e) {
                                    }
                                }
                            }).show();
					break;
				
			}

		}

	};
	/**
	 * Each call opens its own editor and commits synchronously, so message 0 makes eleven separate
	 * writes.
	 */
	private void saveData(String key, String value) {
		SharedPreferences preferences = getSharedPreferences("gov",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();

	}

	private String getData(String key) {
		SharedPreferences preferences = getSharedPreferences("gov",
				Context.MODE_PRIVATE);
		return preferences.getString(key, "");

	}

	/**
	 * Message 0 is sent once login returns, whatever the outcome, so after a failure both message
	 * 6 and message 0 are handled.
	 */
	public void toLogin() {
		new Thread() {
			public void run() {
				Looper.prepare();
				login(getData("account_name"), getData("account_pwd"));
				System.out.println("debug:" + getData("phone"));
				messageHandler.sendEmptyMessage(0);

			}
		}.start();
	}

	protected void login(String username, String password) {
		URL url1 = null;
		try {
			url1 = new URL(url + "login.php");
		} catch (MalformedURLException e) {
			
			e.printStackTrace();
		}
		if (url != null) {
			DataOutputStream data = null;
			OutputStream out = null;
			BufferedReader reader = null;
			InputStream input = null;
			InputStreamReader inputReader = null;
			HttpURLConnection urlConn = null;
			try {
				urlConn = (HttpURLConnection) url1.openConnection();
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				//设置连接超时时间
				urlConn.setConnectTimeout(30000);
				//设置读取超时时间
				urlConn.setReadTimeout(30000);
				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);
				urlConn.setInstanceFollowRedirects(true);
				urlConn.connect();
				out = urlConn.getOutputStream();
				data = new DataOutputStream(out);
				// Missing preferences encode as empty values; with no stored push ids the body
				// holds "userid=&" and ends with "channelid=".
				String para = "username="
						+ URLEncoder.encode(username, "UTF-8") 
						+ "&userid="
						+ URLEncoder.encode(getData("push_userId"), "UTF-8")
						+ "&pwd=" + URLEncoder.encode(password, "UTF-8")
						+ "&channelid="
						+ URLEncoder.encode(getData("push_channelId"), "UTF-8");
				System.out.println(url + "login.php");
				// writeBytes keeps only the low byte of each char, and the URL-encoded text is
				// ASCII, so nothing is lost.
				data.writeBytes(para);
				data.flush();
				
				// A non-200 reply leaves result as it was, empty on the first attempt, for message
				// 0 to parse.
				int responseCode = urlConn.getResponseCode();
			    if (responseCode != HttpURLConnection.HTTP_OK) {
			    	messageHandler.sendEmptyMessage(6);
			    }else{
			    input = urlConn.getInputStream();
				inputReader = new InputStreamReader(input, "UTF-8");
				reader = new BufferedReader(inputReader);
				result = "";
				String inputLine = null;
				// Lines are trimmed and joined without separators, so the reply's line breaks and
				// edge spaces are dropped.
				while (((inputLine = reader.readLine()) != null)) {
					result = result + inputLine.trim();
				}
				// strip a leading byte order mark
				if (result != null && result.startsWith("\uFEFF")) {
					result = result.substring(1);
				}
			    }
			} catch (Exception e1) {
				e1.printStackTrace();
				messageHandler.sendEmptyMessage(6);
			} finally {
				// Each stream is checked for null because the exception may come before it was
				// opened.
				if (data != null) {
					try {
						data.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				try {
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
}
