/*
 * Part of the server stand-in (see StubServer): the contact books, get{kind}contactslist.php and
 * get{kind}contactsinfo.php for the five kinds of unit.
 */
package serverstub;

class Contacts {

    static final String[] KINDS = {"gov", "company", "committee", "street", "community"};

    static void register() {
        for (String kind : KINDS) {
            // belong, condition, page: the kind's units of that district (belong 1, the city: of all)
            // whose name holds condition
            StubServer.on("get" + kind + "contactslist.php", form -> Db.page(form,
                    "SELECT id, company_name FROM contact_unit WHERE kind = ? AND (? = '1' OR belong = ?)"
                            + " AND company_name LIKE ? ORDER BY id",
                    kind, form.get("belong"), form.get("belong"), "%" + form.get("condition") + "%"));
            // comid, page: the people of that unit
            StubServer.on("get" + kind + "contactsinfo.php", form -> Db.page(form,
                    "SELECT p.name, p.phone FROM contact_person p JOIN contact_unit u ON u.id = p.unit_id"
                            + " WHERE u.kind = ? AND u.id = ? ORDER BY p.id",
                    kind, form.get("comid")));
        }
    }
}
