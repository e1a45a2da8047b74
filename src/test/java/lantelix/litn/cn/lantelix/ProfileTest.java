/*
 * Tests UserCenter and SetPasswordActivity, both opened from home. The profile shows the logged-in
 * user's fields, with the unit type and district given as names. The password form checks its
 * fields in order and the old password with the server. After a successful change it returns to
 * login with auto-login off, the new password works and the old one is refused.
 */
package lantelix.litn.cn.lantelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** The profile and the password change, from home. */
public class ProfileTest extends AppTest {

    @Test
    public void profileShowsTheLoggedInUser() {
        // Each field comes from the profile stored when this account logged in.
        UserCenter profile = open(login("wuye1", "444444"), R.id.usercenter, UserCenter.class);
        assertEquals("平顶山市安居物业服务有限公司", text(profile, R.id.companyname));
        assertEquals("物业企业", text(profile, R.id.unittype));
        assertEquals("张伟", text(profile, R.id.username));
        assertEquals("13900000003", text(profile, R.id.phone));
        assertEquals("新华区", text(profile, R.id.area));
    }

    @Test
    public void unitTypeTenAndUnknownDistrictsAreNamed() {
        // This account has unit type ten, and both its type and its district are shown by name.
        UserCenter profile = open(login("daili2", "101010"), R.id.usercenter, UserCenter.class);
        assertEquals("招标代理机构", text(profile, R.id.unittype));
        assertEquals("湛河区", text(profile, R.id.area));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() {
        SetPasswordActivity set = open(login("jiedao", "777777"), R.id.setpassword, SetPasswordActivity.class);
        type(set, R.id.password, "777777");
        type(set, R.id.newpassword, "765432");
        type(set, R.id.renewpassword, "765432");
        set.findViewById(R.id.submit).performClick();
        // A successful change opens LoginActivity and turns auto-login off.
        next(set, LoginActivity.class);
        assertEquals("密码修改成功，请重新登录", toast());
        assertEquals("0", pref("autologin"));
        // The login helper must succeed with the new password.
        login("jiedao", "765432");
        LoginActivity again = start(LoginActivity.class, null);
        type(again, R.id.username, "jiedao");
        type(again, R.id.pwd, "777777");
        // The old password is now sent to the server and refused.
        again.findViewById(R.id.login).performClick();
        waitUntil(() -> "帐号或密码错误".equals(toast()));
    }

    @Test
    public void passwordFormChecksItsInputAndTheOldPassword() {
        SetPasswordActivity set = open(login("jiedao", "777777"), R.id.setpassword, SetPasswordActivity.class);
        // The checks run in order: empty old password, empty new password, then a mismatched
        // repeat. Each is refused on the screen, so its toast is read at once.
        set.findViewById(R.id.submit).performClick();
        assertEquals("原始密码不能为空", toast());
        type(set, R.id.password, "777777");
        set.findViewById(R.id.submit).performClick();
        assertEquals("新密码不能为空", toast());
        type(set, R.id.newpassword, "765432");
        type(set, R.id.renewpassword, "765431");
        set.findViewById(R.id.submit).performClick();
        assertEquals("两次密码输入不一致", toast());
        type(set, R.id.password, "777770");
        type(set, R.id.renewpassword, "765432");
        set.findViewById(R.id.submit).performClick();
        // Only the server can detect a wrong old password, so the test waits for the toast and
        // expects no screen to have started.
        waitUntil(() -> "原始密码输入有误".equals(toast()));
        assertTrue(shadowOf(set).peekNextStartedActivity() == null);
        // Reset clears all three fields.
        set.findViewById(R.id.reset).performClick();
        assertEquals("", text(set, R.id.password));
        assertEquals("", text(set, R.id.newpassword));
        assertEquals("", text(set, R.id.renewpassword));
    }
}
