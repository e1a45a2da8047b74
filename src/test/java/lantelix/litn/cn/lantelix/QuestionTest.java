/*
 * Exercises the two question pages that home hosts (my questions and all questions), plus asking a
 * question and opening its reply, against the server stub. Helpers read the host's pull-to-refresh
 * ListView with the footer excluded, and openRow waits for the ReplyInfo screen's reply text.
 * scrollToEndTwice and leaveLoading hold Db.class's lock so the server stub cannot answer
 * meanwhile. This lets them check that a doubled scroll loads one page and that a dismissed load
 * leaves the list empty.
 */
package lantelix.litn.cn.lantelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import serverstub.Db;

/** Asking a question, my questions and all questions, each opening the reply. */
public class QuestionTest extends AppTest {

    /** The list of the page that home's host shows. */
    static ListView list(Activity home) {
        return pullView(home).getRefreshableView();
    }

    /** Its rows, the footer left out. */
    static int rows(Activity home) {
        ListView list = list(home);
        // Footer views are part of the adapter's count, so they are taken off.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static List<String> row(Activity home, int i) {
        ListView list = list(home);
        return texts(list.getAdapter().getView(i, null, list));
    }

    /** Logs in and shows my questions on home, once they number n. */
    static MainActivity myQuestions(String account, String password, int n) {
        MainActivity home = login(account, password);
        home.findViewById(R.id.myquestions).performClick();
        waitUntil(() -> rows(home) == n);
        return home;
    }

    /** The questions of its rows, in order. */
    static List<String> questions(Activity home) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(home); i++) {
            out.add(row(home, i).get(0));
        }
        return out;
    }

    /**
     * Scrolls the page's list to its end twice before the server answers, waits for its n rows
     * and any reply after them, and checks no question shows twice.
     */
    static void scrollToEndTwice(Activity home, int n) {
        // While this lock is held the server cannot answer, so both scrolls reach the end before
        // the next page arrives.
        synchronized (Db.class) {
            scrollToEnd(list(home));
            scrollToEnd(list(home));
        }
        waitUntil(() -> rows(home) == n);
        // Settling and then checking n again catches a page appended after the wait. The HashSet
        // size matching n shows no question came twice.
        settle();
        assertEquals(n, rows(home));
        assertEquals(n, new HashSet<>(questions(home)).size());
    }

    /** Shows home's page by its entry and presses back on its loading dialog before the server answers. */
    static void leaveLoading(MainActivity home, int entry) {
        synchronized (Db.class) {
            home.findViewById(entry).performClick();
            // A short idle lets the loading dialog show before it is fetched.
            idleFor(16);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Back is sent as a down event and an up event, the pair a key press makes.
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(loading.isShowing());
        }
        // Once the lock is released the held answer may arrive, yet the list must still show no
        // rows.
        settle();
        assertEquals(0, rows(home));
    }

    static ReplyInfo openRow(Activity home, int i) {
        ListView list = list(home);
        list.getAdapter().getView(i, null, list).performClick();
        ReplyInfo info = next(home, ReplyInfo.class);
        waitUntil(() -> !text(info, R.id.reply).isEmpty());
        return info;
    }

    @Test
    public void askedQuestionShowsInMyQuestionsAtOnce() {
        MainActivity home = myQuestions("wuye1", "444444", 3);
        Question ask = open(home, R.id.ask, Question.class);
        // An empty question is refused with a toast and the screen stays open.
        ask.findViewById(R.id.submit).performClick();
        assertEquals("请填写您要咨询的问题", toast());
        assertTrue(!ask.isFinishing());
        type(ask, R.id.question, "楼道照明损坏由谁维修？");
        ask.findViewById(R.id.submit).performClick();
        waitUntil(() -> "提交信息成功!".equals(toast()));
        assertTrue(ask.isFinishing());
        // The new question comes first in my questions, with [未回复] as its third text, without a
        // manual refresh.
        waitUntil(() -> rows(home) == 4);
        assertEquals("楼道照明损坏由谁维修？", row(home, 0).get(0));
        assertEquals("[未回复]", row(home, 0).get(2));
    }

    @Test
    public void myQuestionsAreTheUsersOwnWithTheirReplies() {
        MainActivity home = myQuestions("wuye1", "444444", 3);
        assertEquals("[未回复]", row(home, 0).get(2));
        assertEquals("[已回复]", row(home, 1).get(2));
        ReplyInfo info = openRow(home, 1);
        assertEquals("前期物业服务收费标准由哪个部门核定？", text(info, R.id.question));
        assertEquals("2016-05-03 09:10:00", text(info, R.id.jointime));
        assertEquals("住宅前期物业服务收费实行政府指导价，由价格主管部门会同住房城乡建设部门核定。", text(info, R.id.reply));
    }

    @Test
    public void anUnansweredQuestionShowsItHasNoReply() {
        MainActivity home = myQuestions("yezhu1", "555555", 3);
        ReplyInfo info = openRow(home, 0);
        assertEquals("使用专项维修资金需要多少业主同意？", text(info, R.id.question));
        assertEquals("暂无回复", text(info, R.id.reply));
    }

    @Test
    public void allQuestionsAreSearchedByKeyword() {
        MainActivity home = myQuestions("yezhu1", "555555", 3);
        home.findViewById(R.id.allquestions).performClick();
        waitUntil(() -> rows(home) == 10);
        // Switching to all questions leaves the host with one child, so pages replace each other
        // rather than stack.
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.questionhost)).getChildCount());
        type(home, R.id.keywords, "电梯");
        assertEquals(List.of(), whileServerWaits(list(home), () -> home.findViewById(R.id.query).performClick()));
        waitUntil(() -> rows(home) == 2);
        assertEquals("电梯维保合同到期后如何续签备案？", row(home, 1).get(0));
        ReplyInfo info = openRow(home, 1);
        assertEquals("续签后十五日内持合同到区县住房城乡建设部门备案。", text(info, R.id.reply));
        type(home, R.id.keywords, "绿化");
        home.findViewById(R.id.query).performClick();
        // A keyword with no match hides the list instead of showing zero rows.
        waitUntil(() -> list(home).getVisibility() == View.GONE);
        assertEquals(0, rows(home));
    }

    @Test
    public void allQuestionsLoadTheNextPageAtTheEnd() {
        MainActivity home = login("yezhu1", "555555");
        home.findViewById(R.id.allquestions).performClick();
        waitUntil(() -> rows(home) == 10);
        scrollToEndTwice(home, 12);
        assertEquals("小区公共收益应如何公示？", row(home, 11).get(0));
    }

    @Test
    public void myQuestionsPastAPageLoadTheNextOnceAtTheEnd() {
        MainActivity home = login("wuye1", "444444");
        // wuye1 starts with 3 questions, and eight more make 11. My questions then fill a page of
        // 10 and load 1 more at the end.
        for (int i = 1; i <= 8; i++) {
            Question ask = open(home, R.id.ask, Question.class);
            type(ask, R.id.question, "第" + i + "个问题");
            ask.findViewById(R.id.submit).performClick();
            waitUntil(ask::isFinishing);
        }
        home.findViewById(R.id.myquestions).performClick();
        waitUntil(() -> rows(home) == 10);
        scrollToEndTwice(home, 11);
        assertEquals("业主拒交物业费时物业企业可否停水停电？", row(home, 10).get(0));
    }

    @Test
    public void aPullAfterBackOnTheLoadingDialogShowsTheRows() {
        MainActivity home = login("yezhu1", "555555");
        // After backing out, a pull brings the 3 questions; the next pull empties the list at once
        // and refills it.
        leaveLoading(home, R.id.myquestions);
        pull(pullView(home));
        waitUntil(() -> rows(home) == 3);
        assertEquals(List.of(), pullWhileServerWaits(home));
        waitUntil(() -> rows(home) == 3);
        leaveLoading(home, R.id.allquestions);
        pull(pullView(home));
        waitUntil(() -> rows(home) == 10);
    }
}
