/*
 * Home screen's entry handlers, each named in activity_main by android:onClick and each starting
 * one screen or page. Most build an explicit Intent to another activity, some adding a "type"
 * extra that decides which list the target screen loads. The two fragment handlers instead swap a
 * list page into the questionhost container below the entries. The class keeps no state of its own
 * beyond that container's current page.
 */
package lantelix.litn.cn.lantelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Home screen, opened after login. Each public method taking a View is an android:onClick
 * handler of an entry and opens one screen.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout binds its entries to these methods by name, so each must stay public, return
        // void and take one View; a renamed method makes a tap throw IllegalStateException.
        setContentView(R.layout.activity_main);
    }

    public void showUserCenter(View view) {
        startActivity(new Intent(MainActivity.this, UserCenter.class));
    }

    public void setPassword(View view) {
        startActivity(new Intent(MainActivity.this, SetPasswordActivity.class));
    }

    public void showTenderRegistration(View view) {
        // The registration and objection entries open the same list screen; only this "type"
        // extra, "1" here and "2" below, sets what it lists.
        startActivity(new Intent(MainActivity.this, ActivitiesListActivity1.class).putExtra("type", "1"));
    }

    public void showTenderObjection(View view) {
        startActivity(new Intent(MainActivity.this, ActivitiesListActivity1.class).putExtra("type", "2"));
    }

    public void showZWQuery(View view) {
        startActivity(new Intent(MainActivity.this, ZWQuery.class));
    }

    public void showQuestion(View view) {
        startActivity(new Intent(MainActivity.this, Question.class));
    }

    public void showFragmentPage1(View view) {
        showPage(new FragmentPage1());
    }

    public void showFragmentPage2(View view) {
        showPage(new FragmentPage2());
    }

    /** Shows the list page in the host below the entries, in place of the one shown before. */
    private void showPage(Fragment page) {
        // replace removes whatever page the host held, so pressing page 2 after page 1 leaves only
        // page 2. commit runs on a later pass of the main loop, and with no back stack entry, back
        // leaves the home screen instead of restoring the earlier page.
        getSupportFragmentManager().beginTransaction().replace(R.id.questionhost, page).commit();
    }

    /** The six message categories: the entry's tag is the list's "type". */
    public void showNoticeList(View view) {
        // The tag must be a String, set on the entry in the layout: any other type throws
        // ClassCastException, and a missing tag sends a null "type".
        startActivity(new Intent(MainActivity.this, NoticeListActivity.class).putExtra("type", (String) view.getTag()));
    }

    public void showZYXXList(View view) {
        // Types "1", "2" and "3" here and in the next two handlers are fixed per list, unlike
        // showNoticeList, which takes its type from the tapped entry.
        startActivity(new Intent(MainActivity.this, ZYXXListActivity.class).putExtra("type", "1"));
    }

    public void showGGGSList(View view) {
        startActivity(new Intent(MainActivity.this, GGGSListActivity.class).putExtra("type", "2"));
    }

    public void showWJTZList(View view) {
        startActivity(new Intent(MainActivity.this, WJTZListActivity.class).putExtra("type", "3"));
    }

    public void showZCFGMenu(View view) {
        startActivity(new Intent(MainActivity.this, ZCFGMenu.class));
    }

    public void showLegalServices(View view) {
        startActivity(new Intent(MainActivity.this, LegalServices.class));
    }

    public void showProServices(View view) {
        startActivity(new Intent(MainActivity.this, ProServices.class));
    }

    public void showTousuMenu(View view) {
        startActivity(new Intent(MainActivity.this, TousuMenu.class));
    }

    public void showStatistic(View view) {
        startActivity(new Intent(MainActivity.this, Statistic.class));
    }

    public void showSupervise(View view) {
        startActivity(new Intent(MainActivity.this, Supervise.class));
    }
}
