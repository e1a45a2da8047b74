/*
 * Part of the server stand-in (see StubServer): the credit screens' lists of complaints and cross
 * complaints against property companies (table complaint of Complaints, whose record and result
 * endpoints these screens also call).
 */
package serverstub;

class Credit {

    static void register() {
        list("gettscompanylist.php", 0);
        list("gettscompanycrosslistquery.php", 1);
    }

    /** belong, status, page: those against the property companies of the district (belong 1, the city: of all). */
    private static void list(String name, int kind) {
        StubServer.on(name, form -> Db.page(form, Complaints.ROWS + " AND unit_type = '4' AND (? = '1' OR belong = ?)"
                + Complaints.STATUS, kind, form.get("belong"), form.get("belong"), form.get("status"), form.get("status")));
    }
}
