/*
 * Query menu that opens one of four list screens: companies, owner organisations, bidding agencies
 * or projects. Each is started with no extras. onCreate loads the layout, reads the base URL from
 * resources and looks up four layout sections.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class ZWQuery extends Activity {

	String url = "" ;
	LinearLayout gongdanjiandu = null;
	LinearLayout gongdanchuli = null;
	LinearLayout gongdanyanzheng = null;
	LinearLayout empty = null;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zwquery);
        url = (String) getResources().getText(R.string.url);
        gongdanchuli = (LinearLayout) findViewById(R.id.gongdanchuli);
        gongdanjiandu = (LinearLayout) findViewById(R.id.gongdanjiandu);
        gongdanyanzheng = (LinearLayout) findViewById(R.id.gongdanyanzheng);
        empty = (LinearLayout) findViewById(R.id.empty);
    }
    /**
     * Reads from the "user" preferences file, not the "gov" file used by the document list, and
     * returns an empty string for a missing key.
     */
    private String getData(String key) {
		SharedPreferences sharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}
    /**
     * Each query handler starts its list activity with no extras, so the target screen gets no
     * parameters from this menu.
     */
    public void queryCompany(View view) {   	
		Intent mainIntent = new Intent(ZWQuery.this, CompanyInfoList.class);
		ZWQuery.this.startActivity(mainIntent);       
     }
    public void queryOwnerOrg(View view) {   	
  		Intent mainIntent = new Intent(ZWQuery.this, OwnerOrgInfoList.class);
  		ZWQuery.this.startActivity(mainIntent);       
      }

    public void queryBiddingAgency(View view) {   	
  		Intent mainIntent = new Intent(ZWQuery.this, AgencyInfoList.class);
  		ZWQuery.this.startActivity(mainIntent);       
      }
    public void queryProjects(View view) {   	
  		Intent mainIntent = new Intent(ZWQuery.this, MyProjectsList.class);
  		ZWQuery.this.startActivity(mainIntent);       
      }
    /**
     * Ends this activity.
     */
    public void toback(View v)
    {
     finish();
    }
}
