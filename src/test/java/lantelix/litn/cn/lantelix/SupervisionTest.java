package lantelix.litn.cn.lantelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.stay.pull.lib.PullToRefreshListView;

/** J30 and J31: the annual reviews of companies and owners' committees. */
public class SupervisionTest extends AppTest {

    static final String YEAR = "" + Calendar.getInstance().get(Calendar.YEAR);

    static ListView listOf(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.my_list)).getRefreshableView();
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** The rows' texts under id; the list's last row is its footer. */
    static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount() - 1; i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    static int flag(ListView list, int i) {
        return shadowOf(((ImageView) row(list, i).findViewById(R.id.left)).getDrawable()).getCreatedFromResId();
    }

    static void waitForNames(ListView list, String... names) {
        waitUntil(() -> column(list, R.id.company_name).equals(Arrays.asList(names)));
    }

    /** Saves the detail screen, checks it returns 200, and hands that back to the list. */
    static void returnSaved(Activity list, Activity detail) {
        waitUntil(detail::isFinishing);
        assertEquals("保存成功", toast());
        assertEquals(200, shadowOf(detail).getResultCode());
        shadowOf(list).receiveResult(detail.getIntent(), 200, null);
    }

    static String score(ListView sheet, int i) {
        return ((EditText) row(sheet, i).findViewById(R.id.source)).getText().toString();
    }

    @Test
    public void companySheetIsScoredSavedAndShownAgain() {
        login("shiju", "111111");
        CompanyReviewList reviews = Robolectric.buildActivity(CompanyReviewList.class).setup().get();
        ListView list = listOf(reviews);
        waitUntil(() -> list.getCount() == 6);
        assertEquals(R.mipmap.flag2, flag(list, 0));
        row(list, 0).performClick();
        SuperviseDetail detail = next(reviews, SuperviseDetail.class);
        assertEquals("1", detail.getIntent().getStringExtra("comid"));
        assertEquals(YEAR, detail.getIntent().getStringExtra("theyear"));
        ListView sheet = detail.findViewById(R.id.my_list);
        assertEquals(43, sheet.getCount());
        ((EditText) row(sheet, 0).findViewById(R.id.source)).setText("2");
        ((EditText) row(sheet, 24).findViewById(R.id.source)).setText("3.5");
        row(sheet, 24).findViewById(R.id.standard).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("接管物业服务项目时"));
        row(sheet, 42).findViewById(R.id.submit).performClick();
        returnSaved(reviews, detail);
        waitUntil(() -> list.getCount() == 6 && flag(list, 0) == R.mipmap.flag4);

        row(list, 0).performClick();
        ListView again = next(reviews, SuperviseDetail.class).findViewById(R.id.my_list);
        waitUntil(() -> score(again, 0).equals("2"));
        assertEquals("3.5", score(again, 24));
        assertEquals("0.0", score(again, 1));
    }

    @Test
    public void companyListGoesByDistrictYearAndName() {
        login("quzhishu", "999999");
        CompanyReviewList reviews = Robolectric.buildActivity(CompanyReviewList.class).setup().get();
        ListView list = listOf(reviews);
        waitForNames(list, "平顶山市鹰城物业管理有限公司", "平顶山市卫东物业服务有限公司");
        assertEquals(R.mipmap.flag2, flag(list, 0));
        ((Spinner) reviews.findViewById(R.id.spinner)).setSelection(1);
        reviews.findViewById(R.id.query).performClick();
        waitUntil(() -> list.getCount() == 3 && flag(list, 0) == R.mipmap.flag4);
        assertEquals(R.mipmap.flag2, flag(list, 1));
        type(reviews, R.id.condition, "卫东");
        reviews.findViewById(R.id.query).performClick();
        waitForNames(list, "平顶山市卫东物业服务有限公司");
    }

    @Test
    public void qualificationLevelsAreLabelled() {
        login("shiju", "111111");
        ListView list = listOf(Robolectric.buildActivity(CompanyReviewList.class).setup().get());
        waitUntil(() -> list.getCount() == 6);
        assertEquals(Arrays.asList("资质证书编号：豫建物2016001  [二级资质]", "资质证书编号：豫建物2016002  [三级资质]",
                "资质证书编号：豫建物2016003  [一级资质]", "资质证书编号：豫建物2016004  [暂定三级]",
                "资质证书编号：豫建物2016005  [未知]"), column(list, R.id.info));
    }

    @Test
    public void committeeReviewIsSavedAndShownAgain() {
        login("quzhishu", "999999");
        OwnerCommReviewList reviews = Robolectric.buildActivity(OwnerCommReviewList.class).setup().get();
        ListView list = listOf(reviews);
        waitForNames(list, "建设路小区业主委员会", "园林路小区业主委员会");
        assertEquals("备案证明编号：卫业备2017001  [第一届]", column(list, R.id.info).get(0));
        assertEquals(R.mipmap.flag2, flag(list, 0));
        row(list, 0).performClick();
        OwnerCommSuperviseDetail detail = next(reviews, OwnerCommSuperviseDetail.class);
        type(detail, R.id.source, "88");
        type(detail, R.id.opinion, "换届及时，账目公开");
        detail.findViewById(R.id.submit).performClick();
        returnSaved(reviews, detail);
        waitUntil(() -> list.getCount() == 3 && flag(list, 0) == R.mipmap.flag4);

        row(list, 0).performClick();
        OwnerCommSuperviseDetail again = next(reviews, OwnerCommSuperviseDetail.class);
        waitUntil(() -> text(again, R.id.source).equals("88"));
        assertEquals("换届及时，账目公开", text(again, R.id.opinion));
    }

    @Test
    public void committeeReviewShowsTheChosenYears() {
        login("quzhishu", "999999");
        OwnerCommReviewList reviews = Robolectric.buildActivity(OwnerCommReviewList.class).setup().get();
        ListView list = listOf(reviews);
        waitUntil(() -> list.getCount() == 3);
        ((Spinner) reviews.findViewById(R.id.spinner)).setSelection(1);
        reviews.findViewById(R.id.query).performClick();
        waitUntil(() -> list.getCount() == 3 && flag(list, 0) == R.mipmap.flag4);
        row(list, 0).performClick();
        OwnerCommSuperviseDetail detail = next(reviews, OwnerCommSuperviseDetail.class);
        assertEquals("" + (Integer.parseInt(YEAR) - 1), detail.getIntent().getStringExtra("theyear"));
        waitUntil(() -> text(detail, R.id.source).equals("92"));
        assertEquals("运作规范", text(detail, R.id.opinion));
    }
}
