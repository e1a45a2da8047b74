/*
 * Tests the statistics flow for a company, which fills in and resubmits its figures for a
 * reporting task. It also covers government accounts, which choose a project in IndustryData and
 * open its report, its companies' figures and the complaint lists. openTask and projectChosen
 * bring those screens to a loaded state before a test acts. query filters the company list, and
 * flag reads the resource a row's left image was made from. Db reads the stored rows and, through
 * its lock, holds back a server answer.
 */
package lantelix.litn.cn.lantelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import serverstub.Db;

/** Company reporting and the government's view of the statistics. */
public class StatisticsTest extends AppTest {

    static List<String> row(ListView list, int i) {
        return texts(list.getAdapter().getView(i, null, list));
    }

    static StatisticsInfo openTask(MainActivity home, int row) {
        Statistic tasks = open(home, R.id.statistic, Statistic.class);
        // Both tasks load before a row is pressed, so the row index is valid.
        waitUntil(() -> tasks.list.size() == 2);
        tasks.listView.getAdapter().getView(row, null, tasks.listView).performClick();
        return next(tasks, StatisticsInfo.class);
    }

    /**
     * Sets the status spinner and the condition, then presses query. The empty result from
     * whileServerWaits shows the old rows go before the answer arrives.
     */
    static void query(CompanyDataList list, int status, String condition, int rows) {
        ((Spinner) list.findViewById(R.id.spinner)).setSelection(status);
        type(list, R.id.condition, condition);
        assertEquals(List.of(), whileServerWaits(list.lv, () -> list.findViewById(R.id.query).performClick()));
        waitUntil(() -> list.list.size() == rows);
    }

    static int flag(CompanyDataList list, int i) {
        ImageView left = list.lv.getAdapter().getView(i, null, list.lv).findViewById(R.id.left);
        // The source resource id of the drawable lets a test compare it with R.mipmap.flag1 or
        // flag4.
        return shadowOf(left.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void companyUpdatesItsFiguresAndSeesThemWhenTheTaskIsReopened() throws Exception {
        MainActivity home = login("wuye1", "444444");
        Statistic tasks = open(home, R.id.statistic, Statistic.class);
        waitUntil(() -> tasks.list.size() == 2);
        assertEquals("2016年度物业服务企业统计", row(tasks.listView, 1).get(0));
        assertTrue(row(tasks.listView, 1).contains("2017-01-31"));
        assertEquals(List.of(), pullWhileServerWaits(tasks));
        waitUntil(() -> tasks.list.size() == 2);
        StatisticsInfo info = openTask(home, 1);
        waitUntil(() -> text(info, R.id.employees_num).equals("120"));
        assertEquals("平顶山市安居物业服务有限公司", text(info, R.id.companyname));
        assertEquals("1200.00", text(info, R.id.income));
        type(info, R.id.employees_num, "125");
        info.findViewById(R.id.submit).performClick();
        waitUntil(info::isFinishing);
        assertEquals("提交信息成功!", toast());
        StatisticsInfo again = openTask(home, 1);
        waitUntil(() -> text(again, R.id.employees_num).equals("125"));
        assertEquals("66.00", text(again, R.id.tax));
        // Exactly one row exists for company 1 and task 1 after the resubmission, so it replaced
        // the figures instead of adding a row.
        assertEquals("1", Db.value("SELECT COUNT(*) FROM stat_info WHERE company_id = 1 AND pid = 1"));
    }

    @Test
    public void aTaskNotYetReportedKeepsWhatWasSubmitted() {
        MainActivity home = login("wuye1", "444444");
        StatisticsInfo info = openTask(home, 0);
        // the task's record (none yet) has loaded before the user types: the screen's load and
        // its submit share one reply field, so a late load would take the submit's reply
        settle();
        type(info, R.id.employees_num, "30");
        type(info, R.id.services_area, "52000.5");
        type(info, R.id.total_assets, "150");
        type(info, R.id.income, "88.8");
        type(info, R.id.tax, "4.9");
        info.findViewById(R.id.submit).performClick();
        waitUntil(info::isFinishing);
        StatisticsInfo again = openTask(home, 0);
        waitUntil(() -> text(again, R.id.employees_num).equals("30"));
        // Money and area fields come back with two decimals, 52000.5 as 52000.50 and 150 as
        // 150.00, while the head count stays 30.
        assertEquals("52000.50", text(again, R.id.services_area));
        assertEquals("150.00", text(again, R.id.total_assets));
        assertEquals("88.80", text(again, R.id.income));
        assertEquals("4.90", text(again, R.id.tax));
    }

    @Test
    public void eachEmptyFieldStopsTheSubmitAndMoneyFieldsKeepOnlyNumbers() {
        StatisticsInfo info = openTask(login("wuye1", "444444"), 0);
        int[] fields = {R.id.employees_num, R.id.services_area, R.id.total_assets, R.id.income, R.id.tax};
        String[] messages = {"请填写从业人员数量", "请填写服务面积", "请填写资产总额", "请填写营业收入", "请填写营业税金及附加"};
        // Each press stops at the first empty field in this order and toasts its message. Filling
        // that field moves the next press on to the following one.
        for (int i = 0; i < fields.length; i++) {
            info.findViewById(R.id.submit).performClick();
            assertEquals(messages[i], toast());
            type(info, fields[i], "1");
        }
        // Letters, commas and 万 are dropped as they are typed, so "8a6,0.5万" becomes 860.5.
        type(info, R.id.total_assets, "8a6,0.5万");
        assertEquals("860.5", text(info, R.id.total_assets));
    }

    @Test
    public void anAccountWithoutTasksSeesTheEmptyNotice() {
        Statistic tasks = open(login("shiju", "111111"), R.id.statistic, Statistic.class);
        waitUntil(() -> tasks.empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tasks.listView.getVisibility());
    }

    @Test
    public void companyDataFiltersByReportingAndSearchAndShowsACompanysFigures() {
        CompanyDataList list = open(projectChosen("shiju", "111111"), R.id.datadetail, CompanyDataList.class);
        waitUntil(() -> list.list.size() == 4);
        assertEquals("资质证书编号：WY-2016-001  [一级资质]", row(list.lv, 0).get(1));
        assertEquals("资质证书编号：WY-2016-005  [未知]", row(list.lv, 3).get(1));
        // With every company shown, the first row carries flag4; filtered by status 1, the one row
        // left carries flag1.
        assertEquals(R.mipmap.flag4, flag(list, 0));
        query(list, 1, "", 1);
        assertEquals("卫东区和谐物业管理有限公司", row(list.lv, 0).get(0));
        assertEquals("资质证书编号：WY-2016-004  [暂定三级]", row(list.lv, 0).get(1));
        assertEquals(R.mipmap.flag1, flag(list, 0));
        query(list, 0, "新华", 1);
        assertEquals("新华区康乐物业服务有限公司", row(list.lv, 0).get(0));
        list.lv.getAdapter().getView(0, null, list.lv).performClick();
        StatisticsInfoReadonly figures = next(list, StatisticsInfoReadonly.class);
        waitUntil(() -> text(figures, R.id.employees_num).equals("45"));
        assertEquals("新华区康乐物业服务有限公司", text(figures, R.id.companyname));
        assertEquals("310.25", text(figures, R.id.income));
        // The read-only figures are disabled, and the screen has no submit button.
        assertFalse(figures.findViewById(R.id.tax).isEnabled());
        assertNull(figures.findViewById(R.id.submit));
    }

    @Test
    public void reportsAndCompaniesWaitForTheProjectList() {
        Supervise menu = SupervisionTest.supervise("zhishu", "666666");
        IndustryData data;
        // the buttons pressed while the server holds back the project list
        synchronized (Db.class) {
            data = open(menu, R.id.data, IndustryData.class);
            data.findViewById(R.id.reports).performClick();
            data.findViewById(R.id.datadetail).performClick();
        }
        // Nothing started while the project list was held back, so neither button acts before it
        // arrives.
        assertNull(shadowOf(data).getNextStartedActivity());
        Spinner projects = data.findViewById(R.id.statisticprojects);
        // Once the spinner holds its two entries, reports opens.
        waitUntil(() -> projects.getCount() == 2);
        open(data, R.id.reports, StatisticReports.class);
    }

    /** IndustryData opened from home through Supervise, project 1 chosen. */
    static IndustryData projectChosen(String account, String pwd) {
        IndustryData data = open(SupervisionTest.supervise(account, pwd), R.id.data, IndustryData.class);
        Spinner projects = data.findViewById(R.id.statisticprojects);
        waitUntil(() -> projects.getCount() == 2);
        // Entry 1 is chosen and checked to be the 2016 statistics task.
        projects.setSelection(1);
        assertEquals("2016年度物业服务企业统计", projects.getSelectedItem().toString());
        return data;
    }

    static List<String> totals(StatisticReports report) {
        // The report's title filling in marks its figures as loaded.
        waitUntil(() -> !text(report, R.id.title).isEmpty());
        return Arrays.asList(text(report, R.id.reportnum), text(report, R.id.employees_num),
                text(report, R.id.services_area), text(report, R.id.total_assets), text(report, R.id.income),
                text(report, R.id.tax));
    }

    @Test
    public void cityBodySeesTheChosenProjectsCityReportItsCompaniesAndComplaints() {
        IndustryData data = projectChosen("zhishu", "666666");
        StatisticReports report = open(data, R.id.reports, StatisticReports.class);
        // The city account totals four companies, matching its four-row company list; the district
        // account below totals one.
        assertEquals(Arrays.asList("4", "305", "808000.50", "1990.50", "2775.25", "152.64"), totals(report));
        CompanyDataList list = open(data, R.id.datadetail, CompanyDataList.class);
        waitUntil(() -> list.list.size() == 4);
        open(data, R.id.complaint, Tousulist.class);
        open(data, R.id.complaint_cross, TousuCrosslist.class);
    }

    @Test
    public void aDistrictAccountGetsItsDistrictsReportAndCompaniesAndNoComplaints() {
        IndustryData data = projectChosen("quzhishu", "999999");
        // Both complaint entries are hidden for a district account.
        assertEquals(View.GONE, data.findViewById(R.id.tousuchuli).getVisibility());
        assertEquals(View.GONE, data.findViewById(R.id.tousujiandu).getVisibility());
        StatisticReportsQX report = open(data, R.id.reports, StatisticReportsQX.class);
        assertEquals(Arrays.asList("1", "80", "210000.00", "540.50", "760.00", "41.80"), totals(report));
        CompanyDataList list = open(data, R.id.datadetail, CompanyDataList.class);
        waitUntil(() -> list.list.size() == 1);
        assertEquals("平顶山市鹰城物业管理有限公司", row(list.lv, 0).get(0));
    }
}
