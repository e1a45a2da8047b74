/*
 * Fills a profile form from values stored in SharedPreferences "gov" when the screen is created.
 * Company name, user name and mobile are shown as stored, while the numeric codes under "type" and
 * "belong" are turned into labels first. No request is sent from this screen, and toback closes
 * it.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class UserCenter extends Activity {
	EditText companyname;
	EditText username;
	EditText unittype;
	EditText phone;
	EditText area;

	String result = "";
	private boolean reload = false;
	int alertFlag = 0;
	String url = "";
    Dialog myDialog = null;
    
    String id = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter);

		url=(String)getResources().getText(R.string.url);

		companyname = (EditText) findViewById(R.id.companyname);
		companyname.setText(getData("company_name"));

		unittype = (EditText) findViewById(R.id.unittype);
		String str_type  = "";
		// Type codes "1" to "10" map to labels, e.g. "4" gives "物业企业"; "3" and "10" give the same
		// label, and any other value, including a missing one read as "", gives "其他".
		if(getData("type").equals("1")) {
			str_type = "市局";
		} else if(getData("type").equals("2")) {
			str_type = "区县局";
		} else if(getData("type").equals("3")) {
			str_type = "招标代理机构";
		} else if(getData("type").equals("4")) {
			str_type = "物业企业";
		} else if(getData("type").equals("5")) {
			str_type = "业主委员会";
		} else if(getData("type").equals("6")) {
			str_type = "地市直属机构";
		} else if(getData("type").equals("7")) {
			str_type = "街道办事处";
		} else if(getData("type").equals("8")) {
			str_type = "社区自治组织";
		}  else if(getData("type").equals("9")) {
			str_type = "区县直属机构";
		} else if(getData("type").equals("10")) {
			str_type = "招标代理机构";
		} else {
			str_type = "其他";
		}
		unittype.setText(str_type);

		username = (EditText) findViewById(R.id.username);
		username.setText(getData("user_name"));

		phone = (EditText) findViewById(R.id.phone);
		phone.setText(getData("mobile"));

		area = (EditText) findViewById(R.id.area);
		
		String str_area  = "";
		// Area codes "1" to "12" map to place names, e.g. "7" gives "高新区"; anything else,
		// including "", gives "其他".
		if(getData("belong").equals("1")) {
			str_area = "平顶山市";
		} else if(getData("belong").equals("2")) {
			str_area = "新华区";
		} else if(getData("belong").equals("3")) {
			str_area = "卫东区";
		} else if(getData("belong").equals("4")) {
			str_area = "湛河区";
		} else if(getData("belong").equals("5")) {
			str_area = "石龙区";
		} else if(getData("belong").equals("6")) {
			str_area = "新城区";
		} else if(getData("belong").equals("7")) {
			str_area = "高新区";
		} else if(getData("belong").equals("8")) {
			str_area = "舞钢市";
		}  else if(getData("belong").equals("9")) {
			str_area = "宝丰县";
		} else if(getData("belong").equals("10")) {
			str_area = "郏县";
		} else if(getData("belong").equals("11")) {
			str_area = "鲁山县";
		} else if(getData("belong").equals("12")) {
			str_area = "叶县";
		} else {
			str_area = "其他";
		}
		area.setText(str_area);

	}

	
	private String getData(String str){
	    // Reads the same "gov" preferences file as the list screen; a missing key returns "".
	    SharedPreferences pref = UserCenter.this.getSharedPreferences("gov",
	    		Context.MODE_PRIVATE);
	    return pref.getString( str, "");
    }
	
    /**
     * Its public signature taking a View fits an android:onClick attribute in a layout.
     */
    public void toback(View v){
    	finish();
    }
}
