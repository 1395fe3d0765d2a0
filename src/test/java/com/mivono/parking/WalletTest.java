/*
 * Robolectric tests of the wallet screens against the stub server: balance, Alipay top-up,
 * withdrawal with its client and server checks, records, bills, coupons, points and empty-list
 * placeholders. Server amounts are whole fen, so a wallet total of 12345 shows as 123.45 yuan. The
 * static helpers are shared with WalletMessagesTest: open builds an activity with optional extras,
 * row renders a list row through the adapter, and tap sends a real touch pair. Outcomes are
 * checked both on screen and in the server's tables, which every test gets fresh.
 */
package com.mivono.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTaskAnswer;
import com.google.gson.JsonObject;
import com.mivono.parking.activitys.ChargeMoneyActivity;
import com.mivono.parking.activitys.CouponActivity;
import com.mivono.parking.activitys.ExtractMoneyActivity;
import com.mivono.parking.activitys.ExtractMoneyRecordActivity;
import com.mivono.parking.activitys.MessageActivity;
import com.mivono.parking.activitys.MyBillsActivity;
import com.mivono.parking.activitys.MyPointActivity;
import com.mivono.parking.activitys.MyWalletActivity;
import com.mivono.parking.activitys.WithdrawalActivity;
import com.mivono.parking.dao.UserInfoDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends ServerTestBase {

    /**
     * setText fires the view's text watchers just as typing does, so amount checks react at once.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static View row(ListView list, int position, int id) {
        // A null convertView makes the adapter inflate a fresh row, so any position can be read
        // without layout or scrolling.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    static String started(Activity a) {
        // Consumes the next intent this activity started; it throws if the activity started
        // nothing.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static <T extends Activity> T open(Class<T> c, Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        // Extras are copied into an explicit intent for the class; null means no extras.
        return Robolectric.buildActivity(c, extras == null ? i : i.putExtras(extras)).setup().get();
    }

    static void tap(View v) {
        // performClick calls the listener even on a disabled view, but a touch pair goes through
        // onTouchEvent, which ignores disabled views. The double-tap check therefore sees what a
        // user would. The 50 ms gap keeps it a tap, not a long press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    long wallet(int userId) {
        // The live server row holds the total in fen.
        return server.find("wallets", "userId", userId).get("total").getAsLong();
    }

    void pickBank(int position) {
        // The bank list lives in a popup window, and picking an item must close it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView banks = popup.getContentView().findViewById(R.id.lv_choosebank);
        banks.performItemClick(null, position, position);
        assertFalse(popup.isShowing());
    }

    @Test
    public void walletShowsTheBalanceAndOpensItsScreens() {
        loginAs("13800000001");
        MyWalletActivity a = open(MyWalletActivity.class, null);
        View root = a.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_mywallet_sum).equals("123.45"));
        click(root, R.id.rl_payment_details);
        assertEquals(MyBillsActivity.class.getName(), started(a));
        click(root, R.id.tv_charge_money);
        assertEquals(ChargeMoneyActivity.class.getName(), started(a));
        click(root, R.id.tv_withdrawal);
        assertEquals(WithdrawalActivity.class.getName(), started(a));
    }

    @Test
    public void topUpIsCreditedOnlyWhenAlipayAnswersPaid() {
        loginAs("13800000001");
        ChargeMoneyActivity a = open(ChargeMoneyActivity.class, null);
        View root = a.getWindow().getDecorView();
        click(root, R.id.tv_charge);
        // An empty amount is refused before any request is sent.
        assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast());

        // 2.10 is 209.99998 as a float: the app must still send exactly 210 fen
        type(a, R.id.tv_charge_number, "2.10");
        click(root, R.id.tv_charge);
        // With no pay answer queued, the app reports failure. The wallet keeps its 12345 fen, and
        // the payment row stays in state 0.
        waitForToast("支付失败");
        assertEquals(12345, wallet(1));
        assertEquals(0, server.find("payments", "amount", 210).get("state").getAsInt());

        // The next pay task gets this answer instead of the default, and the same amount is sent
        // again.
        PayTaskAnswer.next = "9000";
        click(root, R.id.tv_charge);
        waitForToast("支付成功");
        // The wallet is credited the 210 fen once the app reports success.
        assertEquals(12345 + 210, wallet(1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void withdrawThePresetAmountToTheChosenBank() {
        loginAs("13800000001");
        WithdrawalActivity a = open(WithdrawalActivity.class, null);
        View root = a.getWindow().getDecorView();
        // Once the balance loads, the amount field is preset to the whole balance.
        waitFor(() -> text(root, R.id.tv_money).equals("123.45 元"));
        assertEquals("123.45", text(root, R.id.et_withdrawal_amount));
        click(root, R.id.rl_extractmoney_selectbank);
        // Position 2 in the popup is the bank whose name is then shown.
        pickBank(2);
        assertEquals("中国银行", text(root, R.id.tv_extractmoney_bank));
        type(a, R.id.et_extractmoney_name, "王明");
        type(a, R.id.et_extractmoney_account, "6222021000000000009");
        click(root, R.id.tv_money_fifty);
        // The fifty preset replaces the preset full balance.
        assertEquals("50", text(root, R.id.et_withdrawal_amount));

        // a second tap before the reply sends nothing more
        View pay = root.findViewById(R.id.ll_pay);
        // The first tap turns pay off until the reply arrives, so the second tap below is ignored.
        tap(pay);
        assertFalse(pay.isEnabled());
        tap(pay);
        waitForToast("提现成功(2-7天内到账)");
        // Two withdrawals are seeded, so the one new request becomes id 3 and the table holds 3
        // rows.
        assertEquals(3, server.table("withdrawals").size());
        JsonObject w = server.find("withdrawals", "id", 3);
        // 50 yuan is stored as 5000 fen.
        assertEquals(5000, w.get("amount").getAsLong());
        assertEquals("0", w.get("state").getAsString());
        // The description is JSON text that carries the chosen bank's name.
        assertTrue(w.get("description").getAsString().contains("\"bank\":\"中国银行\""));
        // The balance drops when the request is made, while the withdrawal is still in state 0.
        assertEquals(12345 - 5000, wallet(1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void withdrawalIsRefusedWithItsReason() {
        loginAs("13800000001");
        WithdrawalActivity a = open(WithdrawalActivity.class, null);
        View root = a.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_money).equals("123.45 元"));
        // a preset above the balance changes nothing
        click(root, R.id.tv_money_twohundred);
        assertEquals("剩余金额不足以提现", ShadowToast.getTextOfLatestToast());
        assertEquals("123.45", text(root, R.id.et_withdrawal_amount));

        click(root, R.id.ll_pay);
        // Name and account are still empty.
        assertEquals("请完善提现信息", ShadowToast.getTextOfLatestToast());
        // a bank needs a card number; the phone number passes only for 支付宝
        type(a, R.id.et_extractmoney_name, "王明");
        // A phone number fails the account check while a bank is chosen.
        type(a, R.id.et_extractmoney_account, "13800000001");
        click(root, R.id.rl_extractmoney_selectbank);
        pickBank(2);
        click(root, R.id.ll_pay);
        assertEquals("账户输入错误", ShadowToast.getTextOfLatestToast());

        // the balance went down since the screen loaded it: the server refuses
        click(root, R.id.rl_extractmoney_selectbank);
        // Position 24 is an entry under which the phone number passes the account check, so the
        // next refusal can only come from the server.
        pickBank(24);
        // Only the server's total drops to 1000 fen; the screen still holds the 123.45 it loaded.
        server.find("wallets", "userId", 1).addProperty("total", 1000);
        click(root, R.id.ll_pay);
        waitForToast("提现失败");
        // Pay is turned back on after the failed reply, so the user can try again.
        assertTrue(root.findViewById(R.id.ll_pay).isEnabled());
        // the app's own amount check: above the loaded balance turns pay off; zero is refused on tap
        type(a, R.id.et_withdrawal_amount, "123.46");
        assertFalse(root.findViewById(R.id.ll_pay).isEnabled());
        type(a, R.id.et_withdrawal_amount, "0");
        click(root, R.id.ll_pay);
        assertEquals("提现金额错误", ShadowToast.getTextOfLatestToast());
        // Nothing was debited and no withdrawal row was added by any of these attempts.
        assertEquals(1000, wallet(1));
        assertEquals(2, server.table("withdrawals").size());
        assertFalse(a.isFinishing());
    }

    @Test
    public void walletScreensStayUsableWhenTheBalanceCannotBeRead() {
        loginAs("13800000001");
        // Every balance request fails on the server.
        server.on(StubServer.SVC + "/walletInfo/get", r -> {
            throw new IllegalStateException("wallet down");
        });
        MyWalletActivity wallet = open(MyWalletActivity.class, null);
        // The loading dialog must close even though the balance never came.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        WithdrawalActivity a = open(WithdrawalActivity.class, null);
        View root = a.getWindow().getDecorView();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(root, R.id.tv_money_fifty);
        // With no balance loaded, the fifty preset changes nothing, and any typed amount leaves
        // pay off.
        assertEquals("", text(root, R.id.et_withdrawal_amount));
        type(a, R.id.et_withdrawal_amount, "10");
        assertFalse(root.findViewById(R.id.ll_pay).isEnabled());
    }

    @Test
    public void withdrawalRecordsShowNewestFirstInYuan() {
        loginAs("13800000001");
        ExtractMoneyRecordActivity a = open(ExtractMoneyRecordActivity.class, null);
        ListView list = a.findViewById(R.id.lv_extractmoneyrecord_listview);
        // Two records are seeded, and row 0 is the newer one.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("02-10 10:00", rowText(list, 0, R.id.tv_extractmoneyrecord_data));
        assertEquals("支付宝", rowText(list, 0, R.id.tv_extractmoneyrecord_type));
        assertEquals("20.00元", rowText(list, 0, R.id.tv_extractmoneyrecord_amount));
        // The name shows only its last character.
        assertEquals("*明", rowText(list, 0, R.id.tv_extractmoneyrecord_name));
        assertEquals("提现失败", rowText(list, 0, R.id.tv_extractmoneyrecord_state));
        assertEquals("中国银行", rowText(list, 1, R.id.tv_extractmoneyrecord_type));
        assertEquals("100.00元", rowText(list, 1, R.id.tv_extractmoneyrecord_amount));
        assertEquals("提现成功", rowText(list, 1, R.id.tv_extractmoneyrecord_state));
    }

    @Test
    public void olderWithdrawalScreenSendsItsAmount() {
        loginAs("13800000001");
        // The older screen takes its amount from this "extractmoney" extra instead of loading a
        // balance.
        Intent extra = new Intent().putExtra("extractmoney", "20.00");
        ExtractMoneyActivity a = open(ExtractMoneyActivity.class, extra);
        View root = a.getWindow().getDecorView();
        assertEquals("20.00", text(root, R.id.tv_extractmoney_money));
        type(a, R.id.et_extractmoney_name, "王明");
        // An e-mail address is taken as an account, and the request's description names 支付宝.
        type(a, R.id.et_extractmoney_account, "wang@example.com");
        click(root, R.id.ll_pay);
        waitForToast("提现成功");
        // 20.00 yuan is debited as 2000 fen.
        assertEquals(12345 - 2000, wallet(1));
        assertTrue(server.find("withdrawals", "id", 3).get("description").getAsString().contains("支付宝"));
    }

    @Test
    public void billsListPaidRecordsSignedByKind() {
        loginAs("13800000002");
        // a top-up Alipay leaves unpaid is no bill
        ChargeMoneyActivity charge = open(ChargeMoneyActivity.class, null);
        type(charge, R.id.tv_charge_number, "8");
        click(charge.getWindow().getDecorView(), R.id.tv_charge);
        waitForToast("支付失败");
        MyBillsActivity a = open(MyBillsActivity.class, null);
        ListView list = a.findViewById(R.id.lv_bills);
        // Only the three paid records appear, newest first. The top-up is shown positive and the
        // payments negative.
        waitFor(() -> list.getAdapter().getCount() == 3);
        String[][] rows = {
                {"2026-03-03 18:10:00", "停车费", "余额", "-15.0元"},
                {"2026-03-02 12:00:00", "购买车位", "支付宝", "-30.0元"},
                {"2026-03-01 09:00:00", "账户充值", "充值", "50.0元"}};
        int[] ids = {R.id.tv_createTime, R.id.tv_payTypeStr, R.id.tv_payStateStr, R.id.tv_price};
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 4; c++) {
                assertEquals(rows[r][c], rowText(list, r, ids[c]));
            }
        }
    }

    @Test
    public void couponsAreSortedIntoThreeTabs() {
        loginAs("13800000001");
        CouponActivity a = open(CouponActivity.class, null);
        View root = a.getWindow().getDecorView();
        ListView list = a.findViewById(R.id.lv_coupon);
        // Each tab label carries its count, and all three counts are checked before any row.
        waitFor(() -> text(root, R.id.tv_unuse).equals("未使用(1)"));
        assertEquals("已使用(1)", text(root, R.id.tv_uses));
        assertEquals("已过期(1)", text(root, R.id.tv_expired));
        assertEquals("5.00", rowText(list, 0, R.id.tv_price));
        assertEquals("有效期至:2030-12-31", rowText(list, 0, R.id.tv_endtime));
        click(root, R.id.ll_expired);
        // The chosen tab's underline shows, and the list now holds the expired coupon.
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_line3).getVisibility());
        assertEquals("有效期至:2025-06-30", rowText(list, 0, R.id.tv_endtime));
        // opened from the Mine tab, a tap chooses nothing
        list.performItemClick(null, 0, 0);
        assertFalse(a.isFinishing());
    }

    @Test
    public void usedAndExpiredCouponsCannotBeChosenForTheParkingPayment() {
        loginAs("13800000001");
        // The type "1" extra opens the screen as a picker, so taps on used or expired coupons are
        // refused with a toast.
        CouponActivity a = open(CouponActivity.class, new Intent().putExtra("type", "1"));
        View root = a.getWindow().getDecorView();
        ListView list = a.findViewById(R.id.lv_coupon);
        waitFor(() -> text(root, R.id.tv_unuse).equals("未使用(1)"));
        click(root, R.id.ll_uses);
        list.performItemClick(null, 0, 0);
        assertEquals("优惠券已使用", ShadowToast.getTextOfLatestToast());
        click(root, R.id.ll_expired);
        list.performItemClick(null, 0, 0);
        assertEquals("优惠券已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void pointsScreenOpensAndGoesBack() {
        loginAs("13800000001");
        MyPointActivity a = open(MyPointActivity.class, null);
        // The back button finishes the screen.
        click(a.getWindow().getDecorView(), R.id.ll_goback);
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyListsShowTheirPlaceholders() {
        loginAs("13800000001");
        MyBillsActivity bills = open(MyBillsActivity.class, null);
        // The first user has no bills, so the placeholder shows.
        waitFor(() -> bills.findViewById(R.id.ll_tips).getVisibility() == View.VISIBLE);
        // The stored login is cleared before the second user is stored.
        UserInfoDao.delete();
        loginAs("13800000002");
        ExtractMoneyRecordActivity records = open(ExtractMoneyRecordActivity.class, null);
        waitFor(() -> records.findViewById(R.id.ll_tips).getVisibility() == View.VISIBLE);
        CouponActivity coupons = open(CouponActivity.class, null);
        waitFor(() -> text(coupons.getWindow().getDecorView(), R.id.tv_unuse).equals("未使用(0)"));
        assertEquals(0, ((ListView) coupons.findViewById(R.id.lv_coupon)).getAdapter().getCount());
        View messages = open(MessageActivity.class, null).getWindow().getDecorView();
        // Each message kind with nothing to show gets the same placeholder text.
        waitFor(() -> text(messages, R.id.tv_coupon_content).equals("暂无消息") && text(messages, R.id.tv_notice_content).equals("暂无消息"));
    }
}
