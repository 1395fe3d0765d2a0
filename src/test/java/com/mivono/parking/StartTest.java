/*
 * Robolectric tests of the launch path and the two main tabs against the stub server. They cover
 * the welcome screen handing over to MainActivity, the update check and its dialogs, the home
 * banner and shortcuts, and the Mine tab with and without a user. They also cover the debug
 * base-URL screen, the push screen and login with saved credentials. Robolectric records started
 * activities instead of launching them, so each test builds screens by hand and follows the
 * intents they queue. Server data is changed before launch, because the screens fetch while they
 * are created.
 */
package com.mivono.parking;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivono.parking.activitys.CarInOutRecordsActivity;
import com.mivono.parking.activitys.CouponActivity;
import com.mivono.parking.activitys.FindParkActivity;
import com.mivono.parking.activitys.MainActivity;
import com.mivono.parking.activitys.MineLicencePlateActivity;
import com.mivono.parking.activitys.MyBoughtParkActivity;
import com.mivono.parking.activitys.MyCollectionActivity;
import com.mivono.parking.activitys.MyPointActivity;
import com.mivono.parking.activitys.MyPublishActivity;
import com.mivono.parking.activitys.MyWalletActivity;
import com.mivono.parking.activitys.OkHttpTestActivity;
import com.mivono.parking.activitys.OpinionActivity;
import com.mivono.parking.activitys.ParkChooseActivity;
import com.mivono.parking.activitys.ParkManageActivity;
import com.mivono.parking.activitys.ParkingPayListActivity;
import com.mivono.parking.activitys.PwdLoginActivity;
import com.mivono.parking.activitys.TestActivity;
import com.mivono.parking.activitys.WelcomeActivity;
import com.mivono.parking.activitys.debug.DebugActivity;
import com.mivono.parking.constent.Constant;
import com.mivono.parking.dao.UserInfoDao;
import com.mivono.parking.fragment.HomepageFragment;
import com.mivono.parking.fragment.MineFragment;
import com.mivono.parking.services.DownLoadService;
import com.mivono.parking.utils.SPUtils;
import com.mivono.parking.view.MivonoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends ServerTestBase {

    /** The launcher, followed to the screen it opens. */
    private MainActivity launch() {
        // The welcome screen starts MainActivity and finishes itself during setup, and both facts
        // are checked before the handover is followed.
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertTrue(welcome.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static View page(MainActivity main, Class<? extends Fragment> type) {
        // Only fragments already attached count. getView is null for a fragment whose view has not
        // been created.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // The test fails with the fragment type in the message instead of a NullPointerException
        // further on.
        throw new AssertionError(type + " not shown");
    }

    private static Intent next() {
        // This reads the application-wide queue, so it sees starts from any activity or fragment.
        // Each call removes one intent and returns null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void opens(Class<?> screen) {
        // Consumes one queued intent, so calls must match clicks one for one; a click that starts
        // nothing leaves next() null and the call throws.
        assertEquals(screen.getName(), next().getComponent().getClassName());
    }

    private static MivonoDialog waitForUpdateDialog() {
        // The update dialog depends on the version reply, so it shows up only after a network
        // thread has answered.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MivonoDialog);
        return (MivonoDialog) ShadowDialog.getLatestDialog();
    }

    private void newVersion(int isForce) {
        // The test relies on the seeded record of type 1 having the version the app compares
        // against, and on 13 being above the built app's version, so the update dialog appears.
        // The isForce field chooses between the optional dialog (0) and the forced one (1).
        JsonObject v = server.find("versions", "type", "1");
        v.addProperty("version", 13);
        v.addProperty("isForce", isForce);
    }

    @Test
    public void launcherOpensMainWithItsThreeTabs() {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.index_viewpager);
        // Three pages, starting on the first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void noUpdatePromptWhileServerVersionIsNotNewer() {
        launch();
        // The first dialog shown at launch is taken to be the version check's progress dialog. Its
        // closing marks the reply as handled, and only then is it safe to assert that no update
        // dialog came.
        Dialog versionCheck = ShadowDialog.getShownDialogs().get(0);
        waitFor(() -> !versionCheck.isShowing());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(!(d instanceof MivonoDialog));
        }
    }

    @Test
    public void updateConfirmDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
        newVersion(0);
        MainActivity main = launch();
        MivonoDialog dialog = waitForUpdateDialog();
        assertEquals("亲爱的用户，停巴新版客户端已发布，全面优化使用体验，建议您立即更新升级。",
                ((TextView) dialog.getCustomView().findViewById(R.id.tv_context)).getText().toString());
        // Confirming starts DownLoadService rather than an activity, so the service queue is read
        // next.
        dialog.getCustomView().findViewById(R.id.bt_enter).performClick();
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), service.getComponent().getClassName());
        // The URL points at this test's server and port, so the app must have taken it from the
        // version reply.
        assertEquals(server.url() + "/static/app.apk", service.getStringExtra("url"));

        // Robolectric does not run started services, so the service is built here from the same
        // intent and given start id 1.
        Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // The array cell lets the lambda keep the intent, because next() removes it from the queue
        // in the same call that checks it.
        waitFor(() -> (install[0] = next()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        Uri file = install[0].getData();
        // The file the installer intent names must match the server's package byte for byte, so a
        // partial or altered download fails here.
        assertArrayEquals(server.files.get("app.apk"), Files.readAllBytes(new File(file.getPath()).toPath()));
    }

    @Test
    public void forcedUpdateCancelClosesTheApp() {
        newVersion(1);
        MainActivity main = launch();
        MivonoDialog dialog = waitForUpdateDialog();
        assertEquals("当前版本已失效，请更新至新版本！",
                ((TextView) dialog.getCustomView().findViewById(R.id.tv_context)).getText().toString());
        // On a forced update, cancelling finishes the activity instead of just closing the dialog.
        dialog.getCustomView().findViewById(R.id.bt_cancel).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeBannerShowsTheServersAdvertsAndShortcutsOpenTheirScreens() {
        loginAs("13800000001");
        MainActivity main = launch();
        View home = page(main, HomepageFragment.class);
        ViewGroup dots = home.findViewById(R.id.ll_point);
        // The banner adds one dot per advert once the list reply is handled. Equal counts mean the
        // whole page was shown, not just part of it.
        waitFor(() -> dots.getChildCount() == server.table("adverts").size());
        ViewPager banner = home.findViewById(R.id.advert_viewpager);
        // A BitmapDrawable on the first page means an advert image was downloaded and set.
        waitFor(() -> ((ImageView) banner.getChildAt(0)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        // Each click is followed by opens(), which consumes exactly the intent it caused.
        click(home, R.id.ll_paycost);
        opens(ParkingPayListActivity.class);
        click(home, R.id.ll_sharepark);
        opens(ParkChooseActivity.class);
        click(home, R.id.ll_opendoor);
        opens(ParkManageActivity.class);

        // find parking asks for the location first; the screen opens once it is granted
        click(home, R.id.ll_findpark);
        // The first tap only asks for permission, and Robolectric records the system permission
        // request as an activity intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Robolectric does not answer the request, so the result is delivered by hand with request
        // code 5 and two grants. The test expects the app to ask for two permissions under that
        // code.
        main.onRequestPermissionsResult(5, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        opens(FindParkActivity.class);
        // Once permission is held, the same shortcut opens the screen at once.
        click(home, R.id.ll_findpark);
        opens(FindParkActivity.class);
    }

    @Test
    public void bannerAnswerAfterTheHomeScreenClosedIsDropped() {
        CountDownLatch held = new CountDownLatch(1);
        // The advert route blocks on the latch, so its reply can only come after the activity
        // below is destroyed.
        server.on(StubServer.SVC + "/advertImage/pageList", r -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return StubServer.page(server.table("adverts"));
        });
        // The whole lifecycle runs down to destroy while the advert request is still waiting.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        held.countDown();
        // With the reply released, no dialog may be left showing on the destroyed screen.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void homeShortcutsAskALoggedOutUserToLogIn() {
        MainActivity main = launch();
        View home = page(main, HomepageFragment.class);
        // Both shortcuts send a logged-out user to login with type "1", and the door shortcut uses
        // "3"; the type travels with the login screen's intent.
        for (int shortcut : new int[]{R.id.ll_paycost, R.id.ll_sharepark}) {
            click(home, shortcut);
            Intent login = next();
            assertEquals(PwdLoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals("1", login.getStringExtra("type"));
        }
        click(home, R.id.ll_opendoor);
        assertEquals("3", next().getStringExtra("type"));
    }

    @Test
    public void loginFromAShortcutReturnsToTheTabItAskedFor() {
        MainActivity main = launch();
        click(page(main, HomepageFragment.class), R.id.ll_paycost);
        // The login screen is built from the queued intent, so it keeps the type "1" extra from
        // the shortcut.
        PwdLoginActivity login = Robolectric.buildActivity(PwdLoginActivity.class, next()).setup().get();
        ((EditText) login.findViewById(R.id.et_input_phonenumber)).setText("13800000002");
        ((EditText) login.findViewById(R.id.et_confirm_password)).setText("87654321");
        click(login.getWindow().getDecorView(), R.id.tv_login);
        Intent[] home = new Intent[1];
        waitFor(() -> (home[0] = next()) != null);
        // After a successful login the app starts MainActivity. With type "1" it opens on page 1
        // and marks that tab's label red.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, home[0]).setup().get();
        assertEquals(1, ((ViewPager) again.findViewById(R.id.index_viewpager)).getCurrentItem());
        assertEquals(again.getResources().getColor(R.color.button_red),
                ((TextView) again.findViewById(R.id.tv_market)).getCurrentTextColor());
    }

    @Test
    public void mineTabShowsTheUserWalletAndUsableCouponsAndOpensEachMenu() {
        loginAs("13800000001");
        MainActivity main = launch();
        click(main.getWindow().getDecorView(), R.id.ll_mine);
        View mine = page(main, MineFragment.class);
        TextView money = mine.findViewById(R.id.tv_mine_money);
        TextView coupons = mine.findViewById(R.id.tv_coupons);
        // Wallet and coupons are separate requests, so both texts are awaited. The wallet's 12345
        // fen on the server shows as 123.45 followed by 元.
        waitFor(() -> "123.45元".equals(money.getText().toString()) && "1张".equals(coupons.getText().toString()));
        assertEquals("车主小王", ((TextView) mine.findViewById(R.id.tv_user_name)).getText().toString());
        // Only the middle four digits of the stored phone number are masked.
        assertEquals("138****0001", ((TextView) mine.findViewById(R.id.tv_user_phone)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.tv_login_register).getVisibility());

        // The array must follow the grid's item order, because item i is clicked and must open
        // screens[i].
        Class<?>[] screens = {MyWalletActivity.class, CouponActivity.class, MyPointActivity.class, ParkManageActivity.class,
                MineLicencePlateActivity.class, CarInOutRecordsActivity.class, MyPublishActivity.class,
                MyBoughtParkActivity.class, MyCollectionActivity.class, OpinionActivity.class};
        GridView menu = mine.findViewById(R.id.gv_menu);
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(null, i, i);
            opens(screens[i]);
        }
        View set = mine.findViewById(R.id.rl_set);
        // Down at time 0 and up at 1000 ms, with a second of looper time in between, goes past the
        // platform's long-press timeout.
        set.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // held past the long-press time
        set.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        opens(DebugActivity.class);
        // The long press consumed the gesture, so the release must not also start the tap's
        // screen.
        assertNull(next()); // the tap does not fire too
    }

    @Test
    public void mineTabClosesItsLoadingDialogWhenTheWalletCannotBeRead() {
        loginAs("13800000001");
        // Every wallet request fails on the server, while the coupon route still answers.
        server.on(StubServer.SVC + "/walletInfo/get", r -> {
            throw new IllegalStateException("wallet down");
        });
        MainActivity main = launch();
        click(main.getWindow().getDecorView(), R.id.ll_mine);
        TextView coupons = page(main, MineFragment.class).findViewById(R.id.tv_coupons);
        // The coupon count arriving shows the tab went on loading after the wallet failure.
        waitFor(() -> "1张".equals(coupons.getText().toString()));
        // The loading dialog must close even though one of its requests failed.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void mineTabLoggedOutShowsNothingOwedAndTheLoginLink() {
        MainActivity main = launch();
        click(main.getWindow().getDecorView(), R.id.ll_mine);
        View mine = page(main, MineFragment.class);
        // With no user stored, the tab shows a zero balance without waiting for the server.
        assertEquals("0元", ((TextView) mine.findViewById(R.id.tv_mine_money)).getText().toString());
        click(mine, R.id.tv_login_register);
        Intent login = next();
        assertEquals(PwdLoginActivity.class.getName(), login.getComponent().getClassName());
        // Type "3" is the login type this link sends, the same as the home door shortcut.
        assertEquals("3", login.getStringExtra("type"));
        ((GridView) mine.findViewById(R.id.gv_menu)).performItemClick(null, 0, 0);
        opens(PwdLoginActivity.class);
    }

    @Test
    public void debugScreenSavesTheBaseUrlTheAppThenTalksTo() {
        // The preference first names a different address, so only the value saved through the
        // debug screen can make the later home screen reach this server.
        SPUtils.getInstance().put("baseurl", "http://127.0.0.1:9/parking-restful/services");
        DebugActivity debug = Robolectric.setupActivity(DebugActivity.class);
        ((EditText) debug.findViewById(R.id.debug_baseurl)).setText(" " + server.url() + StubServer.SVC + " ");
        click(debug.getWindow().getDecorView(), R.id.debug_commit);
        waitForToast("配置更改成功");
        DebugActivity reopened = Robolectric.setupActivity(DebugActivity.class);
        assertEquals(server.url() + StubServer.SVC, ((EditText) reopened.findViewById(R.id.debug_baseurl)).getText().toString());

        // The home screen's adverts arriving proves the app now talks to the saved address.
        View home = page(launch(), HomepageFragment.class);
        waitFor(() -> ((ViewGroup) home.findViewById(R.id.ll_point)).getChildCount() == server.table("adverts").size());
    }

    @Test
    public void okHttpTestScreenLogsInAgainstTheServerTheSettingNames() {
        // This user's phone and password are the values the OkHttp test screen sends. The token
        // starts empty and is expected to be set by the server's login route.
        JsonObject user = new JsonObject();
        user.addProperty("phone", "13800000000");
        user.addProperty("loginPwd", "YOUR_PASSWORD");
        user.addProperty("token", "");
        server.insert("users", user);
        OkHttpTestActivity screen = Robolectric.setupActivity(OkHttpTestActivity.class);
        click(screen.getWindow().getDecorView(), R.id.bt_post);
        // The JsonObject is the server's live row, so the token change is visible here without
        // another lookup.
        waitFor(() -> !user.get("token").getAsString().isEmpty());
    }

    @Test
    public void pushScreenShowsTheNotificationOrItsDefaultText() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "停车提醒")
                .putExtra(JPushInterface.EXTRA_ALERT, "您的车已入场");
        // The notification title and alert extras are joined into one line of text.
        assertEquals("Title : 停车提醒  Content : 您的车已入场", shownText(Robolectric.buildActivity(TestActivity.class, push).setup().get()));
        // Without those extras the screen shows its default text.
        assertEquals("用户自定义打开的Activity", shownText(Robolectric.setupActivity(TestActivity.class)));
    }

    private static String shownText(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // The screen's text view is taken to be the last child added to the content frame.
        return ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void savedCredentialsLogInAgainAtStart() {
        // Credentials saved through Constant make the launch log in again on its own, and the
        // token stored locally must be the one the server issued.
        Constant.setPhoneAndPwd(RuntimeEnvironment.getApplication(), "13800000002", "87654321");
        launch();
        waitFor(() -> ShadowToast.showedToast("登录成功"));
        assertEquals(server.find("users", "phone", "13800000002").get("token").getAsString(),
                UserInfoDao.getUserInfo().getToken());
    }

    @Test
    public void savedCredentialsTheServerRefusesLogNobodyIn() throws Exception {
        Constant.setPhoneAndPwd(RuntimeEnvironment.getApplication(), "13800000002", "wrong-password");
        launch();
        waitFor(() -> ShadowToast.showedToast("用户名/密码不正确"));
        // The table is read through dbManager directly, so an empty table gives null. A refused
        // login must have stored no user.
        assertNull(UserInfoDao.dbManager.findFirst(com.mivono.parking.bean.UserInfo.class));
    }
}
