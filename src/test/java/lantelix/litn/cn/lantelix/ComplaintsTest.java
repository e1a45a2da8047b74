package lantelix.litn.cn.lantelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

/** J21-J23: the complaint menu, complaints and cross complaints, from home. */
public class ComplaintsTest extends ListTest {

    static TousuMenu menu(String account, String password) {
        return open(login(account, password), R.id.tousumenu, TousuMenu.class);
    }

    /** The row that shows this complaint number, or -1. */
    static int find(Activity list, String number) {
        return rows(list).stream().map(r -> r.startsWith(number + " ")).toList().indexOf(true);
    }

    /**
     * Opens the first pending complaint, which turns received; submits its result, after which the
     * list reloads, and reopens it from the handled ones: it shows the result.
     */
    static void handle(Activity list, Class<? extends Activity> record, int pending) {
        choose(list, 1, pending);
        String number = rows(list).get(0).split(" ")[0];
        Activity info = openRow(list, 0, record);
        waitUntil(() -> rows(list).size() == pending - 1);
        choose(list, 2, 4);
        assertTrue(find(list, number) >= 0);
        waitUntil(() -> !text(info, R.id.status).isEmpty());
        info.findViewById(R.id.submit).performClick();
        assertEquals("请填写处理结果", toast());
        type(info, R.id.finfo, "已更换电梯主板");
        info.findViewById(R.id.submit).performClick();
        waitUntil(info::isFinishing);
        shadowOf(list).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), null);
        waitUntil(() -> rows(list).size() == 3);
        choose(list, 3, 4);
        Activity again = openRow(list, find(list, number), record);
        waitUntil(() -> text(again, R.id.processing_results).equals("已更换电梯主板"));
        assertEquals("【已处理】", text(again, R.id.status));
        assertEquals("张伟", text(again, R.id.staff_name));
        assertEquals(View.GONE, again.findViewById(R.id.subform).getVisibility());
    }

    /** Every status in the filter, each from its first page, after the whole list was paged. */
    static void filters(Activity list, int... counts) {
        scrollToEnd(list(list));
        waitUntil(() -> rows(list).size() == counts[0]);
        for (int status = 4; status > 0; status--) {
            choose(list, status, counts[status]);
        }
    }

    @Test
    public void menuBadgesShowTheUnitsPendingCounts() {
        TousuMenu menu = menu("wuye1", "444444");
        waitUntil(() -> menu.badge1.getVisibility() == View.VISIBLE);
        assertEquals("3", menu.badge1.getText().toString());
        assertEquals("2", menu.badge2.getText().toString());
        assertEquals("4", menu.badge3.getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void menuHidesZeroBadgesAndShowsOtherTypesTheEmptyPanel() {
        TousuMenu menu = menu("wuye2", "121212");
        waitUntil(() -> menu.badge1.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, menu.badge2.getVisibility());
        TousuMenu other = menu("shiju", "111111");
        assertEquals(View.VISIBLE, other.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.tousuchuli).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.zhenggai).getVisibility());
    }

    @Test
    public void complaintIsReceivedHandledAndShown() {
        handle(openList(menu("wuye1", "444444"), R.id.c1, Tousulist.class, 10), TousuInfo.class, 3);
    }

    @Test
    public void crossComplaintIsReceivedHandledAndShown() {
        handle(openList(menu("wuye1", "444444"), R.id.c2, TousuCrosslist.class, 10), TousuCrossInfo.class, 2);
    }

    @Test
    public void bothListsFilterEachStatusFromItsFirstPage() {
        TousuMenu menu = menu("wuye1", "444444");
        filters(openList(menu, R.id.c1, Tousulist.class, 10), 12, 3, 3, 3, 3);
        filters(openList(menu, R.id.c2, TousuCrosslist.class, 10), 11, 2, 3, 3, 3);
    }

    @Test
    public void visitedComplaintShowsItsLabelsAndVisitWithoutTheForm() {
        Tousulist list = openList(menu("wuye2", "121212"), R.id.c1, Tousulist.class, 4);
        choose(list, 4, 1);
        TousuInfo info = openRow(list, 0, TousuInfo.class);
        waitUntil(() -> text(info, R.id.status).equals("【已回访】"));
        assertEquals("其他", text(info, R.id.complaint_way));
        assertEquals("服务质量", text(info, R.id.complaint_type));
        assertEquals("上门回访", text(info, R.id.visit_type));
        assertEquals("住户认可", text(info, R.id.visit_results));
        assertEquals(View.VISIBLE, info.findViewById(R.id.valresults).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.subform).getVisibility());
    }
}
