/*
 * Exercises the login screen and the screens around it — registration, password reset and the
 * privacy document — against the test cloud. The cloud object inherited from JobTestBase supplies
 * the latest SMS code sent to a phone, so a test can type the real code or a deliberately wrong
 * one. Screens come up either directly through Robolectric.buildActivity or, as a real start
 * would, from MainActivity: the Intent it starts is captured with opened() and built with open().
 * Each test then checks toasts, the error line, field visibility, Constants.loginType and
 * loginCheck, and, where it matters, whether the cloud accepts a password through cloudAccepts.
 */
package com.belvolix.health.jobs.account;

import com.belvolix.health.JobTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.belvolix.health.R;
import com.belvolix.health.activity.LaunchActivity;
import com.belvolix.health.activity.LoginActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.RegisterActivity;
import com.belvolix.health.activity.ResetPwdActivity;
import com.belvolix.health.activity.WebDocActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.utils.CodeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Objects;

/** Password login, SMS login, one-key login, register, reset password, documents. */
public class LoginTest extends AccountTestBase {

    /**
     * With the guide and privacy notice marked as seen, MainActivity is set up and the
     * LoginActivity it starts is captured and built, matching the route a real launch takes.
     */
    private LoginActivity loginScreen() {
        pastFirstRun();
        Robolectric.buildActivity(MainActivity.class).setup();
        return open(LoginActivity.class, opened(LoginActivity.class));
    }

    /** Account and password typed on the login screen log in; the screen closes once the data is in. */
    @Test
    public void passwordLogin() throws Exception {
        register(PHONE, PASSWORD);
        LoginActivity login = loginScreen();

        type(login, R.id.input_account, PHONE);
        type(login, R.id.input_password, PASSWORD);
        click(login, R.id.btn_login);
        // Login runs in the background, so the test polls loggedIn() and then waits for the screen
        // to close.
        waitFor("login", JobTestBase::loggedIn);
        waitFor("login screen closed", login::isFinishing);
        // A password login leaves loginType at 0; the SMS test below expects 1.
        assertEquals(0, Constants.loginType);
    }

    /** A code the cloud sends by SMS logs in in place of the password. */
    @Test
    public void smsCodeLogin() throws Exception {
        register(PHONE, PASSWORD);
        LoginActivity login = loginScreen();
        // The code sent before the request is noted, so the wait below only ends on a newly sent
        // code and not on an older one.
        String before = cloud.lastVerifyCode(PHONE);

        type(login, R.id.input_account, PHONE);
        click(login, R.id.tv_change_logintype);
        // Switching to SMS login hides the password field.
        assertEquals(View.GONE, login.findViewById(R.id.input_password).getVisibility());
        click(login, R.id.btn_verifycode);
        waitFor("SMS code", () -> !Objects.equals(before, cloud.lastVerifyCode(PHONE)));
        type(login, R.id.input_verifycode, cloud.lastVerifyCode(PHONE));
        click(login, R.id.btn_login);
        waitFor("login", JobTestBase::loggedIn);
        waitFor("login screen closed", login::isFinishing);
        assertEquals(1, Constants.loginType);
    }

    /** The carrier's one-key login reports itself unavailable; the login screen stays with password and SMS open. */
    @Test
    public void oneKeyUnavailableLeavesOtherWays() {
        // Built directly rather than through MainActivity; the assertions show it stays open and
        // starts no other screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertFalse(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.input_password).getVisibility());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        click(login, R.id.tv_change_logintype);
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_verifycode).getVisibility());
        // After switching, the toggle's label offers to go back to password login.
        assertEquals(str(R.string.loginbypwd), text(login, R.id.tv_change_logintype));
    }

    /** One press of Back on the login screen only asks for a second one, which closes the app. */
    @Test
    public void backTwiceToLeave() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The first Back only shows the dbclick_exit toast; the second one finishes the screen.
        pressBack(login);
        assertFalse(login.isFinishing());
        assertEquals(str(R.string.dbclick_exit), toast());
        pressBack(login);
        assertTrue(login.isFinishing());
    }

    /**
     * Sends a down and an up event, the pair a hardware Back key produces.
     */
    private static void pressBack(LoginActivity login) {
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The login screen's own checks: the privacy agreement, an account, and for SMS a phone number and a code. */
    @Test
    public void loginFormChecks() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CheckBox agree = login.findViewById(R.id.cb_privacy_policy);

        // The checks run in this order: agreement unticked gives reqagress, then an empty account
        // gives inputaccount. In SMS mode "grandpa01" with no code gives inputverifycode, and with
        // code "123456" the non-phone account gives inputphone.
        agree.setChecked(false);
        click(login, R.id.btn_login);
        assertEquals(str(R.string.reqagress), toast());
        agree.setChecked(true);
        click(login, R.id.btn_login);
        assertEquals(str(R.string.inputaccount), toast());
        type(login, R.id.input_account, "grandpa01");
        click(login, R.id.tv_change_logintype);
        click(login, R.id.btn_login);
        assertEquals(str(R.string.inputverifycode), toast());
        type(login, R.id.input_verifycode, "123456");
        click(login, R.id.btn_login);
        assertEquals(str(R.string.inputphone), toast());
        // None of the refused attempts marks the session as logged in.
        assertFalse(Constants.loginCheck);
    }

    /** A wrong password, then a wrong SMS code: each is refused with the cloud's words and the login screen comes back. */
    @Test
    public void refusedLoginsReturnToLoginScreen() throws Exception {
        register(PHONE, PASSWORD);
        // The account exists in the cloud, but a different password is saved for the automatic
        // login.
        rememberLogin(PHONE, "not-" + PASSWORD);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context(), LaunchActivity.class);
        // The running-task list reports LaunchActivity as the top activity while MainActivity
        // starts.
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Robolectric.buildActivity(MainActivity.class).setup();
        LaunchActivity launch = open(LaunchActivity.class, opened(LaunchActivity.class));

        LoginActivity login = open(LoginActivity.class, opened(LoginActivity.class));
        // The toast carries the cloud's refusal text as it was sent.
        assertEquals("wrong account or password", toast());
        assertTrue(launch.isFinishing());
        // The refused password is erased from the preferences.
        assertEquals("", config().getString("password", ""));
        type(login, R.id.input_account, PHONE);
        click(login, R.id.tv_change_logintype);
        // A seven-digit code that was never sent, so the cloud refuses it.
        type(login, R.id.input_verifycode, "1234567");
        click(login, R.id.btn_login);
        // A refused SMS login also opens a fresh login screen and finishes the current one.
        opened(LoginActivity.class);
        assertEquals("wrong verify code", toast());
        assertTrue(login.isFinishing());
        assertFalse(Constants.loginCheck);
    }

    /** A new account, with the picture code and the SMS code, is registered and can log in by its name. */
    @Test
    public void registerAccount() throws Exception {
        String phone = "13700137000";
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        type(reg, R.id.phone_register_input_layout, phone);
        // The picture code is read from the CodeUtil singleton, so the typed value matches the one
        // the screen shows.
        type(reg, R.id.et_code_view_register, CodeUtil.getInstance().getCode());
        click(reg, R.id.verify_register_btn);
        waitFor("SMS code", () -> cloud.lastVerifyCode(phone) != null);
        type(reg, R.id.code_input_layout_register, cloud.lastVerifyCode(phone));
        type(reg, R.id.account_input_layout_register, "grandma7");
        type(reg, R.id.password_input_layout_register, "pass1234");
        type(reg, R.id.confirm_pwd_input_layout, "pass1234");
        click(reg, R.id.reg_button_register);
        waitFor("registered", reg::isFinishing);
        assertEquals(str(R.string.registersuc), toast());
        // The new account logs in by its chosen name, not by the phone number.
        assertTrue(cloudAccepts("grandma7", "pass1234"));
    }

    /** Registration's checks in the screen's order, then the cloud refusing an SMS code never sent. */
    @Test
    public void registerChecks() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = CodeUtil.getInstance().getCode();

        // Appending "x" breaks the picture code, and that check comes first.
        type(reg, R.id.et_code_view_register, code + "x");
        click(reg, R.id.reg_button_register);
        assertEquals(str(R.string.pictureverifycodeerr), text(reg, R.id.tv_error_register));
        // The lower-cased code passes, since the next error is a different one, so the picture
        // code is compared without regard to case.
        type(reg, R.id.et_code_view_register, code.toLowerCase());
        type(reg, R.id.phone_register_input_layout, "13600136000");
        type(reg, R.id.code_input_layout_register, "123456");
        type(reg, R.id.account_input_layout_register, "abc");
        type(reg, R.id.password_input_layout_register, "pass1234");
        // The confirmation differs by one character, which is caught before the account is
        // checked.
        type(reg, R.id.confirm_pwd_input_layout, "pass12345");
        click(reg, R.id.reg_button_register);
        assertEquals(str(R.string.confirm_pwd), text(reg, R.id.tv_error_register));
        type(reg, R.id.confirm_pwd_input_layout, "pass1234");
        click(reg, R.id.reg_button_register);
        // "abc" fails the length check; "abc_def" then fails the character check; "abcdef" passes
        // every local check.
        assertEquals(str(R.string.account_length_error), text(reg, R.id.tv_error_register));
        type(reg, R.id.account_input_layout_register, "abc_def");
        click(reg, R.id.reg_button_register);
        assertEquals(str(R.string.accountcheckerror), text(reg, R.id.tv_error_register));
        type(reg, R.id.account_input_layout_register, "abcdef");
        click(reg, R.id.reg_button_register);
        waitFor("cloud answer", () -> text(reg, R.id.tv_error_register).length() > 0);
        // The cloud's reason follows the registerfail text after a colon; no code was ever
        // requested for this phone.
        assertEquals(str(R.string.registerfail) + ":wrong phone verify code", text(reg, R.id.tv_error_register));
        assertFalse(reg.isFinishing());
        // The screen stays open with the register button enabled, so a retry is possible.
        assertTrue(reg.findViewById(R.id.reg_button_register).isEnabled());
    }

    /** A wrong SMS code is refused; the right one replaces the password. */
    @Test
    public void resetPassword() throws Exception {
        String phone = "13800138003";
        register(phone, PASSWORD);
        // register() may itself have sent a code, so the current one is noted and the wait below
        // looks for a newer one.
        String before = cloud.lastVerifyCode(phone);
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();

        type(reset, R.id.reset_new_pwd_input_layout_phone, phone);
        click(reset, R.id.reset_verify_code_btn);
        waitFor("SMS code", () -> !Objects.equals(before, cloud.lastVerifyCode(phone)));
        type(reset, R.id.reset_new_pwd_input_layout, "newpass99");
        type(reset, R.id.confirm_reset_new_pwd_input_layout, "newpass99");
        // Appending "0" makes the code wrong, and the cloud refuses it with reset_fail.
        type(reset, R.id.text_verify_code_input_layout, cloud.lastVerifyCode(phone) + "0");
        click(reset, R.id.button_reset_pwd);
        waitFor("refusal", () -> str(R.string.reset_fail).equals(toast()));
        type(reset, R.id.text_verify_code_input_layout, cloud.lastVerifyCode(phone));
        click(reset, R.id.button_reset_pwd);
        waitFor("reset", reset::isFinishing);
        assertEquals(str(R.string.reset_success), toast());
        assertTrue(cloudAccepts(phone, "newpass99"));
        // After the reset only the new password is accepted.
        assertFalse(cloudAccepts(phone, PASSWORD));
    }

    /** The privacy link of the login screen shows the cloud's policy page under its title. */
    @Test
    public void privacyPolicyPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        click(login, R.id.tv_privacy_policy);
        WebDocActivity doc = open(WebDocActivity.class, opened(WebDocActivity.class));
        assertEquals(str(R.string.privacy), doc.getSupportActionBar().getTitle());
        WebView web = doc.findViewById(R.id.web_view_doc);
        // The WebView was given the policy URL; the fetch below confirms the cloud actually serves
        // a page containing "Privacy policy".
        assertEquals(Constants.URL_PRIVACY, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = new URL(Constants.URL_PRIVACY).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy policy"));
        }
    }
}
