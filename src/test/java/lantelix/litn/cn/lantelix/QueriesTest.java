/*
 * Drives the query screens reached from the ZWQuery menu (companies, owner committees, agencies
 * and a company's own projects) through a logged-in session against the server stub. It checks
 * paging, pull-to-refresh, keyword and spinner searches, and the record each row opens. Small
 * static helpers read the pull-to-refresh ListView through its adapter and keep the footer row
 * apart. The tests combine them: query logs in and opens a list, pagesAndRefreshes and find
 * exercise loading, and openRow with shows checks a record. Several helpers wait on both the
 * activity's loaded list and the visible rows, since loading is asynchronous.
 */
package lantelix.litn.cn.lantelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import serverstub.Db;

/** The queries (ZWQuery) and the rules their lists and records rest on. */
public class QueriesTest extends AppTest {

    /**
     * Logs in, opens the ZWQuery menu from home, then opens the entry given by its view id; every
     * call starts from a fresh login.
     */
    static <T extends Activity> T query(String account, String password, int entry, Class<T> screen) {
        ZWQuery menu = open(login(account, password), R.id.zwquery, ZWQuery.class);
        return open(menu, entry, screen);
    }

    static ListView list(Activity screen) {
        return pullView(screen).getRefreshableView();
    }

    /** The rows' texts, the footer left out. */
    static List<List<String>> rows(Activity screen) {
        ListView list = list(screen);
        List<List<String>> rows = new ArrayList<>();
        // The adapter counts the footer too, so it is subtracted here. Each row's view is built
        // fresh with a null convertView.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The labels in brackets at the end of the rows' second lines. */
    static List<String> labels(Activity screen) {
        List<String> labels = new ArrayList<>();
        for (List<String> row : rows(screen)) {
            // The greedy prefix makes the capture the text inside the last brackets, so
            // "资质证书编号：豫物服一字0401001  [一级资质]" gives "一级资质". A line with no trailing bracket pair is
            // kept whole.
            labels.add(row.get(1).replaceAll(".*\\[(.*)\\]$", "$1"));
        }
        return labels;
    }

    static boolean footerShows(Activity screen) {
        ListView list = list(screen);
        // The footer is taken to be the adapter's last item; its R.id.pg view being visible is
        // what counts as showing.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return footer.findViewById(R.id.pg).getVisibility() == View.VISIBLE;
    }

    /** Types the keyword, picks the spinner's item (when there is one) and presses query. */
    static void search(Activity screen, String keyword, int item) {
        type(screen, R.id.condition, keyword);
        // A negative item leaves the spinner untouched, as the committee searches pass -1.
        if (item >= 0) {
            ((Spinner) screen.findViewById(R.id.spinner)).setSelection(item);
        }
        screen.findViewById(R.id.query).performClick();
    }

    /** Each view given by its id shows the text that follows the id. */
    static void shows(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            // Arguments come in id, text pairs. An odd count throws at i + 1, and an id that is
            // not an Integer throws on the cast.
            assertEquals(idsAndTexts[i + 1], text(screen, (Integer) idsAndTexts[i]));
        }
    }

    /** Presses the row and returns the record it opens, once its field shows. */
    static <T extends Activity> T openRow(Activity screen, int row, Class<T> record, int field) {
        ListView list = list(screen);
        list.getAdapter().getView(row, null, list).performClick();
        T opened = next(screen, record);
        // The record loads from the server after the activity starts, so the field is polled until
        // it has text.
        waitUntil(() -> !text(opened, field).isEmpty());
        return opened;
    }

    /** The first page, the rest when scrolled to its end, and the first page again on a pull. */
    static void pagesAndRefreshes(Activity screen, List<?> loaded, int total, String... firstRow) {
        // Take the companies, with a total of 13. The first page holds 10 with the footer showing,
        // and the scroll fetches the other 3 and hides it. A pull then empties the rows at once
        // before the first 10 come back.
        waitUntil(() -> loaded.size() == 10);
        assertEquals(Arrays.asList(firstRow), rows(screen).get(0));
        assertTrue(footerShows(screen));
        scrollToEnd(list(screen));
        waitUntil(() -> loaded.size() == total);
        assertTrue(!footerShows(screen));
        assertEquals(List.of(), pullWhileServerWaits(screen));
        waitUntil(() -> loaded.size() == 10 && rows(screen).size() == 10);
    }

    /** Searches, the old rows gone at once, and waits for n rows; none hides the list. */
    static void find(Activity screen, List<?> loaded, String keyword, int item, int n) {
        assertEquals(List.of(), whileServerWaits(list(screen), () -> search(screen, keyword, item)));
        // Zero hits are checked by the list being hidden (GONE) rather than by counting rows.
        // Otherwise both the loaded data and the shown rows must reach n.
        waitUntil(() -> n == 0 ? list(screen).getVisibility() == View.GONE : loaded.size() == n && rows(screen).size() == n);
    }

    /** Each spinner item from the second on finds its count of rows, each with that item's label. */
    static void eachItemFindsItsLabel(Activity screen, List<?> loaded, int[] counts, String... labels) {
        waitUntil(() -> loaded.size() == 10);
        // Item 0 is skipped, and item k is checked against labels[k - 1] and counts[k - 1], so
        // counts needs at least labels.length entries. The keyword is empty, so only the spinner
        // filters.
        for (int item = 1; item <= labels.length; item++) {
            find(screen, loaded, "", item, counts[item - 1]);
            for (String label : labels(screen)) {
                assertEquals(labels[item - 1], label);
            }
        }
    }

    @Test
    public void companiesAreSearchedPagedRefreshedAndOpened() {
        CompanyInfoList screen = query("shiju", "111111", R.id.querycompany, CompanyInfoList.class);
        pagesAndRefreshes(screen, screen.list, 13, "平顶山市安居物业服务有限公司", "资质证书编号：豫物服一字0401001  [一级资质]");
        // "不存在" matches nothing, so the list is hidden; "鹰城" then narrows it to the one company
        // opened below.
        find(screen, screen.list, "不存在", 0, 0);
        find(screen, screen.list, "鹰城", 0, 1);
        CompanyInfo company = openRow(screen, 0, CompanyInfo.class, R.id.company_name);
        shows(company,
                R.id.company_name, "平顶山市鹰城物业管理有限公司",
                R.id.qualification_number, "豫物服二字0402002",
                R.id.qualification_level, "二级资质",
                R.id.legal_person, "刘洋",
                R.id.company_address, "平顶山市卫东区东环路56号",
                R.id.findings2, "2015年度核查合格");
    }

    @Test
    public void committeesAreSearchedPagedRefreshedAndOpened() {
        OwnerOrgInfoList screen = query("yezhu1", "555555", R.id.queryownerorg, OwnerOrgInfoList.class);
        pagesAndRefreshes(screen, screen.list, 12, "建设路小区业主委员会", "备案证明编号：卫备字2014001  [第一届]");
        find(screen, screen.list, "花园", -1, 4);
        assertEquals("阳光花园业主委员会", rows(screen).get(0).get(0));
        find(screen, screen.list, "不存在", -1, 0);
        find(screen, screen.list, "矿工路", -1, 1);
        OwnerOrgInfo committee = openRow(screen, 0, OwnerOrgInfo.class, R.id.committee_name);
        shows(committee,
                R.id.committee_name, "矿工路小区业主委员会",
                R.id.registration_number, "新备字2011008",
                R.id.committee_version, "第二届",
                R.id.committee_director, "喻强",
                R.id.notes, "届期已满待换届");
    }

    @Test
    public void agenciesAreSearchedPagedRefreshedAndOpened() {
        AgencyInfoList screen = query("daili1", "333333", R.id.querybiddingagency, AgencyInfoList.class);
        pagesAndRefreshes(screen, screen.list, 12, "平顶山市中信招标代理有限公司", "资格备案编号：平招备2012001  [金牌代理]");
        // The same keyword finds one agency under item 2 and none under item 1, so keyword and
        // spinner filter together.
        find(screen, screen.list, "鹰城", 2, 1);
        find(screen, screen.list, "鹰城", 1, 0);
        find(screen, screen.list, "建达", 0, 1);
        AgencyInfo agency = openRow(screen, 0, AgencyInfo.class, R.id.company_name);
        shows(agency,
                R.id.company_name, "河南建达招标代理有限公司",
                R.id.level, "银牌代理",
                R.id.organization_number, "69871302-2",
                R.id.legal_person, "陈刚",
                R.id.notes, "郑州总公司驻平机构");
    }

    @Test
    public void aPropertyCompanySeesItsOwnProjectsAndOthersTheEmptyView() {
        MyProjectsList screen = query("wuye1", "444444", R.id.queryprojects, MyProjectsList.class);
        // wuye1 owns three projects, less than a page, and the empty view stays hidden.
        waitUntil(() -> screen.list.size() == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
        assertEquals(Arrays.asList("建设路小区", "项目备案证书编号：卫物项备2015001"), rows(screen).get(0));
        ProjectInfo project = openRow(screen, 0, ProjectInfo.class, R.id.project_name);
        shows(project,
                R.id.project_name, "建设路小区",
                R.id.record_issue_time, "2015-03-20",
                R.id.company_name, "平顶山市安居物业服务有限公司",
                R.id.qualification_level, "一级资质",
                R.id.project_contact_name, "钱进",
                R.id.receive_date, "2015-03-25");

        MyProjectsList other = query("wuye2", "121212", R.id.queryprojects, MyProjectsList.class);
        waitUntil(() -> other.list.size() == 1);
        assertEquals("东环路小区", rows(other).get(0).get(0));

        // A committee account has no projects, so the empty view shows and the show view is
        // hidden.
        MyProjectsList committee = query("yezhu1", "555555", R.id.queryprojects, MyProjectsList.class);
        assertEquals(View.VISIBLE, committee.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, committee.findViewById(R.id.show).getVisibility());
    }

    @Test
    public void aPropertyCompanysProjectsPageOnceToTheirTotal() throws Exception {
        // Adds ten projects to company 1 through H2's SYSTEM_RANGE, ids 101 to 110 named 小区1 to
        // 小区10. That gives wuye1 13 in all: 10 on the first page and 3 on the second.
        Db.update("INSERT INTO project (id, company_id, project_name, project_addr, belong, company_name, legal_person,"
                + " company_addr, qualification_level, qualification_number, company_created_date, contact_phone,"
                + " service_start_date, service_end_date, project_record_number)"
                + " SELECT 100 + X, 1, '小区' || X, '', '', '', '', '', '', '', '', '', '', '', '' FROM SYSTEM_RANGE(1, 10)");
        MyProjectsList screen = query("wuye1", "444444", R.id.queryprojects, MyProjectsList.class);
        waitUntil(() -> screen.list.size() == 10);
        scrollToEnd(list(screen));
        waitUntil(() -> screen.list.size() == 13 && ListTest.settled());
        // After a second of idling the count is still 13, so reaching the end did not append the
        // last page twice.
        idleFor(1000);
        assertEquals(13, screen.list.size());
        assertEquals(List.of(), pullWhileServerWaits(screen));
        waitUntil(() -> screen.list.size() == 10 && rows(screen).size() == 10);
    }

    @Test
    public void companyLevelFilterAndQualificationLabels() {
        CompanyInfoList screen = query("shiju", "111111", R.id.querycompany, CompanyInfoList.class);
        // The counts add to 12 of the 13 companies. 恒信 below shows 未知, a level no spinner item
        // filters for.
        eachItemFindsItsLabel(screen, screen.list, new int[] {3, 3, 4, 2}, "一级资质", "二级资质", "三级资质", "暂定三级");
        // A keyword and a level that together match no company hide the list.
        find(screen, screen.list, "建业", 2, 0);
        find(screen, screen.list, "恒信", 0, 1);
        assertEquals(Arrays.asList("未知"), labels(screen));
        assertEquals("未知", text(openRow(screen, 0, CompanyInfo.class, R.id.company_name), R.id.qualification_level));
    }

    @Test
    public void agencyRatingFilterAndLabels() {
        AgencyInfoList screen = query("daili2", "101010", R.id.querybiddingagency, AgencyInfoList.class);
        // The counts add to 11. 众信 below carries 暂未评定, a rating no item filters for.
        eachItemFindsItsLabel(screen, screen.list, new int[] {3, 4, 4}, "金牌代理", "银牌代理", "普通代理");
        find(screen, screen.list, "众信", 0, 1);
        assertEquals(Arrays.asList("暂未评定"), labels(screen));
        assertEquals("暂未评定", text(openRow(screen, 0, AgencyInfo.class, R.id.company_name), R.id.level));
    }

    @Test
    public void aRecordTheServerDoesNotGiveSaysSo() {
        List<Class<? extends Activity>> records = Arrays.asList(CompanyInfo.class, OwnerOrgInfo.class, AgencyInfo.class, ProjectInfo.class);
        for (int i = 0; i < records.size(); i++) {
            // The id "99" gives no record from the server, so each record screen reports the
            // failure with a toast.
            start(records.get(i), new Intent().putExtra("id", "99"));
            // Toast counts add up across the loop, so screen i makes the (i + 1)-th toast; the
            // copy is final so the lambda can use it.
            int shown = i + 1;
            waitUntil(() -> ShadowToast.shownToastCount() == shown);
            assertEquals("信息提交失败", toast());
        }
    }
}
