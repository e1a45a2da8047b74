/*
 * Tests CreditMenu, opened from Supervise, with the same ListTest helpers as the complaint tests.
 * A district account resolves the first pending company complaint and cross complaint, pulls
 * survive a Back press, and each status filter is checked. An account without permission 03 gets
 * only the empty panel.
 */
package lantelix.litn.cn.lantelix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

/** Company complaints and cross company complaints, from CreditMenu (opened by Supervise). */
public class CreditTest extends ListTest {

    static CreditMenu menu(String account, String password) {
        return open(SupervisionTest.supervise(account, password), R.id.credit, CreditMenu.class);
    }

    /** Resolves the list's first pending complaint. */
    static void process(Activity list, Class<? extends Activity> record, int pending) {
        choose(list, 1, pending);
        // The first word of the row is the complaint number, which is used to find the row again
        // after refiltering.
        String number = rows(list).get(0).split(" ")[0];
        resolve(list, openRow(list, 0, record), number, pending - 1);
    }

    @Test
    public void districtProcessesItsCompaniesComplaintsAndCrossComplaints() {
        CreditMenu menu = menu("xinhua", "222222");
        // The district account has 3 pending company complaints and 2 pending cross complaints.
        process(openList(menu, R.id.tscompany, TSCompanyList.class, 10), TSCompanyInfo.class, 3);
        process(openList(menu, R.id.tscross, TSCompanyCrosslist.class, 10), TSCompanyCrossInfo.class, 2);
    }

    @Test
    public void backOnAPullsLoadingLetsBothListsBePulledAgain() {
        CreditMenu menu = menu("xinhua", "222222");
        pullBackAndPullAgain(openList(menu, R.id.tscompany, TSCompanyList.class, 10), 10);
        pullBackAndPullAgain(openList(menu, R.id.tscross, TSCompanyCrosslist.class, 10), 10);
    }

    @Test
    public void bothListsFilterEachStatusFromItsFirstPage() {
        filters(menu("xinhua", "222222"), R.id.tscompany, TSCompanyList.class, R.id.tscross, TSCompanyCrosslist.class);
    }

    @Test
    public void accountWithoutPermission03GetsTheEmptyPanel() {
        // This account lacks permission 03, so the menu shows only its empty panel.
        CreditMenu menu = menu("quzhishu", "999999");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tousuchuli).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tousujiandu).getVisibility());
    }
}
