/*
 * Part of the server stand-in (see StubServer): complaints, cross complaints (table complaint,
 * kind 0 and 1) and the rectification of random checks (table randomcheck).
 */
package serverstub;

class Complaints {

    /** A list row as the complaint lists read it: status is the label they compare. */
    static final String ROWS = "SELECT id, complaint_number, complaint_obj, complaint_time, CASE status WHEN 0 THEN '待处理'"
            + " WHEN 1 THEN '已承办' WHEN 2 THEN '已处理' ELSE '已回访' END AS status FROM complaint WHERE kind = ?";
    /** The status filter, its code given twice: 9 for all. */
    static final String STATUS = " AND (? = '9' OR status = ?) ORDER BY complaint_time DESC, id DESC";

    /** The endpoints of complaints (kind 0) and of cross complaints (kind 1): list, receive, record, result. */
    private static final String[][] NAMES = {
        {"gettousulistquery.php", "updatecomplaint_info.php", "gettousufo.php", "addtousuproinfo.php"},
        {"gettousucrosslistquery.php", "updatecomplaint_cross_info.php", "gettousucrossinfo.php", "addtousucrossproinfo.php"}};

    static void register() {
        // content_id, type: the unit's pending complaints (c1), cross complaints (c2) and checks to rectify (c3)
        StubServer.on("gettousutipcount.php", form -> Json.write(Json.object(
                "c1", pending(form, 0), "c2", pending(form, 1),
                "c3", Integer.valueOf(Db.value("SELECT COUNT(*) FROM randomcheck WHERE company_id = ? AND status = 1",
                        form.get("content_id"))))));
        for (int k = 0; k < NAMES.length; k++) {
            final int kind = k;
            // type, content_id, status, page: the complaints the unit handles
            StubServer.on(NAMES[k][0], form -> Db.page(form, ROWS + " AND unit_type = ? AND unit_id = ?" + STATUS, kind,
                    form.get("type"), form.get("content_id"), form.get("status"), form.get("status")));
            // id, username: a pending complaint is received (已承办) by that user
            StubServer.on(NAMES[k][1], form -> done(Db.update("UPDATE complaint SET status = 1, staff = ?, receive_date = "
                    + Db.NOW + " WHERE id = ? AND kind = ? AND status = 0", form.get("username"), form.get("id"), kind)));
            // id: the record, status as its code 0-3 and the competent unit also as opunit
            StubServer.on(NAMES[k][2], form -> Json.write(Db.row("SELECT c.*, competent_unit AS opunit FROM complaint c"
                    + " WHERE id = ? AND kind = ?", form.get("id"), kind)));
            // finfo, id, username: the handling result of an open complaint, which is then 已处理
            StubServer.on(NAMES[k][3], form -> done(Db.update("UPDATE complaint SET status = 2, processing_results = ?,"
                    + " staff = ?, processing_date = " + Db.NOW + " WHERE id = ? AND kind = ? AND status IN (0, 1)",
                    form.get("finfo"), form.get("username"), form.get("id"), kind)));
        }
        // company_id, page: the company's random checks
        StubServer.on("getrandomcheckprolist.php", form -> Db.page(form, "SELECT id, area, check_user, check_time, status"
                + " FROM randomcheck WHERE company_id = ? ORDER BY check_time DESC, id DESC", form.get("company_id")));
        // id: the check
        StubServer.on("getrandomcheck.php", form -> Json.write(Db.row("SELECT * FROM randomcheck WHERE id = ?", form.get("id"))));
        // id, type, rectify_user, measure: type 1 the measure (待整改 becomes 待验证), else the check received
        StubServer.on("updaterandomcheck.php", form -> done("1".equals(form.get("type"))
                ? Db.update("UPDATE randomcheck SET status = 2, measure = ?, rectify_user = ?, rectify_time = " + Db.NOW
                        + " WHERE id = ? AND status = 1", form.get("measure"), form.get("rectify_user"), form.get("id"))
                : Db.update("UPDATE randomcheck SET rectify_user = ?, receive_time = " + Db.NOW
                        + " WHERE id = ? AND status = 1 AND receive_time = ''", form.get("rectify_user"), form.get("id"))));
    }

    private static Integer pending(Form form, int kind) throws Exception {
        return Integer.valueOf(Db.value("SELECT COUNT(*) FROM complaint WHERE kind = ? AND unit_type = ? AND unit_id = ?"
                + " AND status = 0", kind, form.get("type"), form.get("content_id")));
    }

    /** The reply of an update: success "1" when it changed the row. */
    static String done(int changed) {
        return Json.write(Json.object("success", changed == 1 ? "1" : "0"));
    }
}
