/*
 * Opens app screens the way the app does, and reads them for the market tests that extend this
 * class. Screens are either the market tab inside MainActivity or any activity built from an
 * intent with string extras; reading covers text, list rows and private fields. It also seeds and
 * reads the stub server's carports, collections and wallets. openMarket sets the market and list
 * fields that tab and titles() depend on, so it must run first. settle covers both halves of the
 * app's asynchronous work: OkHttp's running calls, then the callbacks queued on the main looper.
 */
package com.mivono.parking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivono.parking.activitys.MainActivity;
import com.mivono.parking.fragment.MarketFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the market's tests share: opening screens as the app opens them, and reading them. */
public abstract class MarketTestBase extends ServerTestBase {

    /**
     * Both fields are set only by openMarket and stay null until it runs.
     */
    protected MarketFragment market;
    protected ListView list;

    /** Opens the main screen's market tab (hours first). */
    protected void openMarket() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.ll_market);
        // Scans the attached fragments for the market one; if there are several, the last one
        // found is kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MarketFragment) {
                market = (MarketFragment) f;
            }
        }
        list = market.getView().findViewById(R.id.rv_parkmarket);
        // the view's creation and the tab's showing each ask for page 1: let both answers land
        settle();
    }

    protected void tab(int id) {
        // Clicks a view found by id inside the market fragment's own view, such as a tab header.
        click(market.getView(), id);
    }

    protected List<String> titles() {
        // The market list carries header or footer views, so its adapter is a
        // HeaderViewListAdapter. Unwrapping it counts only the data rows.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            out.add(((TextView) rows.getView(i, null, list).findViewById(R.id.tv_parkmarket_name)).getText().toString());
        }
        return out;
    }

    protected static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras are read as key/value pairs in order. An odd count fails on the last key, and
        // every value is a string, so screens must read them with getStringExtra.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the activity started last, checked and opened with the intent it was given. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void waitForText(Activity a, int id, String expected) {
        waitFor(() -> expected.equals(text(a, id)));
    }

    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps row `index` of the detail screens' "more" menu (0 collect, 1 share). */
    protected static void tapMenu(Activity detail, int index) {
        // The menu opens as a popup; its content view's children are the menu rows, indexed from
        // 0.
        click(detail.getWindow().getDecorView(), R.id.ll_more);
        ((ViewGroup) latestPopup().getContentView()).getChildAt(index).performClick();
    }

    /** A field of a screen (or a class's static one) that shows nothing of itself (the "more" menu once it is built). */
    protected static Object field(Object screen, String name) {
        try {
            // Passing a Class reads a static field, since get ignores its argument for statics.
            // Only fields declared in that exact class are found, not inherited ones.
            Class<?> c = screen instanceof Class ? (Class<?>) screen : screen.getClass();
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the screen's loading dialog is up. */
    protected static boolean loading(Object screen) {
        // Assumes the screen has a Dialog field named dialog that is already created.
        return ((Dialog) field(screen, "dialog")).isShowing();
    }

    /** Waits until the app has no request in flight and has handled every answer. */
    protected static void settle() {
        // The shared OkHttp client is read from its private static field, so the wait sees the
        // same dispatcher the app uses.
        Object client = field(com.mivono.parking.utils.OkHttpClientManager.class, "client");
        waitFor(() -> ((com.squareup.okhttp.OkHttpClient) client).getDispatcher().getRunningCallCount() == 0);
        // Runs the callbacks the answers posted to the main thread, so their results reach the
        // views before the test reads them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected long wallet(int userId) {
        // The user's wallet total, taken from the wallets row as a long.
        return server.find("wallets", "userId", userId).get("total").getAsLong();
    }

    /** A collection record of user 1 for the carport, as the detail screens' menu stores it. */
    protected void collect(int carportId, String state) {
        JsonObject k = new JsonObject();
        k.addProperty("carportId", carportId);
        k.addProperty("userId", 1);
        k.addProperty("userName", "车主小王");
        // publishType is copied from the carport's own row, so the record lists under the matching
        // hour or day tab.
        k.add("publishType", carport(carportId).get("publishType"));
        k.addProperty("state", state);
        k.addProperty("createTime", "2026-12-12 10:00:00");
        k.addProperty("updateTime", "2026-12-12 10:00:00");
        server.insert("carportCollects", k);
    }

    protected JsonObject carport(int id) {
        return server.find("carports", "id", id);
    }

    /** Today plus some days, as the server writes a day carport's end. */
    protected static String daysFromNow(int days) {
        // Counts from today in the default time zone. The date is formatted yyyy-MM-dd and given
        // the day's last second, 23:59:59.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 23:59:59";
    }
}
