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
        setContentView(R.layout.activity_main);
    }

    public void showUserCenter(View view) {
        startActivity(new Intent(MainActivity.this, UserCenter.class));
    }

    public void setPassword(View view) {
        startActivity(new Intent(MainActivity.this, SetPasswordActivity.class));
    }

    public void showTenderRegistration(View view) {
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
        getSupportFragmentManager().beginTransaction().replace(R.id.questionhost, page).commit();
    }
}
