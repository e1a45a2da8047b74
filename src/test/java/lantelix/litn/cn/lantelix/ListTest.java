package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;

import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowDialog;

/** The complaint lists' helpers: rows, the status filter, a row opened. */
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
}
