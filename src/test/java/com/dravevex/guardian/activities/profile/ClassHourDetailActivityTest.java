/*
 * Seeds a paid order, a student record and three roll calls for a new child, then checks the
 * class-hour screens. The seeded order carries one term item for the child, and the student record
 * puts the child in that term. Two of the roll calls are marked attended and the third absented.
 * The overview must show the class, the child and the hours left, and its first row must open a
 * detail screen listing a purchase and a consumption. A second test opens the detail screen for an
 * account of no child of the user and waits for the server's message.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Intent;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(GuardianTestRunner.class)
public class ClassHourDetailActivityTest {

    @Test
    public void iSeeTheHoursLeftAndHowTheyWereBoughtAndSpent() {
        String id = TestUtil.signIn("13915000051");
        String childId = ProfileSteps.addChild("王小明");
        // The order's consignee is the child and its one item is term class-2 of product-1, bought
        // once.
        TestUtil.store().insertJson("orders", "{\"ownerId\":\"" + id + "\",\"status\":\"paid\",\"timestamp\":\"2025-02-20T02:00:00.000Z\","
                + "\"consignee\":{\"_id\":\"" + childId + "\",\"type\":\"child\",\"name\":\"王小明\"},"
                + "\"items\":[{\"_id\":\"class-2\",\"type\":\"term\",\"productId\":\"product-1\",\"count\":1}]}");
        // The student record ties the child to term class-2; the roll calls below refer to it by
        // its id.
        String studentId = TestUtil.store().insertJson("students", "{\"childId\":\"" + childId + "\",\"termId\":\"class-2\"}");
        for (int lesson = 1; lesson <= 3; lesson++) {
            // Lessons 1 and 2 are attended and lesson 3 is absented.
            TestUtil.store().insertJson("rollcalls", "{\"studentId\":\"" + studentId + "\",\"termId\":\"class-2\",\"lessonNo\":"
                    + lesson + ",\"attendance\":\"" + (lesson == 3 ? "absented" : "attended") + "\"}");
        }
        AppHost host = new AppHost();
        ClassHourDetailActivity hours = host.start(ClassHourDetailActivity_.class);
        host.run(500);
        List<String> texts = AppHost.texts(hours);
        // With 24 hours bought (shown on the detail screen), 22.0 left matches two lessons spent,
        // the two marked attended.
        assertTrue(texts.toString(), texts.contains("少儿钢琴启蒙班") && texts.contains("王小明") && texts.contains("剩余：22.0"));

        // Row 0 is the only account, the child's hours in the seeded class.
        hours.mLvClassHourDetail.performItemClick(null, 0, 0);
        ClassHourDetailResultActivity moves = (ClassHourDetailResultActivity) host.next();
        host.run(500);
        texts = AppHost.texts(moves);
        // Each consumption move is shown as -1 hour, and the purchase as +24.
        assertTrue(texts.toString(), texts.contains("购买") && texts.contains("+24课时") && texts.contains("消耗")
                && texts.contains("-1课时"));
    }

    /** The moves of an account that isn't the user's: the server's refusal is shown, and the screen stays. */
    @Test
    public void anAccountThatIsNotMineShowsTheServersMessage() {
        TestUtil.signIn("13915000052");
        new AppHost().start(new Intent(AppHost.app(), ClassHourDetailResultActivity_.class)
                .putExtra("accountId", "gone.product-1").putExtra("name", "少儿钢琴启蒙班"));
        // The request is asynchronous, so the test waits until the server's refusal is shown as a
        // toast.
        TestUtil.waitFor(() -> "孩子不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
