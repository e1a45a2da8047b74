/* Part of the server stand-in (see StubServer): login.php and changepwd.php. */
package serverstub;

import java.util.Map;

class Accounts {

    static void register() {
        // username, pwd: the account's profile under "gov", or success "0" with a msg
        StubServer.on("login.php", form -> {
            Map<String, Object> gov = Db.row("SELECT * FROM gov WHERE account_name = ? AND account_pwd = ?",
                    form.get("username"), form.get("pwd"));
            if (gov == null) {
                return Json.write(Json.object("success", "0", "msg", "帐号或密码错误"));
            }
            return Json.write(Json.object("success", "1", "gov", gov));
        });
        // user_id, oldpwd, newpwd: 1 when changed, -1 for a wrong old password
        StubServer.on("changepwd.php", form -> {
            int changed = Db.update("UPDATE gov SET account_pwd = ? WHERE id = ? AND account_pwd = ?",
                    form.get("newpwd"), form.get("user_id"), form.get("oldpwd"));
            return changed == 1 ? "1" : "-1";
        });
    }
}
