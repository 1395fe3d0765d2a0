/*
 * Robolectric tests for the screens that list one owner's parking-space entries, pick an unshared
 * one and publish it by the day or by the hour, all run against a stub server. Each test builds an
 * activity, waits until its list adapter holds the expected number of rows, then reads row views
 * straight from the adapter and checks their text and which panels are visible. Several tests
 * replace or wrap a stub-server route to make a request fail or drop a field. The choose helper
 * drives the choose screen through its popup until it starts a publish screen. The publish tests
 * build PublishWithHourActivity from that intent, then check the toasts and the carport record the
 * server stores.
 */
package com.mivono.parking;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivono.parking.activitys.MyPublishActivity;
import com.mivono.parking.activitys.ParkChooseActivity;
import com.mivono.parking.activitys.ParkManageActivity;
import com.mivono.parking.activitys.PublishWithDayActivity;
import com.mivono.parking.activitys.PublishWithHourActivity;
import com.mivono.parking.bean.WhiteListInfo;
import com.mivono.parking.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.Function;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: my parking-space entries, choosing one to share and publishing it by the hour. */
public class ParkShareTest extends MarketTestBase {

    @Before
    public void owner() {
        // Runs before every test, so each screen below loads the data of this account.
        loginAs("13800000001");
    }

    /**
     * Returns the list only once waitFor sees the adapter hold exactly the given number of rows;
     * reading rows earlier could find an adapter still waiting for the server's reply.
     */
    private static ListView loaded(ListView list, int rows) {
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void manageListsMyValidEntriesWithThePanelOfEachState() {
        ParkManageActivity screen = Robolectric.buildActivity(ParkManageActivity.class).setup().get();
        ListView list = loaded(screen.findViewById(R.id.lv_parkmanage), 3);
        // Rows are built from the adapter with no view to reuse, so each is a fresh view, and
        // positions 0 to 2 follow the order the screen received from the server.
        View bought = list.getAdapter().getView(0, null, list);
        View sharedOut = list.getAdapter().getView(1, null, list);
        View mine = list.getAdapter().getView(2, null, list);

        assertEquals("人民广场停车场", text(bought, R.id.tv_parksysinfo_name));
        assertEquals("B2层220号", text(bought, R.id.tv_parkplace_addr));
        assertEquals("有效期至:2036-12-31", text(bought, R.id.tv_endtime));
        assertEquals(View.VISIBLE, bought.findViewById(R.id.ll_buy).getVisibility());
        assertEquals("全日", text(bought, R.id.tv_buying_cycle));
        assertEquals("2026-01-01～2036-12-31", text(bought, R.id.tv_leaseing));

        assertEquals(View.VISIBLE, sharedOut.findViewById(R.id.rl_shared).getVisibility());
        assertEquals("07:00-22:00车主自行使用,其余时间出租", text(sharedOut, R.id.tv_leased_information));
        assertEquals("仅工作日可用", text(sharedOut, R.id.tv_leased_cycle));

        assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_to_share).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.rl_shared).getVisibility());
        assertEquals("沪A12345", text(mine, R.id.tv_plate));
    }

    @Test
    public void manageShowsNoLeftoverPanelForASharedEntryWithoutItsShareEnd() {
        // Blanks the share end of entry 2 in the stub store before the screen loads, so that row
        // has no end to show in its shared panel.
        server.find("whiteList", "id", 2).addProperty("expTime", "");
        ParkManageActivity screen = Robolectric.buildActivity(ParkManageActivity.class).setup().get();
        ListView list = loaded(screen.findViewById(R.id.lv_parkmanage), 3);
        // Row 0's view is passed in as the view to reuse for row 1, so a panel left visible by the
        // bought entry would show through unless the adapter sets every panel on each bind.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals("B1层35号", text(row, R.id.tv_parkplace_addr));
        assertEquals(View.GONE, row.findViewById(R.id.ll_buy).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rl_shared).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rl_to_share).getVisibility());
    }

    @Test
    public void anEntryWithoutItsParkSystemIsLeftOutAndTheLaterOnesListed() {
        // the server's answer, with the park system of the second newest entry (id 3) left out
        String path = StubServer.SVC + "/parkWhiteList/pageList";
        // Reads the stub server's route map by reflection to keep the seeded handler, then wraps
        // it: the normal reply is built first and only the park system of its second item is
        // removed.
        @SuppressWarnings("unchecked")
        Function<StubServer.Req, Object> seeded = ((Map<String, Function<StubServer.Req, Object>>) field(server, "routes")).get(path);
        server.on(path, r -> {
            JsonObject reply = (JsonObject) seeded.apply(r);
            reply.getAsJsonObject("data").getAsJsonArray("data").get(1).getAsJsonObject().remove("parkSysInfo");
            return reply;
        });
        ParkManageActivity manage = Robolectric.buildActivity(ParkManageActivity.class).setup().get();
        // Of the three entries, the one without a park system is dropped and the other two still
        // appear, so one bad item does not cut the list short.
        ListView managed = loaded(manage.findViewById(R.id.lv_parkmanage), 2);
        assertEquals("B1层35号", text(managed.getAdapter().getView(0, null, managed), R.id.tv_parkplace_addr));
        assertEquals("B2层101号", text(managed.getAdapter().getView(1, null, managed), R.id.tv_parkplace_addr));
        ParkChooseActivity choose = Robolectric.buildActivity(ParkChooseActivity.class).setup().get();
        ListView offered = loaded(choose.findViewById(R.id.lv_parkmanage), 1);
        assertEquals("B2层101号", text(offered.getAdapter().getView(0, null, offered), R.id.tv_parkplace_addr));
    }

    @Test
    public void chooseShowsNoOldRowOnReturnWhileTheListReloads() {
        ActivityController<ParkChooseActivity> screen = Robolectric.buildActivity(ParkChooseActivity.class).setup();
        ListView list = loaded(screen.get().findViewById(R.id.lv_parkmanage), 1);
        // From here on the list route throws, so the reload caused by the restart below fails.
        server.on(StubServer.SVC + "/parkWhiteList/pageList", r -> {
            throw new IllegalStateException("down");
        });
        // back from the publishing screen; the list's reload fails
        screen.pause().stop().restart().start().resume();
        waitForToast("请求数据出错");
        // Zero items in the adapter shows that the row from the first load was cleared rather than
        // kept while the reload failed.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.ll_tips).getVisibility());
    }

    /** Opens the choose screen, taps its only row and the popup's choice; returns the screen. */
    private ParkChooseActivity choose(int choice) {
        ParkChooseActivity screen = Robolectric.buildActivity(ParkChooseActivity.class).setup().get();
        ListView list = loaded(screen.findViewById(R.id.lv_parkmanage), 1);
        assertEquals("B2层101号", text(list.getAdapter().getView(0, null, list), R.id.tv_parkplace_addr));
        // The row is clicked with a null view, and the popup read next is the latest one the
        // application shadow has recorded, which is the one this click opened.
        list.performItemClick(null, 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(choice).performClick();
        // peekNextStartedActivity leaves the intent in place, so the caller can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return screen;
    }

    /**
     * Checks that the chosen entry travels in the intent as a serialized WhiteListInfo under the
     * key WhiteListInfo, with its id and the park system's map coordinates intact.
     */
    private static WhiteListInfo entry(Intent intent) {
        WhiteListInfo info = (WhiteListInfo) intent.getSerializableExtra("WhiteListInfo");
        assertEquals("1", info.getId());
        assertEquals("31.230416", info.getParkSysInfo().getMapLat());
        assertEquals("121.473701", info.getParkSysInfo().getMapLng());
        return info;
    }

    @Test
    public void chooseListsMyUnsharedEntryAndOpensPublishingByDayOrHourWithItsLocation() {
        Intent day = shadowOf(choose(R.id.rl_choose_day)).getNextStartedActivity();
        assertEquals(PublishWithDayActivity.class.getName(), day.getComponent().getClassName());
        entry(day);
        // Each choose call builds a new choose screen, so this second intent comes from a fresh
        // screen, not from the first one.
        Intent hour = shadowOf(choose(R.id.rl_choose_hour)).getNextStartedActivity();
        assertEquals(PublishWithHourActivity.class.getName(), hour.getComponent().getClassName());
        entry(hour);
    }

    @Test
    public void chooseListFailureIsSaid() {
        // Points the base URL at port 1 on the local host instead of the stub server, so the list
        // request does not reach the stub server and the error toast is expected.
        SPUtils.getInstance().put("baseurl", "http://127.0.0.1:1" + stubserver.StubServer.SVC);
        Robolectric.buildActivity(ParkChooseActivity.class).setup();
        waitForToast("请求数据出错");
    }

    private static String at(int days, int hour) {
        // The L suffix keeps days times a day's milliseconds in long arithmetic; for example at(1,
        // 8) gives tomorrow's date followed by " 08:00".
        Date d = new Date(System.currentTimeMillis() + days * 86400000L);
        return new SimpleDateFormat("yyyy-MM-dd").format(d) + String.format(" %02d:00", hour);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Clicks the publish button and waits for the given toast, so each call checks one message in
     * turn.
     */
    private static void publish(View root, String toast) {
        click(root, R.id.ll_publish);
        waitForToast(toast);
    }

    @Test
    public void publishByTheHourChecksEachFieldAndStoresAnHourlyCarport() {
        Intent hour = shadowOf(choose(R.id.rl_choose_hour)).getNextStartedActivity();
        PublishWithHourActivity screen = Robolectric.buildActivity(PublishWithHourActivity.class, hour).setup().get();
        View root = screen.getWindow().getDecorView();
        assertEquals("人民广场停车场", text(root, R.id.tv_parkName));
        assertEquals("人民大道1号", text(root, R.id.tv_parkAdd));
        assertEquals("B2层101号", text(root, R.id.tv_parkinfo));

        // Each publish before a field is filled gives that field's message, so the fields are
        // checked in the order open time, end time, hour price, max price; no message is asserted
        // for the description.
        publish(root, "请输入开放时间");
        type(root, R.id.et_open_time, at(1, 8));
        publish(root, "请输入结束时间");
        type(root, R.id.et_end_time, at(3, 20));
        publish(root, "请输入每小时价格");
        type(root, R.id.et_hour_price, "5");
        publish(root, "请输入最高收费");
        type(root, R.id.et_max_price, "30");
        type(root, R.id.et_description, "地面车位");
        publish(root, "发布成功");

        assertEquals(MyPublishActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JsonObject c = server.find("carports", "code", "B2-101");
        // The stored carport keeps the typed times with ":00" seconds appended and the prices
        // multiplied by one hundred: hour price 5 is stored as minutePrice 500 and max price 30 as
        // maxAmount 3000.
        assertEquals("1", c.get("publishType").getAsString());
        assertEquals("0", c.get("state").getAsString());
        assertEquals(at(1, 8) + ":00", c.get("openTime").getAsString());
        assertEquals(at(3, 20) + ":00", c.get("effTime").getAsString());
        assertEquals("500", c.get("minutePrice").getAsString());
        assertEquals("3000", c.get("maxAmount").getAsString());
        assertEquals("地面车位", c.get("des").getAsString());
        assertEquals("车主小王", c.getAsJsonObject("userInfo").get("nickName").getAsString());
        // The location record is looked up by the new carport's id and holds the latitude carried
        // over from the chosen entry.
        assertEquals("31.230416", server.find("locaInfos", "refId", c.get("id").getAsString()).get("mapLat").getAsString());
        // the space is shared out now: the choose screen no longer offers it
        assertEquals("1", server.find("whiteList", "id", 1).get("isExp").getAsString());
        ParkChooseActivity again = Robolectric.buildActivity(ParkChooseActivity.class).setup().get();
        // An empty choose screen is recognised by its tips view turning visible; the adapter is
        // then checked to hold no rows.
        waitFor(() -> again.findViewById(R.id.ll_tips).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) again.findViewById(R.id.lv_parkmanage)).getAdapter().getCount());
        // and the market's hour tab offers the new carport
        openMarket();
        waitFor(() -> titles().contains("人民广场停车场"));
    }

    @Test
    public void publishRefusedForAnEndBeforeTheOpeningCanBeSentAgain() {
        Intent hour = shadowOf(choose(R.id.rl_choose_hour)).getNextStartedActivity();
        View root = Robolectric.buildActivity(PublishWithHourActivity.class, hour).setup().get().getWindow().getDecorView();
        // The end, tomorrow at 20:00, lies before the opening, the day after tomorrow at 08:00, so
        // the server refuses the publish.
        type(root, R.id.et_open_time, at(2, 8));
        type(root, R.id.et_end_time, at(1, 20));
        type(root, R.id.et_hour_price, "5");
        type(root, R.id.et_max_price, "30");
        publish(root, "发布失败");
        // the refusal lets the screen send again
        type(root, R.id.et_end_time, at(2, 20));
        // Moving the end to 20:00 on the opening day makes the same screen succeed.
        publish(root, "发布成功");
    }
}
