/*
 * A menu screen whose buttons open the government, company, committee, street and community
 * contact lists. The button area is shown only when the stored "permissions" string contains "04"
 * anywhere; otherwise an empty panel replaces it.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class ContactsMenu extends Activity {

	LinearLayout empty = null;
	LinearLayout show = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactsmenu);
		empty = (LinearLayout) findViewById(R.id.empty);
		show = (LinearLayout) findViewById(R.id.show);
		
		// A missing key reads as "", so the menu is hidden until permissions containing "04" are
		// stored.
		if (getData("permissions").indexOf("04") == -1){
			empty.setVisibility(View.VISIBLE);
			show.setVisibility(View.GONE);
		}else{
			empty.setVisibility(View.GONE);
			show.setVisibility(View.VISIBLE);
		}
		
 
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
	 * Button handler, bound by name from the layout, that opens the government contact list.
	 */
	public void govContacts(View view){
		Intent mainIntent = new Intent(this, GovContactsList.class);
		this.startActivity(mainIntent);
	}
	
	public void companyContacts(View view){
		Intent mainIntent = new Intent(this, CompanyContactsList.class);
		this.startActivity(mainIntent);	
	}
	
	public void committeeContacts(View view){
		Intent mainIntent = new Intent(this, CommitteeContactsList.class);
		this.startActivity(mainIntent);
	}
	
	public void streetContacts(View view){
		Intent mainIntent = new Intent(this, StreetContactsList.class);
		this.startActivity(mainIntent);
	}
	
	public void communityContacts(View view){
		Intent mainIntent = new Intent(this, CommunityContactsList.class);
		this.startActivity(mainIntent);
	}
	
	
	public void toback(View v){
		finish();
	}

}
