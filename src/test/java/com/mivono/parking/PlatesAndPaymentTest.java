/*
 * Robolectric tests for binding and unbinding plates, paying for a parking stay from the wallet or
 * through Alipay with an optional coupon, and listing or swipe-deleting in/out records, all run
 * against a stub server. Tests change the stored records (parkRecords, wallets, plates, coupons)
 * before or after driving the screens, then assert on row views, toasts and the stored fields.
 * Money is compared in hundredths: a stay shown as 10.50元 takes 1050 from a wallet total of 12345.
 * The helpers at the end wait for list row counts, open the next started screen from its intent,
 * and drive the pay popup and its confirm dialog.
 */
package com.mivono.parking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTaskAnswer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivono.parking.activitys.BindPlateNumberActivity;
import com.mivono.parking.activitys.CarInOutRecordsActivity;
import com.mivono.parking.activitys.CouponActivity;
import com.mivono.parking.activitys.MineLicencePlateActivity;
import com.mivono.parking.activitys.ParkingPayActivity;
import com.mivono.parking.activitys.ParkingPayDetailActivity;
import com.mivono.parking.activitys.ParkingPayListActivity;
import com.mivono.parking.activitys.PlateDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlatesAndPaymentTest extends ServerTestBase {

    @Before
    public void login() {
        // Runs before every test; the wallet, plates and records the assertions read belong to
        // userId 1.
        loginAs("13800000001");
    }

    // ---- plates ----

    @Test
    public void listsMyPlatesAndRefusesAFourth() {
        ActivityController<MineLicencePlateActivity> c = Robolectric.buildActivity(MineLicencePlateActivity.class).setup();
        ListView lv = rows(c.get(), R.id.lv_licenceplate_list, 2);
        assertEquals("沪A12345", text(row(lv, 0), R.id.tv_plate));
        assertEquals("沪B67890", text(row(lv, 1), R.id.tv_plate));

        // A third plate is inserted straight into the store, and pause/resume reloads the list so
        // it shows three rows before the add button is tried.
        plate("沪C11111");
        c.pause().resume();
        rows(c.get(), R.id.lv_licenceplate_list, 3);
        click(c.get().getWindow().getDecorView(), R.id.ll_addpark);
        // With three plates, the add tap only shows this toast and starts no bind screen.
        assertEquals("每个用户最多绑定三个车牌", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void bindsAPlatePickedFromTheProvinceGrid() {
        ActivityController<MineLicencePlateActivity> c = Robolectric.buildActivity(MineLicencePlateActivity.class).setup();
        rows(c.get(), R.id.lv_licenceplate_list, 2);
        click(c.get().getWindow().getDecorView(), R.id.ll_addpark);
        BindPlateNumberActivity b = next(c.get(), BindPlateNumberActivity.class);
        click(b.getWindow().getDecorView(), R.id.rl_addpark_no);
        GridView grid = b.findViewById(R.id.gv_provincelist);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The province grid has 34 entries; tapping entry 28 fills the prefix and hides the grid
        // again.
        assertEquals(34, grid.getAdapter().getCount());
        clickRow(grid, 28);
        assertEquals("青", text(b.getWindow().getDecorView(), R.id.tv_addpark_no));
        assertEquals(View.GONE, grid.getVisibility());

        EditText et = b.findViewById(R.id.et_addpark_no);
        // Without the checkbox the input keeps six characters, so ab12345 is cut to ab1234, and
        // the display transformation shows it in capitals without changing the stored text.
        et.setText("ab12345");
        assertEquals("ab1234", et.getText().toString());
        assertEquals("AB1234", et.getTransformationMethod().getTransformation(et.getText(), et).toString());
        ((CheckBox) b.findViewById(R.id.checkbox_park)).setChecked(true);
        assertEquals("", et.getText().toString());
        // Ticking the checkbox above cleared the input and raised the limit to seven characters,
        // so d12345678 is kept as d123456 and is bound in capitals as 青D123456.
        et.setText("d12345678");
        assertEquals("d123456", et.getText().toString());
        click(b.getWindow().getDecorView(), R.id.ll_addpark_goto);
        waitForToast("车牌绑定成功");
        assertTrue(b.isFinishing());

        c.pause().resume();
        ListView lv = rows(c.get(), R.id.lv_licenceplate_list, 3);
        assertEquals("青D123456", text(row(lv, 2), R.id.tv_plate));
    }

    @Test
    public void anEmptyPlateIsSentAndTheRefusalKeepsTheScreen() {
        // the screen has no check of its own: the server refuses the bare province
        BindPlateNumberActivity b = Robolectric.setupActivity(BindPlateNumberActivity.class);
        click(b.getWindow().getDecorView(), R.id.ll_addpark_goto);
        waitForToast("车牌绑定失败");
        assertFalse(b.isFinishing());
        // User 1 still has its two plates, so nothing was stored for the refused plate.
        assertEquals(2, server.filter("plates", "userId", 1).size());
    }

    @Test
    public void plateScreensCloseTheirLoadingDialogWhenTheServerIsDown() throws Exception {
        ActivityController<MineLicencePlateActivity> c = Robolectric.buildActivity(MineLicencePlateActivity.class).setup();
        clickRow(rows(c.get(), R.id.lv_licenceplate_list, 2), 1);
        // The detail and bind screens are set up while the server still answers; only their later
        // actions reach the stopped server.
        PlateDetailActivity d = Robolectric.buildActivity(PlateDetailActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
        BindPlateNumberActivity b = Robolectric.setupActivity(BindPlateNumberActivity.class);
        server.stop();
        click(d.getWindow().getDecorView(), R.id.ll_delete_chepai_goto);
        // The negative button is this dialog's confirm choice, as unbindsAPlateOnceOnly checks by
        // its label, so the delete request is actually sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Each action must end with its loading dialog hidden even though its request fails.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(b.getWindow().getDecorView(), R.id.ll_addpark_goto);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unbindsAPlateOnceOnly() {
        ActivityController<MineLicencePlateActivity> c = Robolectric.buildActivity(MineLicencePlateActivity.class).setup();
        clickRow(rows(c.get(), R.id.lv_licenceplate_list, 2), 1);
        Intent intent = shadowOf(c.get()).getNextStartedActivity();
        // The same intent opens the detail screen twice: the first unbind succeeds, and the second
        // gets the answer that the plate no longer exists.
        for (String toast : new String[]{"解绑成功", "车牌不存在"}) {
            PlateDetailActivity d = Robolectric.buildActivity(PlateDetailActivity.class, intent).setup().get();
            assertEquals("沪B67890", text(d.getWindow().getDecorView(), R.id.tv_delete_chepai_no));
            click(d.getWindow().getDecorView(), R.id.ll_delete_chepai_goto);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("确认", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitForToast(toast);
        }
        assertNull(server.find("plates", "plateNum", "沪B67890"));
        c.pause().resume();
        ListView lv = rows(c.get(), R.id.lv_licenceplate_list, 1);
        assertEquals("沪A12345", text(row(lv, 0), R.id.tv_plate));
    }

    // ---- parking payment ----

    @Test
    public void listsMyCarsInsideAndReloadsOnPull() {
        ParkingPayListActivity a = payList(130);
        ListView lv = a.findViewById(R.id.content_view);
        View r = row(lv, 0);
        // The first row is record 1, parked for 130 minutes and shown unpaid at 10.50元; the second
        // row is already paid at 6.00元.
        assertEquals("沪A12345 人民广场停车场 10.50元 待支付", text(r, R.id.tv_plate) + " " + text(r, R.id.tv_park_name)
                + " " + text(r, R.id.tv_price) + " " + text(r, R.id.tv_state));
        assertEquals("沪B67890 6.00元 已支付", text(row(lv, 1), R.id.tv_plate) + " " + text(row(lv, 1), R.id.tv_price)
                + " " + text(row(lv, 1), R.id.tv_state));

        // Giving record 2 an exit time means its car is no longer inside, so the reload from the
        // pull below must leave one row.
        record(2).addProperty("outDate", StubServer.now());
        View pull = a.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        // A drag at x 100 from y 10 down to y 400, released there, is the pull gesture on the
        // refresh view; all three events share one timestamp.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        rows(a, R.id.content_view, 1);
    }

    @Test
    public void aRowPressedOnComingBackBeforeTheReloadDoesNotCrash() {
        // Record 1 is set to 130 minutes so that both screens list the same two rows.
        record(1).addProperty("inDate", ago(130));
        for (Class<? extends Activity> cls : new Class[]{ParkingPayListActivity.class, ParkingPayActivity.class}) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
            ListView lv = rows(c.get(), R.id.content_view, 2);
            // The restart cycle makes each screen reload its list.
            c.pause().stop().restart().start().resume();
            // a row pressed before the reload's replies arrive lays the list out
            View r = lv.getChildAt(0);
            long t = SystemClock.uptimeMillis();
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, r.getTop() + r.getHeight() / 2, 0));
            // Advancing the main looper by the tap timeout lets the press register before it is
            // cancelled; the list must still settle at two rows afterwards.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, r.getTop() + r.getHeight() / 2, 0));
            rows(c.get(), R.id.content_view, 2);
        }
    }

    @Test
    public void aFailedBalanceRequestStillListsTheCarsAndOffersPayment() {
        // Only the wallet route fails; the car list route keeps answering.
        server.on(StubServer.SVC + "/walletInfo/get", r -> {
            throw new IllegalStateException("wallet down");
        });
        payList(130);
        // The loading dialog closes even though the balance request failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ParkingPayActivity a = Robolectric.setupActivity(ParkingPayActivity.class);
        clickRow(rows(a, R.id.content_view, 2), 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // With no balance received, the popup shows 0.00.
        assertEquals("0.00", text(popup.getContentView(), R.id.tv_balance));
    }

    @Test
    public void aServerDownLeavesNoPayScreenLoading() throws Exception {
        ParkingPayDetailActivity d = detail(payList(130));
        server.stop();
        // With the server stopped, the pay tap, the list screen and the pay screen must each end
        // with no loading dialog showing, and the list also shows its tips view.
        click(d.getWindow().getDecorView(), R.id.tv_pay);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        ParkingPayListActivity list = Robolectric.setupActivity(ParkingPayListActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_tips).getVisibility());
        Robolectric.setupActivity(ParkingPayActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theOrderScreenStopsTickingWhenItCloses() {
        ParkingPayListActivity list = payList(130);
        // tickers counts threads across the whole JVM, so the test compares against the count
        // taken before the screen opens rather than against a fixed number.
        int before = tickers();
        clickRow(list.findViewById(R.id.content_view), 0);
        ActivityController<ParkingPayDetailActivity> c = Robolectric.buildActivity(ParkingPayDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        waitFor(() -> tickers() == before + 1);
        // Destroying the screen must end its ticking thread and bring the count back down.
        c.pause().stop().destroy();
        waitFor(() -> tickers() == before);
    }

    @Test
    public void showsOneParkingOrder() {
        ParkingPayDetailActivity d = detail(payList(130));
        View v = d.getWindow().getDecorView();
        assertEquals("沪A12345", text(v, R.id.tv_plate));
        assertEquals("人民广场停车场", text(v, R.id.tv_park_name));
        assertEquals("月租车", text(v, R.id.tv_park_type));
        assertEquals(record(1).get("inDate").getAsString(), text(v, R.id.tv_start_time));
        // 130 minutes reads as 2时10分; only the start is compared because the elapsed time keeps
        // counting on from there.
        assertTrue(text(v, R.id.tv_time).startsWith("2时10分"));
        assertEquals("10.50元", text(v, R.id.tv_price));
        assertEquals("10.50元", text(v, R.id.tv_totalprice));
    }

    @Test
    public void aPickedCouponLowersTheTotalAndTheCharge() {
        ParkingPayDetailActivity d = detail(payList(130));
        click(d.getWindow().getDecorView(), R.id.rl_coupons);
        // The coupon screen is started for a result with request code 1, and its result is handed
        // back by hand through receiveResult.
        ShadowActivity.IntentForResult asked = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, asked.intent).setup().get();
        clickRow(rows(coupons, R.id.lv_coupon, 1), 0);
        assertTrue(coupons.isFinishing());
        shadowOf(d).receiveResult(asked.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("5.00元", text(d.getWindow().getDecorView(), R.id.tv_coupons));
        // A 5.00 coupon taken off 10.50 leaves 5.50, so the wallet is charged 550 hundredths
        // instead of 1050.
        assertEquals("5.50", text(d.getWindow().getDecorView(), R.id.tv_totalprice));

        pay(d, R.id.ll_choose_balancepay);
        waitForToast("余额支付停车费成功");
        assertEquals(12345 - 550, wallet());
        assertEquals("1", server.find("coupons", "id", 1).get("isUsed").getAsString());
    }

    @Test
    public void paysFromTheWalletOnce() {
        ParkingPayDetailActivity d = detail(payList(130));
        pay(d, R.id.ll_choose_balancepay);
        waitForToast("余额支付停车费成功");
        assertTrue(d.isFinishing());
        assertEquals(12345 - 1050, wallet());
        // State 3 marks the record as paid; an unpaid record holds 1.
        assertEquals("3", record(1).get("state").getAsString());

        ParkingPayListActivity list = payList(130);
        assertEquals("已支付", text(row(list.findViewById(R.id.content_view), 0), R.id.tv_state));
        ParkingPayDetailActivity again = detail(list);
        // A second payment on the paid record is refused with this toast, and the wallet keeps
        // only the single charge.
        click(again.getWindow().getDecorView(), R.id.tv_pay);
        waitForToast("本次停车已经支付成功,无需重复支付");
        assertEquals(12345 - 1050, wallet());
    }

    @Test
    public void letsAFreeStayGoChargesTheFeeAtPayTimeAndRefusesAShortWallet() {
        // Ten minutes costs 0.00, and paying only says that the stay is free.
        ParkingPayDetailActivity d = detail(payList(10));
        assertEquals("0.00元", text(d.getWindow().getDecorView(), R.id.tv_price));
        click(d.getWindow().getDecorView(), R.id.tv_pay);
        waitForToast("本次停车免费");

        d = detail(payList(130));
        // The detail shows the 130-minute fee, but the entry is moved back to 190 minutes before
        // paying, so the charge is worked out at pay time: 1400, which is more than a wallet of
        // 1300, so it is refused and the record stays unpaid.
        record(1).addProperty("inDate", ago(190));
        server.find("wallets", "userId", 1).addProperty("total", 1300);
        pay(d, R.id.ll_choose_balancepay);
        waitForToast("支付失败啦,请稍候再试");
        assertEquals(1300, wallet());
        assertEquals("1", record(1).get("state").getAsString());

        // With 1500 in the wallet, the same 1400 charge goes through and leaves 100.
        server.find("wallets", "userId", 1).addProperty("total", 1500);
        pay(d, R.id.ll_choose_balancepay);
        waitForToast("余额支付停车费成功");
        assertEquals(1500 - 1400, wallet());
    }

    @Test
    public void paysWithAlipayOnlyWhenItAnswersPaid() {
        ParkingPayDetailActivity d = detail(payList(130));
        // Before any answer is set, the Alipay task's reply does not count as paid, so the record
        // stays at state 1.
        pay(d, R.id.rl_choose_zfbpay);
        waitForToast("支付失败");
        assertEquals("1", record(1).get("state").getAsString());

        // Setting the next answer to 9000 makes the following attempt succeed; the fee is recorded
        // on an order for record 1 with totalPrice 1050, and the wallet is untouched.
        PayTaskAnswer.next = "9000";
        pay(d, R.id.rl_choose_zfbpay);
        waitForToast("支付成功");
        assertEquals("3", record(1).get("state").getAsString());
        assertEquals(12345, wallet());
        JsonObject order = server.find("orders", "refId", 1);
        assertEquals(1, order.get("state").getAsInt());
        assertEquals(1050, order.get("totalPrice").getAsInt());
    }

    @Test
    public void parkingPayScreenStartedDirectlyPaysARow() {
        record(1).addProperty("inDate", ago(130));
        // This screen is opened directly rather than from the pay list, and it pays record 1 from
        // the wallet.
        ParkingPayActivity a = Robolectric.setupActivity(ParkingPayActivity.class);
        clickRow(rows(a, R.id.content_view, 2), 0);
        choose(R.id.ll_choose_balancepay);
        waitForToast("余额支付停车费成功");
        assertTrue(a.isFinishing());
        assertEquals(12345 - 1050, wallet());
        assertEquals("3", record(1).get("state").getAsString());
    }

    // ---- in/out records ----

    @Test
    public void listsMyRecordsNewestFirst() {
        CarInOutRecordsActivity a = Robolectric.setupActivity(CarInOutRecordsActivity.class);
        ListView lv = rows(a, R.id.lv_carsinoutrecords, 4);
        View inside = row(lv, 0);
        // Row 0 is a car still inside, so its exit field is empty, which leaves two spaces between
        // the entry time and the price in the expected text.
        assertEquals("沪B67890 2026-12-15 09:30:00  6.00 静安寺停车场", text(inside, R.id.tv_carsinoutrecords_platenum)
                + " " + text(inside, R.id.tv_carsinoutrecords_inDate) + " " + text(inside, R.id.tv_carsinoutrecords_outDate)
                + " " + text(inside, R.id.tv_carsinoutrecords_price) + " " + text(inside, R.id.tv_carsinoutrecords_parkno));
        View left = row(lv, 2);
        // For a car that has left, the exit field holds the stay length, here 2时15分0秒, in place of
        // a date.
        assertEquals("沪A12345 2时15分0秒 18.00", text(left, R.id.tv_carsinoutrecords_platenum) + " "
                + text(left, R.id.tv_carsinoutrecords_outDate) + " " + text(left, R.id.tv_carsinoutrecords_price));
    }

    @Test
    public void deletesASwipedRecord() {
        CarInOutRecordsActivity a = Robolectric.setupActivity(CarInOutRecordsActivity.class);
        ListView lv = rows(a, R.id.lv_carsinoutrecords, 4);
        // Deleting the second row marks record 1 with isDel 1 on the server, and a newly opened
        // screen also lists three rows.
        swipeDelete(lv, 1);
        rows(a, R.id.lv_carsinoutrecords, 3);
        assertEquals("1", record(1).get("isDel").getAsString());
        ListView again = rows(Robolectric.setupActivity(CarInOutRecordsActivity.class), R.id.lv_carsinoutrecords, 3);
        assertEquals("沪A12345 18.00", text(row(again, 1), R.id.tv_carsinoutrecords_platenum) + " "
                + text(row(again, 1), R.id.tv_carsinoutrecords_price));
    }

    @Test
    public void deletesTwoRecordsSwipedBeforeEitherReply() {
        // The latch holds every delete reply until both swipes are sent, so the second delete is
        // made while the first is still unanswered; the 10-second limit on the wait keeps a missed
        // countdown from hanging the test.
        CountDownLatch bothSent = new CountDownLatch(1);
        server.on(StubServer.SVC + "/carsInOut/del", r -> {
            try {
                bothSent.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Copies the isDel value sent with the request onto the record whose id came with it.
            record(Integer.parseInt(r.get("id"))).addProperty("isDel", r.get("isDel"));
            return StubServer.ok("");
        });
        CarInOutRecordsActivity a = Robolectric.setupActivity(CarInOutRecordsActivity.class);
        ListView lv = rows(a, R.id.lv_carsinoutrecords, 4);
        swipeDelete(lv, 0);
        swipeDelete(lv, 1);
        bothSent.countDown();
        // Both swiped rows go, leaving the two older entries in order.
        rows(a, R.id.lv_carsinoutrecords, 2);
        assertEquals("2026-12-10 10:00:00 2026-12-01 18:20:00", text(row(lv, 0), R.id.tv_carsinoutrecords_inDate) + " "
                + text(row(lv, 1), R.id.tv_carsinoutrecords_inDate));
    }

    @Test
    public void aRecordWithNoExitDateShowsNoStay() {
        // A record with no outDate field at all; it is the only row the replaced route returns.
        JsonObject inside = new JsonObject();
        inside.addProperty("id", 2);
        inside.addProperty("plateNum", "沪B67890");
        inside.addProperty("parkName", "静安寺停车场");
        inside.addProperty("inDate", "2026-12-15 09:30:00");
        inside.addProperty("price", 600);
        JsonArray records = new JsonArray();
        records.add(inside);
        server.on(StubServer.SVC + "/carsInOut/pageList", r -> StubServer.ok(records));
        CarInOutRecordsActivity a = Robolectric.setupActivity(CarInOutRecordsActivity.class);
        assertEquals("", text(row(rows(a, R.id.lv_carsinoutrecords, 1), 0), R.id.tv_carsinoutrecords_outDate));
    }

    // ---- helpers ----

    private void plate(String plateNum) {
        // Inserts a plate for user 1 straight into the stub store, without going through the bind
        // screen.
        JsonObject p = new JsonObject();
        p.addProperty("userId", 1);
        p.addProperty("plateNum", plateNum);
        server.insert("plates", p);
    }

    /**
     * Tests change a parking record through this lookup before a screen loads it.
     */
    private JsonObject record(int id) {
        return server.find("parkRecords", "id", id);
    }

    /**
     * The wallet total of user 1, in hundredths.
     */
    private long wallet() {
        return server.find("wallets", "userId", 1).get("total").getAsLong();
    }

    private static String ago(int minutes) {
        // Formats the time that many minutes ago as yyyy-MM-dd HH:mm:ss; the L keeps the
        // millisecond product in long arithmetic.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /** The running threads that tick the elapsed time of an order screen. */
    private static int tickers() {
        // Counts a live thread once if any frame on its stack belongs to a nested or anonymous
        // class of ParkingPayDetailActivity, whose names start with the outer class name and a
        // dollar sign; the break keeps a thread with several such frames from being counted twice.
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith(ParkingPayDetailActivity.class.getName() + "$")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    private static View row(ListView lv, int i) {
        // Builds a fresh view for row i from the adapter rather than reading a laid-out child, so
        // rows that are not on screen can be read too.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static void clickRow(AdapterView<?> av, int i) {
        // Clicks with a null view, passing the position as the id as well.
        av.performItemClick(null, i, i);
        waitFor(() -> true);
    }

    private static ListView rows(Activity a, int id, int n) {
        ListView lv = a.findViewById(id);
        waitFor(() -> lv.getAdapter().getCount() == n);
        return lv;
    }

    /**
     * Takes the intent the given screen started, checks that it targets cls and builds that screen
     * from it; the intent is used up, so a second call needs a new start.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The parking-pay list with record 1 (plate 沪A12345, unpaid) parked since the given minutes. */
    private ParkingPayListActivity payList(int minutes) {
        // Sets record 1's entry time before the screen loads, so the fee shown follows from the
        // minutes; for example, 130 gives 10.50元.
        record(1).addProperty("inDate", ago(minutes));
        ParkingPayListActivity a = Robolectric.setupActivity(ParkingPayListActivity.class);
        rows(a, R.id.content_view, 2);
        return a;
    }

    private static ParkingPayDetailActivity detail(ParkingPayListActivity list) {
        clickRow(list.findViewById(R.id.content_view), 0);
        return next(list, ParkingPayDetailActivity.class);
    }

    /** Taps pay, then an option of the pay popup, and confirms it. */
    private static void pay(Activity a, int option) {
        click(a.getWindow().getDecorView(), R.id.tv_pay);
        // Waits for the loading dialog raised by the pay tap to close before the popup is read.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        choose(option);
    }

    private static void choose(int option) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(option).performClick();
        // The chosen option leads to a confirm dialog, and its bt_enter button sends the payment.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_enter).performClick();
    }

    /** Swipes a row to the left and taps its delete button. */
    private static void swipeDelete(ListView lv, int i) {
        // getChildAt only covers rows that have been laid out, so this waits until row i exists as
        // a child.
        waitFor(() -> lv.getChildCount() > i);
        ViewGroup r = (ViewGroup) lv.getChildAt(i);
        int y = r.getTop() + r.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // Presses 10 pixels from the right edge, drags left to x 100 and then x 10, and lifts, all
        // at the row's vertical centre; the scroll check below shows that the row slid open.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, lv.getWidth() - 10}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_UP, 10}}) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], y, 0));
        }
        // Once the row has slid open, its second child holds the revealed buttons, and the first
        // of those is the delete button clicked next.
        assertTrue(r.getScrollX() > 0);
        ((ViewGroup) r.getChildAt(1)).getChildAt(0).performClick();
    }
}
