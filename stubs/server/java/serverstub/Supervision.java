/* Part of the server stand-in (see StubServer): the annual reviews of companies and owners' committees (issue 11). */
package serverstub;

import java.util.Map;

class Supervision {

    /** belong "1" is the city, which oversees every district. */
    private static final String IN_DISTRICT = "(? = '1' OR belong = ?)";

    static void register() {
        // condition, year, belong, page: the district's companies whose name holds condition; status "1" once reviewed that year
        StubServer.on("getcompanyreviewlist.php", form -> Db.page(form,
                "SELECT id, company_name, qualification_number, qualification_level, CASE WHEN EXISTS (SELECT 1 FROM"
                        + " review_company_score s WHERE s.company_id = c.id AND s.theyear = ?) THEN '1' ELSE '0' END AS status"
                        + " FROM review_company c WHERE " + IN_DISTRICT + " AND company_name LIKE ? ORDER BY id",
                form.get("year"), form.get("belong"), form.get("belong"), "%" + form.get("condition") + "%"));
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
        // condition, year, belong, page: the district's committees, as above
        StubServer.on("getownercommreviewlist.php", form -> Db.page(form,
                "SELECT id, committee_name, registration_number, committee_version, CASE WHEN EXISTS (SELECT 1 FROM"
                        + " review_committee_score s WHERE s.committee_id = c.id AND s.theyear = ?) THEN '1' ELSE '0' END AS status"
                        + " FROM review_committee c WHERE " + IN_DISTRICT + " AND committee_name LIKE ? ORDER BY id",
                form.get("year"), form.get("belong"), form.get("belong"), "%" + form.get("condition") + "%"));
        // comid, theyear: {"source", "opinion"}, or "" when not yet reviewed
        StubServer.on("getownercommreviewinfo.php", form -> {
            Map<String, Object> review = Db.row("SELECT source, opinion FROM review_committee_score WHERE committee_id = ? AND theyear = ?",
                    form.get("comid"), form.get("theyear"));
            return review == null ? "" : Json.write(review);
        });
        // comid, theyear, user, source, opinion: replaces that year's review
        StubServer.on("addownercommreviewinfo.php", form -> {
            Db.update("DELETE FROM review_committee_score WHERE committee_id = ? AND theyear = ?", form.get("comid"), form.get("theyear"));
            Db.update("INSERT INTO review_committee_score (committee_id, theyear, source, opinion, user_id) VALUES (?, ?, ?, ?, ?)",
                    form.get("comid"), form.get("theyear"), form.get("source"), form.get("opinion"), form.get("user"));
            return "1";
        });
    }
}
