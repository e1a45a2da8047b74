/*
 * Checks the rectification flow for random checks as the company account wuye1 sees it. That
 * covers the ProRJList of checks with their state labels and paging, and the ProRJDetail where a
 * pending check takes a measure and a verified one shows its result. checks opens the list through
 * ComplaintsTest's menu and waits for its first 10 rows before each test acts.
 */
package lantelix.litn.cn.lantelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

/** Rectification of random checks, from home. */
public class RectificationTest extends ListTest {

    static ProRJList checks() {
        ProRJList list = open(ComplaintsTest.menu("wuye1", "444444"), R.id.c3, ProRJList.class);
        waitUntil(() -> rows(list).size() == 10);
        return list;
    }

    @Test
    public void measureSubmittedAwaitsVerificationAndThePhotoOpensFullSize() {
        ProRJList list = checks();
        ProRJDetail detail = openRow(list, 0, ProRJDetail.class);
        // The request code the list used to start the detail, needed to hand the result back
        // below.
        int request = shadowOf(list).getNextStartedActivityForResult().requestCode;
        waitUntil(() -> text(detail, R.id.status).equals("待整改"));
        detail.findViewById(R.id.submitbt).performClick();
        assertEquals("请填写整改措施", toast());
        type(detail, R.id.measure, "已清空消防通道");
        detail.findViewById(R.id.submitbt).performClick();
        // Submitting starts a fresh detail for the same check, which then shows it awaiting
        // verification.
        ProRJDetail again = next(detail, ProRJDetail.class);
        assertEquals("信息提交成功", toast());
        // the list hears the record's result as the system hands it back for the request
        list.onActivityResult(request, shadowOf(detail).getResultCode(), null);
        // The list reloads on the result: its first row turns from 待整改 to 待验证 and the count stays
        // 10.
        waitUntil(() -> rows(list).size() == 10 && rows(list).get(0).endsWith("[待验证]"));
        waitUntil(() -> text(again, R.id.status).equals("待验证"));
        assertEquals("已清空消防通道", text(again, R.id.view_measure));
        assertEquals("张伟", text(again, R.id.rectify_user));
        assertEquals(View.GONE, again.findViewById(R.id.submitbt).getVisibility());
        again.findViewById(R.id.areapic).performClick();
        PicDetail pic = next(again, PicDetail.class);
        // The photo screen gets the image path as an extra, and its drawable appears once the
        // image has loaded.
        assertTrue(pic.getIntent().getStringExtra("image").endsWith("/randomcheck/check2.png"));
        waitUntil(() -> ((ImageView) pic.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void listShowsEachStateAndPagesOnWithTheSameCompany() {
        ProRJList list = checks();
        assertTrue(rows(list).get(0).endsWith("[待整改]"));
        assertTrue(rows(list).get(1).endsWith("[不合格]"));
        assertTrue(rows(list).get(2).endsWith("[合格]"));
        assertTrue(rows(list).get(3).endsWith("[待验证]"));
        SupervisionTest.pullWhileTheNextPageLoads(list(list), list.ptolv, list.list);
        scrollToEnd(list(list));
        waitUntil(() -> rows(list).size() == 13);
        // The trailing space makes the prefix match check number 1 only, not a number that starts
        // with 1, such as 10.
        assertTrue(rows(list).get(12).startsWith("抽查单编号：1 "));
    }

    @Test
    public void verifiedCheckShowsItsVerificationWithoutTheForm() {
        ProRJDetail detail = openRow(checks(), 1, ProRJDetail.class);
        waitUntil(() -> text(detail, R.id.status).equals("不合格"));
        assertEquals("仍有杂物", text(detail, R.id.val_result));
        assertEquals("已清理杂物", text(detail, R.id.view_measure));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.valinfo).getVisibility());
        // A verified check shows its validation block and hides the measure input.
        assertEquals(View.GONE, detail.findViewById(R.id.measure).getVisibility());
    }
}
