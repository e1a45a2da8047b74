/* Part of the server stand-in (see StubServer): the tenders (bidding*.php) and their content pages. */
package serverstub;

class Tenders {

    /** A tender's state for the unit (bound first, then the tender's id): -1 joined, 0 closed, 1 open. */
    private static final String STATE = "CASE WHEN EXISTS (SELECT 1 FROM bidding_join j WHERE j.bidding_id = b.id"
            + " AND j.content_id = ?) THEN '-1' WHEN b.state = '0' THEN '0' ELSE '1' END AS state";

    static void register() {
        // type, belong, page: the district's tenders of that type, newest first
        StubServer.on("getbiddinglist.php", form -> Db.page(form,
                "SELECT id, title, jointime FROM bidding WHERE type = ? AND belong = ? ORDER BY jointime DESC, id DESC",
                form.get("type"), form.get("belong")));
        // id, content_id: the tender and its state for the unit
        StubServer.on("getbidding.php", form -> Db.object("SELECT title, starttime, endtime, company, " + STATE
                + " FROM bidding b WHERE id = ?", form.get("content_id"), form.get("id")));
        // the same, with its date and the objection the unit filed ("" when none)
        StubServer.on("getbidding1.php", form -> Db.object("SELECT title, starttime, endtime, jointime, company,"
                + " COALESCE((SELECT j.content FROM bidding_join j WHERE j.bidding_id = b.id AND j.content_id = ?), '')"
                + " AS content, " + STATE + " FROM bidding b WHERE id = ?",
                form.get("content_id"), form.get("content_id"), form.get("id")));
        // id, user_id, content_id: registers the unit
        StubServer.on("addbidding.php", form -> join(form, ""));
        // id, user_id, content, content_id: files the unit's objection
        StubServer.on("addbidding1.php", form -> join(form, form.get("content")));
        // ?id=: the tender's text as a page (its images are files the stand-in serves)
        StubServer.on("getbiddingcontent.php", form -> {
            String content = Db.value("SELECT content FROM bidding WHERE id = ?", form.get("id"));
            return "<html><head><meta charset=\"utf-8\"></head><body>" + (content == null ? "" : content)
                    + "</body></html>";
        });
    }

    /** Records the unit's registration or objection while the tender is open to it. */
    private static String join(Form form, String content) throws Exception {
        String state = Db.value("SELECT " + STATE + " FROM bidding b WHERE id = ?", form.get("content_id"), form.get("id"));
        if (!"1".equals(state)) {
            String msg = state == null ? "没有这项招标" : "-1".equals(state) ? "已经提交过了" : "已经截止";
            return Json.write(Json.object("success", "0", "msg", msg));
        }
        Db.update("INSERT INTO bidding_join (bidding_id, user_id, content_id, content, jointime)"
                + " VALUES (?, ?, ?, ?, " + Db.NOW + ")",
                form.get("id"), form.get("user_id"), form.get("content_id"), content);
        return Json.write(Json.object("success", "1", "msg", "提交成功"));
    }
}
