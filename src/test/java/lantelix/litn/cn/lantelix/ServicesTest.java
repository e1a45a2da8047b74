/*
 * Covers three menus reached from home: the regulations, split into laws and standards; the legal
 * services with their messages and phone numbers; and the project services that call their
 * numbers. Listing and opening rows uses NoticesTest's helpers. call reads the ACTION_CALL intent
 * a tapped number starts, rather than placing a call.
 */
package lantelix.litn.cn.lantelix;

import static lantelix.litn.cn.lantelix.NoticesTest.list;
import static lantelix.litn.cn.lantelix.NoticesTest.openRow;
import static lantelix.litn.cn.lantelix.NoticesTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import serverstub.Db;

/** The regulations, the legal services and the project services. */
public class ServicesTest extends AppTest {

    /** Taps the number and gives the number the call goes to. */
    static String call(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Robolectric only records the intent, so its data string ("tel:" plus the number) is what
        // the call would dial.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void regulationsOfTwoCategoriesOpenTheirText() {
        ZCFGMenu menu = open(login("shiju", "111111"), R.id.zcfg, ZCFGMenu.class);
        // One activity class shows both categories, told apart by its title and its rows.
        XZFGListActivity laws = open(menu, R.id.fl, XZFGListActivity.class);
        assertEquals("法律", text(laws, R.id.title));
        assertEquals(Arrays.asList("中华人民共和国物权法", "中华人民共和国合同法"), titles(laws, 2));
        XZFGListActivity standards = open(menu, R.id.bz, XZFGListActivity.class);
        assertEquals("标准", text(standards, R.id.title));
        assertEquals(Arrays.asList("物业服务企业服务规范", "普通住宅小区物业管理服务等级标准"), titles(standards, 2));
        NoticeInfo2Activity info = openRow(standards, 1, NoticeInfo2Activity.class, "普通住宅小区物业管理服务等级标准");
        assertEquals("2004-01-06", text(info, R.id.time));
        assertEquals("一级、二级、三级服务标准。", text(info, R.id.content));
    }

    @Test
    public void legalServicesShowTheirMessagesAndNumbers() {
        LegalServices legal = open(login("shiju", "111111"), R.id.legal, LegalServices.class);
        assertEquals(Arrays.asList("业主大会议事规则法律解读", "物业费纠纷典型案例"), titles(legal, 2));
        NoticeInfo3Activity info = openRow(legal, 1, NoticeInfo3Activity.class, "物业费纠纷典型案例");
        assertEquals("一起物业费纠纷案件的审理情况。", text(info, R.id.content));
        LegalDetail detail = open(legal, R.id.legaldetail, LegalDetail.class);
        assertEquals("13800000000", text(detail, R.id.bxphone));
        assertEquals("13900000000", text(detail, R.id.zxphone));
    }

    @Test
    public void legalServicesPageOnPastTheSecondPage() throws Exception {
        // Adds 25 messages of type '7' for belong '1', ids 101 to 125. With the two already there
        // the list holds 27: 10 at first, then 20 and 27 after two scrolls to the end.
        Db.update("INSERT INTO msg (id, type, belong, title, jointime, content)"
                + " SELECT 100 + X, '7', '1', '案例' || X, '2016-01-01', '' FROM SYSTEM_RANGE(1, 25)");
        LegalServices legal = open(login("shiju", "111111"), R.id.legal, LegalServices.class);
        waitUntil(() -> legal.list.size() == 10);
        scrollToEnd(list(legal));
        waitUntil(() -> legal.list.size() == 20);
        scrollToEnd(list(legal));
        waitUntil(() -> legal.list.size() == 27);
    }

    @Test
    public void aPullDropsTheOldRowsAtOnce() {
        MainActivity home = login("shiju", "111111");
        XZFGListActivity laws = open(open(home, R.id.zcfg, ZCFGMenu.class), R.id.fl, XZFGListActivity.class);
        // The first load is waited out before the pull, so the empty list checked next comes from
        // the pull itself.
        titles(laws, 2);
        assertEquals(List.of(), pullWhileServerWaits(laws));
        assertEquals(Arrays.asList("中华人民共和国物权法", "中华人民共和国合同法"), titles(laws, 2));
        LegalServices legal = open(home, R.id.legal, LegalServices.class);
        titles(legal, 2);
        assertEquals(List.of(), pullWhileServerWaits(legal));
        assertEquals(Arrays.asList("业主大会议事规则法律解读", "物业费纠纷典型案例"), titles(legal, 2));
    }

    @Test
    public void projectServicesShowAndCallTheirNumbers() {
        ProServices services = open(login("wuye1", "444444"), R.id.proservices, ProServices.class);
        ElevatorServices elevator = open(services, R.id.elevator, ElevatorServices.class);
        assertEquals("电梯服务", text(elevator, R.id.title));
        assertEquals("03750000001", text(elevator, R.id.zxphone));
        // Elevator services show the zx number and dial the bx one; agency services below do it
        // the other way round.
        assertEquals("tel:13800000001", call(elevator, R.id.bxphone));
        BidingAgencyServices agency = open(services, R.id.biddingagency, BidingAgencyServices.class);
        assertEquals("招标代理服务", text(agency, R.id.title));
        assertEquals("13800000002", text(agency, R.id.bxphone));
        assertEquals("tel:03750000002", call(agency, R.id.zxphone));
    }
}
