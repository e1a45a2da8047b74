/* Part of the server stand-in (see StubServer): the message, notice and regulation lists and items. */
package serverstub;

class Notices {

    static void register() {
        // type (category 1-7), belong, page: the messages of that category for the district
        StubServer.on("getmsglist.php", form -> Db.page(form,
                "SELECT id, title, jointime FROM msg WHERE type = ? AND belong = ? ORDER BY jointime DESC, id DESC",
                form.get("type"), form.get("belong")));
        // type (the user's type), belong, userid, page: the list's notices for that user type and
        // district, each with "userid" set when this user has read it, else null
        String[] lists = {"getzyxxlist.php", "getgggslist.php", "getwjtzlist.php"};
        for (int i = 0; i < lists.length; i++) {
            String kind = String.valueOf(i + 1);
            StubServer.on(lists[i], form -> Db.page(form,
                    "SELECT n.id, n.title, n.jointime, r.userid FROM notice n"
                            + " LEFT JOIN notice_read r ON r.notice_id = n.id AND r.userid = ?"
                            + " WHERE n.kind = ? AND n.type = ? AND n.belong = ? ORDER BY n.jointime DESC, n.id DESC",
                    form.get("userid"), kind, form.get("type"), form.get("belong")));
        }
        // type (category 1-6), belong, page: the regulations of that category
        StubServer.on("getzcfglist.php", form -> Db.page(form,
                "SELECT id, title, jointime FROM zcfg WHERE type = ? AND belong = ? ORDER BY jointime DESC, id DESC",
                form.get("type"), form.get("belong")));
        // id: one message's title, jointime and content
        StubServer.on("getmsginfo.php", form -> item("FROM msg WHERE id = ?", form.get("id")));
        // id: one regulation
        StubServer.on("getzcfginfo.php", form -> item("FROM zcfg WHERE id = ?", form.get("id")));
        // id, type (the list: 1 ZYXX, 2 GGGS, 3 WJTZ), userid: one notice, recorded as read by the user
        StubServer.on("getnoticeinfo.php", form -> {
            String reply = item("FROM notice WHERE id = ? AND kind = ?", form.get("id"), form.get("type"));
            if (!reply.isEmpty()) {
                Db.update("MERGE INTO notice_read (notice_id, userid) KEY (notice_id, userid) VALUES (?, ?)",
                        form.get("id"), form.get("userid"));
            }
            return reply;
        });
    }

    /** The row's title, jointime and content, or "" when there is none. */
    private static String item(String from, Object... args) throws Exception {
        return Db.object("SELECT title, jointime, content " + from, args);
    }
}
