/*
 * Shows one bidding entry picked by the "id" intent extra. A WebView loads the entry's HTML body
 * from the server, while a worker thread POSTs to getbidding.php; its JSON reply sets the title,
 * times and company, and picks whether the toupiao button or the yibaoming label shows. Tapping
 * the button opens a confirm dialog, then a worker thread POSTs to addbidding.php, and a
 * successful reply fetches the details again. Both requests write the raw reply into the shared
 * result field, which messageHandler reads for what 0 (details) or what 1 (registration). Images
 * in the page become clickable through injected JavaScript that calls the imagelistner bridge.
 */
package lantelix.litn.cn.lantelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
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

@SuppressLint("SetJavaScriptEnabled")
public class ActivitiesInfoActivity extends Activity {

	private static final int requestCode = 888;
	public TextView titleTV = null;
	public TextView start_timeTV = null;
	public TextView end_timeTV = null;
	public WebView webView = null;
	public LinearLayout luser = null;
	public TextView project_nameTV = null;
	Dialog myDialog = null;
	/**
	 * Set to 1 when the user backs out of myDialog. Each request's finally block resets it to 0,
	 * and the worker threads post to messageHandler only when they read 0.
	 */
	int alertFlag = 0;
	/**
	 * Last reply body from getActivities or baoming(). It is written on a worker thread and read
	 * by messageHandler, so each handler case sees whichever request wrote it last.
	 */
	String result = "";
	String serverUrl = "";
	String id = "";
	String trad_id = "";
	Button toupiao = null;
	TextView yibaoming = null;

	/**
	 * Click handler that asks for confirmation first. Only the positive button shows the spinner
	 * and starts the registration request; the worker then posts what 1 so the reply is parsed on
	 * the main thread.
	 */
	public void baoming(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ActivitiesInfoActivity.this);
		builder.setTitle("警告");
		builder.setMessage("是否确认参加投标报名？");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						myDialog.show();
						new Thread() {
							public void run() {
								// Gives the worker thread its own Looper before the blocking
								// request; loop() is never called on it.
								Looper.prepare();
								baoming();
								if (alertFlag == 0)
									messageHandler.sendEmptyMessage(1);
							}
						}.start();
					}
				});
		builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiesinfo);
		// getExtras() must not be null here. The "id" extra is used both in the WebView URL and in
		// the POST bodies.
		id = getIntent().getExtras().getString("id");
		// Script names are appended straight onto this base, so the resource value must end where
		// a path can follow, for example with a slash.
		serverUrl = (String) this.getResources().getText(R.string.url);
		titleTV = (TextView) findViewById(R.id.titietext);
		start_timeTV = (TextView) findViewById(R.id.start_time);
		end_timeTV = (TextView) findViewById(R.id.end_time);
		toupiao = (Button) findViewById(R.id.toupiao);
		yibaoming = (TextView) findViewById(R.id.yibaoming);
		webView = (WebView) findViewById(R.id.content);
		// An alpha of 00 makes the WebView transparent, so the layout behind the content shows
		// through.
		webView.setBackgroundColor(Color.parseColor("#00000000"));
		webView.getSettings().setJavaScriptEnabled(true);
		// The bridge name must match window.imagelistner in the script injected by
		// addImageClickListner.
		webView.addJavascriptInterface(new JavascriptInterface(this),
				"imagelistner");
		webView.setWebViewClient(new MyWebViewClient());
		project_nameTV = (TextView) findViewById(R.id.project_name);

		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// Spinner for page loads only; MyWebViewClient shows it on page start and dismisses it on
		// page finish.
		loadDialog = new Dialog(this, R.style.Transparent1);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					loadDialog.dismiss();
				}
				// Returning false leaves the back key unconsumed, so the dialog's default back
				// handling still runs.
				return false;
			}
		});
		loadDialog.setContentView(R.layout.dialog);
		loadDialog.getWindow().setWindowAnimations(0);
		// Posting defers the load to the WebView's message queue, so it runs after onCreate
		// returns.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(serverUrl + "getbiddingcontent.php?id=" + id);
			}
		});
		// Spinner that covers the network requests. Backing out of it also sets alertFlag.
		myDialog = new Dialog(this, R.style.Transparent1);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					myDialog.dismiss();
					alertFlag = 1;
				}
				return false;
			}
		});
		myDialog.setContentView(R.layout.dialog);
		myDialog.getWindow().setWindowAnimations(0);
		// Shown before the thread starts so the fetch is covered; case 0 of the handler dismisses
		// it.
		myDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();
				getActivities();
				if (alertFlag == 0)
					messageHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Called after every page finish. It sets onclick on each img element present at that moment
	 * and passes the image src to openImage; images added to the page later get no handler.
	 */
	private void addImageClickListner() {
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  {"
				+ "    objs[i].onclick=function()  " + "    {"
				+ "          window.imagelistner.openImage(this.src);  " + "    }  " + "}"
				+ "})()");

	}

	public void toback(View v) {
		finish();
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// The script is injected only once the DOM has loaded, then the load spinner is
			// closed.
			addImageClickListner();
			loadDialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
			loadDialog.show();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	/**
	 * Bridge object exposed to page JavaScript. It opens ShowWebImageActivity with the clicked
	 * image's src in the "image" extra.
	 */
	public class JavascriptInterface {

		private Context context;
		public JavascriptInterface(Context context) {
			this.context = context;
		}

		public void openImage(String img) {
			System.out.println(img);
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
			System.out.println("0000000000"+img);
		}

	}

	private Dialog noticeDialog;
	Dialog loadDialog = null;

	/**
	 * Sends the entry id and the stored content_id as a URL-encoded form. On HTTP 200 it joins
	 * every response line, each trimmed, into result. On another status or an exception, result
	 * keeps its earlier value (empty on the first call), which case 0 treats as nothing to show.
	 */
	public void getActivities() {
		URL url = null;
		try {
			url = new URL(serverUrl + "getbidding.php");
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		HttpURLConnection urlConn = null;
		OutputStream outStream = null;
		DataOutputStream postData = null;
		InputStream inStream = null;
		InputStreamReader inReader = null;
		BufferedReader bd = null;
		if (url != null) {
			try {

				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setConnectTimeout(30000);
				urlConn.setReadTimeout(30000);
				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);
				urlConn.setInstanceFollowRedirects(true);
				urlConn.connect();
				outStream = urlConn.getOutputStream();
				postData = new DataOutputStream(outStream);
				// 生成 字符串
				String content = "id="
						+ URLEncoder.encode("" + id, "UTF-8") + "&content_id="
						+ URLEncoder.encode("" + getData("content_id"), "UTF-8");
				System.out.println(url + "?" + content);
				// writeBytes keeps only the low byte of each char; this is enough because
				// URLEncoder output is pure ASCII.
				postData.writeBytes(content);
				postData.flush();

				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inStream = urlConn.getInputStream();
					inReader = new InputStreamReader(inStream, "UTF-8");
					bd = new BufferedReader(inReader);
					String temp = "";
					result = "";
					// Lines are joined with no separator, so line breaks vanish; that is harmless
					// for a JSON reply.
					while ((temp = bd.readLine()) != null) {
						result += temp.trim();
					}
					// 判断输入流的第一个字节是不是65279，是就删除
					if (result != null && result.startsWith("\uFEFF"))
						result = result.substring(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Reset here so that, after a normal finish, the calling thread's check sees 0 and
				// posts its message.
				alertFlag = 0;
				try {
					if (postData != null)
						postData.close();
					if (outStream != null)
						outStream.close();
					if (bd != null)
						bd.close();
					if (inReader != null)
						inReader.close();
					if (inStream != null)
						inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				urlConn.disconnect();
			}
		}
	}

	/**
	 * Same request flow as getActivities, but it posts to addbidding.php and also sends user_id
	 * from the stored "id" preference.
	 */
	public void baoming() {
		URL url = null;
		try {
			url = new URL(serverUrl + "addbidding.php");
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		HttpURLConnection urlConn = null;
		OutputStream outStream = null;
		DataOutputStream postData = null;
		InputStream inStream = null;
		InputStreamReader inReader = null;
		BufferedReader bd = null;
		if (url != null) {
			try {
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setConnectTimeout(30000);
				urlConn.setReadTimeout(30000);
				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);
				urlConn.setInstanceFollowRedirects(true);
				urlConn.connect();
				outStream = urlConn.getOutputStream();
				postData = new DataOutputStream(outStream);
				// 生成 字符串
				String content = "id="
						+ URLEncoder.encode("" + id, "UTF-8") + "&user_id="
						+ URLEncoder.encode("" + getData("id"), "UTF-8")
						+ "&content_id="
						+ URLEncoder.encode("" + getData("content_id"), "UTF-8");
				System.out.println(url + "?" + content);
				postData.writeBytes(content);
				postData.flush();

				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inStream = urlConn.getInputStream();
					inReader = new InputStreamReader(inStream, "UTF-8");
					bd = new BufferedReader(inReader);
					String temp = "";
					result = "";
					while ((temp = bd.readLine()) != null) {
						result += temp.trim();
					}
					// 判断输入流的第一个字节是不是65279，是就删除
					if (result != null && result.startsWith("\uFEFF"))
						result = result.substring(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Dismissed here so the spinner closes whatever the outcome, before case 1 parses
				// the reply.
				myDialog.dismiss();
				alertFlag = 0;
				try {
					if (postData != null)
						postData.close();
					if (outStream != null)
						outStream.close();
					if (bd != null)
						bd.close();
					if (inReader != null)
						inReader.close();
					if (inStream != null)
						inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				urlConn.disconnect();
			}
		}
	}

	/**
	 * Reads the app's private "gov" preferences. A missing key gives "", so requests send empty
	 * fields rather than failing.
	 */
	private String getData(String key) {
		SharedPreferences sharedPreferences = getSharedPreferences("gov",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}

	/**
	 * Built during activity construction on the main thread, so the no-argument constructor binds
	 * it to the main Looper and both cases update views there.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Dismissed even when result is empty, so a failed fetch still closes the spinner
				// without a toast.
				myDialog.dismiss();
				if (!"".equals(result)) {
					JSONObject jsonobj;
					try {
						jsonobj = new JSONObject(result);
						titleTV.setText(jsonobj.getString("title"));
						start_timeTV.setText(jsonobj.getString("starttime"));
						end_timeTV.setText(jsonobj.getString("endtime"));
						project_nameTV.setText(jsonobj.getString("company"));

						// A state of "1" shows toupiao and "-1" shows yibaoming, while "0" hides
						// both. Any other value leaves visibility unchanged.
						if ("1".equals(jsonobj.getString("state"))) {
							toupiao.setVisibility(View.VISIBLE);
							yibaoming.setVisibility(View.GONE);
						} else if ("-1".equals(jsonobj.getString("state"))) {
							yibaoming.setVisibility(View.VISIBLE);
							toupiao.setVisibility(View.GONE);
						} else if ("0".equals(jsonobj.getString("state"))) {
							yibaoming.setVisibility(View.GONE);
							toupiao.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ActivitiesInfoActivity.this, "信息获取失败!",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// The reply comes from baoming(), which has already closed myDialog.
			case 1:
				if (!"".equals(result)) {
					JSONObject jsonobj;
					try {
						jsonobj = new JSONObject(result);
						if ("1".equals(jsonobj.getString("success"))) {
							Toast.makeText(ActivitiesInfoActivity.this, "报名成功!",
									Toast.LENGTH_SHORT).show();
							// Refetches after a successful registration so the state and buttons
							// reflect it; myDialog is not shown again for this request.
							new Thread() {
								public void run() {
									Looper.prepare();
									getActivities();
									if (alertFlag == 0)
										messageHandler.sendEmptyMessage(0);
								}
							}.start();
						} else {
							// On failure, the server's msg text is shown as given.
							Toast.makeText(ActivitiesInfoActivity.this,
									jsonobj.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ActivitiesInfoActivity.this, "信息获取失败!",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};
}
