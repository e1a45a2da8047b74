/*
 * Tests the message lists opened from home's msg entries and the three notice lists ZYXX, GGGS and
 * WJTZ, which ENTRIES, LISTS and NAMES describe index by index. Lists are read by rendering
 * adapter positions, and titles waits for an expected row count. Paging grows each notice list
 * from 10 to 20 to 25 rows. A pull must clear the rows before its reply arrives. A row's left
 * image shows whether the current user has read that notice.
 */
package lantelix.litn.cn.lantelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.stay.pull.lib.PullToRefreshListView;

/** The message lists and the ZYXX, GGGS and WJTZ notices, their paging and read marks. */
public class NoticesTest extends AppTest {

    /**
     * Parallel arrays: index i gives the home entry, the list screen it opens, and that list's
     * title, which is also the prefix of every notice title in it.
     */
    static final int[] ENTRIES = {R.id.zyxx, R.id.gggs, R.id.wjtz};
    static final List<Class<? extends Activity>> LISTS =
            Arrays.asList(ZYXXListActivity.class, GGGSListActivity.class, WJTZListActivity.class);
    static final String[] NAMES = {"重要消息", "公告公示", "文件通知"};

    static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.my_list)).getRefreshableView();
    }

    /** Waits until the list holds n rows (its footer aside) and gives their titles. */
    static List<String> titles(Activity screen, int n) {
        ListView list = list(screen);
        // The adapter count includes one footer, hence the minus 1. Waiting here lets callers use
        // titles right after a request.
        waitUntil(() -> list.getAdapter().getCount() - 1 == n);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return titles;
    }

    /** Presses row i, starts the screen it opens and waits for the item's title. */
    static <T extends Activity> T openRow(Activity screen, int i, Class<T> expected, String title) {
        ListView list = list(screen);
        list.getAdapter().getView(i, null, list).performClick();
        // next asserts that the row started expected and gives that screen.
        T info = next(screen, expected);
        waitUntil(() -> title.equals(text(info, R.id.title)));
        return info;
    }

    static int mark(Activity screen, int i) {
        ListView list = list(screen);
        ImageView left = list.getAdapter().getView(i, null, list).findViewById(R.id.left);
        // Gives the resource id the left drawable was made from, which tests compare with
        // notice_yes or notice_no.
        return shadowOf(left.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void messagesOfTwoCategoriesOpenTheirMessage() {
        MainActivity home = login("shiju", "111111");
        NoticeListActivity notices = open(home, R.id.msg1, NoticeListActivity.class);
        assertEquals("消息通知", text(notices, R.id.title));
        assertEquals(Arrays.asList("关于开展物业服务质量检查的通知", "关于春节期间安全防范工作的通知"), titles(notices, 2));
        NoticeInfoActivity info = openRow(notices, 1, NoticeInfoActivity.class, "关于春节期间安全防范工作的通知");
        assertEquals("2017-01-20", text(info, R.id.time));
        assertEquals("请各单位做好春节期间消防和治安防范工作。", text(info, R.id.content));
        // The msg5 entry opens the same NoticeListActivity for a different category.
        notices = open(home, R.id.msg5, NoticeListActivity.class);
        assertEquals("房屋安全", text(notices, R.id.title));
        assertEquals(Arrays.asList("老旧小区房屋安全排查安排", "汛期房屋安全提示"), titles(notices, 2));
    }

    @Test
    public void eachNoticeListOpensItsOwnNotices() {
        MainActivity home = login("wuye1", "444444");
        for (int i = 0; i < 3; i++) {
            Activity list = open(home, ENTRIES[i], LISTS.get(i));
            assertEquals(NAMES[i], text(list, R.id.title));
            // Notices run from number 25 downward, so row 2 is number 23.
            assertEquals(NAMES[i] + "第25号", titles(list, 10).get(0));
            NoticeInfo1Activity info = openRow(list, 2, NoticeInfo1Activity.class, NAMES[i] + "第23号");
            assertEquals("2017-03-23", text(info, R.id.time));
        }
    }

    @Test
    public void aPullDropsTheOldRowsAtOnce() {
        MainActivity home = login("wuye1", "444444");
        for (int i = 0; i < 3; i++) {
            Activity list = open(home, ENTRIES[i], LISTS.get(i));
            titles(list, 10);
            // An empty result means the old rows went at once, and page one then comes back
            // starting with number 25.
            assertEquals(List.of(), pullWhileServerWaits(list));
            assertEquals(NAMES[i] + "第25号", titles(list, 10).get(0));
        }
        NoticeListActivity notices = open(login("shiju", "111111"), R.id.msg1, NoticeListActivity.class);
        titles(notices, 2);
        assertEquals(List.of(), pullWhileServerWaits(notices));
        assertEquals(Arrays.asList("关于开展物业服务质量检查的通知", "关于春节期间安全防范工作的通知"), titles(notices, 2));
    }

    @Test
    public void laterPagesAskTheFirstPagesQuery() {
        MainActivity home = login("wuye1", "444444");
        for (int i = 0; i < 3; i++) {
            Activity list = open(home, ENTRIES[i], LISTS.get(i));
            titles(list, 10);
            // Each scroll to the end loads the next page. At 20 rows, row 10 is number 15. At 25
            // rows, the last is number 1, continuing the first page's order.
            scrollToEnd(list(list));
            assertEquals(NAMES[i] + "第15号", titles(list, 20).get(10));
            scrollToEnd(list(list));
            assertEquals(NAMES[i] + "第1号", titles(list, 25).get(24));
        }
    }

    @Test
    public void aReadNoticeIsMarkedForTheUserWhoReadIt() {
        WJTZListActivity list = open(login("wuye1", "444444"), R.id.wjtz, WJTZListActivity.class);
        titles(list, 10);
        // Before reading, row 0 shows notice_yes and row 1 shows notice_no.
        assertEquals(R.mipmap.notice_yes, mark(list, 0));
        assertEquals(R.mipmap.notice_no, mark(list, 1));
        openRow(list, 0, NoticeInfo1Activity.class, "文件通知第25号");
        // Back to top, a short idle and a pull reload the list so the marks are fetched again.
        list.findViewById(R.id.lv_backtotop).performClick();
        idleFor(100);
        pull((PullToRefreshListView) list.findViewById(R.id.my_list));
        titles(list, 10);
        // The opened notice now shows notice_no for this user.
        assertEquals(R.mipmap.notice_no, mark(list, 0));
        // A different account still sees notice_yes on both rows, so the mark belongs to each user
        // separately.
        list = open(login("wuye3", "151515"), R.id.wjtz, WJTZListActivity.class);
        titles(list, 10);
        assertEquals(R.mipmap.notice_yes, mark(list, 0));
        assertEquals(R.mipmap.notice_yes, mark(list, 1));
    }
}
