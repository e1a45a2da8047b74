/*
 * Menu of six document categories. Each button handler starts XZFGListActivity with a type code
 * from "1" to "6", and that screen uses the code for its title and its server query. toback closes
 * the menu.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ZCFGMenu extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcfgmenu);
    }
    /**
     * The type string must match the codes XZFGListActivity checks, from "1" for 法律 through "6"
     * for 标准. Any other value leaves that screen with the title from its layout.
     */
    public void showFL(View view) {   	
		Intent mainIntent = new Intent(ZCFGMenu.this, XZFGListActivity.class);
		mainIntent.putExtra("type", "1");
		ZCFGMenu.this.startActivity(mainIntent); 
    }
    public void showXZFG(View view) {   	
		Intent mainIntent = new Intent(ZCFGMenu.this, XZFGListActivity.class);
		mainIntent.putExtra("type", "2");
		ZCFGMenu.this.startActivity(mainIntent); 
    }
    public void showDFFG(View view) {   	
		Intent mainIntent = new Intent(ZCFGMenu.this, XZFGListActivity.class);
		mainIntent.putExtra("type", "3");
		ZCFGMenu.this.startActivity(mainIntent); 
    }
    public void showGZ(View view) {   	
  	   Intent mainIntent = new Intent(ZCFGMenu.this, XZFGListActivity.class);
  	   mainIntent.putExtra("type", "4");
       ZCFGMenu.this.startActivity(mainIntent); 
     }
    public void showFILES(View view) {   	
    	   Intent mainIntent = new Intent(ZCFGMenu.this, XZFGListActivity.class);
    	   mainIntent.putExtra("type", "5");
         ZCFGMenu.this.startActivity(mainIntent); 
     }
    public void showBZ(View view) {   	
    	   Intent mainIntent = new Intent(ZCFGMenu.this, XZFGListActivity.class);
    	   mainIntent.putExtra("type", "6");
         ZCFGMenu.this.startActivity(mainIntent); 
     }
    public void toback(View v)
    {
     finish();
    }
}
