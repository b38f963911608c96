/*
 * Robolectric tests that drive the account screens through their real views. They type into
 * fields, click buttons, and check the toast or the next activity that results, with some checks
 * going to Backend and SMSSDK. uiLogin is shared by the flows that end in a login. newUser
 * supplies a fresh account whose array holds the account, phone and password at indexes 0, 1 and
 * 2, as the calls below use them. Captcha answers are read for the screen's current codeUuid, so a
 * new answer must be fetched whenever the screen gets a new captcha.
 */
package com.melromex.task.ychy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import cn.smssdk.SMSSDK;

public class AccountTest extends AppTestBase {

    /** Fills the login screen and logs in; MainActivity then shows the settings tab. */
    static MainActivity uiLogin(LoginActivity login, String account, String password) throws Exception {
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        // The agreement box is ticked first, because the login screen refuses any attempt without
        // it. The captcha answer is read for whatever codeUuid the screen holds at this moment.
        type(login, R.id.et_accounts, account);
        type(login, R.id.et_pass, password);
        type(login, R.id.et_vercode, captcha(() -> login.codeUuid));
        clickToast(login, R.id.tv_ok, "登录成功");
        // A successful login opens MainActivity with the settings tab checked, which MainActivity
        // does only when the isLogin extra is true.
        MainActivity main = next(login);
        assertTrue(main.rb_settings.isChecked());
        return main;
    }

    @Test
    public void registerThenLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_regis).performClick();
        RegisterActivity register = next(login);
        clickToast(register, R.id.tv_next, "请先阅读并同意《隐私协议》和《用户协议》");
        register.cb_agreement.setChecked(true);
        // Names and phones come from the clock so repeated runs do not collide with earlier
        // accounts. For example, 1234567 ms gives "reader34567".
        String name = "reader" + System.currentTimeMillis() % 100000;
        type(register, R.id.et_accounts, name);
        type(register, R.id.et_pass, "secret1");
        type(register, R.id.et_pass_b, "secret2");
        // The mismatch is caught on the first page, before any request is sent.
        clickToast(register, R.id.tv_next, "两次输入的密码不一致");
        type(register, R.id.et_pass_b, "secret1");
        register.findViewById(R.id.tv_next).performClick();

        // The controller is kept, not just the activity, so the screen can be destroyed after
        // registering.
        ActivityController<RegisterActivity2> controller = nextController(register);
        RegisterActivity2 register2 = controller.get();
        // "%08d" pads the remainder to eight digits after "137", so the result always has 11
        // characters. For example, a remainder of 1234 gives "13700001234".
        String phone = String.format("137%08d", System.currentTimeMillis() % 100000000);
        // The phone checks are hit one click at a time, in the order length, format, then captcha.
        // "23712345678" has the right length but fails the format check.
        type(register2, R.id.et_phone, "1371234");
        clickToast(register2, R.id.tv_sms_code, "手机号长度不是11位");
        type(register2, R.id.et_phone, "23712345678");
        clickToast(register2, R.id.tv_sms_code, "手机号码格式错误");
        type(register2, R.id.et_phone, phone);
        clickToast(register2, R.id.tv_sms_code, "请填写验证码");
        // A valid text captcha is required before an SMS code is sent.
        type(register2, R.id.et_vercode, captcha(() -> register2.codeUuid));
        clickToast(register2, R.id.tv_sms_code, "短信验证码已发送");
        String sms = SMSSDK.sentCode("86", phone);
        // Picks a code guaranteed to differ from the one sent: "654321" when the real code is
        // "123456", and "123456" otherwise.
        type(register2, R.id.et_sms_code, sms.equals("123456") ? "654321" : "123456");
        clickToast(register2, R.id.tv_ok, "短信验证码错误");
        type(register2, R.id.et_sms_code, sms);
        clickToast(register2, R.id.tv_ok, "注册成功");
        controller.destroy();//unregisters its SMS handler

        // Login here uses the phone number, while the header is later expected to show the user
        // name chosen on the first page.
        MainActivity main = uiLogin(next(register2), phone, "secret1");
        // The name is filled in after a later reply, so it is polled rather than read at once.
        waitFor(() -> name.equals(text(main, R.id.tv_name)));
        assertEquals("已登录", text(main, R.id.tv_role));
    }

    @Test
    public void loginChecksFieldsThenShowsTheBackendsMsg() throws Exception {
        String[] user = newUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The failures come in this order: agreement, account, captcha length, captcha value,
        // credentials.
        clickToast(login, R.id.tv_ok, "请先阅读并同意《隐私协议》和《用户协议》");
        login.cb_agreement.setChecked(true);
        clickToast(login, R.id.tv_ok, "请填写账号");
        type(login, R.id.et_accounts, user[0]);
        type(login, R.id.et_pass, "wrong");
        // "ABC" has three characters, so the four-character length check fails before any request.
        type(login, R.id.et_vercode, "ABC");
        clickToast(login, R.id.tv_ok, "验证码长度不是4位");
        captcha(() -> login.codeUuid);
        String first = login.codeUuid;
        type(login, R.id.et_vercode, "0000");
        clickToast(login, R.id.tv_ok, "验证码错误");
        // A wrong answer discards that captcha on the backend, so the same codeUuid cannot be
        // retried.
        assertNull(Backend.captchaOf(first));

        // Tapping the captcha image loads a new one. The test waits until codeUuid changes before
        // reading the new answer.
        login.findViewById(R.id.iv_vercode).performClick();
        waitFor(() -> !first.equals(login.codeUuid));
        type(login, R.id.et_vercode, captcha(() -> login.codeUuid));
        clickToast(login, R.id.tv_ok, "账号或密码错误");
        // A failed login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void recoverPasswordThenLogInWithTheNewOne() throws Exception {
        String[] user = newUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_getpass).performClick();
        GetPasswordActivity get = next(login);
        String code = captcha(() -> get.codeUuid);
        // Ten digits fail the length check.
        type(get, R.id.et_phone, "1391234567");
        clickToast(get, R.id.tv_next, "手机号长度不是11位");
        type(get, R.id.et_phone, user[1]);
        clickToast(get, R.id.tv_next, "请填写验证码");
        get.findViewById(R.id.tv_sms_code).performClick();
        // The test waits until the SMS button's label starts with "重新获取", then confirms that a
        // code was sent to that phone.
        waitFor(() -> text(get, R.id.tv_sms_code).startsWith("重新获取"));
        assertNotNull(SMSSDK.sentCode("86", user[1]));
        type(get, R.id.et_vercode, code);
        get.findViewById(R.id.tv_next).performClick();

        GetPasswordActivity2 get2 = next(get);
        clickToast(get2, R.id.tv_ok, "请填写密码");
        type(get2, R.id.et_pass, "fresh1");
        type(get2, R.id.et_pass_b, "fresh2");
        clickToast(get2, R.id.tv_ok, "两次输入的密码不一致");
        type(get2, R.id.et_pass_b, "fresh1");
        clickToast(get2, R.id.tv_ok, "密码重置成功");

        // The new password logs in through the screens, and the original password user[2] is then
        // refused.
        uiLogin(next(get2), user[0], "fresh1");
        assertEquals("账号或密码错误", login(user[0], user[2]));
    }

    @Test
    public void resetPasswordRefusesAPhoneWithNoAccount() throws Exception {
        // 13000000000 has no account. The refusal comes only on the second page, after a matching
        // new password has been entered.
        GetPasswordActivity get = Robolectric.buildActivity(GetPasswordActivity.class).setup().get();
        type(get, R.id.et_vercode, captcha(() -> get.codeUuid));
        type(get, R.id.et_phone, "13000000000");
        get.findViewById(R.id.tv_next).performClick();
        GetPasswordActivity2 get2 = next(get);
        type(get2, R.id.et_pass, "fresh1");
        type(get2, R.id.et_pass_b, "fresh1");
        clickToast(get2, R.id.tv_ok, "该手机号未注册");
    }

    @Test
    public void logOffThenThatAccountNoLongerLogsIn() throws Exception {
        String[] user = newUser();
        // A null result marks a working login, which establishes that the account works before it
        // is logged off.
        assertNull(login(user[0], user[2]));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.ll_logoff).performClick();
        LogOffActivity logOff = next(info);
        type(logOff, R.id.et_accounts, user[0]);
        type(logOff, R.id.et_pass, user[2]);
        type(logOff, R.id.et_vercode, captcha(() -> logOff.codeUuid));
        clickToast(logOff, R.id.tv_log_off, "账号已注销");
        // After logging off, the screen moves on to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(logOff).getNextStartedActivity().getComponent().getClassName());
        assertEquals("账号或密码错误", login(user[0], user[2]));
    }

    @Test
    public void accountScreensShowOnFailureOnAnHttpError() throws Exception {
        // From here on, every backend reply is an HTTP error, so each screen's null-body path must
        // show the "onFailure" toast.
        backendAnswersHttpErrors();
        LoginActivity login = startFailing(LoginActivity.class, new Intent(), 1);
        login.cb_agreement.setChecked(true);
        type(login, R.id.et_accounts, "reader");
        type(login, R.id.et_pass, "secret1");
        // Field values only need to pass the local checks. "ABCD" has the required four
        // characters.
        type(login, R.id.et_vercode, "ABCD");
        clickToast(login, R.id.tv_ok, "onFailure");

        RegisterActivity2 register2 = startFailing(RegisterActivity2.class,
                new Intent().putExtra("username", "reader").putExtra("password", "secret1"), 1);
        type(register2, R.id.et_phone, "13700000000");
        type(register2, R.id.et_vercode, "ABCD");
        // The SMS step still reports success while the backend fails, so only the final submit
        // fails.
        clickToast(register2, R.id.tv_sms_code, "短信验证码已发送");
        type(register2, R.id.et_sms_code, SMSSDK.sentCode("86", "13700000000"));
        clickToast(register2, R.id.tv_ok, "onFailure");
        SMSSDK.unregisterEventHandler(register2.eventHandler);//its SMS events reach no later test

        LogOffActivity logOff = startFailing(LogOffActivity.class, new Intent(), 1);
        type(logOff, R.id.et_accounts, "reader");
        type(logOff, R.id.et_pass, "secret1");
        type(logOff, R.id.et_vercode, "ABCD");
        clickToast(logOff, R.id.tv_log_off, "onFailure");

        // GetPasswordActivity2 is started directly without extras. Matching passwords pass its
        // local checks, and the request then fails.
        startFailing(GetPasswordActivity.class, new Intent(), 1);
        GetPasswordActivity2 get2 = Robolectric.buildActivity(GetPasswordActivity2.class).setup().get();
        type(get2, R.id.et_pass, "fresh1");
        type(get2, R.id.et_pass_b, "fresh1");
        clickToast(get2, R.id.tv_ok, "onFailure");
        // AgreementActivity sends its request from onCreate, so starting it is enough to reach the
        // failure path.
        startFailing(AgreementActivity.class, new Intent().putExtra("Agreement", "User"), 1);
    }

    @Test
    public void eachAgreementShowsItsOwnText() throws Exception {
        // isLogin true checks rb_settings, so MainActivity opens on SettingsFragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup().get();
        int[] links = {R.id.tv_agreement, R.id.tv_agreement2, R.id.tv_agreement3};
        // The third title is AgreementActivity's fallback for any type other than Privacy and
        // User.
        String[] titles = {"隐私协议", "用户协议", "隐私政策"};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            AgreementActivity agreement = next(main);
            // The content arrives after a reply, so the test waits for non-empty text. It then
            // expects the text to begin with the title and a full-width colon, as in "用户协议：".
            waitFor(() -> !text(agreement, R.id.tv_content).isEmpty());
            assertEquals(titles[i], text(agreement, R.id.tv_title));
            assertTrue(text(agreement, R.id.tv_content).startsWith(titles[i] + "："));
        }
    }
}
