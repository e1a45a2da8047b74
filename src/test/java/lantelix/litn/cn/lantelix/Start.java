/*
 * Runs the app from Splash under Robolectric and prints each screen it reaches: its class name and
 * the non-empty texts of its view tree. It waits up to 35 seconds for Splash to start the next
 * activity, then builds that activity from the recorded intent. When that is the login screen and
 * an account is given, it fills in account and password and presses login. It then prints either
 * the screen that follows or the toast it got.
 */
package lantelix.litn.cn.lantelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README), not a test: starts the launcher activity, Splash, under Robolectric
 * against the running server stand-in and prints each screen it reaches. Given -Daccount and
 * -Dpassword, it types them into the login screen and presses login.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        // Texts come from AppTest.texts over the whole decor view, with the empty ones skipped.
        for (String text : AppTest.texts(activity.getWindow().getDecorView())) {
            if (!text.isEmpty()) {
                System.out.println("   " + text);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the intent's component, so any started activity can be built and
        // set up with that same intent.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(screen, intent).setup().get();
        print(next);
        return next;
    }

    @Test
    public void start() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        print(splash);
        long end = System.currentTimeMillis() + 35000;
        // Idling runs the main looper's queued work, and the short sleep gives the server's answer
        // time to arrive. The loop ends on a started activity or at the deadline.
        while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            AppTest.idleFor(100);
            Thread.sleep(20);
        }
        Activity screen = follow(splash);
        String account = System.getProperty("account", "");
        // Without -Daccount, or when Splash went to another screen, the run ends after printing
        // that screen.
        if (screen instanceof LoginActivity && !account.isEmpty()) {
            AppTest.type(screen, R.id.username, account);
            AppTest.type(screen, R.id.pwd, System.getProperty("password", ""));
            // The toast seen before login; a toast other than this one ends the wait below as a
            // reply that did not navigate.
            String before = AppTest.toast();
            screen.findViewById(R.id.login).performClick();
            end = System.currentTimeMillis() + 35000;
            while (shadowOf(screen).peekNextStartedActivity() == null && AppTest.toast() == before
                    && System.currentTimeMillis() < end) {
                AppTest.idleFor(100);
                Thread.sleep(20);
            }
            if (shadowOf(screen).peekNextStartedActivity() != null) {
                follow(screen);
            } else {
                // No screen followed, so the latest toast is printed as the outcome.
                System.out.println("   message: " + AppTest.toast());
            }
        }
    }
}
