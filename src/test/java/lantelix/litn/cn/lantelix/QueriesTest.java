package lantelix.litn.cn.lantelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.stay.pull.lib.PullToRefreshListView;

/** J6-J9: the queries (ZWQuery) and the rules their lists and records rest on. */
public class QueriesTest extends AppTest {

    /** A phone that is being touched is in touch mode: a list that loads then stays at its top. */
    @Before
    public void touchMode() {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
    }

    static <T extends Activity> T query(String account, String password, int entry, Class<T> screen) {
        ZWQuery menu = open(login(account, password), R.id.zwquery, ZWQuery.class);
        return open(menu, entry, screen);
    }

    static PullToRefreshListView pullView(Activity screen) {
        return screen.findViewById(R.id.my_list);
    }

    static ListView list(Activity screen) {
        return pullView(screen).getRefreshableView();
    }

    /** The rows' texts, the footer left out. */
    static List<List<String>> rows(Activity screen) {
        ListView list = list(screen);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The labels in brackets at the end of the rows' second lines. */
    static List<String> labels(Activity screen) {
        List<String> labels = new ArrayList<>();
        for (List<String> row : rows(screen)) {
            labels.add(row.get(1).replaceAll(".*\\[(.*)\\]$", "$1"));
        }
        return labels;
    }

    static boolean footerShows(Activity screen) {
        ListView list = list(screen);
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return footer.findViewById(R.id.pg).getVisibility() == View.VISIBLE;
    }

    /** Types the keyword, picks the spinner's item (when there is one) and presses query. */
    static void search(Activity screen, String keyword, int item) {
        type(screen, R.id.condition, keyword);
        if (item >= 0) {
            ((Spinner) screen.findViewById(R.id.spinner)).setSelection(item);
        }
        screen.findViewById(R.id.query).performClick();
    }

    /** Presses the row and returns the record it opens, once its field shows. */
    static <T extends Activity> T openRow(Activity screen, int row, Class<T> record, int field) {
        ListView list = list(screen);
        list.getAdapter().getView(row, null, list).performClick();
        T opened = next(screen, record);
        waitUntil(() -> !text(opened, field).isEmpty());
        return opened;
    }

    @Test
    public void companiesAreSearchedPagedRefreshedAndOpened() {
        CompanyInfoList screen = query("shiju", "111111", R.id.querycompany, CompanyInfoList.class);
        waitUntil(() -> screen.list.size() == 10);
        assertEquals(Arrays.asList("平顶山市安居物业服务有限公司", "资质证书编号：豫物服一字0401001  [一级资质]"), rows(screen).get(0));
        assertTrue(footerShows(screen));
        scrollToEnd(list(screen));
        waitUntil(() -> screen.list.size() == 13);
        assertEquals("平顶山市恒信物业管理有限公司", rows(screen).get(12).get(0));
        assertTrue(!footerShows(screen));
        pull(pullView(screen));
        waitUntil(() -> screen.list.size() == 10 && rows(screen).size() == 10);
        search(screen, "不存在", 0);
        waitUntil(() -> list(screen).getVisibility() == View.GONE);
        search(screen, "鹰城", 0);
        waitUntil(() -> list(screen).getVisibility() == View.VISIBLE);
        assertEquals(1, rows(screen).size());
        CompanyInfo company = openRow(screen, 0, CompanyInfo.class, R.id.company_name);
        assertEquals("平顶山市鹰城物业管理有限公司", text(company, R.id.company_name));
        assertEquals("豫物服二字0402002", text(company, R.id.qualification_number));
        assertEquals("二级资质", text(company, R.id.qualification_level));
        assertEquals("刘洋", text(company, R.id.legal_person));
        assertEquals("平顶山市卫东区东环路56号", text(company, R.id.company_address));
        assertEquals("2015年度核查合格", text(company, R.id.findings2));
    }

    @Test
    public void committeesAreSearchedPagedRefreshedAndOpened() {
        OwnerOrgInfoList screen = query("yezhu1", "555555", R.id.queryownerorg, OwnerOrgInfoList.class);
        waitUntil(() -> screen.list.size() == 10);
        assertEquals(Arrays.asList("建设路小区业主委员会", "备案证明编号：卫备字2014001  [第一届]"), rows(screen).get(0));
        scrollToEnd(list(screen));
        waitUntil(() -> screen.list.size() == 12);
        assertTrue(!footerShows(screen));
        pull(pullView(screen));
        waitUntil(() -> screen.list.size() == 10 && rows(screen).size() == 10);
        search(screen, "花园", -1);
        waitUntil(() -> screen.list.size() == 4);
        assertEquals("阳光花园业主委员会", rows(screen).get(0).get(0));
        search(screen, "不存在", -1);
        waitUntil(() -> list(screen).getVisibility() == View.GONE);
        search(screen, "矿工路", -1);
        waitUntil(() -> screen.list.size() == 1);
        OwnerOrgInfo committee = openRow(screen, 0, OwnerOrgInfo.class, R.id.committee_name);
        assertEquals("矿工路小区业主委员会", text(committee, R.id.committee_name));
        assertEquals("新备字2011008", text(committee, R.id.registration_number));
        assertEquals("第二届", text(committee, R.id.committee_version));
        assertEquals("喻强", text(committee, R.id.committee_director));
        assertEquals("届期已满待换届", text(committee, R.id.notes));
    }

    @Test
    public void agenciesAreSearchedPagedRefreshedAndOpened() {
        AgencyInfoList screen = query("daili1", "333333", R.id.querybiddingagency, AgencyInfoList.class);
        waitUntil(() -> screen.list.size() == 10);
        assertEquals(Arrays.asList("平顶山市中信招标代理有限公司", "资格备案编号：平招备2012001  [金牌代理]"), rows(screen).get(0));
        scrollToEnd(list(screen));
        waitUntil(() -> screen.list.size() == 12);
        pull(pullView(screen));
        waitUntil(() -> screen.list.size() == 10 && rows(screen).size() == 10);
        search(screen, "鹰城", 2);
        waitUntil(() -> screen.list.size() == 1);
        search(screen, "鹰城", 1);
        waitUntil(() -> list(screen).getVisibility() == View.GONE);
        search(screen, "建达", 0);
        waitUntil(() -> screen.list.size() == 1);
        AgencyInfo agency = openRow(screen, 0, AgencyInfo.class, R.id.company_name);
        assertEquals("河南建达招标代理有限公司", text(agency, R.id.company_name));
        assertEquals("银牌代理", text(agency, R.id.level));
        assertEquals("69871302-2", text(agency, R.id.organization_number));
        assertEquals("陈刚", text(agency, R.id.legal_person));
        assertEquals("郑州总公司驻平机构", text(agency, R.id.notes));
    }

    @Test
    public void aPropertyCompanySeesItsOwnProjectsAndOthersTheEmptyView() {
        MyProjectsList screen = query("wuye1", "444444", R.id.queryprojects, MyProjectsList.class);
        waitUntil(() -> screen.list.size() == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
        assertEquals(Arrays.asList("建设路小区", "项目备案证书编号：卫物项备2015001"), rows(screen).get(0));
        ProjectInfo project = openRow(screen, 0, ProjectInfo.class, R.id.project_name);
        assertEquals("建设路小区", text(project, R.id.project_name));
        assertEquals("2015-03-20", text(project, R.id.record_issue_time));
        assertEquals("平顶山市安居物业服务有限公司", text(project, R.id.company_name));
        assertEquals("一级资质", text(project, R.id.qualification_level));
        assertEquals("钱进", text(project, R.id.project_contact_name));
        assertEquals("2015-03-25", text(project, R.id.receive_date));

        MyProjectsList other = query("wuye2", "121212", R.id.queryprojects, MyProjectsList.class);
        waitUntil(() -> other.list.size() == 1);
        assertEquals("东环路小区", rows(other).get(0).get(0));

        MyProjectsList committee = query("yezhu1", "555555", R.id.queryprojects, MyProjectsList.class);
        assertEquals(View.VISIBLE, committee.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, committee.findViewById(R.id.show).getVisibility());
    }

    @Test
    public void companyLevelFilterAndQualificationLabels() {
        CompanyInfoList screen = query("shiju", "111111", R.id.querycompany, CompanyInfoList.class);
        waitUntil(() -> screen.list.size() == 10);
        String[] label = {null, "一级资质", "二级资质", "三级资质", "暂定三级"};
        int[] count = {0, 3, 3, 4, 2};
        for (int item = 1; item <= 4; item++) {
            search(screen, "", item);
            int n = count[item];
            waitUntil(() -> screen.list.size() == n);
            for (String l : labels(screen)) {
                assertEquals(label[item], l);
            }
        }
        search(screen, "建业", 2);
        waitUntil(() -> list(screen).getVisibility() == View.GONE);
        search(screen, "恒信", 0);
        waitUntil(() -> screen.list.size() == 1);
        assertEquals(Arrays.asList("未知"), labels(screen));
        assertEquals("未知", text(openRow(screen, 0, CompanyInfo.class, R.id.company_name), R.id.qualification_level));
    }

    @Test
    public void agencyRatingFilterAndLabels() {
        AgencyInfoList screen = query("daili2", "101010", R.id.querybiddingagency, AgencyInfoList.class);
        waitUntil(() -> screen.list.size() == 10);
        String[] label = {null, "金牌代理", "银牌代理", "普通代理"};
        int[] count = {0, 3, 4, 4};
        for (int item = 1; item <= 3; item++) {
            search(screen, "", item);
            int n = count[item];
            waitUntil(() -> screen.list.size() == n);
            for (String l : labels(screen)) {
                assertEquals(label[item], l);
            }
        }
        search(screen, "众信", 0);
        waitUntil(() -> screen.list.size() == 1);
        assertEquals(Arrays.asList("暂未评定"), labels(screen));
        assertEquals("暂未评定", text(openRow(screen, 0, AgencyInfo.class, R.id.company_name), R.id.level));
    }

    @Test
    public void aRecordTheServerDoesNotGiveSaysSo() {
        List<Class<? extends Activity>> records = Arrays.asList(CompanyInfo.class, OwnerOrgInfo.class, AgencyInfo.class, ProjectInfo.class);
        for (int i = 0; i < records.size(); i++) {
            Robolectric.buildActivity(records.get(i), new Intent().putExtra("id", "99")).setup();
            int shown = i + 1;
            waitUntil(() -> ShadowToast.shownToastCount() == shown);
            assertEquals("信息提交失败", toast());
        }
    }
}
