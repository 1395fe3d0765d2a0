/*
 * Browses the carport market against the server. Synthetic touch drags on the market list drive
 * pull-to-refresh and load-more, while detail screens are opened by intent and checked field by
 * field. Several tests make an endpoint throw, or point the HTTP proxy at an unreachable port, to
 * check that each screen's loading dialog still closes. Others log in and use the more menu to
 * collect, uncollect and share. The inherited helpers openMarket, tab, titles, field and loading
 * act on the base class's list and market.
 */
package com.mivono.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.mivono.parking.activitys.MarketDetail;
import com.mivono.parking.activitys.MarketDetailWithDayActivity;
import com.mivono.parking.activitys.MarketDetailWithHourActivity;
import com.mivono.parking.activitys.MyCollectionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MarketBrowseTest extends MarketTestBase {

    private void waitForRows(int n) {
        waitFor(() -> titles().size() == n);
    }

    /** Drags a finger from y by dy (down if positive) in ten moves 100 ms apart. */
    private void drag(int y, int dy) {
        // All events share one down time, and the moves step 100 ms apart, so the list sees a slow
        // drag rather than a fling.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            // dy * i / 10 uses integer division. With dy = -280 each step moves 28 px, and the
            // tenth step lands exactly on y + dy, where ACTION_UP is sent.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    /** Scrolls up until the list's end shows, which asks for the next page. */
    private void scrollToEnd() {
        waitFor(list::isEnabled); // the screen turns the list off while a page loads
        do {
            // Each drag moves the finger from y 300 up to 20, scrolling the list's content down.
            // Dragging repeats until the last row is visible.
            drag(300, -280);
        } while (list.getLastVisiblePosition() < list.getCount() - 1);
    }

    private void addCarports(String publishType, int n) {
        for (int i = 0; i < n; i++) {
            // publishType 1 copies carport 4 and any other value copies carport 1. deepCopy leaves
            // the template row on the server unchanged, and each copy is titled by type and index.
            JsonObject c = carport("1".equals(publishType) ? 4 : 1).deepCopy();
            c.addProperty("title", "新车位" + publishType + "-" + i);
            server.insert("carports", c);
        }
    }

    @Test
    public void hourAndDayTabsListWhatIsForSaleAndPullRefreshes() {
        openMarket();
        // The market opens on the hour tab, whose only carport in the server data is 科技园 P1-020.
        waitFor(() -> titles().equals(Arrays.asList("科技园 P1-020")));
        // The list wraps its adapter in a header adapter, so row views are taken from the wrapped
        // one.
        assertEquals("车位开放中", ((TextView) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
                .getView(0, null, list).findViewById(R.id.tv_state)).getText().toString());

        tab(R.id.rl_day);
        waitFor(() -> titles().equals(Arrays.asList("世纪公寓 B1-007", "滨江大厦 B1-112", "阳光花园 B2-035")));
        assertEquals("12.00", ((TextView) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
                .getView(0, null, list).findViewById(R.id.tv_parkmarket_price)).getText().toString());

        // A day carport added after the first load only appears after a pull: a 400 px downward
        // drag from near the top of the list.
        addCarports("0", 1);
        drag(10, 400);
        waitFor(() -> titles().size() == 4 && titles().get(0).equals("新车位0-0"));
    }

    @Test
    public void loadMoreAppendsTheSameKindUntilTheEndOnEachTab() {
        // Ten extra carports of each kind fill a whole first page, which pushes the server's own
        // rows onto the next page.
        addCarports("0", 10);
        addCarports("1", 10);
        openMarket();
        waitFor(() -> titles().size() == 10 && titles().get(0).startsWith("新车位1"));
        tab(R.id.rl_day);
        waitFor(() -> titles().size() == 10 && titles().get(0).startsWith("新车位0"));
        scrollToEnd();
        // The day list's second page adds its three own carports to the ten new ones, with 阳光花园
        // B2-035 last.
        waitForRows(13);
        assertEquals("阳光花园 B2-035", titles().get(12));
        scrollToEnd();
        // This load-more finds nothing new, so the test waits for the screen's request flag to
        // clear before trying again.
        waitFor(() -> !(Boolean) field(market, "isSendRequest"));
        scrollToEnd();
        // Asking past the end only toasts, and the row count stays at 13.
        waitForToast("暂无更多数据");
        assertEquals(13, titles().size());

        tab(R.id.rl_hour);
        waitFor(() -> titles().size() == 10 && titles().get(0).startsWith("新车位1"));
        scrollToEnd();
        // The hour list has ten new carports plus its own one, 科技园 P1-020 in row 10.
        waitForRows(11);
        assertEquals("科技园 P1-020", titles().get(10));
    }

    @Test
    public void dayDetailShowsImagesOwnerPriceDaysAndCounts() {
        // With its end two days ahead, carport 1 shows a lease of 3天 and that end date.
        carport(1).addProperty("effTime", daysFromNow(2));
        MarketDetailWithDayActivity d = open(MarketDetailWithDayActivity.class, "id", "1");
        waitForText(d, R.id.tv_parkspace_title, "阳光花园 B2-035");
        ViewPager pager = d.findViewById(R.id.marketdetail_viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager caption is the 1-based page over the image count, moving from 1/2 to 2/2 on
        // page 1.
        assertEquals("1/2", text(d, R.id.tv_parkmarktetdetail_view));
        assertEquals("车主小李", text(d, R.id.tv_username));
        assertEquals("上海市黄浦区人民大道1号", text(d, R.id.tv_parkspace_address));
        assertEquals("15.00", text(d, R.id.tv_parkspace_price));
        assertEquals("3天", text(d, R.id.tv_parkspace_lease));
        assertEquals("(" + daysFromNow(2).substring(0, 10) + "截止)", text(d, R.id.tv_parkspace_lease_time));
        assertEquals("所用日期可用", text(d, R.id.tv_work_period));
        assertEquals("8:30-18:30", text(d, R.id.tv_sharetime));
        assertEquals("靠近电梯", text(d, R.id.tv_parkspace_describe));
        assertEquals("0次收藏", text(d, R.id.tv_collectNum));
        assertEquals("1次浏览", text(d, R.id.tv_visits));
        pager.setCurrentItem(1);
        assertEquals("2/2", text(d, R.id.tv_parkmarktetdetail_view));
    }

    @Test
    public void hourDetailShowsTheCarportOnTheMapWithTimesAndPrice() throws Exception {
        MarketDetailWithHourActivity d = open(MarketDetailWithHourActivity.class, "id", "4");
        waitForText(d, R.id.tv_title, "科技园 P1-020");
        assertEquals("上海市静安区南京西路1699号", text(d, R.id.tv_addr));
        assertEquals("P1-020", text(d, R.id.tv_parkcode));
        assertEquals("12-01 08:00至12-31 20:00", text(d, R.id.tv_opentime));
        assertEquals("每小时收费3.00元,最高收费30.00元", text(d, R.id.tv_price));
        BaiduMap map = ((MapView) d.findViewById(R.id.mapview)).getMap();
        // The map status is read by reflection from BaiduMap's private field. Zoom 16 means the
        // carport's location has been applied to the map.
        waitFor(() -> ((MapStatus) field(map, "mapStatus")).zoom == 16);
        MapStatus status = (MapStatus) field(map, "mapStatus");
        assertEquals(31.2285, status.target.latitude, 1e-9);
        assertEquals(121.4460, status.target.longitude, 1e-9);
    }

    @Test
    public void detailsCloseTheirLoadingDialogWhenTheTimeOrTheCarportCannotBeFetched() {
        // the time host cannot be reached
        System.setProperty("http.proxyPort", "1");
        MarketDetail legacy = open(MarketDetail.class, "id", "1");
        waitFor(() -> !loading(legacy));
        MarketDetailWithDayActivity day = open(MarketDetailWithDayActivity.class, "id", "1");
        waitFor(() -> !loading(day));
        // The server takes the proxy role again, so from here on only the endpoints made to throw
        // below fail.
        server.useAsProxy();

        // nor can the server's carports and collections
        server.on(StubServer.SVC + "/carportInfo/pageList", r -> {
            throw new IllegalStateException("down");
        });
        server.on(StubServer.SVC + "/carportCollect/isCollect", r -> {
            throw new IllegalStateException("down");
        });
        MarketDetail legacyUnanswered = open(MarketDetail.class, "id", "1");
        waitFor(() -> !loading(legacyUnanswered));
        MarketDetailWithDayActivity dayUnanswered = open(MarketDetailWithDayActivity.class, "id", "1");
        waitFor(() -> !loading(dayUnanswered));
        MarketDetailWithHourActivity hourUnanswered = open(MarketDetailWithHourActivity.class, "id", "4");
        waitFor(() -> !loading(hourUnanswered));
    }

    @Test
    public void hourDetailClosesItsLoadingDialogWhenTheCollectStateFails() {
        server.on(StubServer.SVC + "/carportCollect/isCollect", r -> {
            throw new IllegalStateException("down");
        });
        MarketDetailWithHourActivity located = open(MarketDetailWithHourActivity.class, "id", "4");
        BaiduMap map = ((MapView) located.findViewById(R.id.mapview)).getMap();
        waitFor(() -> ((MapStatus) field(map, "mapStatus")).zoom == 16);
        // The location arrived but the collect state failed: the map is centred and the dialog is
        // already closed.
        assertFalse(loading(located));

        server.on(StubServer.SVC + "/locaInfo/get", r -> {
            throw new IllegalStateException("down");
        });
        MarketDetailWithHourActivity lost = open(MarketDetailWithHourActivity.class, "id", "4");
        waitForText(lost, R.id.tv_title, "科技园 P1-020");
        waitFor(() -> !loading(lost));

        // With an empty parkCode the screen has no location to fetch.
        carport(4).addProperty("parkCode", ""); // no location is asked for
        MarketDetailWithHourActivity unlocated = open(MarketDetailWithHourActivity.class, "id", "4");
        waitForText(unlocated, R.id.tv_title, "科技园 P1-020");
        // With no location request pending, the dialog is already closed once the title shows.
        assertFalse(loading(unlocated));
    }

    @Test
    public void moreMenuAsksToWaitWhileTheCollectStateIsUnknown() {
        loginAs("13800000001");
        server.on(StubServer.SVC + "/carportCollect/isCollect", r -> {
            throw new IllegalStateException("down");
        });
        Activity[] details = {open(MarketDetail.class, "id", "1"),
                open(MarketDetailWithDayActivity.class, "id", "1"),
                open(MarketDetailWithHourActivity.class, "id", "4")};
        for (Activity d : details) {
            // Waits until the screen holds the carport detail. The collect state failed, so only
            // the more button's wait toast is left to check.
            waitFor(() -> field(d, "carPortDetil") != null);
            settle();
            click(d.getWindow().getDecorView(), R.id.ll_more);
            assertEquals("数据请求中,请稍候!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void collectionDayTabShowsItsOwnRowsAfterTheHourTab() {
        loginAs("13800000001");
        // Carports 4, 5, 1 and 2 are collected with the same second argument. Carport 1's record
        // is then spoiled just below.
        collect(4, "1");
        collect(5, "1");
        collect(1, "1");
        server.find("carportCollects", "carportId", 1).remove("userName"); // a record the list cannot read
        collect(2, "1");
        MyCollectionActivity mine = open(MyCollectionActivity.class);
        ListView rows = mine.findViewById(R.id.lv_parkcolletion);
        // Both the count and the child count are awaited, so the rows have been laid out and can
        // be read through getChildAt.
        waitFor(() -> rows.getCount() == 2 && rows.getChildCount() == 2);
        // Hour-tab rows show a time range.
        assertTrue(text(rows.getChildAt(0), R.id.tv_mypublish_item_time).contains(" - "));

        click(mine.getWindow().getDecorView(), R.id.rl_day);
        waitFor(() -> rows.getCount() == 1 && rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("滨江大厦 B1-112", text(row, R.id.tv_mypublish_item_title));
        // The day tab's single readable row shows no time at all.
        assertEquals("", text(row, R.id.tv_mypublish_item_time));
    }

    @Test
    public void collectAndUncollectFromTheMoreMenuButNotOnesOwn() {
        loginAs("13800000001");
        MarketDetailWithDayActivity d = open(MarketDetailWithDayActivity.class, "id", "1");
        waitFor(() -> field(d, "titlePopup") != null && field(d, "carPortDetil") != null);
        tapMenu(d, 0);
        waitForToast("收藏成功");
        // k is the server's live record, so its state is read again after the second tap.
        JsonObject k = server.find("carportCollects", "carportId", 1);
        assertEquals("1", k.get("state").getAsString());
        // Collecting raises the carport's collectNum by one, and uncollecting brings it back to 0.
        assertEquals(1, carport(1).get("collectNum").getAsInt());
        tapMenu(d, 0);
        waitForToast("已取消收藏");
        assertEquals("0", k.get("state").getAsString());
        assertEquals(0, carport(1).get("collectNum").getAsInt());

        MarketDetailWithHourActivity h = open(MarketDetailWithHourActivity.class, "id", "4");
        waitFor(() -> field(h, "titlePopup") != null && field(h, "carPortDetil") != null);
        tapMenu(h, 0);
        waitForToast("收藏成功");
        // A collect from the hour detail is stored with publishType 1.
        assertEquals("1", server.find("carportCollects", "carportId", 4).get("publishType").getAsString());

        // Carport 3 is published by the logged-in user, so collecting it only toasts and no record
        // is made.
        MarketDetailWithDayActivity own = open(MarketDetailWithDayActivity.class, "id", "3");
        waitFor(() -> field(own, "titlePopup") != null && field(own, "carPortDetil") != null);
        tapMenu(own, 0);
        waitForToast("无法收藏自己发布的车位");
        assertEquals(null, server.find("carportCollects", "carportId", 3));
    }

    @Test
    public void shareHandsTheCardToTheShareSheet() {
        loginAs("13800000001");
        MarketDetailWithDayActivity d = open(MarketDetailWithDayActivity.class, "id", "2");
        waitFor(() -> field(d, "titlePopup") != null && field(d, "carPortDetil") != null);
        tapMenu(d, 1);
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text carries the carport's link and title.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String card = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(card, card.contains("http://www.parking.example:8088?id=2") && card.contains("滨江大厦 B1-112"));

        MarketDetailWithHourActivity h = open(MarketDetailWithHourActivity.class, "id", "4");
        waitFor(() -> field(h, "titlePopup") != null && field(h, "carPortDetil") != null);
        tapMenu(h, 1);
        // Sharing from the hour detail only toasts.
        waitForToast("暂不支持短租的分享");
    }

    @Test
    public void legacyMarketDetailShowsTheCarportItIsStartedWith() {
        loginAs("13800000001");
        // The day detail's static list is emptied, so the legacy screen has only the carport it is
        // started with.
        MarketDetailWithDayActivity.list.clear();
        MarketDetail d = open(MarketDetail.class, "id", "1");
        waitForText(d, R.id.tv_parkspace_title, "阳光花园 B2-035");
        assertEquals("1/2", text(d, R.id.tv_parkmarktetdetail_view));
        // Image pages are fragments, added after the detail arrives.
        waitFor(() -> d.getSupportFragmentManager().getFragments().size() > 0);
        View page = d.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(page.findViewById(R.id.iv_image) != null);
    }
}
