/*
 * Gives every Robolectric test its own StubServer on a free port. It writes the server's URL plus
 * the service path into the app's "baseurl" preference, so every request the app makes in that
 * test reaches this server. After each test the server stops, and static holders in xUtils,
 * UserInfoDao and PayTaskAnswer are cleared so the next test's new Application starts empty.
 * Subclasses use the helpers to store a server user as logged in, to pump the main looper while
 * replies arrive on other threads, and to read or click views by id.
 */
package com.mivono.parking;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTaskAnswer;
import com.mivono.parking.dao.UserInfoDao;
import com.mivono.parking.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.db.DbManagerImpl;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the replacement server and points the app at it, as the debug screen's setting does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * Replaced before every test. Subclasses read and change its tables through find, table and
     * insert, and swap route handlers through on().
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port, so parallel or repeated runs never clash on a fixed one;
        // url() is only meaningful after start.
        server = new StubServer().start(0);
        server.useAsProxy();
        // Written before any activity is built, so the first request of the test already goes to
        // this server.
        SPUtils.getInstance().put("baseurl", server.url() + StubServer.SVC);
    }

    /** xUtils keeps the first Application and its databases, UserInfoDao its DbManager: Robolectric makes a new app per test. */
    @After
    public void stopServer() throws Exception {
        server.stop();
        // The field is private and static, so it is reached by reflection; passing null as the
        // target of set addresses the static field itself.
        Field app = Class.forName("org.xutils.x$Ext").getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
        // Emptying the static map drops the cached database managers, so the next test creates new
        // ones for its own Application.
        Field daos = DbManagerImpl.class.getDeclaredField("DAO_MAP");
        daos.setAccessible(true);
        ((Map<?, ?>) daos.get(null)).clear();
        UserInfoDao.dbManager = null;
        UserInfoDao.daoConfig = null;
        // A queued pay answer set by one test must never be consumed by the next.
        PayTaskAnswer.next = null;
    }

    /** Stores the user the server logs in, as the login screen does. */
    protected void loginAs(String phone) {
        // The user row comes from the server's own users table, and AccountRoutes.session turns it
        // into the session JSON that insertUserInfo stores. Screens then see a logged-in user
        // whose token the server knows, without going through the login screen.
        com.google.gson.JsonObject u = server.find("users", "phone", phone);
        UserInfoDao.insertUserInfo(stubserver.AccountRoutes.session(u).toString());
    }

    /** Runs the main looper until the condition holds (the server answers on OkHttp's threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Wall-clock budget of ten seconds, because replies come from real threads rather than
        // from Robolectric's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Posted callbacks from the network threads run only when the main looper idles, so
            // idling comes before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out");
            }
            try {
                // Real sleep gives the OkHttp threads time to answer; at 20 ms a step, the budget
                // allows about 500 turns.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so a matching toast that is followed by another one
        // before a check is missed.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is not under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs whatever the click handler posted, so the test can look at the result
        // straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
