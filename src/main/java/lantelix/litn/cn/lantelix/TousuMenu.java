/*
 * Shows the complaint menu with three entries, each carrying a badge with a pending count fetched
 * from the server. onCreate sets up the badges and shows or hides the entries based on the user
 * type stored in preferences, then starts a worker that requests the counts with the stored
 * content_id and type. onResume repeats that request whenever the screen comes back. Each worker
 * stores the reply in result and posts message 0, and the handler parses c1 to c3 into the badges
 * on the main thread. The three click methods open the list screens.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;

import java.net.URLEncoder;

import org.json.JSONObject;

public class TousuMenu extends Activity {
	BadgeView badge1;
	BadgeView badge2;
	BadgeView badge3;

	String url = "";
	LinearLayout empty =null;//没有权限时显示的

	TextView c1=null;
	TextView c2=null;
	TextView c3=null;

	String result = "";
	LinearLayout tousuchuli=null;
	LinearLayout tousujiandu=null;
	LinearLayout zhenggai=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tousumenu);
		url = (String) getResources().getText(R.string.url);
		c1=(TextView)findViewById(R.id.c1);
		c2=(TextView)findViewById(R.id.c2);
		c3=(TextView)findViewById(R.id.c3);

		tousuchuli=(LinearLayout)findViewById(R.id.tousuchuli);
		tousujiandu=(LinearLayout)findViewById(R.id.tousujiandu);
		zhenggai=(LinearLayout)findViewById(R.id.zhenggai);


		// Each badge is attached to one count label, c1 to c3, and is filled by the handler from
		// the matching key of the reply.
		badge1 = new BadgeView(this, c1);
		badge1.setTextSize(10);
		badge1.setBadgePosition(5);
		badge1.setBadgeMargin(5);

		badge2 = new BadgeView(this, c2);
		badge2.setTextSize(10);
		badge2.setBadgePosition(5);
		badge2.setBadgeMargin(5);

		badge3 = new BadgeView(this, c3);
		badge3.setTextSize(10);
		badge3.setBadgePosition(5);
		badge3.setBadgeMargin(5);

		empty=(LinearLayout)findViewById(R.id.empty);

		// The check is a substring test on the stored type: if it contains any of 4, 5, 7 or 8,
		// the entries show, so "1,4" qualifies; otherwise, including an empty type, the empty
		// panel is shown and the entries are hidden.
		String type = getData("type");
		// 隐藏没有权限的项目
		if ( type.indexOf("4") == -1&& type.indexOf("5") == -1
                &&type.indexOf("7") == -1&&type.indexOf("8") == -1
                ) {
			empty.setVisibility(View.VISIBLE);

			//投诉没有权限
			tousuchuli.setVisibility(View.GONE);
			tousujiandu.setVisibility(View.GONE);
			zhenggai.setVisibility(View.GONE);
		} else {
			tousuchuli.setVisibility(View.VISIBLE);
			tousujiandu.setVisibility(View.VISIBLE);
			zhenggai.setVisibility(View.VISIBLE);
		}
		// The counts are requested whatever the permission result; any exception, including a
		// failed request, is swallowed and no message is posted, so the badges stay as they were.
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					String para = "content_id="
							+ URLEncoder.encode(getData("content_id"), "UTF-8")
							+ "&type="
							+ URLEncoder.encode(getData("type"), "UTF-8");
					result = NetWork.req(url + "gettousutipcount.php", para);
					h.sendEmptyMessage(0);
				} catch (Exception e) {

				}
			}

		}.start();
	}
	
	private String getData(String key) {
		SharedPreferences sharedPreferences = getSharedPreferences("gov",
				Activity.MODE_PRIVATE);
		String stringData = sharedPreferences.getString(key, "");
		return stringData;
	}
	
	public void complaint(View view) {
		Intent mainIntent = new Intent(this, Tousulist.class);
		startActivity(mainIntent);
	}

    public void complaint_cross(View view) {
		Intent mainIntent = new Intent(this, TousuCrosslist.class);
		startActivity(mainIntent);
	}

	public void problemsFixed(View view) {
		Intent mainIntent = new Intent(this, ProRJList.class);
		startActivity(mainIntent);
	}


	/**
	 * onResume also runs right after onCreate, so the first start issues two count requests; after
	 * that it refreshes the badges each time the screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					String para = "content_id="
							+ URLEncoder.encode(getData("content_id"), "UTF-8")
							+ "&type="
							+ URLEncoder.encode(getData("type"), "UTF-8");
					result = NetWork.req(url + "gettousutipcount.php", para);
					h.sendEmptyMessage(0);
				} catch (Exception e) {

				}
			}

		}.start();
	}
	/**
	 * A count above zero shows the badge with that number, while zero or less hides it. A missing
	 * or non-integer key throws, and the badges from that key onward keep their old state; an
	 * empty reply shows a toast instead.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!"".equals(result)) {
                    try {
                        JSONObject jsonobj = new JSONObject(result);
                        int count1=jsonobj.getInt("c1");
                        int count2=jsonobj.getInt("c2");
                        int count3=jsonobj.getInt("c3");

                        if (count1 > 0) {
                            badge1.setText(count1+"");
                            badge1.show();
                        }else{
                            badge1.setText("0");
                            badge1.hide();
                        }

                        if (count2 > 0) {
                            badge2.setText(count2+"");
                            badge2.show();
                        }else{
                            badge2.setText("0");
                            badge2.hide();
                        }

                        if (count3 > 0) {
                            badge3.setText(count3+"");
                            badge3.show();
                        }else{
                            badge3.setText("0");
                            badge3.hide();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				} else {
					Toast.makeText(TousuMenu.this, "获取信息失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	public void toback(View v) {
		finish();
	}
}
