/*
 * Drives three account edits from the profile page: phone number, e-mail and password. Each test
 * logs in, opens the profile, clicks an item and builds the edit screen from the intent that click
 * opened. It then fills the fields, saves, and checks the result code the edit screen finishes
 * with and what the cloud stores. The phone and password edits pass their result up through the
 * profile and end on the login screen; the e-mail result goes back to the profile, which shows the
 * new address.
 */
package com.belvolix.health.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belvolix.health.R;
import com.belvolix.health.activity.ChangePwdActivity;
import com.belvolix.health.activity.EmailActivity;
import com.belvolix.health.activity.InformationActivity;
import com.belvolix.health.activity.LoginActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.PhoneActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

/** Change phone number, change e-mail, change password. */
public class AccountChangeTest extends AccountTestBase {

    /** The profile page passes a child's result up to Me, which signs out when the account must log in again. */
    private void passUp(MainActivity main, InformationActivity info, Intent request, int childResult) {
        // The profile receives the child's code first and must finish with 102. Only then does
        // main receive 102 for profileRequest.
        shadowOf(info).receiveResult(request, childResult, null);
        assertTrue(info.isFinishing());
        assertEquals(102, shadowOf(info).getResultCode());
        shadowOf(main).receiveResult(profileRequest, 102, null);
    }

    /** The new number (not the old one) confirmed by SMS code is saved; the app signs out to log in anew. */
    @Test
    public void changePhone() throws Exception {
        MainActivity main = logIn("13800138001");
        InformationActivity info = profile(main);
        // The token is read before the change and is used at the end to ask the cloud for the
        // stored number.
        String token = config().getString("access_token", "");
        String phone = "13900139000";

        click(info, R.id.layout_item_phone);
        Intent request = opened(PhoneActivity.class);
        PhoneActivity edit = open(PhoneActivity.class, request);
        // Saving before a new number is typed is refused, with phonenochange shown on the
        // new-number field.
        shadowOf(edit).clickMenuItem(R.id.save);
        assertEquals(str(R.string.phonenochange), ((TextInputLayout) edit.findViewById(R.id.new_phone_input_layout)).getError());
        type(edit, R.id.new_phone_input_layout, phone);
        click(edit, R.id.fbutton_get_verify_phone);
        // The code arrives asynchronously, and the one typed belongs to the new number.
        waitFor("SMS code", () -> cloud.lastVerifyCode(phone) != null);
        type(edit, R.id.verify_input_layout, cloud.lastVerifyCode(phone));
        shadowOf(edit).clickMenuItem(R.id.save);
        waitFor("phone saved", edit::isFinishing);
        assertEquals(104, shadowOf(edit).getResultCode());
        passUp(main, info, request, 104);

        // The login screen is opened with loginactivity_type 2.
        assertEquals(2, opened(LoginActivity.class).getIntExtra("loginactivity_type", 0));
        assertEquals(phone, userMsg(token).getString("phonenum"));
    }

    /** A new e-mail address confirmed by its code is saved and shown on the profile. */
    @Test
    public void changeEmail() throws Exception {
        InformationActivity info = profile(logIn());
        String email = "nana@example.com";

        click(info, R.id.layout_item_email);
        Intent request = opened(EmailActivity.class);
        EmailActivity edit = open(EmailActivity.class, request);
        type(edit, R.id.email_input_layout_email, email);
        click(edit, R.id.fbutton_get_verify_email);
        TextInputLayout line = edit.findViewById(R.id.email_input_layout_email);
        // Sending the code is reported through the error text of the e-mail field, so the test
        // waits for that text.
        waitFor("code sent", () -> str(R.string.emailverifysended).contentEquals(String.valueOf(line.getError())));
        type(edit, R.id.verify_code_input_layout_email, cloud.lastVerifyCode(email));
        shadowOf(edit).clickMenuItem(R.id.save);
        waitFor("e-mail saved", edit::isFinishing);
        assertEquals(105, shadowOf(edit).getResultCode());
        // The result intent is passed along so the profile can show the new address.
        shadowOf(info).receiveResult(request, 105, shadowOf(edit).getResultIntent());

        assertEquals(email, text(info, R.id.tv_item_email));
        assertEquals(email, userMsg(config().getString("access_token", "")).getString("email"));
    }

    /** A wrong old password is refused; the right one sets the new password and the app signs out. */
    @Test
    public void changePassword() throws Exception {
        MainActivity main = logIn("13800138002");
        InformationActivity info = profile(main);

        click(info, R.id.layout_item_change_pwd);
        Intent request = opened(ChangePwdActivity.class);
        ChangePwdActivity edit = open(ChangePwdActivity.class, request);
        type(edit, R.id.old_pwd_input_layout, "not-" + PASSWORD);
        type(edit, R.id.new_pwd_input_layout, "newpass99");
        type(edit, R.id.confirm_new_pwd_input_layout, "newpass99");
        click(edit, R.id.button_change_pwd);
        // The refusal comes as a toast, and the screen stays open.
        waitFor("refusal", () -> str(R.string.change_pwd_fail).equals(toast()));
        assertFalse(edit.isFinishing());
        // Only the old password is retyped; the new and confirm fields keep their values.
        type(edit, R.id.old_pwd_input_layout, PASSWORD);
        click(edit, R.id.button_change_pwd);
        waitFor("password changed", edit::isFinishing);
        assertEquals(101, shadowOf(edit).getResultCode());
        passUp(main, info, request, 101);

        opened(LoginActivity.class);
        // After the change the cloud must accept the new password and reject the old one.
        assertTrue(cloudAccepts("13800138002", "newpass99"));
        assertFalse(cloudAccepts("13800138002", PASSWORD));
    }
}
