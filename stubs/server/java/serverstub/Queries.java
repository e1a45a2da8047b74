/*
 * Part of the server stand-in (see StubServer): the query screens' lists and records of property
 * companies, owners' committees, bidding agencies and a property company's projects.
 */
package serverstub;

class Queries {

    static void register() {
        // condition (in the name), level ("0" all, else the qualification level), page
        StubServer.on("getcompanylist.php", form -> byLevel(form,
                "SELECT id, company_name, qualification_number, qualification_level FROM company"
                        + " WHERE company_name LIKE ? AND (? = '0' OR qualification_level = ?) ORDER BY id"));
        StubServer.on("getcompanyinfo.php", form -> record("company", form));
        // condition (in the name), page
        StubServer.on("getownerorglist.php", form -> Db.page(form,
                "SELECT id, committee_name, registration_number, committee_version FROM owner_org"
                        + " WHERE committee_name LIKE ? ORDER BY id",
                like(form)));
        StubServer.on("getownerorginfo.php", form -> record("owner_org", form));
        // condition (in the name), level ("all", else the rating), page
        StubServer.on("getagencyinfolist.php", form -> byLevel(form,
                "SELECT id, company_name, registration_number, level FROM agency"
                        + " WHERE company_name LIKE ? AND (? = 'all' OR level = ?) ORDER BY id"));
        StubServer.on("getagencyinfo.php", form -> record("agency", form));
        // comid: the property company whose projects are listed, page
        StubServer.on("getmyprojectlist.php", form -> Db.page(form,
                "SELECT id, project_name, project_record_number FROM project WHERE company_id = ? ORDER BY id",
                form.get("comid")));
        StubServer.on("getprojectinfo.php", form -> record("project", form));
    }

    private static String like(Form form) {
        return "%" + form.get("condition") + "%";
    }

    /** A page of sql's rows, its parameters the name's condition and twice the level. */
    private static String byLevel(Form form, String sql) throws Exception {
        return Db.page(form, sql, like(form), form.get("level"), form.get("level"));
    }

    /** The row of table with the posted id as one object, or "" when there is none. */
    private static String record(String table, Form form) throws Exception {
        return Db.object("SELECT * FROM " + table + " WHERE id = ?", form.get("id"));
    }
}
