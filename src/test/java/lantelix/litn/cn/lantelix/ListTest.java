package lantelix.litn.cn.lantelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The complaint lists' helpers: rows, the status filter, paging, a row opened, a result submitted. */
public abstract class ListTest extends AppTest {

    /** A chosen status reaches the list's listener once, from the spinner's layout, as on a phone. */
    @BeforeClass
    public static void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void shadowSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    static final String[] STATUS = {"全部", "待处理", "已承办", "已处理", "已回访"};

    static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.worklist)).getRefreshableView();
    }

    /** Each row's texts, joined by spaces. */
    static List<String> rows(Activity screen) {
        ListView list = list(screen);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** No loading dialog is open: no request of the screens is running. */
    static boolean settled() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    /**
     * Chooses a status in the list's filter once no loading dialog covers the screens, as a user
     * can, and waits for its count of rows, each of that status.
     */
    static void choose(Activity screen, int status, int count) {
        waitUntil(ListTest::settled);
        Spinner filter = screen.findViewById(R.id.spinnerstatus);
        if (filter.getSelectedItemPosition() != status) {
            filter.setSelection(status);
        }
        waitUntil(() -> settled() && shows(rows(screen), count, status));
    }

    private static boolean shows(List<String> rows, int count, int status) {
        return rows.size() == count && rows.stream().allMatch(r -> status == 0 || r.endsWith("[" + STATUS[status] + "]"));
    }

    /** Opens the list from the entry and waits for its first page of all statuses. */
    static <T extends Activity> T openList(Activity from, int entry, Class<T> screen, int firstPage) {
        T list = open(from, entry, screen);
        choose(list, 0, firstPage);
        return list;
    }

    static <T extends Activity> T openRow(Activity screen, int row, Class<T> record) {
        ListView list = list(screen);
        list.getAdapter().getView(row, null, list).performClick();
        return next(screen, record);
    }

    /** The row that shows this complaint number, or -1. */
    static int find(Activity list, String number) {
        return rows(list).stream().map(r -> r.startsWith(number + " ")).toList().indexOf(true);
    }

    /**
     * Submits a result in the record opened from the list (none first: refused), after which the
     * list, filtered by the complaint's former status, shows no row until it has reloaded to its
     * remaining rows; reopened from the handled ones, the record shows the result.
     */
    static void resolve(Activity list, Activity info, String number, int remaining) {
        waitUntil(() -> !text(info, R.id.status).isEmpty());
        info.findViewById(R.id.submit).performClick();
        assertEquals("请填写处理结果", toast());
        type(info, R.id.finfo, "已更换电梯主板");
        info.findViewById(R.id.submit).performClick();
        waitUntil(info::isFinishing);
        assertEquals(List.of(), whileServerWaits(list(list),
                () -> shadowOf(list).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), null)));
        waitUntil(() -> rows(list).size() == remaining);
        choose(list, 3, 4);
        Activity again = openRow(list, find(list, number), info.getClass());
        waitUntil(() -> text(again, R.id.processing_results).equals("已更换电梯主板"));
        assertEquals("【已处理】", text(again, R.id.status));
        assertEquals(pref("user_name"), text(again, R.id.staff_name));
        assertEquals("新华区住房和城乡建设局", text(again, R.id.opunit));
        assertEquals(View.GONE, again.findViewById(R.id.subform).getVisibility());
    }

    /**
     * Every status in the filters of the complaint list and the cross complaint list of wuye1's
     * company, opened from the menu's entries.
     */
    static void filters(Activity menu, int entry, Class<? extends Activity> screen, int crossEntry,
            Class<? extends Activity> crossScreen) {
        filters(openList(menu, entry, screen, 10), 12, 3, 3, 3, 3);
        filters(openList(menu, crossEntry, crossScreen, 10), 11, 2, 3, 3, 3);
    }

    /**
     * A pull shows no row until page 1 comes; Back on its loading dialog drops that reply and ends
     * the pull, so a second pull brings the first page back.
     */
    static void pullBackAndPullAgain(Activity list, int firstPage) {
        PullToRefreshListView view = list.findViewById(R.id.worklist);
        assertEquals(List.of(), whileServerWaits(list(list), () -> {
            pull(view);
            Dialog loading = ShadowDialog.getLatestDialog();
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }));
        // the dropped reply has come and its request has ended
        waitUntil(() -> !ReflectionHelpers.<String>getField(list, "result").isEmpty()
                && !ReflectionHelpers.<Boolean>getField(list, "reload"));
        pull(view);
        waitUntil(() -> settled() && rows(list).size() == firstPage);
    }

    /** Every status in the filter, each from its first page, after the whole list was paged. */
    static void filters(Activity list, int... counts) {
        scrollToEnd(list(list));
        waitUntil(() -> rows(list).size() == counts[0]);
        for (int status = 4; status > 0; status--) {
            choose(list, status, counts[status]);
        }
    }
}
