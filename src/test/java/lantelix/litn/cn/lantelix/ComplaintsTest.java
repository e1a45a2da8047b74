/*
 * Tests the complaint menu reached from home: the three badge counts and which panels each account
 * sees, then receiving and resolving a complaint or cross complaint, pulling with Back, and
 * filtering by status, all through the ListTest helpers. Each test logs in afresh through menu. It
 * opens a list with openList, which waits for the first page, and then drives the list and record
 * screens against the stub server's data.
 */
package lantelix.litn.cn.lantelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

/** The complaint menu, complaints and cross complaints, from home. */
public class ComplaintsTest extends ListTest {

    /**
     * Logs in, then opens TousuMenu through home's tousumenu entry.
     */
    static TousuMenu menu(String account, String password) {
        return open(login(account, password), R.id.tousumenu, TousuMenu.class);
    }

    /** Opens the first pending complaint, which turns received, and resolves it. */
    static void handle(Activity list, Class<? extends Activity> record, int pending) {
        choose(list, 1, pending);
        // The complaint number is the first space-separated word of the row text, and find uses it
        // to locate the same complaint after the list is filtered again.
        String number = rows(list).get(0).split(" ")[0];
        Activity info = openRow(list, 0, record);
        // Opening the record changes the complaint's status, so the pending list reloads one row
        // shorter, for example 3 to 2.
        waitUntil(() -> rows(list).size() == pending - 1);
        // Index 2 of ListTest.STATUS. This complaint joins the 4 rows of that status, which is why
        // resolve is given 3 rows remaining.
        choose(list, 2, 4);
        assertTrue(find(list, number) >= 0);
        resolve(list, info, number, 3);
    }

    @Test
    public void menuBadgesShowTheUnitsPendingCounts() {
        TousuMenu menu = menu("wuye1", "444444");
        // The badges are filled by a request, so the test waits for badge1 before reading any
        // badge text.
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
        // A zero count hides its badge instead of showing 0.
        assertEquals(View.GONE, menu.badge2.getVisibility());
        // An account of another unit kind gets the empty panel and neither section.
        TousuMenu other = menu("shiju", "111111");
        assertEquals(View.VISIBLE, other.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.tousuchuli).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.zhenggai).getVisibility());
    }

    @Test
    public void complaintIsReceivedHandledAndShown() {
        // The 3 pending complaints match badge1 for the same account.
        handle(openList(menu("wuye1", "444444"), R.id.c1, Tousulist.class, 10), TousuInfo.class, 3);
    }

    @Test
    public void crossComplaintIsReceivedHandledAndShown() {
        // The 2 pending cross complaints match badge2.
        handle(openList(menu("wuye1", "444444"), R.id.c2, TousuCrosslist.class, 10), TousuCrossInfo.class, 2);
    }

    @Test
    public void backOnAPullsLoadingLetsBothListsBePulledAgain() {
        TousuMenu menu = menu("wuye1", "444444");
        pullBackAndPullAgain(openList(menu, R.id.c1, Tousulist.class, 10), 10);
        pullBackAndPullAgain(openList(menu, R.id.c2, TousuCrosslist.class, 10), 10);
    }

    @Test
    public void bothListsFilterEachStatusFromItsFirstPage() {
        filters(menu("wuye1", "444444"), R.id.c1, Tousulist.class, R.id.c2, TousuCrosslist.class);
    }

    @Test
    public void visitedComplaintShowsItsLabelsAndVisitWithoutTheForm() {
        Tousulist list = openList(menu("wuye2", "121212"), R.id.c1, Tousulist.class, 4);
        // The last status filter leaves one complaint, and the test opens it.
        choose(list, 4, 1);
        TousuInfo info = openRow(list, 0, TousuInfo.class);
        waitUntil(() -> text(info, R.id.status).equals("【已回访】"));
        assertEquals("其他", text(info, R.id.complaint_way));
        assertEquals("服务质量", text(info, R.id.complaint_type));
        assertEquals("上门回访", text(info, R.id.visit_type));
        assertEquals("住户认可", text(info, R.id.visit_results));
        assertEquals(View.VISIBLE, info.findViewById(R.id.valresults).getVisibility());
        // A visited complaint shows its results panel but not the submit form.
        assertEquals(View.GONE, info.findViewById(R.id.subform).getVisibility());
    }
}
