package lantelix.litn.cn.lantelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.stay.pull.lib.PullToRefreshListView;

import serverstub.Db;
import serverstub.StubServer;

/** Runs the app under Robolectric against the server stand-in, started here with fresh data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshServer() throws Exception {
        StubServer.start();
        StubServer.reset();
        // a phone in use is in touch mode: a loaded list then keeps no selection that scrolls it
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    /** The screens this test started; the app's local broadcasts outlive a test, so each is destroyed after it. */
    static final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyStartedScreens() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).destroy();
        }
        started.clear();
    }

    /** Starts the screen as the system would and keeps its controller for destroyStartedScreens. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Runs the main looper until done holds, while the app's worker threads talk to the server. */
    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Runs the main looper half a second more, so that replies already on their way come in. */
    static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Lets the main looper's clock run on (the splash's delays). */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("gov", Context.MODE_PRIVATE).getString(key, "");
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the activity to start the next screen, checks its class and starts it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** Presses the view (an entry or button with an onClick) and starts the screen it opens. */
    static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
        from.findViewById(id).performClick();
        return next(from, expected);
    }

    /** Types the account into the login screen, presses login and returns home. */
    static MainActivity login(String account, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.username, account);
        type(login, R.id.pwd, password);
        login.findViewById(R.id.login).performClick();
        return next(login, MainActivity.class);
    }

    /** The texts of the visible TextViews (buttons and fields included) under view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    /** Drags the list down from its top and lets go: a pull to refresh. */
    static void pull(PullToRefreshListView view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
    }

    /**
     * The texts the list shows a frame after the action, while the server is kept from answering
     * (its data is held): what a user sees before the reply comes.
     */
    static List<String> whileServerWaits(ListView list, Runnable action) {
        synchronized (Db.class) {
            action.run();
            idleFor(16);
            return texts(list);
        }
    }

    /** The screen's pull-to-refresh list (my_list). */
    static PullToRefreshListView pullView(Activity screen) {
        return screen.findViewById(R.id.my_list);
    }

    /** Pulls the screen's list to refresh and gives the texts it shows before the server answers. */
    static List<String> pullWhileServerWaits(Activity screen) {
        return whileServerWaits(pullView(screen).getRefreshableView(), () -> pull(pullView(screen)));
    }

    /**
     * Scrolls the list to its end (its footer row) and stops: the list's scroll listener hears
     * what the framework tells it then.
     */
    static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int total = list.getAdapter().getCount();
        listener.onScroll(list, 0, total, total);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
