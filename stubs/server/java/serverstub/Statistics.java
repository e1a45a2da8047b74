/*
 * Part of the server stand-in (see StubServer): the statistic tasks, the companies' figures for a
 * task, the list of companies that did or did not report them, and a task's report.
 */
package serverstub;

import java.util.List;
import java.util.Map;

class Statistics {

    /** The companies of a district, or of the whole city when the district is "" or 1 (the city). */
    private static final String IN_DISTRICT = "(? IN ('', '1') OR c.belong = ?)";

    static void register() {
        // type, page: the tasks set for that unit type, newest first
        StubServer.on("getstatisticslist.php", form -> Db.page(form,
                "SELECT id, title, stattime, endtime, info FROM stat_project WHERE type = ? ORDER BY id DESC",
                form.get("type")));
        // company_id, pid: that company's figures for the task with their record id, "" when none
        StubServer.on("getstatisticsinfo.php", form -> Db.object("SELECT id, employees_num, services_area, total_assets,"
                + " income, tax FROM stat_info WHERE company_id = ? AND pid = ?", form.get("company_id"), form.get("pid")));
        // the five figures, company_id, user, pid, id: a new record when id is 0, else that record updated
        StubServer.on("addstatisticsinfo.php", form -> {
            if (form.get("id").isEmpty() || form.get("id").equals("0")) {
                Db.update("INSERT INTO stat_info (id, pid, company_id, employees_num, services_area, total_assets, income,"
                        + " tax, user_id) SELECT COALESCE(MAX(id), 0) + 1, ?, ?, ?, ?, ?, ?, ?, NULLIF(?, '') FROM stat_info",
                        form.get("pid"), form.get("company_id"), form.get("employees_num"), form.get("services_area"),
                        form.get("total_assets"), form.get("income"), form.get("tax"), form.get("user"));
            } else {
                Db.update("UPDATE stat_info SET employees_num = ?, services_area = ?, total_assets = ?, income = ?, tax = ?,"
                        + " user_id = NULLIF(?, '') WHERE id = ?", form.get("employees_num"), form.get("services_area"),
                        form.get("total_assets"), form.get("income"), form.get("tax"), form.get("user"), form.get("id"));
            }
            return "1";
        });
        // type: id and title of every project, newest first
        StubServer.on("getstatisticprojectslist.php", form -> {
            List<Map<String, Object>> rows = Db.rows("SELECT id, title FROM stat_project ORDER BY id DESC");
            return Json.write(Json.object("result", rows.isEmpty() ? "" : rows));
        });
        // condition, status (1 reported, 0 not), belong, proid, type, page: the district's companies
        StubServer.on("getcompanydatalist.php", form -> Db.page(form,
                "SELECT * FROM (SELECT c.id, c.company_name, c.qualification_level, c.qualification_number,"
                        + " CASE WHEN EXISTS (SELECT 1 FROM stat_info i WHERE i.company_id = c.id AND i.pid = ?)"
                        + " THEN '1' ELSE '0' END AS status FROM stat_company c"
                        + " WHERE c.company_name LIKE ? AND " + IN_DISTRICT + ") WHERE status = ? ORDER BY id",
                form.get("proid"), "%" + form.get("condition") + "%", form.get("belong"), form.get("belong"),
                form.get("status")));
        // proid, belong: how many of the district's companies reported the task, and their totals
        StubServer.on("getstatisticreports.php", form -> Json.write(Db.row(
                "SELECT p.title, COUNT(i.id) AS reportnum, COALESCE(SUM(i.employees_num), 0) AS employees_num,"
                        + " COALESCE(SUM(i.services_area), 0) AS services_area,"
                        + " COALESCE(SUM(i.total_assets), 0) AS total_assets, COALESCE(SUM(i.income), 0) AS income,"
                        + " COALESCE(SUM(i.tax), 0) AS tax FROM stat_project p LEFT JOIN (stat_info i JOIN stat_company c"
                        + " ON c.id = i.company_id AND " + IN_DISTRICT + ") ON i.pid = p.id WHERE p.id = ? GROUP BY p.title",
                form.get("belong"), form.get("belong"), form.get("proid"))));
    }
}
