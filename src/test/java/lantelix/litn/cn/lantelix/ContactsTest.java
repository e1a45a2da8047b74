/*
 * Tests the five contact books behind ContactsMenu. Each Kind in KINDS ties a menu entry to its
 * list screen, its info screen, the expected district-2 units and a search term matching the first
 * unit. The tests cover the menu's panels by permission, searching and opening a unit, paging its
 * people from 10 to 12 and placing a call, the city account's wider lists, a search that finds
 * nothing, and that pulls and searches clear rows before the reply. Rows are read by rendering
 * each adapter position and joining its texts, so checks compare plain strings.
 */
package lantelix.litn.cn.lantelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import com.stay.pull.lib.PullToRefreshListView;

/** The contact books (ContactsMenu, permission 04), run as xinhua of district 2. */
public class ContactsTest extends AppTest {

    /** One kind of unit: its menu entry, its two screens, its district-2 units and a search finding the first. */
    static class Kind {
        /**
         * Id of the menu entry that opens list.
         */
        final int entry;
        final Class<? extends Activity> list;
        final Class<? extends Activity> info;
        final String search;
        final List<String> units;
        /**
         * Sent as comid when people starts info directly. It belongs to the first unit in units.
         */
        final String firstId;

        Kind(int entry, Class<? extends Activity> list, Class<? extends Activity> info, String search,
                String firstId, String... units) {
            this.entry = entry;
            this.list = list;
            this.info = info;
            this.search = search;
            this.firstId = firstId;
            // Arrays.asList keeps the order of the arguments, and the rows equality checks depend
            // on that order.
            this.units = Arrays.asList(units);
        }
    }

    /**
     * The order of KINDS matches the per-kind counts in theCityAccountSeesTheUnitsOfEveryDistrict,
     * index by index.
     */
    static final Kind[] KINDS = {
        new Kind(R.id.govcontacts, GovContactsList.class, GovContactsInfo.class, "住房", "2",
                "新华区住房和城乡建设局", "新华区城市管理局"),
        new Kind(R.id.companycontacts, CompanyContactsList.class, CompanyContactsInfo.class, "安居", "6",
                "平顶山市安居物业服务有限公司", "新华区华信物业有限公司"),
        new Kind(R.id.committeecontacts, CommitteeContactsList.class, CommitteeContactsInfo.class, "光华", "10",
                "光华小区业主委员会", "园林小区业主委员会"),
        new Kind(R.id.streetcontacts, StreetContactsList.class, StreetContactsInfo.class, "路", "14",
                "矿工路街道办事处", "西市场街道办事处"),
        new Kind(R.id.communitycontacts, CommunityContactsList.class, CommunityContactsInfo.class, "曙光", "18",
                "曙光街社区居委会", "中兴路社区居委会"),
    };

    static ListView listOf(Activity activity) {
        // The pull-to-refresh wrapper holds the real ListView, and the adapter and footer are read
        // from that inner view.
        return ((PullToRefreshListView) activity.findViewById(R.id.my_list)).getRefreshableView();
    }

    /** The texts of each loaded row, the footer left out. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Subtracting the footer count leaves only data rows. With one footer, an adapter count of
        // 13 yields 12 rows.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    static View footerSpinner(ListView list) {
        // The footer is the adapter's last position, and its pg spinner is the paging indicator
        // checked in the paging test.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.pg);
    }

    static Activity people(Kind kind) {
        // Skips the menu and search: the info screen starts with the first unit's id and name as
        // extras.
        Intent intent = new Intent().putExtra("comid", kind.firstId).putExtra("company_name", kind.units.get(0));
        return start(kind.info, intent);
    }

    /** Logs in and opens the menu from home through Supervise; checks which panel shows. */
    static ContactsMenu menu(String account, String password, boolean allowed) {
        // Supervise is reached from home after login, and its contacts entry opens ContactsMenu.
        ContactsMenu menu = open(SupervisionTest.supervise(account, password), R.id.contacts, ContactsMenu.class);
        // Exactly one of the show and empty panels is visible, depending on whether the account
        // has the permission.
        assertEquals(allowed ? View.VISIBLE : View.GONE, menu.findViewById(R.id.show).getVisibility());
        assertEquals(allowed ? View.GONE : View.VISIBLE, menu.findViewById(R.id.empty).getVisibility());
        return menu;
    }

    @Test
    public void eachKindIsSearchedAUnitOpenedItsPeoplePagedAndANumberCalled() {
        ContactsMenu menu = menu("xinhua", "222222", true);
        for (Kind kind : KINDS) {
            Activity list = open(menu, kind.entry, kind.list);
            ListView units = listOf(list);
            // Before any search, the list holds exactly the district's two units, in this order.
            waitUntil(() -> rows(units).equals(kind.units));
            type(list, R.id.condition, kind.search);
            list.findViewById(R.id.query).performClick();
            // The search narrows the list to the first unit alone.
            waitUntil(() -> rows(units).equals(Collections.singletonList(kind.units.get(0))));
            units.getAdapter().getView(0, null, units).performClick();
            // next asserts that the clicked row started kind.info and gives that screen.
            Activity info = next(list, kind.info);
            ListView people = listOf(info);
            // The first page holds 10 people, and scrolling to the end loads the remaining 2, 12
            // in all.
            waitUntil(() -> rows(people).size() == 10);
            scrollToEnd(people);
            waitUntil(() -> rows(people).size() == 12);
            View last = people.getAdapter().getView(11, null, people);
            last.performClick();
            // Pressing a person dials: the started intent is ACTION_CALL with a tel: URI built
            // from that row's phone text.
            Intent call = shadowOf(info).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + ((TextView) last.findViewById(R.id.phone)).getText(), call.getDataString());
        }
    }

    @Test
    public void theCityAccountSeesTheUnitsOfEveryDistrict() {
        ContactsMenu menu = menu("shiju", "111111", true);
        // The city account sees 5 government units and 4 of each other kind, and containsAll
        // checks that the district-2 units are among them.
        int[] all = {5, 4, 4, 4, 4};
        for (int i = 0; i < KINDS.length; i++) {
            Kind kind = KINDS[i];
            ListView units = listOf(open(menu, kind.entry, kind.list));
            int count = all[i];
            waitUntil(() -> rows(units).size() == count && rows(units).containsAll(kind.units));
        }
    }

    @Test
    public void withoutPermission04OnlyTheEmptyPanelShows() {
        menu("wuye1", "444444", false);
    }

    @Test
    public void aSearchFindingNothingHidesTheListAndANewSearchShowsItAgain() {
        // The list screens are started directly after login, without the menu.
        login("xinhua", "222222");
        for (Kind kind : KINDS) {
            Activity list = start(kind.list, null);
            ListView units = listOf(list);
            waitUntil(() -> rows(units).equals(kind.units));
            // A search term that matches no unit.
            type(list, R.id.condition, "无此单位");
            list.findViewById(R.id.query).performClick();
            // A search with no match hides the ListView rather than leaving an empty list showing.
            waitUntil(() -> units.getVisibility() == View.GONE);
            // An empty search brings back the full list and shows it again.
            type(list, R.id.condition, "");
            list.findViewById(R.id.query).performClick();
            waitUntil(() -> rows(units).equals(kind.units) && units.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void aPullOrASearchDropsTheShownRowsAtOnceOnBothScreens() {
        login("xinhua", "222222");
        for (Kind kind : KINDS) {
            Activity list = start(kind.list, null);
            ListView units = listOf(list);
            waitUntil(() -> rows(units).equals(kind.units));
            // pullWhileServerWaits gives the rows seen while the server holds its reply, so an
            // empty list means the old rows went at once.
            assertEquals(List.of(), pullWhileServerWaits(list));
            waitUntil(() -> rows(units).equals(kind.units));
            type(list, R.id.condition, kind.search);
            assertEquals(List.of(), whileServerWaits(units, () -> list.findViewById(R.id.query).performClick()));
            waitUntil(() -> rows(units).equals(Collections.singletonList(kind.units.get(0))));
            Activity info = people(kind);
            ListView people = listOf(info);
            waitUntil(() -> rows(people).size() == 10);
            assertEquals(List.of(), pullWhileServerWaits(info));
            waitUntil(() -> rows(people).size() == 10);
            // The info screen's own query button must clear its rows in the same way.
            assertEquals(List.of(), whileServerWaits(people, () -> info.findViewById(R.id.query).performClick()));
            waitUntil(() -> rows(people).size() == 10);
        }
    }

    @Test
    public void peoplePagingStopsAtTheTotalAndAPullStartsAgainAtPageOne() {
        for (Kind kind : KINDS) {
            Activity info = people(kind);
            ListView people = listOf(info);
            // myDialog is read by reflection. It is the info screen's loading dialog, and whether
            // it shows tells if a page request is running.
            Dialog loading = ReflectionHelpers.getField(info, "myDialog");
            waitUntil(() -> rows(people).size() == 10);
            // With 10 of 12 people loaded, the footer spinner still shows.
            assertEquals(View.VISIBLE, footerSpinner(people).getVisibility());
            scrollToEnd(people);
            waitUntil(() -> rows(people).size() == 12 && !loading.isShowing());
            // Once all 12 are loaded, the spinner is hidden.
            assertEquals(View.GONE, footerSpinner(people).getVisibility());
            scrollToEnd(people);
            // A further scroll at the total starts no request, so the dialog stays closed.
            assertFalse(loading.isShowing());
            pull((PullToRefreshListView) info.findViewById(R.id.my_list));
            // A pull starts again at page one, back to 10 rows.
            waitUntil(() -> rows(people).size() == 10 && !loading.isShowing());
        }
    }
}
