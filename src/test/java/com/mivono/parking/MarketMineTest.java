/*
 * Robolectric tests for the market's "mine" screens, run against a stub server whose tables the
 * tests seed, change and read back: publishing a day carport, my publications, my collections, my
 * orders and the two order detail screens. Each test logs in by phone number, builds screens from
 * the intents the app itself starts, and taps rows, dialogs and buttons. It then checks the screen
 * text, the next started intent, a toast, or the rows the server stored. List helpers render every
 * row fresh from the adapter. Some tests hold a server route on a CountDownLatch to keep a request
 * in flight while the screen is changed, then check what its late answer does.
 */
package com.mivono.parking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivono.parking.activitys.DateSelectActivity;
import com.mivono.parking.activitys.ImageSelectActivity;
import com.mivono.parking.activitys.MarketDetailWithDayActivity;
import com.mivono.parking.activitys.MarketDetailWithHourActivity;
import com.mivono.parking.activitys.MyBoughtParkActivity;
import com.mivono.parking.activitys.MyCollectionActivity;
import com.mivono.parking.activitys.MyPublishActivity;
import com.mivono.parking.activitys.OrderDetailsWithDayActivity;
import com.mivono.parking.activitys.OrderDetailsWithHourActivity;
import com.mivono.parking.activitys.PublishWithDayActivity;
import com.mivono.parking.bean.WhiteListInfo;
import com.mivono.parking.constent.Constant;
import com.squareup.timessquare.CalendarCellView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MarketMineTest extends MarketTestBase {

    /**
     * Each position is rendered with a null convertView, so every row is inflated anew rather than
     * recycled. The TextView with textId is read from it, in adapter order. An empty adapter gives
     * an empty list.
     */
    private static List<String> rows(Activity screen, int listId, int textId) {
        ListView list = screen.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private static List<String> titles(Activity screen, int listId) {
        // The publication row's title id is also used by the collection and bought-order lists, so
        // the tests call this on all three screens.
        return rows(screen, listId, R.id.tv_mypublish_item_title);
    }

    private static Intent tapRow(Activity screen, int listId, int position) {
        // Returns the intent the click started, or null when the tap only showed a toast.
        // Robolectric removes the intent from its queue, so a later call sees only newer starts.
        shadowOf((ListView) screen.findViewById(listId)).performItemClick(position);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The server's answer to a request, as it stands before a test replaces the route. */
    private String get(String pathAndQuery) throws IOException {
        // Reads the whole body as UTF-8. Tests save these bodies before installing their own
        // route, which then returns them unchanged.
        try (InputStream in = new URL(server.url() + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void await(CountDownLatch held) {
        try {
            // Waits at most ten seconds and ignores whether the latch opened, so a latch never
            // released only delays the route. An interrupt becomes an IllegalStateException, so
            // callers need no throws clause.
            held.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void choose(int id) {
        // Clicks a view inside the most recently shown dialog. The caller must have opened that
        // dialog just before, or the lookup hits an older dialog, or null when none was shown.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static CalendarCellView firstSelectableDay(View v) {
        // Depth-first search in child order for a cell that is both selectable and in the current
        // month, so greyed-out and adjacent-month cells are skipped. It returns null if the whole
        // tree has none.
        if (v instanceof CalendarCellView && ((CalendarCellView) v).isSelectable() && ((CalendarCellView) v).isCurrentMonth()) {
            return (CalendarCellView) v;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views, which
        // have no children to search.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CalendarCellView c = firstSelectableDay(((ViewGroup) v).getChildAt(i));
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void publishDayCarportWithPhotoDateSlotCycleAndPrice() {
        loginAs("13800000002");
        // Deep copies, so the fields added below change only the bean built here and not the
        // server's stored rows.
        JsonObject entry = server.find("whiteList", "id", 5).deepCopy();
        JsonObject park = server.find("parkSystems", "parkCode", "P0001").deepCopy();
        JsonObject where = server.find("locaInfos", "id", 1); // as the space chooser sets it
        park.add("mapLat", where.get("mapLat"));
        park.add("mapLng", where.get("mapLng"));
        entry.add("parkSysInfo", park);
        // The screen expects the whitelist entry, with its park nested under parkSysInfo, as a
        // WhiteListInfo bean in the "WhiteListInfo" extra; Gson builds it from the JSON.
        WhiteListInfo space = new Gson().fromJson(entry, WhiteListInfo.class);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PublishWithDayActivity.class).putExtra("WhiteListInfo", space);
        PublishWithDayActivity p = Robolectric.buildActivity(PublishWithDayActivity.class, start).setup().get();
        View root = p.getWindow().getDecorView();
        // Publishing checks its fields in a fixed order: photo, date, time slot, cycle, price.
        // Each early tap on publish toasts about the first field still missing, which is how the
        // test walks through them.
        click(root, R.id.ll_publish);
        waitForToast("请至少上传一张图片");

        GridView grid = p.findViewById(R.id.gv_photo);
        // With no photo chosen, position 0 is the add tile; its click starts the image selector
        // for result with request code 100.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_child_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        ImageSelectActivity images = Robolectric.buildActivity(ImageSelectActivity.class, pick.intent).setup().get();
        Uri photo = Uri.parse("content://media/external/images/media/1");
        // The content resolver serves these three bytes for the photo URI; the publish step only
        // needs the picked path to exist.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // The selector starts its own picker for result. Answering that picker with the URI is
        // what fills the shared static Constant.picPathList.
        shadowOf(images).receiveResult(shadowOf(images).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(2, Constant.picPathList.size());
        // The publish screen gets only the selector's result code, with no data intent. Its upload
        // then runs asynchronously, so the test waits for the private filesList to hold one entry.
        shadowOf(p).receiveResult(pick.intent, shadowOf(images).getResultCode(), null);
        waitFor(() -> ((List<?>) field(p, "filesList")).size() == 1);
        click(root, R.id.ll_publish);
        waitForToast("请选择车位租期");

        click(root, R.id.rl_date);
        ShadowActivity.IntentForResult pickDate = shadowOf(p).getNextStartedActivityForResult();
        DateSelectActivity dates = Robolectric.buildActivity(DateSelectActivity.class, pickDate.intent).setup().get();
        CalendarCellView day = firstSelectableDay(dates.getWindow().getDecorView());
        // daysFromNow gives "yyyy-MM-dd 23:59:59"; the first ten characters keep just the date.
        // The assertion below expects the first selectable cell of the current month to be seven
        // days ahead.
        String chosen = daysFromNow(7).substring(0, 10);
        day.performClick();
        // Tapping a day finishes the date screen. Its result is handed back by hand because
        // Robolectric does not deliver results between activities built separately.
        waitFor(dates::isFinishing);
        shadowOf(p).receiveResult(pickDate.intent, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
        assertEquals(chosen, text(p, R.id.tv_date));
        click(root, R.id.ll_publish);
        waitForToast("请选择分享时段");

        click(root, R.id.rl_time);
        // Time slot and cycle are each picked in a dialog; choose clicks the option in the dialog
        // the tap before just opened.
        choose(R.id.tv_1);
        click(root, R.id.ll_publish);
        waitForToast("请选择分享周期");
        click(root, R.id.rl_cycle);
        choose(R.id.tv_all);
        click(root, R.id.ll_publish);
        waitForToast("请输入分享价格");

        click(root, R.id.rl_price);
        EditText price = ShadowDialog.getLatestDialog().findViewById(R.id.et_price);
        // Each pair is the text typed and the toast the enter button must raise: empty, zero, and
        // 5, which is below the allowed daily range.
        for (String[] typed : new String[][]{{"", "请输入要分享的价格"}, {"0", "分享的价格不能为零元/天!"}, {"5", "分享的价格必须在10至100元/天!"}}) {
            price.setText(typed[0]);
            choose(R.id.bt_enter);
            waitForToast(typed[1]);
        }
        // The field clamps 150 to the upper bound itself, giving "100.0" before enter is pressed.
        price.setText("150");
        assertEquals("100.0", price.getText().toString());
        choose(R.id.bt_enter);
        assertEquals("100.0元/天", text(p, R.id.tv_price));
        click(root, R.id.ll_publish);
        waitForToast("发布成功");

        // The carport just published is the last row of the server's table.
        JsonObject c = server.table("carports").get(server.table("carports").size() - 1).getAsJsonObject();
        // The 100.0 per day shown is stored as "10000", a hundred times the shown amount.
        assertEquals("10000", c.get("price").getAsString());
        assertEquals(chosen + " 23:59:59", c.get("effTime").getAsString());
        // The stored image URL is the uploaded file's key with a leading slash; it is compared
        // with the first key in server.files.
        assertEquals("/" + server.files.keySet().iterator().next(), c.get("imgUrl").getAsString());
        assertEquals("0", c.get("state").getAsString());
        // A successful publish starts MyPublishActivity; follow checks the class and opens it with
        // that intent.
        MyPublishActivity mine = follow(p, MyPublishActivity.class);
        click(mine.getWindow().getDecorView(), R.id.rl_day);
        // The day tab now lists four publications, with the new one first.
        waitFor(() -> titles(mine, R.id.lv_mine_publish).size() == 4);
        assertEquals("人民广场停车场", titles(mine, R.id.lv_mine_publish).get(0));
        assertEquals("100.00元/天", rows(mine, R.id.lv_mine_publish, R.id.tv_mypublish_item_price).get(0));
        // for sale at once: the market's day tab offers it
        openMarket();
        tab(R.id.rl_day);
        waitFor(() -> titles().contains("人民广场停车场"));
    }

    @Test
    public void myPublicationsOpenWhatEachStateCallsFor() {
        loginAs("13800000002");
        // Carport 2 is put into state "2" before the screen loads. Its day row, the second, then
        // starts no screen and only toasts.
        carport(2).addProperty("state", "2");
        MyPublishActivity mine = open(MyPublishActivity.class);
        waitFor(() -> titles(mine, R.id.lv_mine_publish).size() == 2);
        // State labels of the two hour rows: the sold one, which opens its order, then the one
        // still for sale, which opens the market detail.
        assertEquals("[分享中, 发布中]", rows(mine, R.id.lv_mine_publish, R.id.tv_mypublish_item_state).toString());
        Intent soldHour = tapRow(mine, R.id.lv_mine_publish, 0);
        OrderDetailsWithHourActivity order = Robolectric.buildActivity(OrderDetailsWithHourActivity.class, soldHour).setup().get();
        assertEquals("科技园 P1-021", text(order, R.id.tv_park_title));
        assertTrue(text(order, R.id.tv_order_state).startsWith("该订单于 2026-12-10 09:00:00 生效"));
        Intent forSale = tapRow(mine, R.id.lv_mine_publish, 1);
        assertEquals(MarketDetailWithHourActivity.class.getName(), forSale.getComponent().getClassName());
        assertEquals("4", forSale.getStringExtra("id"));

        click(mine.getWindow().getDecorView(), R.id.rl_day);
        waitFor(() -> titles(mine, R.id.lv_mine_publish).equals(List.of("阳光花园 B2-036", "滨江大厦 B1-112", "阳光花园 B2-035")));
        Intent soldDay = tapRow(mine, R.id.lv_mine_publish, 0);
        assertEquals(OrderDetailsWithDayActivity.class.getName(), soldDay.getComponent().getClassName());
        assertEquals("6", soldDay.getStringExtra("id"));
        // Tapping the state-"2" row starts nothing; the check is only its toast.
        tapRow(mine, R.id.lv_mine_publish, 1);
        waitForToast("车位已下线");
        assertEquals(MarketDetailWithDayActivity.class.getName(), tapRow(mine, R.id.lv_mine_publish, 2).getComponent().getClassName());

        // an answer without rows leaves none of the other tab's on screen
        server.on(StubServer.SVC + "/carportInfo/pageList", r -> StubServer.fail("系统繁忙"));
        click(mine.getWindow().getDecorView(), R.id.rl_hour);
        // settle waits until no request is running and the main looper has run every callback, so
        // the failure has been handled.
        settle();
        assertEquals(0, ((ListView) mine.findViewById(R.id.lv_mine_publish)).getCount());
    }

    /** Picks a camera-sized photo on the publish screen through the add tile and the picture selector. */
    private static void pickPhoto(PublishWithDayActivity p, int n) throws IOException {
        GridView grid = p.findViewById(R.id.gv_photo);
        // Once photos exist, the add tile is the grid's last position, so clicking the last view
        // always adds another photo.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.iv_child_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        ImageSelectActivity images = Robolectric.buildActivity(ImageSelectActivity.class, pick.intent).setup().get();
        // n keeps each URI distinct, so two picks register separate streams.
        Uri photo = Uri.parse("content://media/external/images/media/" + n);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 1440x960 JPEG. The upload test expects it sent at 720x480, half of each side.
        ImageIO.write(new BufferedImage(1440, 960, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(images).receiveResult(shadowOf(images).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        // Unlike the first test this does not wait for the upload, so a second pick or a removal
        // can happen while it is held.
        shadowOf(p).receiveResult(pick.intent, shadowOf(images).getResultCode(), null);
    }

    @Test
    public void photosPickedOrRemovedWhileUploadingGoUpOnceEachAtTheUploadSize() throws Exception {
        loginAs("13800000002");
        JsonObject entry = server.find("whiteList", "id", 5).deepCopy();
        entry.add("parkSysInfo", server.find("parkSystems", "parkCode", "P0001"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PublishWithDayActivity.class)
                .putExtra("WhiteListInfo", new Gson().fromJson(entry, WhiteListInfo.class));
        PublishWithDayActivity p = Robolectric.buildActivity(PublishWithDayActivity.class, start).setup().get();
        // Every upload request blocks in the route until countDown. Both picks and the removal
        // therefore happen while uploads are still in flight.
        CountDownLatch held = new CountDownLatch(1);
        AtomicInteger uploads = new AtomicInteger();
        server.on(StubServer.SVC + "/fileUpdateInfo/saveFile", r -> {
            await(held);
            // The counter grows only after the latch opens, so it counts uploads that got through.
            // Each one is stored under its own numbered name.
            String name = "carport/" + uploads.incrementAndGet() + ".jpg";
            server.files.put(name, r.files.get("file"));
            JsonArray paths = new JsonArray();
            paths.add("/" + name);
            return StubServer.ok(paths);
        });
        pickPhoto(p, 1);
        pickPhoto(p, 2); // while the first is still going up
        GridView grid = p.findViewById(R.id.gv_photo);
        // The checkbox on tile 0 removes the first photo while its upload is held. That leaves one
        // photo plus the add tile, which is two views.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.gv_child_checkbox).performClick(); // the first, still going up
        assertEquals(2, grid.getAdapter().getCount());
        held.countDown();
        // Three uploads are expected once released. settle then lets the screen handle the last
        // answer before filesList is read.
        waitFor(() -> uploads.get() == 3);
        settle();
        List<?> urls = (List<?>) field(p, "filesList");
        // Only the kept photo's URL remains, even though the removed photo's upload also finished.
        assertEquals(1, urls.size());
        // substring(1) drops the route's leading slash to get the server.files key. The stored
        // JPEG is decoded to check it arrived at 720x480.
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(server.files.get(urls.get(0).toString().substring(1))));
        assertEquals(720, sent.getWidth());
        assertEquals(480, sent.getHeight());
    }

    @Test
    public void myCollectionsListActiveOnesByKind() {
        // User 1, the same user that collect writes into every record.
        loginAs("13800000001");
        // Carports 5, 4 and 2 are collected in state "1" and carport 1 in state "0". Only the
        // state-"1" records appear in the lists below.
        collect(5, "1");
        collect(4, "1");
        collect(1, "0");
        collect(2, "1");
        MyCollectionActivity mine = open(MyCollectionActivity.class);
        waitFor(() -> titles(mine, R.id.lv_parkcolletion).equals(List.of("科技园 P1-020", "科技园 P1-021")));
        assertEquals("[车位可购买, 该车位已被他人分享]", rows(mine, R.id.lv_parkcolletion, R.id.tv_state).toString());
        // The row still for sale opens the hour market detail, with the carport id passed as a
        // string extra.
        Intent forSale = tapRow(mine, R.id.lv_parkcolletion, 0);
        assertEquals(MarketDetailWithHourActivity.class.getName(), forSale.getComponent().getClassName());
        assertEquals("4", forSale.getStringExtra("id"));
        // The sold row starts no screen; it only toasts.
        tapRow(mine, R.id.lv_parkcolletion, 1);
        waitForToast("该车位已被购买");

        click(mine.getWindow().getDecorView(), R.id.rl_day);
        waitFor(() -> titles(mine, R.id.lv_parkcolletion).equals(List.of("滨江大厦 B1-112")));
        assertEquals("2", tapRow(mine, R.id.lv_parkcolletion, 0).getStringExtra("id"));
    }

    @Test
    public void myOrdersListBoughtCarportsByKind() throws Exception {
        loginAs("13800000001");
        MyBoughtParkActivity mine = open(MyBoughtParkActivity.class);
        // User 1 has bought one hour carport and one day carport, so each tab shows a single row.
        waitFor(() -> titles(mine, R.id.lv_mine_publish).equals(List.of("科技园 P1-021")));
        assertEquals("分享中", rows(mine, R.id.lv_mine_publish, R.id.tv_mypublish_item_state).get(0));
        assertEquals(OrderDetailsWithHourActivity.class.getName(), tapRow(mine, R.id.lv_mine_publish, 0).getComponent().getClassName());
        click(mine.getWindow().getDecorView(), R.id.rl_day);
        waitFor(() -> titles(mine, R.id.lv_mine_publish).equals(List.of("阳光花园 B2-036")));
        Intent day = tapRow(mine, R.id.lv_mine_publish, 0);
        assertEquals(OrderDetailsWithDayActivity.class.getName(), day.getComponent().getClassName());
        assertEquals("6", day.getStringExtra("id"));

        // the hour tab is left again before its answer comes: only the day tab's rows show
        String hours = get(StubServer.SVC + "/carportBuyLog/pageList?userId=1&publishType=1");
        String days = get(StubServer.SVC + "/carportBuyLog/pageList?userId=1&publishType=0");
        CountDownLatch held = new CountDownLatch(1);
        server.on(StubServer.SVC + "/carportBuyLog/pageList", r -> {
            // Only the hour request (publishType "1") is held; the day request is answered at
            // once.
            if ("1".equals(r.get("publishType"))) {
                await(held);
                return hours;
            }
            return days;
        });
        // Hour, then day at once: the hour answer is still pending when the day tab shows.
        // Released afterwards, it must not replace the day rows.
        click(mine.getWindow().getDecorView(), R.id.rl_hour);
        click(mine.getWindow().getDecorView(), R.id.rl_day);
        held.countDown();
        settle();
        assertEquals(List.of("阳光花园 B2-036"), titles(mine, R.id.lv_mine_publish));
    }

    @Test
    public void anOrderInAnotherStateShowsNoBadgeInARecycledRow() {
        loginAs("13800000001");
        // A copy of buy log 1 in state "2" is inserted, giving two orders in different states.
        JsonObject other = server.find("carportBuyLogs", "id", 1).deepCopy();
        other.addProperty("state", "2");
        server.insert("carportBuyLogs", other);
        MyBoughtParkActivity mine = open(MyBoughtParkActivity.class);
        ListView list = mine.findViewById(R.id.lv_mine_publish);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Position 1 shows the state badge. Re-rendering position 0 into that same view as
        // convertView must clear both the badge text and its background.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("分享中", text(row, R.id.tv_mypublish_item_state));
        row = list.getAdapter().getView(0, row, list);
        assertEquals("", text(row, R.id.tv_mypublish_item_state));
        assertNull(row.findViewById(R.id.tv_mypublish_item_state).getBackground());
    }

    @Test
    public void hourOrderDetailShowsTheOrderNavigatesAndCalls() {
        loginAs("13800000001");
        MyBoughtParkActivity mine = open(MyBoughtParkActivity.class);
        waitFor(() -> titles(mine, R.id.lv_mine_publish).size() == 1);
        OrderDetailsWithHourActivity order = Robolectric.buildActivity(OrderDetailsWithHourActivity.class,
                tapRow(mine, R.id.lv_mine_publish, 0)).setup().get();
        // The state line joins the effective time and the end time on two lines.
        assertEquals("该订单于 2026-12-10 09:00:00 生效\n有效期至 2030-12-31 20:00:00", text(order, R.id.tv_order_state));
        assertEquals("车主小李", text(order, R.id.tv_user＿name));
        assertEquals("上海市静安区南京西路1699号", text(order, R.id.tv_park_addr));
        assertEquals("开始时间:2026-12-01 08:00:00", text(order, R.id.tv_park_opentime));
        assertEquals("结束时间:2030-12-31 20:00:00", text(order, R.id.tv_park_efftime));
        // The location request fills the private elatitude. Navigation is tested only after it has
        // arrived.
        waitFor(() -> field(order, "elatitude") != null);

        View root = order.getWindow().getDecorView();
        click(root, R.id.ll_navigation);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The second navigation choice starts a map app intent whose URI ends with the destination
        // coordinates.
        shadowOf(choice).clickOnItem(1);
        Intent map = shadowOf(order).getNextStartedActivity();
        assertTrue(map.getDataString(), map.getDataString().startsWith("baidumap://") && map.getDataString().endsWith("destination=31.2286,121.4461"));
        OrderDetailsWithHourActivity.activityList.clear(); // guide screens other tests left open
        click(root, R.id.ll_navigation);
        // The first choice starts the in-app guide screen, checked by class name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("com.mivono.parking.activitys.BNDemoGuideActivity", shadowOf(order).getNextStartedActivity().getComponent().getClassName());

        click(root, R.id.ll_remind);
        Intent call = shadowOf(order).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:02100000000", call.getDataString());

        // without the carport's location there is nowhere to navigate to
        server.table("locaInfos").remove(server.find("locaInfos", "refId", 5));
        OrderDetailsWithHourActivity lost = Robolectric.buildActivity(OrderDetailsWithHourActivity.class,
                tapRow(mine, R.id.lv_mine_publish, 0)).setup().get();
        // Lets the location request finish and its empty answer be handled before navigation is
        // tapped.
        settle();
        click(lost.getWindow().getDecorView(), R.id.ll_navigation);
        waitForToast("未获取到车位位置");

        // nor when the location cannot be asked for, and the loading dialog closes
        server.on(StubServer.SVC + "/locaInfo/get", r -> {
            throw new IllegalStateException("down");
        });
        OrderDetailsWithHourActivity unanswered = Robolectric.buildActivity(OrderDetailsWithHourActivity.class,
                tapRow(mine, R.id.lv_mine_publish, 0)).setup().get();
        waitFor(() -> !loading(unanswered));
    }

    @Test
    public void dayOrderDetailShowsTheOrder() {
        loginAs("13800000001");
        // Extras are string pairs: id "6" and linkman "seller".
        OrderDetailsWithDayActivity order = open(OrderDetailsWithDayActivity.class, "id", "6", "linkman", "seller");
        waitForText(order, R.id.tv_park_title, "阳光花园 B2-036");
        assertEquals("该订单于 2026-12-11 09:00:00 生效\n有效期至: 2030-12-31", text(order, R.id.tv_order_state));
        assertEquals("车主小李", text(order, R.id.tv_user＿name));
        assertEquals("工作日及节假日均有效", text(order, R.id.tv_park_cycle));
        assertEquals("8:30-18:30", text(order, R.id.tv_park_time));
        // The total is the day count times 10.0 per day: 1482 × 10.0 = 14820.0.
        assertEquals("14820.0元    ( 1482天 )", text(order, R.id.tv_park_price)); // from 2026-12-11, when it took effect
    }
}
