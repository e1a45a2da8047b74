/*
 * Shows a menu screen whose two complaint entries appear only when the stored "permissions" string
 * contains "01"; otherwise an empty placeholder layout is shown instead. The permission string is
 * read once in onCreate from the "gov" preferences file, which SetPasswordActivity also writes.
 * Each click handler starts another activity, and toback closes this screen.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class SRMenu extends Activity {

	String url = "";
	
	LinearLayout empty = null;
	
	LinearLayout tousuchuli = null;
	
	LinearLayout tousujiandu = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srmenu);
		
		url = (String) this.getResources().getText(R.string.url);
		
		tousuchuli = (LinearLayout) findViewById(R.id.tousuchuli);
		tousujiandu =  (LinearLayout) findViewById(R.id.tousujiandu);
		empty = (LinearLayout)findViewById(R.id.empty);
		
		// 界面加载
		String permissions = getData("permissions");
		
		// indexOf matches "01" anywhere in the string; a missing key reads as "", which gives -1
		// and so selects the placeholder.
		if(permissions.indexOf("01")==-1){
			// The else branch leaves the placeholder's visibility untouched, so its layout default
			// applies there.
			empty.setVisibility(View.VISIBLE);
			tousuchuli.setVisibility(View.GONE);
			tousujiandu.setVisibility(View.GONE);
		}else{
			tousuchuli.setVisibility(View.VISIBLE);
			tousujiandu.setVisibility(View.VISIBLE);
		}
		
	}

	public void showcompany(View view) {
		Intent mainIntent = new Intent(SRMenu.this, CompanyReviewList.class);
		SRMenu.this.startActivity(mainIntent);
	}
	
	public void showOwnerComm(View view){
		Intent mainIntent = new Intent(SRMenu.this, OwnerCommReviewList.class);
		SRMenu.this.startActivity(mainIntent);
	}

	// 获取数据
	private String getData(String key) {
		// A missing key returns "" rather than null, so callers can call string methods on the
		// result without a null check.
		SharedPreferences preferences = this.getSharedPreferences("gov",
				MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	// 投诉处理
	public void complaint(View view) {
		Intent mainIntent = new Intent(SRMenu.this, Tousulist.class);
		SRMenu.this.startActivity(mainIntent);
	}
	
	// 投诉交叉
	public void complaint_cross(View view) {
		Intent mainIntent = new Intent(SRMenu.this, TousuCrosslist.class);
		SRMenu.this.startActivity(mainIntent);
	}

	// 返回
	public void toback(View v) {
		finish();
	}

}
