/*
 * Robolectric tests of the two tender lists reached from home after logging in as wuye1: filing an
 * objection, registering for a tender, the state each registration screen shows, the content page
 * with its image, and paging with pull-to-refresh. list opens an entry and waits for its rows plus
 * the footer, row taps a row and waits for the opened tender's title, and confirmRegistration taps
 * register and accepts the confirming dialog. tapImage fetches the content page itself to find its
 * first image, then calls the page's script bridge with that address to open the full-size image
 * screen.
 */
package lantelix.litn.cn.lantelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.stay.pull.lib.PullToRefreshListView;

/** Tenders, from home (wuye1, district 2, unit 1). */
public class TenderTest extends AppTest {

    /** The home entry's tender list, once it shows rows rows (and its footer). */
    static ActivitiesListActivity1 list(int entry, int rows) {
        ActivitiesListActivity1 list = open(login("wuye1", "444444"), entry, ActivitiesListActivity1.class);
        // The adapter counts the footer as one more item, so a first page of 10 rows is reached
        // when the count is 11.
        waitUntil(() -> listView(list).getAdapter().getCount() == rows + 1);
        return list;
    }

    static ListView listView(Activity list) {
        // my_list is the pull-to-refresh wrapper, and the ListView inside it is the one that holds
        // the adapter.
        return ((PullToRefreshListView) list.findViewById(R.id.my_list)).getRefreshableView();
    }

    /** Taps the list's row and waits for the opened tender to show its title. */
    static <T extends Activity> T row(Activity list, int i, Class<T> screen, String title) {
        ListView view = listView(list);
        // A fresh row view from the adapter is clicked to open that tender.
        view.getAdapter().getView(i, null, view).performClick();
        T info = next(list, screen);
        // The title only appears once the tender's data has loaded, so waiting for it means the
        // screen is ready.
        waitUntil(() -> title.equals(text(info, R.id.titietext)));
        return info;
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void confirmRegistration(ActivitiesInfoActivity info) {
        info.findViewById(R.id.toupiao).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Registering must first ask for confirmation; clicking the positive button then sends the
        // registration.
        assertEquals("是否确认参加投标报名？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void objectionIsFiledAndShownWhenReopened() {
        ActivitiesListActivity1 list = list(R.id.tenderobjection, 10);
        ActivitiesInfoActivity1 info = row(list, 0, ActivitiesInfoActivity1.class, "建设路小区物业服务中标公示");
        assertEquals("2016-05-31", text(info, R.id.pub_time));
        assertEquals("建设路小区业主委员会", text(info, R.id.project_name));
        // On this screen toupiao opens the objection form, whose submit requires finfo to be
        // filled.
        info.findViewById(R.id.toupiao).performClick();
        info.findViewById(R.id.submit).performClick();
        assertEquals("请填写异议内容", toast());
        type(info, R.id.finfo, "评标过程未公开。");
        info.findViewById(R.id.submit).performClick();
        waitUntil(() -> "信息提交成功!".equals(toast()) && shown(info, R.id.yibaoming));
        assertFalse(shown(info, R.id.toupiao) || shown(info, R.id.subbutton));

        ActivitiesInfoActivity1 again = row(list, 0, ActivitiesInfoActivity1.class, "建设路小区物业服务中标公示");
        // After filing, neither toupiao nor the contentarea form shows, and tapping yibaoming
        // brings up the filed text as read-only.
        assertFalse(shown(again, R.id.toupiao) || shown(again, R.id.contentarea));
        again.findViewById(R.id.yibaoming).performClick();
        assertEquals("评标过程未公开。", text(again, R.id.finfo));
        assertFalse(again.findViewById(R.id.finfo).isEnabled());
    }

    @Test
    public void registrationAfterConfirmationTurnsTheState() {
        ActivitiesListActivity1 list = list(R.id.tenderregistration, 3);
        ActivitiesInfoActivity info = row(list, 0, ActivitiesInfoActivity.class, "建设路小区物业服务招标");
        // A confirmed registration on the open tender shows the success toast and replaces toupiao
        // with yibaoming.
        assertEquals("2016-05-20 17:00", text(info, R.id.end_time));
        confirmRegistration(info);
        waitUntil(() -> "报名成功!".equals(toast()) && shown(info, R.id.yibaoming));
        assertFalse(shown(info, R.id.toupiao));
    }

    @Test
    public void contentPageIsTheTendersAndItsImageOpensFullSize() throws Exception {
        ActivitiesListActivity1 list = list(R.id.tenderobjection, 10);
        ActivitiesInfoActivity1 info = row(list, 0, ActivitiesInfoActivity1.class, "建设路小区物业服务中标公示");
        ShowWebImageActivity show = tapImage(info, "11");
        ImageView image = show.findViewById(R.id.image);
        waitUntil(() -> image.getDrawable() != null);
        DisplayMetrics metric = show.getResources().getDisplayMetrics();
        // The image's width is the screen width less 24 pixels and its height is that width times
        // 48 / 64; on a screen 480 pixels wide this gives 456 by 342.
        assertEquals(metric.widthPixels - 24, image.getLayoutParams().width);
        assertEquals((metric.widthPixels - 24) * 48 / 64, image.getLayoutParams().height);
    }

    /** Checks the screen's content page is the tender's and taps its image as the page's script would. */
    static ShowWebImageActivity tapImage(Activity info, String id) throws Exception {
        WebView web = info.findViewById(R.id.content);
        // The content address is built from the app's url string, getbiddingcontent.php and the
        // tender id.
        String page = info.getString(R.string.url) + "getbiddingcontent.php?id=" + id;
        // The WebView must have loaded exactly this address, which ties the shown page to this
        // tender.
        waitUntil(() -> page.equals(shadowOf(web).getLastLoadedUrl()));
        // The page is fetched again directly so the test can use its real image address; the \A
        // delimiter makes next return the whole stream, and the pattern takes the src of the first
        // img tag.
        Matcher img = Pattern.compile("<img src=\"([^\"]+)\"")
                .matcher(new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next());
        assertTrue(img.find());
        // The screen registers an object named imagelistner on the WebView; its openImage is
        // called by reflection with the image address resolved against the page, as a script on
        // the page would call it.
        Object bridge = shadowOf(web).getJavascriptInterface("imagelistner");
        bridge.getClass().getMethod("openImage", String.class).invoke(bridge, new URL(new URL(page), img.group(1)).toString());
        return next(info, ShowWebImageActivity.class);
    }

    @Test
    public void registrationScreenShowsEachStateAndItsContentImage() throws Exception {
        ActivitiesListActivity1 list = list(R.id.tenderregistration, 3);
        ActivitiesInfoActivity registered = row(list, 1, ActivitiesInfoActivity.class, "光明路小区物业服务招标");
        assertFalse(shown(registered, R.id.toupiao));
        assertTrue(shown(registered, R.id.yibaoming));
        ActivitiesInfoActivity closed = row(list, 2, ActivitiesInfoActivity.class, "和平苑物业服务招标");
        assertFalse(shown(closed, R.id.toupiao) || shown(closed, R.id.yibaoming));
        ActivitiesInfoActivity open = row(list, 0, ActivitiesInfoActivity.class, "建设路小区物业服务招标");
        assertTrue(shown(open, R.id.toupiao));
        tapImage(open, "1");
    }

    @Test
    public void aSecondRegistrationShowsTheServersRefusal() {
        ActivitiesListActivity1 list = list(R.id.tenderregistration, 3);
        ActivitiesInfoActivity first = row(list, 0, ActivitiesInfoActivity.class, "建设路小区物业服务招标");
        ActivitiesInfoActivity second = row(list, 0, ActivitiesInfoActivity.class, "建设路小区物业服务招标");
        confirmRegistration(first);
        waitUntil(() -> shown(first, R.id.yibaoming));
        confirmRegistration(second);
        waitUntil(() -> "已经提交过了".equals(toast()));
        assertTrue(shown(second, R.id.toupiao));
    }

    @Test
    public void tenderListPagesOnScrollAndStartsOverOnPull() {
        ActivitiesListActivity1 list = list(R.id.tenderobjection, 10);
        View spinner = list.findViewById(R.id.pg);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        scrollToEnd(listView(list));
        waitUntil(() -> listView(list).getAdapter().getCount() == 13);
        assertEquals(View.GONE, spinner.getVisibility());
        list.findViewById(R.id.lv_backtotop).performClick();
        waitUntil(() -> listView(list).getFirstVisiblePosition() == 0);
        // Empty rows while replies are held mean the pull drops the old rows before page 1
        // arrives.
        assertEquals(List.of(), pullWhileServerWaits(list));
        waitUntil(() -> listView(list).getAdapter().getCount() == 11);
        // Still finding 11 items half a second later shows that no further page was loaded after
        // the pull.
        idleFor(500);
        assertEquals(11, listView(list).getAdapter().getCount());
    }
}
