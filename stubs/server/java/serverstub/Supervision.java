/*
 * Part of the server stand-in (see StubServer): supervision: the annual reviews of the
 * companies and owners' committees, the district's projects and random checks.
 */
package serverstub;

class Supervision {

    /** The row's district (a name in column) is the caller's belong, given twice; the city's (1) oversees all. */
    private static String inDistrict(String column) {
        return "(? = '1' OR " + column + " = (SELECT name FROM district WHERE id = ?))";
    }

    /** A review list: the district's units whose name holds condition, status "1" once reviewed in year. */
    private static String reviewList(Form form, String columns, String table, String scores, String key) throws Exception {
        return Db.page(form, "SELECT id, " + columns + ", CASE WHEN EXISTS (SELECT 1 FROM " + scores + " s WHERE s." + key
                + " = u.id AND s.theyear = ?) THEN '1' ELSE '0' END AS status FROM " + table + " u WHERE "
                + inDistrict("registered_area") + " AND " + columns.split(",")[0] + " LIKE ? ORDER BY id",
                form.get("year"), form.get("belong"), form.get("belong"), "%" + form.get("condition") + "%");
    }

    static void register() {
        // condition, year, belong, page
        StubServer.on("getcompanyreviewlist.php", form -> reviewList(form,
                "company_name, qualification_number, qualification_level", "company", "review_company_score", "company_id"));
        // comid, theyear: that year's scores, [{"item", "source"}]
        StubServer.on("getcompanyreviewinfo.php", form -> Json.write(Db.rows(
                "SELECT item, source FROM review_company_score WHERE company_id = ? AND theyear = ? ORDER BY item",
                form.get("comid"), form.get("theyear"))));
        // comid, theyear, user, sources (the items' scores in item order, comma separated): replaces that year's sheet
        StubServer.on("addcompanyreviewinfo.php", form -> {
            Db.update("DELETE FROM review_company_score WHERE company_id = ? AND theyear = ?", form.get("comid"), form.get("theyear"));
            String[] sources = form.get("sources").split(",", -1);
            for (int i = 0; i < sources.length; i++) {
                Db.update("INSERT INTO review_company_score (company_id, theyear, item, source, user_id) VALUES (?, ?, ?, ?, ?)",
                        form.get("comid"), form.get("theyear"), i + 1, sources[i], form.get("user"));
            }
            return "1";
        });
        // condition, year, belong, page
        StubServer.on("getownercommreviewlist.php", form -> reviewList(form,
                "committee_name, registration_number, committee_version", "owner_org", "review_committee_score", "committee_id"));
        // comid, theyear: {"source", "opinion"}, or "" when not yet reviewed
        StubServer.on("getownercommreviewinfo.php", form -> Db.object(
                "SELECT source, opinion FROM review_committee_score WHERE committee_id = ? AND theyear = ?",
                form.get("comid"), form.get("theyear")));
        // comid, theyear, user, source, opinion: replaces that year's review
        StubServer.on("addownercommreviewinfo.php", form -> {
            Db.update("DELETE FROM review_committee_score WHERE committee_id = ? AND theyear = ?", form.get("comid"), form.get("theyear"));
            Db.update("INSERT INTO review_committee_score (committee_id, theyear, source, opinion, user_id) VALUES (?, ?, ?, ?, ?)",
                    form.get("comid"), form.get("theyear"), form.get("source"), form.get("opinion"), form.get("user"));
            return "1";
        });
        // condition, belong, page: the district's projects whose name holds condition
        StubServer.on("getprojectlist.php", form -> Db.page(form, "SELECT id, project_name, project_record_number FROM project"
                + " WHERE " + inDistrict("belong") + " AND project_name LIKE ? ORDER BY id",
                form.get("belong"), form.get("belong"), "%" + form.get("condition") + "%"));
        // company_id, area, info, check_user: a check made now, to be rectified (status 1) by that company
        StubServer.on("addrandomcheck.php", form -> {
            Db.update("INSERT INTO randomcheck (id, company_id, area, info, check_user, check_time, status)"
                    + " SELECT COALESCE(MAX(id), 0) + 1, ?, ?, ?, ?, " + Db.NOW + ", 1"
                    + " FROM randomcheck", form.get("company_id"), form.get("area"), form.get("info"), form.get("check_user"));
            return "1";
        });
    }
}
