/*
 * A menu screen leading to complaint lists and their cross-list views, shown only when the stored
 * "permissions" string contains "03". Without it, an empty panel is shown and both the complaint
 * handling and supervision blocks are hidden.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class CreditMenu extends Activity {

	String url = "";

	LinearLayout empty = null;
	LinearLayout tousuchuli = null;
	LinearLayout tousujiandu = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditmenu);
		url = (String)getResources().getText(R.string.url);
		tousuchuli = (LinearLayout) findViewById(R.id.tousuchuli);
		tousujiandu = (LinearLayout) findViewById(R.id.tousujiandu);
		empty = (LinearLayout) findViewById(R.id.empty);

		// A missing key reads as "", which hides both blocks; when permission is present, the
		// empty panel keeps whatever visibility the layout gives it.
		if (getData("permissions").indexOf("03") == -1){
			empty.setVisibility(View.VISIBLE);
			tousuchuli.setVisibility(View.GONE);
			tousujiandu.setVisibility(View.GONE);
		}else{
			tousuchuli.setVisibility(View.VISIBLE);
			tousujiandu.setVisibility(View.VISIBLE);
		}
		 
	}
	
	/**
	 * Button handler, bound by name from the layout, opening TSCompanyList; showTSProjectList
	 * opens TSCompanyCrosslist instead.
	 */
	public void showTSCompanyList(View view){
		Intent mainIntent = new Intent(this,TSCompanyList.class);
		this.startActivity(mainIntent);
	}
	
	public void showTSProjectList(View view){
		Intent mainIntent = new Intent(this,TSCompanyCrosslist.class);
		this.startActivity(mainIntent);
	}

	/**
	 * Reads from the private "gov" preferences file, returning "" when the key is absent.
	 */
	private String getData(String key) {
		SharedPreferences bookPreferences = getSharedPreferences("gov",Context.MODE_PRIVATE);
		String data = bookPreferences.getString(key, "");
		return data;
	}

	/**
	 * Opens Tousulist; complaint_cross opens TousuCrosslist.
	 */
	public void complaint(View view){
		Intent mainIntent = new Intent(this, Tousulist.class);
		this.startActivity(mainIntent);
	}
	
	public void complaint_cross(View view){
		Intent mainIntent = new Intent(this, TousuCrosslist.class);
		this.startActivity(mainIntent);
	}
	
	
	public void toback(View v){
		finish();
	}


}
