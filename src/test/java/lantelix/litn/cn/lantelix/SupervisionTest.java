/*
 * Robolectric tests that log in as different accounts, open the Supervise menu and drive its
 * screens: the entry permissions, the company and committee review lists with their detail sheets,
 * the random-check form and the project list. The helpers chain login, menu and SRMenu into a
 * loaded review list, read each row's name and flag icon through the adapter, and open a row's
 * detail while checking the year passed in its intent. saved waits for the detail to finish with
 * result 200, passes that result back to the list by hand, and waits for the row's flag to turn.
 * Row text, search and find come from QueriesTest.
 */
package lantelix.litn.cn.lantelix;

import static lantelix.litn.cn.lantelix.QueriesTest.find;
import static lantelix.litn.cn.lantelix.QueriesTest.labels;
import static lantelix.litn.cn.lantelix.QueriesTest.list;
import static lantelix.litn.cn.lantelix.QueriesTest.rows;
import static lantelix.litn.cn.lantelix.QueriesTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.stay.pull.lib.PullToRefreshListView;

/** The Supervise menu, the annual reviews, random checks and the district's projects. */
public class SupervisionTest extends AppTest {

    /**
     * Read from the clock when the class loads, so every review expected to open for the current
     * year follows the real year rather than a fixed one.
     */
    static final String YEAR = "" + Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Parsed back from YEAR and lowered by one, still as a string; used wherever the list has been
     * switched to the previous year.
     */
    static final String LAST_YEAR = "" + (Integer.parseInt(YEAR) - 1);

    /**
     * Logs in and taps the menu's supervise entry; each test here reaches its screens through the
     * Supervise screen this returns.
     */
    static Supervise supervise(String account, String password) {
        return open(login(account, password), R.id.supervise, Supervise.class);
    }

    /** The review list opened from home through Supervise and SRMenu, its first rows loaded. */
    static <T extends Activity> T reviews(String account, String password, int entry, Class<T> screen, int rows) {
        // Two taps deep: the review entry of Supervise opens SRMenu, and the given entry there
        // opens the list screen.
        T list = open(open(supervise(account, password), R.id.review, SRMenu.class), entry, screen);
        // The count must match exactly, so callers pass the size of the first page the server
        // sends for that account and entry, such as 10 for the first account's company list and 2
        // for the second's.
        waitUntil(() -> rows(list).size() == rows);
        return list;
    }

    static List<String> names(Activity screen) {
        // Keeps the first text of each row from QueriesTest.rows, which on these lists is the
        // row's name.
        return rows(screen).stream().map(row -> row.get(0)).collect(Collectors.toList());
    }

    static View row(ListView list, int i) {
        // Builds the row view fresh from the adapter with no recycled view, so it reflects the
        // adapter's current data even for rows scrolled off screen.
        return list.getAdapter().getView(i, null, list);
    }

    static int flag(Activity screen, int i) {
        // Reads which drawable resource the row's left icon was created from; the tests expect
        // flag2 for a row not yet reviewed and flag4 once its review is saved.
        return shadowOf(((ImageView) row(list(screen), i).findViewById(R.id.left)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the row's review for the year chosen in the list. */
    static <T extends Activity> T openReview(Activity screen, int i, Class<T> detail, String year) {
        // The click on the row view starts the detail screen, and next picks up the started
        // activity of the expected class.
        row(list(screen), i).performClick();
        T opened = next(screen, detail);
        // The list passes its selected year in the theyear extra, so this checks which year the
        // list was on: YEAR by default, LAST_YEAR after the year is switched.
        assertEquals(year, opened.getIntent().getStringExtra("theyear"));
        return opened;
    }

    /** The review saved returns 200, which the list hears; its row then shows reviewed. */
    static void saved(Activity screen, Activity detail, int i) {
        // The detail closes itself after a successful save, so the toast and result code are
        // checked only once it is finishing.
        waitUntil(detail::isFinishing);
        assertEquals("保存成功", toast());
        assertEquals(200, shadowOf(detail).getResultCode());
        // The result is handed to the list by hand through its shadow, carrying the detail's
        // intent and code 200; the row's flag must then turn to flag4.
        shadowOf(screen).receiveResult(detail.getIntent(), 200, null);
        // The size is checked first so that flag never asks the adapter for a row that is not
        // loaded yet while the list refills.
        waitUntil(() -> rows(screen).size() > i && flag(screen, i) == R.mipmap.flag4);
    }

    static EditText score(ListView sheet, int i) {
        // The editable score field, id source, of sheet row i, built through row.
        return row(sheet, i).findViewById(R.id.source);
    }

    /**
     * A pull while the next page loads: the old rows go at once, and page 1 comes back alone and
     * once, though the next page's reply comes too.
     */
    static void pullWhileTheNextPageLoads(ListView list, PullToRefreshListView pullView, List<?> loaded) {
        // Keeps the first page as text before the pull, to compare it with what comes back
        // afterwards.
        String first = loaded.toString();
        // The block runs while server replies are held back, and the rows shown at that moment
        // must be none, because the pull drops the old rows at once.
        assertEquals(List.of(), whileServerWaits(list, () -> {
            // Scrolling to the end first starts the next page's request, so the pull's request for
            // page 1 overlaps it.
            scrollToEnd(list);
            pull(pullView);
        }));
        // Lets the held replies arrive, the next page's as well as page 1's.
        settle();
        waitUntil(() -> !loaded.isEmpty());
        // Equal text means page 1 came back alone and only once; an appended late next page or a
        // doubled page 1 would make the lists differ.
        assertEquals(first, loaded.toString());
    }

    static void shows(Activity screen, boolean allowed) {
        // The empty view is the screen's refusal notice: GONE when the account may use the screen,
        // VISIBLE when it may not.
        assertEquals(allowed ? View.GONE : View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }

    /**
     * The first account may use every entry and leaves the menu with back. The second may use
     * reviews and projects only and sees tousujiandu. The third is refused reviews and has
     * tousuchuli hidden.
     */
    @Test
    public void everyEntryOpensItsScreenWhichChecksItsPermission() {
        Supervise menu = supervise("shiju", "111111");
        SRMenu review = open(menu, R.id.review, SRMenu.class);
        shows(review, true);
        // For the four review entries, the test only checks that each one opens its screen.
        open(review, R.id.company, CompanyReviewList.class);
        open(review, R.id.ownercomm, OwnerCommReviewList.class);
        open(review, R.id.complaint, Tousulist.class);
        open(review, R.id.complaint_cross, TousuCrosslist.class);
        shows(open(menu, R.id.data, IndustryData.class), true);
        shows(open(menu, R.id.credit, CreditMenu.class), true);
        shows(open(menu, R.id.contacts, ContactsMenu.class), true);
        shows(open(menu, R.id.projects, ProjectInfoList.class), true);
        shows(open(menu, R.id.randomcheck, CompanySelectList.class), true);
        menu.findViewById(R.id.back).performClick();
        assertTrue(menu.isFinishing());

        menu = supervise("quzhishu", "999999");
        review = open(menu, R.id.review, SRMenu.class);
        shows(review, true);
        assertEquals(View.VISIBLE, review.findViewById(R.id.tousujiandu).getVisibility());
        shows(open(menu, R.id.projects, ProjectInfoList.class), true);
        shows(open(menu, R.id.data, IndustryData.class), false);
        shows(open(menu, R.id.credit, CreditMenu.class), false);
        shows(open(menu, R.id.contacts, ContactsMenu.class), false);
        shows(open(menu, R.id.randomcheck, CompanySelectList.class), false);
        review = open(supervise("xinhua", "222222"), R.id.review, SRMenu.class);
        shows(review, false);
        assertEquals(View.GONE, review.findViewById(R.id.tousuchuli).getVisibility());
    }

    /**
     * Scores two rows of the 43-row sheet, shows row 24's standard in a dialog, submits from the
     * last row, then reopens the review and finds the scores kept.
     */
    @Test
    public void companySheetIsScoredSavedAndShownAgain() {
        CompanyReviewList reviews = reviews("shiju", "111111", R.id.company, CompanyReviewList.class, 10);
        assertEquals(R.mipmap.flag2, flag(reviews, 0));
        SuperviseDetail detail = openReview(reviews, 0, SuperviseDetail.class, YEAR);
        assertEquals("1", detail.getIntent().getStringExtra("comid"));
        ListView sheet = detail.findViewById(R.id.my_list);
        // The sheet has 43 rows, and the submit button sits in the last one, index 42.
        assertEquals(43, sheet.getCount());
        score(sheet, 0).setText("2");
        score(sheet, 24).setText("3.5");
        row(sheet, 24).findViewById(R.id.standard).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("接管物业服务项目时"));
        row(sheet, 42).findViewById(R.id.submit).performClick();
        saved(reviews, detail, 0);

        ListView again = openReview(reviews, 0, SuperviseDetail.class, YEAR).findViewById(R.id.my_list);
        waitUntil(() -> score(again, 0).getText().toString().equals("2"));
        assertEquals("3.5", score(again, 24).getText().toString());
        // A row that was never scored comes back as 0.0, not as an empty field.
        assertEquals("0.0", score(again, 1).getText().toString());
    }

    /**
     * The second account sees only its two companies. After search(reviews, "", 1) the list is on
     * LAST_YEAR, as openReview then checks; there the first company is already reviewed and has
     * 1.5 in sheet row 1, and find narrows the list by name. The first account's list then pages
     * from 10 to 13 rows after a pull that overlaps paging.
     */
    @Test
    public void companyListGoesByDistrictYearAndNameAndPages() {
        CompanyReviewList reviews = reviews("quzhishu", "999999", R.id.company, CompanyReviewList.class, 2);
        assertEquals(Arrays.asList("平顶山市鹰城物业管理有限公司", "平顶山市福安物业管理有限公司"), names(reviews));
        assertEquals(R.mipmap.flag2, flag(reviews, 0));
        search(reviews, "", 1);
        waitUntil(() -> rows(reviews).size() == 2 && flag(reviews, 0) == R.mipmap.flag4);
        assertEquals(R.mipmap.flag2, flag(reviews, 1));
        ListView sheet = openReview(reviews, 0, SuperviseDetail.class, LAST_YEAR).findViewById(R.id.my_list);
        waitUntil(() -> score(sheet, 1).getText().toString().equals("1.5"));
        find(reviews, reviews.list, "福安", -1, 1);

        CompanyReviewList all = reviews("shiju", "111111", R.id.company, CompanyReviewList.class, 10);
        pullWhileTheNextPageLoads(list(all), all.ptolv, all.list);
        scrollToEnd(list(all));
        waitUntil(() -> all.list.size() == 13);
        // labels gives each row's qualification label in list order, and the thirteenth row's
        // label is 未知.
        assertEquals(Arrays.asList("一级资质", "二级资质", "一级资质", "二级资质", "三级资质", "三级资质", "暂定三级", "三级资质",
                "二级资质", "一级资质", "暂定三级", "三级资质", "未知"), labels(all));
    }

    /**
     * A committee review saved for the current year reopens with its score and opinion. After find
     * switches the list to the previous year, the same row opens that year's own saved values
     * instead.
     */
    @Test
    public void committeeReviewIsSavedAndEachYearShowsItsOwn() {
        OwnerCommReviewList reviews = reviews("quzhishu", "999999", R.id.ownercomm, OwnerCommReviewList.class, 3);
        // Each row holds two texts: the committee's name, then its filing line.
        assertEquals(Arrays.asList("建设路小区业主委员会", "备案证明编号：卫备字2014001  [第一届]"), rows(reviews).get(0));
        assertEquals(R.mipmap.flag2, flag(reviews, 0));
        OwnerCommSuperviseDetail detail = openReview(reviews, 0, OwnerCommSuperviseDetail.class, YEAR);
        type(detail, R.id.source, "88");
        type(detail, R.id.opinion, "换届及时，账目公开");
        detail.findViewById(R.id.submit).performClick();
        saved(reviews, detail, 0);
        OwnerCommSuperviseDetail again = openReview(reviews, 0, OwnerCommSuperviseDetail.class, YEAR);
        waitUntil(() -> text(again, R.id.source).equals("88"));
        assertEquals("换届及时，账目公开", text(again, R.id.opinion));

        find(reviews, reviews.list, "", 1, 3);
        // In the previous year, row 1 is still unreviewed and shows flag2.
        waitUntil(() -> rows(reviews).size() == 3 && flag(reviews, 1) == R.mipmap.flag2);
        OwnerCommSuperviseDetail last = openReview(reviews, 0, OwnerCommSuperviseDetail.class, LAST_YEAR);
        waitUntil(() -> text(last, R.id.source).equals("92"));
        assertEquals("运作规范", text(last, R.id.opinion));
    }

    /**
     * The same overlap as on the company list, after which scrolling still loads the next page,
     * growing 10 rows to 12.
     */
    @Test
    public void committeeListPagesOnAfterAPullWhileItsNextPageLoads() {
        OwnerCommReviewList all = reviews("shiju", "111111", R.id.ownercomm, OwnerCommReviewList.class, 10);
        pullWhileTheNextPageLoads(list(all), all.ptolv, all.list);
        scrollToEnd(list(all));
        waitUntil(() -> all.list.size() == 12);
    }

    /**
     * The random-check form refuses to submit until both area and info are filled, and its toast
     * names the first field still missing. Once sent, the check heads the rectification list as
     * pending with its number, area, checker and current year, and its record shows the info.
     */
    @Test
    public void randomCheckShowsInTheCompanysRectificationList() {
        CompanySelectList companies = open(supervise("zhishu", "666666"), R.id.randomcheck, CompanySelectList.class);
        waitUntil(() -> companies.list.size() == 10);
        find(companies, companies.list, "安居", -1, 1);
        row(list(companies), 0).performClick();
        RandomCheck check = next(companies, RandomCheck.class);
        assertEquals("平顶山市安居物业服务有限公司", text(check, R.id.company_name));
        check.findViewById(R.id.submit).performClick();
        assertEquals("请填写抽查区域", toast());
        type(check, R.id.area, "建设路小区3号楼");
        check.findViewById(R.id.submit).performClick();
        assertEquals("请填写抽查情况", toast());
        type(check, R.id.info, "楼道堆放杂物");
        check.findViewById(R.id.submit).performClick();
        waitUntil(check::isFinishing);
        assertEquals("提交信息成功!", toast());

        ProRJList rectification = RectificationTest.checks();
        // The pattern fixes the check's number and area and the current YEAR, but leaves the rest
        // of the date and the time free.
        assertTrue(ListTest.rows(rectification).get(0).matches("抽查单编号：103 抽查区域：建设路小区3号楼 抽查人：周平 "
                + YEAR + "-.* \\[待整改\\]"));
        ProRJDetail record = ListTest.openRow(rectification, 0, ProRJDetail.class);
        waitUntil(() -> text(record, R.id.status).equals("待整改"));
        assertEquals("楼道堆放杂物", text(record, R.id.info));
        assertEquals("周平", text(record, R.id.check_user));
    }

    /**
     * The first account's project list pages up to 13 rows and refreshes, find with a name part
     * narrows it to five, and the first row opens with its project and company names. A name with
     * no match leaves no rows, and the second account sees exactly three projects.
     */
    @Test
    public void districtProjectsAreSearchedPagedAndOpened() {
        ProjectInfoList projects = open(supervise("shiju", "111111"), R.id.projects, ProjectInfoList.class);
        QueriesTest.pagesAndRefreshes(projects, projects.list, 13, "建设路小区", "项目备案证书编号：卫物项备2015001");
        find(projects, projects.list, "花园", -1, 5);
        ProjectInfo project = QueriesTest.openRow(projects, 0, ProjectInfo.class, R.id.project_name);
        assertEquals("南环路花园", text(project, R.id.project_name));
        assertEquals("平顶山市建业物业服务有限公司", text(project, R.id.company_name));
        find(projects, projects.list, "没有的项目", -1, 0);

        ProjectInfoList district = open(supervise("quzhishu", "999999"), R.id.projects, ProjectInfoList.class);
        waitUntil(() -> names(district).equals(Arrays.asList("建设路小区", "东环路小区", "五一路小区")));
    }
}
