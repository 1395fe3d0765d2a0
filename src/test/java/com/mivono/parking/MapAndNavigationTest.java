/*
 * Exercises the park-finding map screen against the server. A Robolectric geocoder shadow answers
 * for two fixed places, and each test first sets the device's last known GPS fix. The tests start
 * the screen and wait for its markers, then tap markers, run a keyword search and feed its result
 * back, pick from the navigation dialog and open the nearby list. Static lists on FindParkActivity
 * and NearParkingAdapter outlive a screen, so every test empties them first. Private fields such
 * as the loading dialog and the location client are read by reflection.
 */
package com.mivono.parking;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.mivono.parking.activitys.BNDemoGuideActivity;
import com.mivono.parking.activitys.FindParkActivity;
import com.mivono.parking.activitys.KeyWordSearchActivity;
import com.mivono.parking.activitys.NearParkingListActivity;
import com.mivono.parking.adapter.NearParkingAdapter;
import com.mivono.parking.utils.OkHttpClientManager;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: parks on the map, their panel, keyword search, navigation and the nearby list. */
@Config(shadows = MapAndNavigationTest.Gazetteer.class)
public class MapAndNavigationTest extends ServerTestBase {

    /** The platform geocoder's answers: two places of Shanghai, found by name or by position. */
    @Implements(Geocoder.class)
    public static class Gazetteer {
        /**
         * New Address objects are built on every call, so a test that changes a returned entry
         * cannot affect later lookups.
         */
        static List<Address> places() {
            List<Address> all = new ArrayList<>();
            all.add(place("人民广场", "上海市黄浦区人民大道200号", 31.2310, 121.4740));
            all.add(place("静安寺", "上海市静安区南京西路1686号", 31.2235, 121.4460));
            return all;
        }

        /**
         * Only the feature name, the first address line and the coordinates are set, all under the
         * China locale.
         */
        static Address place(String name, String line, double lat, double lng) {
            Address a = new Address(Locale.CHINA);
            a.setFeatureName(name);
            a.setAddressLine(0, line);
            a.setLatitude(lat);
            a.setLongitude(lng);
            return a;
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : places()) {
                if (!name.isEmpty() && a.getFeatureName().contains(name)) {
                    found.add(a);
                }
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : places()) {
                // Matches within 0.001 degrees on each axis, roughly a hundred metres. The fix
                // 31.2310, 121.4740 reverse-geocodes to 人民广场, while a spot between the two places
                // finds nothing.
                if (Math.abs(a.getLatitude() - lat) < 0.001 && Math.abs(a.getLongitude() - lng) < 0.001) {
                    found.add(a);
                }
            }
            return found;
        }
    }

    /**
     * The map screen under test and its map, set by openMap or by a test that builds the screen
     * itself.
     */
    private FindParkActivity map;
    private BaiduMap baiduMap;

    @Before
    public void atPeoplesSquare() {
        // statics a map screen of an earlier test left (a closed screen clears its lists)
        FindParkActivity.list.clear();
        FindParkActivity.parklist.clear();
        FindParkActivity.sLatLng = null;
        FindParkActivity.activityList.clear();
        NearParkingAdapter.activityList.clear();
        // Both location permissions are granted before any screen is built, so the map screen
        // finds them already held.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Every test starts on exactly 人民广场, a position the gazetteer can reverse-geocode.
        standAt(31.2310, 121.4740);
    }

    private static void standAt(double lat, double lng) {
        // This changes only the stored last fix. Tests that move afterwards also make the app ask
        // again, through the relocation button or requestLocation.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Opens the map and waits for the parks around the first fix. */
    private void openMap(int markers) {
        // setup takes the screen through create, start and resume, so its location start-up and
        // first park request run here.
        map = Robolectric.buildActivity(FindParkActivity.class).setup().get();
        baiduMap = ((MapView) map.findViewById(R.id.mapview)).getMap();
        // markers is how many parks the server has within reach of the fix. The fetch is
        // asynchronous, so the test waits until that many are drawn.
        waitFor(() -> baiduMap.getMarkers().size() == markers);
    }

    private Marker markerAt(String lat) {
        // A marker is picked by the leading digits of its latitude as String.valueOf prints it.
        // For example, "31.234" matches both 31.234 and 31.2345, so a prefix must be unique among
        // the markers shown.
        for (Marker m : baiduMap.getMarkers()) {
            if (String.valueOf(m.getPosition().latitude).startsWith(lat)) {
                return m;
            }
        }
        throw new AssertionError("no marker at " + lat);
    }

    @Test
    public void parksWithinTheDistanceBecomeMarkersByKindAndRecentringLoadsAgain() {
        openMap(2);
        // The first fix becomes the screen's static centre.
        assertEquals(31.2310, FindParkActivity.sLatLng.latitude, 1e-9);
        assertEquals(R.mipmap.map_park_mivono, markerAt("31.2304").getIcon().resId);
        assertEquals(R.mipmap.map_park_common, markerAt("31.234").getIcon().resId);

        // This park is added after the first load and lies a few hundred metres from the square.
        // It only appears once the map asks again, here through the location button, which brings
        // the map to three markers and three parklist entries.
        JsonObject opened = new JsonObject();
        opened.addProperty("title", "新天地停车场");
        opened.addProperty("addr", "黄浦区马当路");
        opened.addProperty("mapLat", "31.2290");
        opened.addProperty("mapLng", "121.4720");
        opened.addProperty("des", "10002");
        opened.addProperty("priceDes", "8元/小时");
        server.insert("parks", opened);
        click(map.getWindow().getDecorView(), R.id.iv_location_select);
        waitFor(() -> baiduMap.getMarkers().size() == 3);
        assertEquals(3, FindParkActivity.parklist.size());
    }

    @Test
    public void aMapWhoseParksCannotBeFetchedClosesItsLoadingDialog() {
        // Every request to the park list endpoint throws on the server. Once that request fails,
        // the screen's dialog field must exist and no longer be showing.
        server.on(StubServer.SVC + "/parkInfo/locaList", r -> {
            throw new IllegalStateException("down");
        });
        map = Robolectric.buildActivity(FindParkActivity.class).setup().get();
        waitFor(() -> {
            Dialog loading = (Dialog) field(FindParkActivity.class, map, "dialog");
            return loading != null && !loading.isShowing();
        });
    }

    @Test
    public void markerTapShowsThePanelAndMapTapHidesIt() {
        openMap(2);
        View root = map.getWindow().getDecorView();
        // performMarkerClick returns true when a listener consumed the tap.
        assertTrue(baiduMap.performMarkerClick(markerAt("31.2304")));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_information).getVisibility());
        assertEquals("人民广场停车场", text(root, R.id.tv_title));
        assertEquals("黄浦区人民大道1号", text(root, R.id.tv_address));
        assertEquals("5元/小时", text(root, R.id.tv_price));
        assertEquals("剩余车位", text(root, R.id.tv_carport));
        // The distance is printed in whole metres with an m suffix. The park is some tens to
        // hundreds of metres from the fix, hence two or three digits.
        assertTrue(text(root, R.id.tv_distance).matches("\\d{2,3}m"));
        // The tapped marker switches to the selected pin. Tapping another marker below restores
        // the first one's own icon.
        assertEquals(R.mipmap.icon_gcoding, markerAt("31.2304").getIcon().resId);

        baiduMap.performMarkerClick(markerAt("31.234"));
        assertEquals("总车位", text(root, R.id.tv_carport));
        assertEquals(R.mipmap.map_park_mivono, markerAt("31.2304").getIcon().resId);

        // A tap on bare map, away from every marker, hides the panel.
        baiduMap.performMapClick(new LatLng(31.2, 121.4));
        assertEquals(View.GONE, root.findViewById(R.id.ll_information).getVisibility());
    }

    /** Searches the keyword on the search screen the map opens; returns that screen. */
    private KeyWordSearchActivity search(String keyword) {
        click(map.getWindow().getDecorView(), R.id.rl_search);
        // The map starts the search screen for a result with request code 1, and the result must
        // later be delivered with that same code.
        ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(KeyWordSearchActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        // Robolectric does not start the requested screen on its own, so the screen is built from
        // the captured intent.
        KeyWordSearchActivity screen = Robolectric.buildActivity(KeyWordSearchActivity.class, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_keyword)).setText(keyword);
        click(screen.getWindow().getDecorView(), R.id.tv_search);
        return screen;
    }

    @Test
    public void keywordSearchMovesTheMapToThePlaceAndLoadsItsParks() {
        openMap(2);
        KeyWordSearchActivity screen = search("静安");
        ListView places = screen.findViewById(R.id.lv_places);
        // The list fills after the asynchronous geocoder lookup. Only 静安寺 contains the keyword, so
        // exactly one row is expected.
        waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() == 1);
        assertEquals("上海市静安区南京西路1686号", places.getAdapter().getItem(0));
        // Picking row 0 finishes the search screen with result code 1 and the place's latitude
        // among the extras.
        places.performItemClick(null, 0, 0);
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(31.2235, result.getDoubleExtra("destLatitude", 0), 1e-9);

        // The map receives the search screen's result by hand, with the request code it used.
        shadowOf(map).receiveResult(new Intent(map, KeyWordSearchActivity.class), 1, result);
        // the search pin and the park within 1000 m of the place
        waitFor(() -> baiduMap.getMarkers().size() == 4);
        assertEquals(R.mipmap.icon_search_location_pin, markerAt("31.2235").getIcon().resId);
        // Index 2 is the park loaded for the searched place, after the two parks from the first
        // load.
        assertEquals("静安寺停车场", FindParkActivity.parklist.get(2).getTitle());
    }

    @Test
    public void keywordWithoutPlaceSaysSo() {
        openMap(2);
        KeyWordSearchActivity screen = search("不存在的地方");
        // No feature name contains this keyword, so the geocoder returns an empty list. The screen
        // then toasts and leaves its list empty.
        waitForToast("未找到相关地点");
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_places)).getAdapter().getCount());
    }

    /** Picks a choice of the navigation dialog that the view opens. */
    private static void navigate(View navigation, int choice) {
        navigation.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the Baidu Maps app. Item 0 is the choice the tests below expect to start the
        // built-in guide.
        assertEquals("百度地图", shadowOf(dialog).getItems()[1].toString());
        shadowOf(dialog).clickOnItem(choice);
    }

    /** A private field of the app (a static one when owner is null). */
    private static Object field(Class<?> c, Object owner, String name) {
        try {
            // getDeclaredField searches only c itself, so the field must be declared there and not
            // in a superclass.
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Wraps a missing or inaccessible field in an unchecked exception, so lambdas passed
            // to waitFor can call this without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void ownPositionFollowsTheFixesAfterTheUserComesBack() {
        ActivityController<FindParkActivity> screen = Robolectric.buildActivity(FindParkActivity.class).setup();
        map = screen.get();
        baiduMap = ((MapView) map.findViewById(R.id.mapview)).getMap();
        waitFor(() -> baiduMap.getMarkers().size() == 2);
        // off to the search screen and back
        screen.pause().stop().restart().start().resume();
        // The device moves to 静安寺 after the screen has come back to the front.
        standAt(31.2235, 121.4460);
        // the location SDK's next fix (it reports every second)
        ((LocationClient) field(FindParkActivity.class, map, "mLocClient")).requestLocation();
        // The map's own-position data only reaches the new latitude if the location client still
        // reports after the pause, stop and restart.
        waitFor(() -> Math.abs(baiduMap.getLocationData().latitude - 31.2235) < 1e-9);
    }

    @Test
    public void parksAnsweredAfterTheMapClosedAreNotKept() {
        ActivityController<FindParkActivity> screen = Robolectric.buildActivity(FindParkActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle(); // the first fix moves the map, which asks for parks
        // The screen is destroyed while its park request may still be in flight.
        screen.pause().stop().destroy();
        // The static client field of OkHttpClientManager exposes the shared dispatcher, so the
        // test can wait until no call is running.
        OkHttpClient http = (OkHttpClient) field(OkHttpClientManager.class, null, "client");
        waitFor(() -> http.getDispatcher().getRunningCallCount() == 0);
        // Runs whatever the finished call posted to the main thread, so a late answer has had its
        // chance to refill the lists before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, FindParkActivity.list.size());
        assertEquals(0, FindParkActivity.parklist.size());
    }

    @Test
    public void navigationToThePickedParkByBuiltInGuideOrMapApp() {
        openMap(2);
        baiduMap.performMarkerClick(markerAt("31.2304"));
        View button = map.findViewById(R.id.ll_navigation);

        // Choice 0 starts the built-in guide with the fix as start and the tapped park as
        // destination.
        navigate(button, 0);
        Intent guide = shadowOf(map).getNextStartedActivity();
        assertEquals(BNDemoGuideActivity.class.getName(), guide.getComponent().getClassName());
        BNDemoGuideActivity screen = Robolectric.buildActivity(BNDemoGuideActivity.class, guide).setup().get();
        assertEquals("我的位置  经度:121.474  纬度:31.231", text(screen.getWindow().getDecorView(), R.id.tv_start));
        // These are the park's stored coordinates, the marker markerAt found by its 31.2304
        // prefix.
        assertEquals("目的地  经度:121.473701  纬度:31.230416", text(screen.getWindow().getDecorView(), R.id.tv_end));
        // while the guide is open no second one starts
        navigate(button, 0);
        assertEquals(null, shadowOf(map).getNextStartedActivity());

        // Choice 1 toasts, then sends a view intent whose data ends with the park's latitude
        // followed by its longitude.
        navigate(button, 1);
        assertEquals("正在调起百度地图(如果失败，请手动打开百度地图后重试。)", ShadowToast.getTextOfLatestToast());
        Intent app = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertTrue(app.getDataString().endsWith("destination=31.230416,121.473701"));
    }

    @Test
    public void nearbyListShowsParksRelocatesAndNavigatesFromARow() {
        openMap(2);
        click(map.getWindow().getDecorView(), R.id.ll_list);
        Intent next = shadowOf(map).getNextStartedActivity();
        NearParkingListActivity list = Robolectric.buildActivity(NearParkingListActivity.class, next).setup().get();
        View root = list.getWindow().getDecorView();
        // The header shows the reverse-geocoded address of the first fix.
        assertEquals("当前位置是: 上海市黄浦区人民大道200号", text(root, R.id.tv_address));
        ListView rows = list.findViewById(R.id.nearparkinglist);
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("人民广场停车场", text(first, R.id.tv_title));
        assertTrue(text(first, R.id.tv_distance).matches("距离您\\d{2,3}m"));
        assertEquals("5元/小时", text(first, R.id.tv_price));
        // The two rows differ in their payment text, following each park's own data.
        assertEquals("在线支付", text(first, R.id.tv_online_pay));
        assertEquals("现金支付", text(second, R.id.tv_online_pay));

        standAt(31.2235, 121.4460);
        // Relocation reads the new last fix and reverse-geocodes it before the header changes.
        click(root, R.id.tv_relocation);
        waitFor(() -> text(root, R.id.tv_address).equals("当前位置是: 上海市静安区南京西路1686号"));
        // the rows measure from the new place now
        assertEquals("距离您2.7km", text(rows.getAdapter().getView(0, null, rows), R.id.tv_distance));

        // A row's navigation button opens the same choice dialog. Choice 0 starts the guide from
        // the list screen.
        navigate(second.findViewById(R.id.ll_navigation), 0);
        Intent guide = shadowOf(list).getNextStartedActivity();
        assertEquals(BNDemoGuideActivity.class.getName(), guide.getComponent().getClassName());
        navigate(second.findViewById(R.id.ll_navigation), 1);
        // The second row's park is at 31.234, 121.4765, and its view intent ends with latitude
        // then longitude.
        assertTrue(shadowOf(list).getNextStartedActivity().getDataString().endsWith("destination=31.234,121.4765"));
    }
}
