package lantelix.litn.cn.lantelix;

import android.content.Intent;
import android.os.Bundle;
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

    public void showTousuMenu(View view) {
        startActivity(new Intent(MainActivity.this, TousuMenu.class));
    }

    public void showStatistic(View view) {
        startActivity(new Intent(MainActivity.this, Statistic.class));
    }
}
