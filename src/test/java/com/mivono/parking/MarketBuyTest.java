/*
 * Buys market carports end to end against the server. A detail screen's buy button opens a plate
 * popup, and the chosen plate leads to a confirm screen whose pay popup settles from the wallet or
 * through Alipay, with the answer decided by PayTaskAnswer.next. Confirm screens can also be
 * opened directly with the carport detail JSON the details pass on. Assertions then read the
 * server's carports, orders, buy logs and wallet. User 1's wallet holds 12345, shown as 123.45元.
 */
package com.mivono.parking;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTaskAnswer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivono.parking.activitys.ChargeMoneyActivity;
import com.mivono.parking.activitys.EnterShareWithDayActivity;
import com.mivono.parking.activitys.EnterShareWithHourActivity;
import com.mivono.parking.activitys.MainActivity;
import com.mivono.parking.activitys.MarketDetailWithDayActivity;
import com.mivono.parking.activitys.MarketDetailWithHourActivity;
import com.mivono.parking.activitys.MineLicencePlateActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MarketBuyTest extends MarketTestBase {

    /** The carport's detail as the detail screens hand it to the confirm screens. */
    private String detail(int id) throws Exception {
        // showImgs=true includes images in the reply. The first entry of data.data is returned as
        // raw JSON text, the form the confirm screens take as their detail extra.
        URL url = new URL(server.url() + StubServer.SVC + "/carportInfo/pageList?id=" + id + "&showImgs=true");
        JsonObject reply = JsonParser.parseReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        return reply.getAsJsonObject("data").getAsJsonArray("data").get(0).toString();
    }

    /** Taps the first plate of the plate popup the buy button opened. */
    private static void choosePlate() {
        // The popup only shows after the user's plates are loaded. User 1 has two plates, and row
        // 0 is picked.
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        ListView plates = latestPopup().getContentView().findViewById(R.id.lv_popupwindow_chooseplate);
        assertEquals(2, plates.getAdapter().getCount());
        shadowOf(plates).performItemClick(0);
    }

    private static View payPopup(android.app.Activity screen) {
        // The screen's balance field stays "-1" until the wallet has been read, so the pay tap
        // waits for it.
        waitFor(() -> !"-1".equals(field(screen, "balance")));
        click(screen.getWindow().getDecorView(), R.id.rl_to_pay);
        return latestPopup().getContentView();
    }

    private JsonObject buyLog(int carportId) {
        return server.find("carportBuyLogs", "carportId", carportId);
    }

    @Test
    public void buyDayCarportFromTheBalance() {
        loginAs("13800000001");
        carport(1).addProperty("effTime", daysFromNow(2));
        MarketDetailWithDayActivity d = open(MarketDetailWithDayActivity.class, "id", "1");
        waitFor(() -> field(d, "carPortDetil") != null);
        click(d.getWindow().getDecorView(), R.id.ll_parkspace_buy);
        choosePlate();
        EnterShareWithDayActivity e = follow(d, EnterShareWithDayActivity.class);
        // Three days at 15.00 come to 45.00元.
        waitForText(e, R.id.tv_price, "45.00元");
        assertEquals("3天  (" + daysFromNow(2).substring(0, 10) + "截止)", text(e, R.id.tv_share_leases));
        assertEquals("沪A12345", text(e, R.id.tv_plate));
        assertEquals("15.00", text(e, R.id.tv_single_price));

        View pay = payPopup(e);
        assertEquals("123.45元", ((android.widget.TextView) pay.findViewById(R.id.tv_balance)).getText().toString());
        assertEquals(View.GONE, pay.findViewById(R.id.tv_to_alipay).getVisibility());
        click(pay, R.id.tv_confirm_payment);
        waitForToast("余额支付成功");
        // 12345 - 4500 leaves 7845 in the wallet.
        assertEquals(12345 - 4500, wallet(1));
        assertEquals("1", carport(1).get("state").getAsString());
        assertEquals("0", server.find("orders", "refId", 1).get("publishType").getAsString()); // as the app sent it
        MainActivity main = follow(e, MainActivity.class);
        // After paying, the main screen opens on page 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.index_viewpager)).getCurrentItem());
    }

    /** Pays carport `id` on a confirm screen through Alipay: unpaid until Alipay answers paid. */
    private void alipay(android.app.Activity e, int id) {
        // Alipay is chosen as the pay method before tapping pay.
        click(e.getWindow().getDecorView(), R.id.rl_ali_btn);
        click(e.getWindow().getDecorView(), R.id.rl_to_pay);
        // Before next is set, Alipay's answer is a failure, so the carport stays unsold.
        waitForToast("支付失败");
        assertEquals("0", carport(id).get("state").getAsString());

        // With next set to 9000, the same tap reports success.
        PayTaskAnswer.next = "9000";
        click(e.getWindow().getDecorView(), R.id.rl_to_pay);
        waitForToast("支付成功");
        assertEquals("1", carport(id).get("state").getAsString());
        assertEquals(1, buyLog(id).get("userId").getAsInt());
        // The wallet is untouched, because Alipay paid and not the balance.
        assertEquals(12345, wallet(1));
    }

    @Test
    public void buyDayOrHourCarportThroughAlipayPaysOnlyWhenAlipaySaysSo() throws Exception {
        loginAs("13800000001");
        carport(2).addProperty("effTime", daysFromNow(6));
        EnterShareWithDayActivity d = open(EnterShareWithDayActivity.class, "detail", detail(2), "plate", "沪A12345");
        // The price is filled in asynchronously and ends with 元 once it is computed.
        waitFor(() -> text(d, R.id.tv_price).endsWith("元"));
        alipay(d, 2);
        EnterShareWithHourActivity h = open(EnterShareWithHourActivity.class, "detail", detail(4), "plate", "沪A12345");
        waitForText(h, R.id.tv_price, "30.00元");
        alipay(h, 4);
    }

    @Test
    public void tooLittleBalanceOffersTopUpAndAlipay() throws Exception {
        loginAs("13800000001");
        EnterShareWithDayActivity e = open(EnterShareWithDayActivity.class, "detail", detail(1), "plate", "沪A12345");
        View pay = payPopup(e);
        // The balance does not cover carport 1 here, so the confirm button is hidden and top-up
        // and Alipay are offered.
        assertEquals(View.GONE, pay.findViewById(R.id.tv_confirm_payment).getVisibility());
        click(pay, R.id.tv_balance_charge);
        assertEquals(ChargeMoneyActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());

        // The popup is opened again. Paying through Alipay from it fails, leaving both the carport
        // and the wallet unchanged.
        click(payPopup(e), R.id.tv_to_alipay);
        waitForToast("支付失败");
        assertEquals("0", carport(1).get("state").getAsString());
        assertEquals(12345, wallet(1));
    }

    @Test
    public void buyingNeedsAnotherOwnerAndAPlate() {
        loginAs("13800000001");
        MarketDetailWithDayActivity own = open(MarketDetailWithDayActivity.class, "id", "3");
        waitFor(() -> field(own, "carPortDetil") != null);
        click(own.getWindow().getDecorView(), R.id.ll_parkspace_buy);
        waitForToast("无法购买自己发布的车位");

        // With every one of user 1's plates removed, the buy tap shows a dialog whose enter button
        // opens the plate screen.
        for (com.google.gson.JsonElement plate : server.filter("plates", "userId", 1)) {
            server.table("plates").remove(plate);
        }
        MarketDetailWithDayActivity d = open(MarketDetailWithDayActivity.class, "id", "1");
        waitFor(() -> field(d, "carPortDetil") != null);
        click(d.getWindow().getDecorView(), R.id.ll_parkspace_buy);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.mivono.parking.view.MivonoDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_enter).performClick();
        assertEquals(MineLicencePlateActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCarportSoldMeanwhileIsNotPaidFor() throws Exception {
        loginAs("13800000001");
        carport(2).addProperty("effTime", daysFromNow(6));
        EnterShareWithDayActivity e = open(EnterShareWithDayActivity.class, "detail", detail(2), "plate", "沪A12345");
        waitFor(() -> text(e, R.id.tv_price).endsWith("元"));
        // The carport is sold on the server after the confirm screen has loaded. The pay tap then
        // toasts and makes no order.
        carport(2).addProperty("state", "1");
        click(e.getWindow().getDecorView(), R.id.rl_ali_btn);
        click(e.getWindow().getDecorView(), R.id.rl_to_pay);
        waitForToast("该车位已被分享");
        assertEquals(0, server.table("orders").size());
    }

    @Test
    public void buyHourCarportWhoseOrderIsMadeOnEntry() {
        loginAs("13800000001");
        MarketDetailWithHourActivity d = open(MarketDetailWithHourActivity.class, "id", "4");
        waitFor(() -> field(d, "carPortDetil") != null);
        click(d.getWindow().getDecorView(), R.id.tv_sharepark);
        choosePlate();
        EnterShareWithHourActivity e = follow(d, EnterShareWithHourActivity.class);
        waitForText(e, R.id.tv_price, "30.00元");
        // The hour confirm screen makes its order on entry, before any payment, while the carport
        // itself stays unsold.
        assertEquals(1, server.table("orders").size());
        assertEquals("0", carport(4).get("state").getAsString());

        click(payPopup(e), R.id.tv_confirm_payment);
        waitForToast("余额支付成功");
        // 12345 - 3000 leaves 9345 in the wallet.
        assertEquals(12345 - 3000, wallet(1));
        assertEquals("1", carport(4).get("state").getAsString());
        assertEquals("6", buyLog(4).get("state").getAsString());
        assertEquals(MainActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void confirmScreensSayWhenTheTimeCannotBeReadAndTakeNoPayTapBeforeTheirData() throws Exception {
        loginAs("13800000001");
        for (Class<? extends android.app.Activity> screen : List.of(EnterShareWithDayActivity.class, EnterShareWithHourActivity.class)) {
            System.setProperty("http.proxyPort", "1"); // the time host cannot be reached on entry
            android.app.Activity e = open(screen, "detail", detail(screen == EnterShareWithDayActivity.class ? 1 : 4), "plate", "沪A12345");
            // Without the time, the confirm screen toasts that the network is busy.
            waitForToast("网络繁忙,请稍候再试");
            server.useAsProxy();
            // Toasts are cleared so that each wait below can only see a new toast.
            ShadowToast.reset();
            click(e.getWindow().getDecorView(), R.id.rl_to_pay);
            // Without the time, no pay tap goes through, whether from the balance or through
            // Alipay.
            waitForToast("数据请求中,请稍候!");
            ShadowToast.reset();
            click(e.getWindow().getDecorView(), R.id.rl_ali_btn);
            click(e.getWindow().getDecorView(), R.id.rl_to_pay);
            waitForToast("数据请求中,请稍候!");
        }
        // Neither screen made an order or charged the wallet.
        assertEquals(0, server.table("orders").size());
        assertEquals(12345, wallet(1));
    }

    @Test
    public void sharingAgreementOpensAndCloses() throws Exception {
        loginAs("13800000001");
        EnterShareWithHourActivity e = open(EnterShareWithHourActivity.class, "detail", detail(4), "plate", "沪A12345");
        click(e.getWindow().getDecorView(), R.id.tv_mivono_share_agreement);
        // The agreement link opens a dialog, and its cancel view closes it.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertEquals(true, agreement.isShowing());
        agreement.findViewById(R.id.iv_cancel).performClick();
        assertFalse(agreement.isShowing());
    }
}
