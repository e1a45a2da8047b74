/*
 * Loads one item of a list and shows its title, time and content. onCreate reads the extras,
 * builds a loading dialog and calls initData, which posts para() to url plus endpoint() on a
 * worker thread and leaves the reply in result. Handler h then parses that reply on the main
 * thread. Subclasses change only endpoint() and para(). alertFlag links the dialog and the worker:
 * back on the dialog sets it to 1, so the worker sends no message, and the worker puts it back to
 * 0 when done.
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

/**
 * Shows one message of a list (title, time and text), fetched from getmsginfo.php with the "id" and
 * "type" extras of its row. The other notice screens are this one reading another endpoint.
 */
public class NoticeInfoActivity extends Activity {

	String url = "";
	Dialog myDialog = null;
	int alertFlag = 0;
	String result = "";
	String id = "", type = "";

	TextView title = null, time = null, content = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.noticeinfo);
		id = getIntent().getExtras().getString("id");
		type = getIntent().getExtras().getString("type");
		// Endpoint names are appended to this base as they are, with nothing added between them.
		url = (String) getResources().getText(R.string.url);

		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		content = (TextView) findViewById(R.id.content);

		myDialog = new Dialog(this, R.style.Transparent1);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back abandons the load; returning false still lets the dialog handle the key as
				// usual.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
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

	/** The endpoint that answers this screen's item. */
	protected String endpoint() {
		return "getmsginfo.php";
	}

	/** The form sent to endpoint(). */
	protected String para() throws Exception {
		// A null id or type makes URLEncoder.encode throw inside the worker's try, so no message
		// is sent and the dialog simply closes.
		return "id=" + URLEncoder.encode(id, "UTF-8") + "&type=" + URLEncoder.encode(type, "UTF-8");
	}

	private void initData() {
		result = "";
		myDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					// req gives "" on any failure, never null, so result is always parseable input
					// for h, and "" fails there.
					result = NetWork.req(url + endpoint(), para());
					if (alertFlag == 0)
						h.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, so the dialog never stays up and the next load starts
					// with the flag at 0.
					myDialog.dismiss();
					alertFlag = 0;
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may touch the
	 * views.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// A bad reply or a missing key shows the failure toast; keys read before the
				// failure have already filled their views.
				JSONObject jsonobj = new JSONObject(result);
				title.setText(jsonobj.getString("title"));
				time.setText(jsonobj.getString("jointime"));
				content.setText(jsonobj.getString("content"));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(NoticeInfoActivity.this, "信息加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void toback(View v) {
		finish();
	}
}
