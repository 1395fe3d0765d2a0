/*
 * Robolectric tests of the message centre, its notice and in/out event lists, and the feedback
 * screen, run against the stub server's seeded messages and events. They reuse WalletTest's static
 * helpers to build activities, read view text and render list rows, and ServerTestBase's login and
 * wait helpers. The expected strings come from the seeded server data, so changing that data means
 * changing these tests.
 */
package com.mivono.parking;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mivono.parking.activitys.MessageActivity;
import com.mivono.parking.activitys.MessageDetailActivity;
import com.mivono.parking.activitys.OpinionActivity;
import com.mivono.parking.activitys.ParkingMessageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.mivono.parking.WalletTest.open;
import static com.mivono.parking.WalletTest.rowText;
import static com.mivono.parking.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletMessagesTest extends ServerTestBase {

    @Test
    public void messageCentreShowsTheLatestOfEachKindAndOpensItsList() {
        loginAs("13800000001");
        // null extras gives a plain explicit intent for the screen.
        MessageActivity a = open(MessageActivity.class, null);
        View root = a.getWindow().getDecorView();
        // The coupon and parking summaries come from separate replies, so both times are awaited
        // before anything is read.
        waitFor(() -> !text(root, R.id.tv_coupon_time).isEmpty() && !text(root, R.id.tv_parking_time).isEmpty());
        // The screen cuts long coupon text and ends it with "...".
        assertEquals("周末在示例停车场停车一律八折优...", text(root, R.id.tv_coupon_content));
        assertEquals("2026-03-05", text(root, R.id.tv_coupon_time));
        assertEquals("1", text(root, R.id.tv_coupon_count));
        // notices are type 2, the type its list shows
        assertEquals("系统将于今晚22点升级维护", text(root, R.id.tv_notice_content));
        assertEquals("2026-03-07", text(root, R.id.tv_notice_time));
        // Unread notices turn on the dot beside their row.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_notice_round).getVisibility());
        // the newest in/out event comes first
        assertEquals("点击查看详情", text(root, R.id.tv_parking_content));
        assertEquals("2026-12-15", text(root, R.id.tv_parking_time));

        int[] rows = {R.id.ll_coupon, R.id.ll_parking, R.id.ll_notice};
        Class<?>[] screens = {MessageDetailActivity.class, ParkingMessageActivity.class, MessageDetailActivity.class};
        // Coupon and notice rows open the same detail screen and differ only by this pageType
        // extra.
        int[] pageTypes = {0, 1, 2};
        for (int i = 0; i < 3; i++) {
            click(root, rows[i]);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(pageTypes[i], next.getIntExtra("pageType", -1));
        }
    }

    @Test
    public void noticesListOldestFirst() {
        loginAs("13800000001");
        MessageDetailActivity a = open(MessageDetailActivity.class, new Intent().putExtra("pageType", 2));
        ListView list = a.findViewById(R.id.lv_message);
        // Two notices are seeded for this user.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("系统通知", text(a.getWindow().getDecorView(), R.id.tv_title));
        // Row 0 holds the older notice, so the list runs oldest first.
        assertEquals("2026-03-02 08:00:00", rowText(list, 0, R.id.tv_time));
        assertEquals("钱包提现功能已上线", rowText(list, 0, R.id.tv_content));
        assertEquals("系统将于今晚22点升级维护", rowText(list, 1, R.id.tv_content));
    }

    @Test
    public void inOutEventsShowAsMessages() {
        loginAs("13800000001");
        ParkingMessageActivity a = open(ParkingMessageActivity.class, null);
        ListView list = a.findViewById(R.id.rlv_message);
        // Four in/out events are seeded. Rows 0 and 2 are read to cover one entry and one exit.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("你的车辆已驶入停车场", rowText(list, 0, R.id.tv_title));
        assertEquals("车牌为:沪B67890的车辆已驶入静安寺停车场", rowText(list, 0, R.id.tv_content));
        assertEquals("2026-12-15 09:30:00", rowText(list, 0, R.id.tv_time));
        assertEquals("你的车辆已驶出停车场", rowText(list, 2, R.id.tv_title));
        assertEquals("车牌为:沪A12345的车辆已离开静安寺停车场", rowText(list, 2, R.id.tv_content));
    }

    @Test
    public void feedbackNeedsTextAndKeepsToItsLimit() {
        OpinionActivity a = open(OpinionActivity.class, null);
        View root = a.getWindow().getDecorView();
        EditText content = a.findViewById(R.id.et_content);
        // Text of only spaces counts as empty.
        content.setText("   ");
        click(root, R.id.tv_submit);
        assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());

        // new char[300] is all NUL characters, and replacing them gives a string of exactly 300
        // characters.
        content.setText(new String(new char[300]).replace('\0', '好'));
        content.setSelection(300);
        // Inserting a 301st character at the end triggers the screen's limit. The toast shows, and
        // the text is cut back to 300.
        content.getText().insert(300, "多");
        assertEquals("你输入的字数已经超过了限制!", ShadowToast.getTextOfLatestToast());
        assertEquals(300, content.length());

        // Exactly 300 characters is accepted, and the screen finishes after its success toast.
        click(root, R.id.tv_submit);
        assertEquals("意见反馈成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
