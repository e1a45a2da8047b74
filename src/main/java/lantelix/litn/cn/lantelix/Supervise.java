/*
 * Menu screen whose button handlers each open another screen, or close this one through toback.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Supervise extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supervise);
    }

    /**
     * Each handler receives the tapped View from a layout onClick attribute and starts its target
     * activity without passing any extras.
     */
    public void supervisyReview(View view) {

        Intent mainIntent = new Intent(Supervise.this, SRMenu.class);
        startActivity(mainIntent);
    }

    public void showData(View view) {

        Intent mainIntent = new Intent(Supervise.this, IndustryData.class);
        startActivity(mainIntent);
    }

    public void showCredit(View view) {

        Intent mainIntent = new Intent(Supervise.this, CreditMenu.class);
        startActivity(mainIntent);
    }
    public void showContacts(View view) {

        Intent mainIntent = new Intent(Supervise.this, ContactsMenu.class);
        startActivity(mainIntent);
    }
    public void showProjects(View view) {

        Intent mainIntent = new Intent(Supervise.this, ProjectInfoList.class);
        startActivity(mainIntent);
    }
    public void randomCheck(View view) {

        Intent mainIntent = new Intent(Supervise.this, CompanySelectList.class);
        startActivity(mainIntent);
    }
    public void toback(View v) {
        finish();
    }
}
