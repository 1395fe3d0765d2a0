/*
 * Drives the account screens end to end under Robolectric, against the server object held by the
 * base class. Each test starts activities, types into their fields, clicks, and waits for the
 * expected toast or dialog. It then checks the next started activity, the user row stored through
 * UserInfoDao and the server's own records. The first group walks the successful flows. The second
 * feeds bad input, wrong codes, a stale session and a stopped server, and checks that nothing is
 * stored or changed. The tests rely on seeded users 1 to 3 at phones 13800000001 to 13800000003,
 * user 1 and user 2 starting with password 12345678.
 */
package com.mivono.parking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivono.parking.activitys.AlterNickNameActivity;
import com.mivono.parking.activitys.ChangePasswordActivity;
import com.mivono.parking.activitys.ForgotPasswordActivity;
import com.mivono.parking.activitys.MainActivity;
import com.mivono.parking.activitys.MyProfileActivity;
import com.mivono.parking.activitys.PwdLoginActivity;
import com.mivono.parking.activitys.SendCodeRegisterActivity;
import com.mivono.parking.bean.UserInfo;
import com.mivono.parking.dao.UserInfoDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: log in, register, reset and change the password, the profile, against the replacement server. */
public class AccountTest extends ServerTestBase {

    // ---- jobs ----

    @Test
    public void passwordLoginStoresUserAndOpensMain() {
        // Sets the nickname on the server record before login, so the Mine tab can show it only if
        // the login brought the user back from the server.
        server.find("users", "id", 1).addProperty("nickName", "Sidney");
        PwdLoginActivity a = start(PwdLoginActivity.class);
        login(a, "13800000001", "12345678");
        waitForToast("登录成功");
        assertNext(a, MainActivity.class);
        // The locally stored row must carry the server's id and the phone that was typed.
        assertEquals(Long.valueOf(1), stored().getUserId());
        assertEquals("13800000001", stored().getPhone());
        assertEquals("Sidney", text(mineTab(), R.id.tv_user_name));
    }

    @Test
    public void quickLoginWithTheSmsCode() {
        PwdLoginActivity a = start(PwdLoginActivity.class);
        click(root(a), R.id.tv_quick_login);
        type(a, R.id.et_quick_input_phonenumber, "13800000002");
        click(root(a), R.id.tv_getcode);
        // The code is read back from the server rather than fixed, so the test types whatever code
        // the app actually asked for.
        waitFor(() -> server.lastSmsCode("13800000002") != null);
        type(a, R.id.et_input_code, server.lastSmsCode("13800000002"));
        click(root(a), R.id.tv_login_quick);
        waitForToast("登录成功");
        assertNext(a, MainActivity.class);
        assertEquals(Long.valueOf(2), stored().getUserId());
        // After a quick login, JPushInterface.alias must hold the logged-in phone number.
        assertEquals("13800000002", JPushInterface.alias);
    }

    @Test
    public void registerInThreeSteps() {
        SendCodeRegisterActivity a = start(SendCodeRegisterActivity.class);
        type(a, R.id.et_input_phonenumber, "13900000009");
        click(root(a), R.id.tv_sendcode);
        waitForToast("验证码已发送");
        type(a, R.id.et_input_code, server.lastSmsCode("13900000009"));
        click(root(a), R.id.tv_submit);
        waitForToast("验证成功");
        // The password section becomes visible only once the code has been verified.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_setpwd).getVisibility());
        type(a, R.id.et_setpwd, "abcd1234");
        type(a, R.id.et_confirm_password, "abcd1234");
        click(root(a), R.id.tv_register);
        waitForToast("注册成功");
        assertNext(a, MainActivity.class);
        JsonObject u = server.find("users", "phone", "13900000009");
        // The server record must hold the typed password, and the locally stored id must match the
        // id of the newly created record.
        assertEquals("abcd1234", u.get("loginPwd").getAsString());
        assertEquals(Long.valueOf(u.get("id").getAsLong()), stored().getUserId());
    }

    @Test
    public void resetForgottenPasswordThenLogInWithIt() {
        ForgotPasswordActivity a = start(ForgotPasswordActivity.class);
        type(a, R.id.et_input_phonenumber, "13800000002");
        click(root(a), R.id.tv_sendcode);
        waitForToast("验证码已发送");
        type(a, R.id.et_input_code, server.lastSmsCode("13800000002"));
        click(root(a), R.id.tv_submit);
        waitForToast("验证成功");
        type(a, R.id.et_setpwd, "newpass99");
        type(a, R.id.et_confirm_password, "newpass99");
        click(root(a), R.id.tv_register);
        waitForToast("修改密码成功！请重新登录");
        // A reset ends on the login screen, and a fresh login activity then proves that the new
        // password is accepted.
        assertNext(a, PwdLoginActivity.class);
        PwdLoginActivity login = start(PwdLoginActivity.class);
        login(login, "13800000002", "newpass99");
        waitForToast("登录成功");
    }

    @Test
    public void changePasswordThenTheOldOneFails() {
        PwdLoginActivity first = start(PwdLoginActivity.class);
        login(first, "13800000001", "12345678");
        waitForToast("登录成功");
        ChangePasswordActivity a = start(ChangePasswordActivity.class);
        changePwd(a, "12345678", "newpass123", "newpass123");
        waitForToast("修改密码成功");
        // A successful change finishes the screen.
        assertTrue(a.isFinishing());
        // Cleared so that the login toast waited for next must come from the new MainActivity
        // start, not from the first login.
        ShadowToast.reset();
        start(MainActivity.class); // the next start logs in again with the saved credentials
        waitForToast("登录成功");
        // On one login screen the old password must now be refused and the new one accepted.
        PwdLoginActivity login = start(PwdLoginActivity.class);
        login(login, "13800000001", "12345678");
        waitForToast("用户名/密码不正确");
        login(login, "13800000001", "newpass123");
        waitForToast("登录成功");
    }

    @Test
    public void changeNicknameShowsOnProfileAndMineTab() {
        loginAs("13800000001");
        AlterNickNameActivity a = start(AlterNickNameActivity.class);
        // The field opens already filled with user 1's seeded nickname.
        assertEquals("车主小王", text(a, R.id.et_nickname));
        type(a, R.id.et_nickname, "老王");
        click(root(a), R.id.ll_confirm);
        waitForToast("修改昵称成功");
        assertTrue(a.isFinishing());
        // The rename must reach the server record, then show on a freshly started profile and a
        // fresh Mine tab.
        assertEquals("老王", server.find("users", "id", 1).get("nickName").getAsString());
        assertEquals("老王", text(start(MyProfileActivity.class), R.id.tv_user_nickname));
        assertEquals("老王", text(mineTab(), R.id.tv_user_name));
    }

    @Test
    public void profileShowsMaskedPhoneNicknameAvatarAndFirstPlate() {
        // User 3 gets two plates, inserted in this order, and the profile must show the first of
        // them; user 1's plate must never appear.
        plate(1, "京B00001");
        plate(3, "沪A12345");
        plate(3, "沪C67890");
        loginAs("13800000003");
        MyProfileActivity a = start(MyProfileActivity.class);
        // Waits on both the plate and the server's picture, since both arrive only after the
        // activity has started.
        waitFor(() -> "沪A12345".equals(text(a, R.id.tv_user_park)) && avatarWidth(a.findViewById(R.id.iv_userphoto)) == 16);
        // The phone shows its first three and last four digits, with the middle four masked.
        assertEquals("138****0003", text(a, R.id.tv_user_phone));
        assertEquals("车主小张", text(a, R.id.tv_user_nickname));
    }

    @Test
    public void changeAvatarUploadsAndShowsTheNewImage() throws Exception {
        loginAs("13800000003");
        MyProfileActivity a = start(MyProfileActivity.class);
        ImageView photo = a.findViewById(R.id.iv_userphoto);
        waitFor(() -> avatarWidth(photo) == 16); // the seeded 16 px picture
        click(root(a), R.id.rl_user_photo);
        // Tapping the photo row must launch a content picker for a result.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File chosen = new File(a.getCacheDir(), "chosen.png");
        // A 4x4 PNG written to the cache, so its width differs from both the default picture and
        // the server's picture.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", chosen);
        // Hands the written file back as the picker's result.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        waitForToast("修改图片成功");
        String url = server.find("users", "id", 3).get("imgUrl").getAsString();
        assertEquals(url, stored().getImgUrl());
        // Dropping the URL's first character gives the key under which the server keeps uploaded
        // bytes, and those bytes must match the chosen file exactly.
        assertArrayEquals(Files.readAllBytes(chosen.toPath()), server.files.get(url.substring(1)));
        // Both the open profile and a newly started Mine tab must end up showing the uploaded
        // picture.
        waitFor(() -> avatarWidth(photo) == 4);
        ImageView minePhoto = mineTab().findViewById(R.id.iv_userphoto);
        waitFor(() -> avatarWidth(minePhoto) == 4);
    }

    @Test
    public void logOutForgetsTheUser() throws Exception {
        loginAs("13800000001");
        // Built through a controller, unlike start, so the test can pause and resume it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(root(main.get()), R.id.ll_mine);
        TextView coupons = main.get().findViewById(R.id.tv_coupons);
        // Waits until the Mine tab shows the logged-in user's coupon count, so the later check
        // proves that logout reset it.
        waitFor(() -> "1张".equals(coupons.getText().toString()));
        main.pause(); // the profile opens over the Mine tab, twice when both its avatar and settings row are tapped
        // A second profile, paused beneath the one that logs out, checks that a paused screen
        // clears when it is resumed.
        ActivityController<MyProfileActivity> below = Robolectric.buildActivity(MyProfileActivity.class).setup().pause();
        MyProfileActivity a = start(MyProfileActivity.class);
        click(root(a), R.id.ll_log_out);
        Dialog d = ShadowDialog.getLatestDialog();
        // Confirms the dialog; the toast, the finish and the deleted user row are then checked at
        // once, without waiting.
        d.findViewById(R.id.bt_enter).performClick();
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertNull(UserInfoDao.dbManager.findFirst(UserInfo.class));
        below.resume();
        // On resume the paused profile must show an empty phone.
        assertEquals("", text(below.get(), R.id.tv_user_phone));
        main.resume();
        // The resumed Mine tab must show its login link and zero coupons.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_login_register).getVisibility());
        assertEquals("0张", coupons.getText().toString());
    }

    // ---- rules and error paths ----

    @Test
    public void loginRefusesBadInputWrongPasswordAndWrongCode() {
        PwdLoginActivity a = start(PwdLoginActivity.class);
        // Each case holds a phone, a password and the expected toast. The toast is checked at
        // once, with no wait, so these inputs must be refused before any request is made.
        String[][] cases = {{"", "12345678", "手机号不能为空"}, {"1380000000", "12345678", "请输入正确的手机号码"},
                {"13800000001", "", "请输入密码"}, {"13800000001", "1234567", "密码长度不应小于8位"}};
        for (String[] c : cases) {
            login(a, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // A well-formed but wrong password is refused by the server, so its toast has to be waited
        // for.
        login(a, "13800000001", "87654321");
        waitForToast("用户名/密码不正确");
        click(root(a), R.id.tv_quick_login);
        ShadowToast.reset();
        type(a, R.id.et_input_code, "123456"); // no code asked for yet: no phone goes with it
        click(root(a), R.id.tv_login_quick);
        waitForToast("用户名/密码不正确");
        type(a, R.id.et_input_code, "");
        // A five-digit phone is refused locally, before any code is requested.
        type(a, R.id.et_quick_input_phonenumber, "12345");
        click(root(a), R.id.tv_getcode);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_quick_input_phonenumber, "13800000001");
        click(root(a), R.id.tv_getcode);
        // Login is clicked straight after the code request, while the code field is still empty.
        click(root(a), R.id.tv_login_quick);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.lastSmsCode("13800000001") != null);
        // The trailing 9 makes the typed code differ from the one the server sent.
        type(a, R.id.et_input_code, server.lastSmsCode("13800000001") + "9");
        click(root(a), R.id.tv_login_quick);
        waitForToast("用户名/密码不正确");
        // After every refusal no screen has opened and no user has been stored.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(stored());
    }

    @Test
    public void registerRefusesRegisteredPhoneWrongCodeAndBadPasswords() {
        SendCodeRegisterActivity a = start(SendCodeRegisterActivity.class);
        // Each case holds a password, its repeat and the expected toast. No phone was entered or
        // verified, so the last case passes every password rule and is still refused.
        String[][] cases = {{"", "", "请输入密码"}, {"1234567", "1234567", "请输入8-20的密码"}, {"abcd1234", "", "请再次输入密码"},
                {"abcd1234", "abcd1235", "两次输入密码不一致"}, {"abcd1234", "abcd1234", "手机号异常,请重新注册"}};
        for (String[] c : cases) {
            type(a, R.id.et_setpwd, c[0]);
            type(a, R.id.et_confirm_password, c[1]);
            click(root(a), R.id.tv_register);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        type(a, R.id.et_input_phonenumber, "13800000001");
        click(root(a), R.id.tv_sendcode);
        // A registered phone gets a dialog instead of a code; its positive button leads to login,
        // and the server records no SMS for that phone.
        AlertDialog d = waitForDialog("尊敬的车主，该手机号已注册，请使用手机号和密码进行登录");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNext(a, PwdLoginActivity.class);
        assertNull(server.lastSmsCode("13800000001"));
        type(a, R.id.et_input_phonenumber, "13900000008");
        click(root(a), R.id.tv_sendcode);
        waitForToast("验证码已发送");
        type(a, R.id.et_input_code, server.lastSmsCode("13900000008") + "9");
        click(root(a), R.id.tv_submit);
        waitForToast("验证失败");
        // A failed verification keeps the password section hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ll_setpwd).getVisibility());
    }

    @Test
    public void forgotPasswordRefusesUnregisteredPhoneAndWrongCode() {
        ForgotPasswordActivity a = start(ForgotPasswordActivity.class);
        type(a, R.id.et_input_phonenumber, "13900000007");
        click(root(a), R.id.tv_sendcode);
        AlertDialog d = waitForDialog("尊敬的车主，该手机号未注册，请先注册");
        // In this dialog the button that leads to login is the negative one.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNext(a, PwdLoginActivity.class);
        assertNull(server.lastSmsCode("13900000007"));
        type(a, R.id.et_input_phonenumber, "13800000002");
        click(root(a), R.id.tv_sendcode);
        waitForToast("验证码已发送");
        type(a, R.id.et_input_code, server.lastSmsCode("13800000002") + "9");
        click(root(a), R.id.tv_submit);
        waitForToast("验证失败");
    }

    @Test
    public void changePasswordRefusesBadInputAndWrongOldPassword() throws Exception {
        loginAs("13800000001");
        ChangePasswordActivity a = start(ChangePasswordActivity.class);
        // Each case holds the old password, the new one, its repeat and the expected toast, all
        // refused before any request.
        String[][] cases = {{"", "newpass123", "newpass123", "未输入老密码,请检查后再输入"},
                {"12345678", "", "newpass123", "新密码不能为空"}, {"12345678", "newpass123", "newpass124", "两次输入的密码不一致"},
                {"12345678", "short", "short", "请输入8-20位的密码"}};
        for (String[] c : cases) {
            changePwd(a, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        changePwd(a, "87654321", "newpass123", "newpass123");
        waitForToast("修改密码失败");
        // A wrong old password leaves the server's password unchanged.
        assertEquals("12345678", server.find("users", "id", 1).get("loginPwd").getAsString());
        // With the server stopped the request itself fails; that must also show the failure toast
        // and leave no dialog showing.
        server.stop();
        ShadowToast.reset();
        changePwd(a, "12345678", "newpass123", "newpass123");
        waitForToast("修改密码失败");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nicknameRefusesEmptyNameAndStaleSession() {
        loginAs("13800000001");
        AlterNickNameActivity a = start(AlterNickNameActivity.class);
        type(a, R.id.et_nickname, "");
        click(root(a), R.id.ll_confirm);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        stubserver.AccountRoutes.session(server.find("users", "id", 1)); // a login elsewhere replaces the token
        type(a, R.id.et_nickname, "老王");
        click(root(a), R.id.ll_confirm);
        waitForToast("修改昵称失败");
        // The refused update leaves the server's nickname as it was seeded.
        assertEquals("车主小王", server.find("users", "id", 1).get("nickName").getAsString());
    }

    // ---- helpers ----

    private static <T extends Activity> T start(Class<T> c) {
        // setup runs the activity through create, start, postCreate, resume and visible, so its
        // views exist before the test touches them.
        return Robolectric.buildActivity(c).setup().get();
    }

    private static View root(Activity a) {
        // The window's decor view, handed to click as the root in which to look for the view id.
        return a.getWindow().getDecorView();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void login(PwdLoginActivity a, String phone, String pwd) {
        type(a, R.id.et_input_phonenumber, phone);
        type(a, R.id.et_confirm_password, pwd);
        click(root(a), R.id.tv_login);
    }

    private static void changePwd(ChangePasswordActivity a, String old, String first, String second) {
        type(a, R.id.et_oldpwd, old);
        type(a, R.id.et_firstnewpwd, first);
        type(a, R.id.et_secondnewpwd, second);
        click(root(a), R.id.rl_submit);
    }

    private static void assertNext(Activity a, Class<?> c) {
        // Waits until some activity has been started, then takes it, so each call consumes exactly
        // one started intent.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(c.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static UserInfo stored() {
        return UserInfoDao.getUserInfo();
    }

    private static AlertDialog waitForDialog(String message) {
        // Waits for any alert dialog to appear, then checks the latest one's message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        return d;
    }

    /** MainActivity on its Mine tab, once the tab has shown the stored user or the login link. */
    private static MainActivity mineTab() {
        MainActivity main = start(MainActivity.class);
        click(root(main), R.id.ll_mine);
        return main;
    }

    /** Width of the picture shown, in its own pixels: the app's default is 96 px, the server's 16 px, the upload's 4 px. */
    private static int avatarWidth(ImageView v) {
        Drawable d = v.getDrawable();
        // Returns -1 when the drawable isn't a bitmap, a value that never equals any width being
        // waited for.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /**
     * Inserts a plate owned by the given user into the server's plates collection.
     */
    private void plate(long userId, String plateNum) {
        JsonObject p = new JsonObject();
        p.addProperty("userId", userId);
        p.addProperty("plateNum", plateNum);
        server.insert("plates", p);
    }
}
