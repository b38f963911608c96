/*
 * Tests the settings tab and the screens that edit the profile, each against Backend with a new
 * account. userInfo logs in, opens the user info screen from the settings tab and returns its
 * controller rather than the screen. A test can then pause and resume it as if coming back from an
 * edit screen; showsOnReturn does this and waits for the new value. The tests cover the settings
 * tab logged out and logged in, and editing nickname, phone, email and password with their error
 * toasts. They also cover uploading a picked head image, logging out, and the "onFailure" toasts
 * on HTTP errors.
 */
package com.melromex.task.ychy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

public class ProfileTest extends AppTestBase {

    /** Logs the user in, opens the settings tab and from it the user info screen. */
    static ActivityController<UserInfoActivity> userInfo(String[] user) throws Exception {
        // The cookie must be stored before MainActivity is built.
        assertNull(login(user[0], user[2]));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup().get();
        waitFor(() -> "已登录".equals(text(main, R.id.tv_role)));
        main.findViewById(R.id.ll_user_info).performClick();
        ActivityController<UserInfoActivity> info = nextController(main);
        // user is set once the user info answer has arrived, so the labels are filled when this
        // returns.
        waitFor(() -> info.get().user != null);
        return info;
    }

    static void showsOnReturn(ActivityController<UserInfoActivity> info, int id, String text) {
        // Pausing and resuming stands for returning from an edit screen; the test expects the
        // screen to show the changed value afterwards.
        info.pause().resume();
        waitFor(() -> text.equals(text(info.get(), id)));
    }

    @Test
    public void settingsTabLoggedOutThenLoggedIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup().get();
        waitFor(() -> "未登录".equals(text(main, R.id.tv_role)));
        assertEquals("点击登录", text(main, R.id.tv_name));
        // While logged out, a tap on the name starts the login screen.
        main.findViewById(R.id.tv_name).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        clickToast(main, R.id.ll_business, "功能开发中...");

        String[] user = newUser();
        assertNull(login(user[0], user[2]));
        // A new MainActivity is built after login, because the first one loaded the logged-out
        // state.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup().get();
        waitFor(() -> "已登录".equals(text(again, R.id.tv_role)));
        assertEquals(user[0], text(again, R.id.tv_name));
        again.findViewById(R.id.tv_name).performClick();
        // While logged in, the same tap opens the user info screen instead.
        assertEquals(UserInfoActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userInfoShowsTheUserAndEachEditOnReturn() throws Exception {
        String[] user = newUser();
        ActivityController<UserInfoActivity> info = userInfo(user);
        // Each label puts a prefix before its value, as in "账号：user1234567".
        assertEquals("账号：" + user[0], text(info.get(), R.id.tv_account));
        assertEquals("手机：" + user[1], text(info.get(), R.id.tv_uphone));

        info.get().findViewById(R.id.ll_nickname).performClick();
        ModifyNicknameActivity nickname = next(info.get());
        // The nickname field starts with the current name.
        assertEquals(user[0], text(nickname, R.id.et_nickname));
        type(nickname, R.id.et_nickname, "");
        clickToast(nickname, R.id.tv_ok, "请填写昵称");
        type(nickname, R.id.et_nickname, user[0] + "x");
        clickToast(nickname, R.id.tv_ok, "昵称修改成功");
        // A successful change closes the edit screen.
        assertTrue(nickname.isFinishing());
        showsOnReturn(info, R.id.tv_nickname, "昵称：" + user[0] + "x");

        info.get().findViewById(R.id.ll_uphone).performClick();
        ModifyPhoneActivity phone = next(info.get());
        assertEquals(user[1], text(phone, R.id.et_phone));
        // This number starts with 2, so it is refused as malformed.
        type(phone, R.id.et_phone, "23800000000");
        clickToast(phone, R.id.tv_ok, "手机号码格式错误");
        // Swapping the "139" prefix for "138" keeps the account's own eight digits, so
        // "13901234567" becomes "13801234567" and no other account of the run has that phone.
        String mobile = "138" + user[1].substring(3);
        type(phone, R.id.et_phone, mobile);
        clickToast(phone, R.id.tv_ok, "手机号修改成功");
        showsOnReturn(info, R.id.tv_uphone, "手机：" + mobile);

        info.get().findViewById(R.id.ll_email).performClick();
        ModifyEmailActivity email = next(info.get());
        type(email, R.id.et_email, user[0] + "@mail.example");
        clickToast(email, R.id.tv_ok, "邮箱修改成功");
        showsOnReturn(info, R.id.tv_email, "邮箱：" + user[0] + "@mail.example");
    }

    @Test
    public void passwordChangeNeedsTheOldOne() throws Exception {
        String[] user = newUser();
        ActivityController<UserInfoActivity> info = userInfo(user);
        info.get().findViewById(R.id.ll_pass).performClick();
        ModifyPasswordActivity password = next(info.get());
        type(password, R.id.et_pass_old, "wrong");
        type(password, R.id.et_pass, "renewed");
        type(password, R.id.et_pass_b, "renewe");
        // A new password that differs from its repeat is reported first, even though the old
        // password is also wrong here.
        clickToast(password, R.id.tv_ok, "两次输入的密码不一致");
        type(password, R.id.et_pass_b, "renewed");
        // With the repeat fixed, the wrong old password is now the refusal.
        clickToast(password, R.id.tv_ok, "原密码错误");
        type(password, R.id.et_pass_old, user[2]);
        clickToast(password, R.id.tv_ok, "密码修改成功");
        // After the change, the old password no longer logs in and the new one does.
        assertEquals("账号或密码错误", login(user[0], user[2]));
        assertNull(login(user[0], "renewed"));
    }

    @Test
    public void pickedHeadIsUploadedAndShownOnReturn() throws Exception {
        ActivityController<UserInfoActivity> info = userInfo(newUser());
        // The old address is kept so the test can spot the new one after upload, since the headImg
        // address changes with each new image.
        String oldHead = info.get().user.getHeadImg();
        info.get().findViewById(R.id.tv_change_head).performClick();
        ModifyHeadActivity head = next(info.get());
        // Confirming before any image is picked only shows a toast.
        clickToast(head, R.id.tv_ok, "请先选择图片");

        head.findViewById(R.id.tv_select_head).performClick();
        // The pick request is captured rather than sent to a gallery.
        ShadowActivity.IntentForResult pick = shadowOf(head).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG made in memory serves as the picked image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri uri = Uri.parse("content://gallery.example/images/7");
        // The test content resolver hands these bytes to whatever reads the URI.
        shadowOf(head.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivers the gallery's answer as if the user had picked this URI.
        shadowOf(head).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        clickToast(head, R.id.tv_ok, "头像修改成功");

        info.pause().resume();
        waitFor(() -> !oldHead.equals(info.get().user.getHeadImg()));
        // The new address serves exactly the uploaded bytes.
        assertArrayEquals(png.toByteArray(), new URL(info.get().user.getHeadImg()).openStream().readAllBytes());
        // A width of 8 shows that iv_head holds the uploaded image, not the 96-pixel default disc.
        waitFor(() -> info.get().iv_head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) info.get().iv_head.getDrawable()).getBitmap().getWidth() == 8);
    }

    @Test
    public void logoutShowsTheSettingsTabLoggedOutAgain() throws Exception {
        String[] user = newUser();
        assertNull(login(user[0], user[2]));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup();
        waitFor(() -> "已登录".equals(text(main.get(), R.id.tv_role)));
        main.get().findViewById(R.id.ll_user_info).performClick();
        // main is paused as it would be when the user info screen covers it, so the resume below
        // matches returning to it.
        main.pause();
        UserInfoActivity info = next(main.get());
        info.findViewById(R.id.tv_logout).performClick();
        // Logging out closes the user info screen.
        assertTrue(info.isFinishing());
        main.resume();
        // After the return, the settings tab is expected to show the logged-out state again.
        waitFor(() -> "未登录".equals(text(main.get(), R.id.tv_role)));
        assertEquals("点击登录", text(main.get(), R.id.tv_name));
    }

    @Test
    public void profileScreensShowOnFailureOnAnHttpError() throws Exception {
        backendAnswersHttpErrors();
        // The settings tab makes one call on start.
        startFailing(MainActivity.class, new Intent().putExtra("isLogin", true), 1);
        startFailing(UserInfoActivity.class, new Intent(), 1);
        // Valid, matching new passwords let the change reach the network, where it fails.
        ModifyPasswordActivity password = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(password, R.id.et_pass_old, "secret1");
        type(password, R.id.et_pass, "fresh1");
        type(password, R.id.et_pass_b, "fresh1");
        clickToast(password, R.id.tv_ok, "onFailure");
    }
}
