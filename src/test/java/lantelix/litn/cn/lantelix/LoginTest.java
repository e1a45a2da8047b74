/*
 * Tests Splash's auto-login and LoginActivity against the stub server. Splash reads the gov
 * preferences. With autologin set, it logs in with the stored account. With autologin off or a
 * refused password, it opens LoginActivity once the clock advances 2000 ms. With the server
 * stopped, it shows a network error dialog. The login tests check field validation, the stored
 * profile and permissions, the auto-login toggle, and that the password never reaches standard
 * output.
 */
package lantelix.litn.cn.lantelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import serverstub.StubServer;

/** The start, auto-login and login. */
public class LoginTest extends AppTest {

    /**
     * Writes the preference keys that Splash reads. commit writes them synchronously, so they are
     * in place before the screen starts.
     */
    static void saveAutoLogin(String account, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("gov", Context.MODE_PRIVATE).edit()
                .putString("autologin", "1").putString("account_name", account)
                .putString("account_pwd", password).commit();
    }

    @Test
    public void splashOpensLoginWhenAutoLoginIsOff() {
        Splash splash = start(Splash.class, null);
        // Nothing has started before the clock moves.
        assertTrue(shadowOf(splash).peekNextStartedActivity() == null);
        idleFor(2000);
        next(splash, LoginActivity.class);
    }

    @Test
    public void splashLogsInWithTheStoredAccount() {
        saveAutoLogin("wuye1", "444444");
        Splash splash = start(Splash.class, null);
        // The login reply stores this account's id, 3, in preferences.
        waitUntil(() -> pref("id").equals("3"));
        idleFor(2000);
        next(splash, MainActivity.class);
        assertEquals("4", pref("type"));
    }

    @Test
    public void splashWithARefusedPasswordGoesToLogin() {
        saveAutoLogin("wuye1", "000000");
        Splash splash = start(Splash.class, null);
        waitUntil(() -> "帐号或密码错误".equals(toast()));
        idleFor(2000);
        next(splash, LoginActivity.class);
    }

    @Test
    public void splashWithoutServerSaysNetworkError() throws Exception {
        saveAutoLogin("wuye1", "444444");
        // Stopping the server forces a network failure. The finally block restarts it even if an
        // assertion fails, so later tests still have a server.
        StubServer.stop();
        try {
            start(Splash.class, null);
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("网络异常！", shadowOf(dialog).getMessage().toString());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void loginStoresTheProfileAndOpensHome() {
        LoginActivity login = start(LoginActivity.class, null);
        assertEquals("Ver 1.0", text(login, R.id.version));
        type(login, R.id.username, "shiju");
        type(login, R.id.pwd, "111111");
        login.findViewById(R.id.login).performClick();
        next(login, MainActivity.class);
        assertEquals("王建国", pref("user_name"));
        // The stored permissions come from the login reply for this account.
        assertEquals("01,02,03,04,05,06", pref("permissions"));
        // A successful login with the toggle untouched saves autologin as 1.
        assertEquals("1", pref("autologin"));
    }

    @Test
    public void loginKeepsThePasswordOutOfTheLog() {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard output is captured during login and restored in finally before the assertion,
        // so a failure cannot leave it redirected.
        System.setOut(new PrintStream(log, true));
        try {
            login("shiju", "111111");
        } finally {
            System.setOut(out);
        }
        assertTrue(!log.toString().contains("111111"));
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersRefusal() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.login).performClick();
        // An empty account is refused on the screen itself, so the toast can be read without
        // waiting.
        assertEquals("请填写登录账号", toast());
        type(login, R.id.username, "shiju");
        type(login, R.id.pwd, "11111");
        login.findViewById(R.id.login).performClick();
        // A password that is not six digits is refused before any request is sent.
        assertEquals("请填写6位登录密码", toast());
        type(login, R.id.pwd, "111112");
        login.findViewById(R.id.login).performClick();
        // A wrong six-digit password reaches the server, and its refusal arrives asynchronously.
        waitUntil(() -> "帐号或密码错误".equals(toast()));
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }

    @Test
    public void autoLoginToggleSwitchesItsImageAndIsSaved() {
        LoginActivity login = start(LoginActivity.class, null);
        ImageView img = login.findViewById(R.id.autoimg);
        // One press turns auto-login off, shown by the unchecked image, and the login then saves
        // 0.
        login.findViewById(R.id.autologin).performClick();
        assertEquals(R.mipmap.account_merge_backup_unchecked, shadowOf(img.getDrawable()).getCreatedFromResId());
        type(login, R.id.username, "shiju");
        type(login, R.id.pwd, "111111");
        login.findViewById(R.id.login).performClick();
        next(login, MainActivity.class);
        assertEquals("0", pref("autologin"));
        login = start(LoginActivity.class, null);
        login.findViewById(R.id.autologin).performClick();
        login.findViewById(R.id.autologin).performClick();
        img = login.findViewById(R.id.autoimg);
        // On a fresh screen, two presses end on the checked image.
        assertEquals(R.mipmap.account_merge_backup_checked, shadowOf(img.getDrawable()).getCreatedFromResId());
    }
}
