package com.belvolix.health.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.belvolix.health.JobTestBase;
import com.belvolix.health.R;
import com.belvolix.health.activity.InformationActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.utils.DownloadUtil;
import com.belvolix.health.utils.EncryptUtil;
import com.belvolix.health.utils.HttpsUtil;
import com.belvolix.ht2clib.HT2CApi;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.Predicate;

/** What the start/account/other job tests share on top of JobTestBase. */
public abstract class AccountTestBase extends JobTestBase {
    protected Intent profileRequest;

    /**
     * The tests of a class share one JVM: what a former test's MainActivity left in statics goes (the
     * login state, the home and overview pages, this test's storage, the update helper with its dialog).
     */
    @Before
    public void freshSession() {
        HT2CApi.logout();
        Constants.loginCheck = false;
        Constants.mBConnectSvrSuc = false;
        Constants.mBStartLogin = false;
        NetRequest.bGetDevSuc = NetRequest.bGetSurveyMemberSuc = NetRequest.bGetUserSetSuc = false;
        NetRequest.bReqSurveyMember = NetRequest.bWaitReqSurveyMember = false;
        Constants.list_SurveyMember.clear();
        MainActivity.homeFragment = null;
        MainActivity.overviewFragment = null;
        Constants.ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        try {
            Field update = DownloadUtil.class.getDeclaredField("downloadUtil");
            update.setAccessible(true);
            update.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The person has allowed what the app asks for after login.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR,
                Manifest.permission.REQUEST_INSTALL_PACKAGES, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        ShadowSettings.setCanDrawOverlays(true);
    }

    protected static SharedPreferences config() {
        return context().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** A phone that has seen the guide and agreed to the privacy notice. */
    protected static void pastFirstRun() {
        config().edit().putInt("guid_version", 2).putInt("privacyversion", 1).commit();
    }

    /** The next screen the app opens that matches (screens opened before it are passed over). */
    protected static Intent opened(String what, Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        waitFor(what, () -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (match.test(i)) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    protected static Intent opened(Class<? extends Activity> screen) {
        return opened(screen.getSimpleName(), i -> i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName()));
    }

    /** Opens the screen as the system would for this intent. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The launcher with a saved account: it opens the splash, which starts the login; waits until the data is in. */
    protected MainActivity logIn() throws Exception {
        return startLoggedIn();
    }

    /** As logIn(), for an account of its own (for tests that change the account). */
    protected MainActivity logIn(String phone) throws Exception {
        return startLoggedIn(phone, new Intent(context(), MainActivity.class));
    }

    /** Taps a bottom tab as the person does. */
    protected static void tab(MainActivity main, int position) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Me tab's page. */
    protected static View me(MainActivity main) {
        tab(main, 4);
        waitFor("Me page", () -> main.getSupportFragmentManager().findFragmentByTag("meFragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("meFragment").getView() != null);
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("meFragment");
        return me.getView();
    }

    /** The profile page as Me opens it once Me shows the account, loaded from the cloud. */
    protected InformationActivity profile(MainActivity main) {
        View me = me(main);
        waitFor("account on Me", () -> Constants.loginAccount.equals(((TextView) me.findViewById(R.id.tv_profile_name)).getText().toString()));
        click(me, R.id.ll_profile);
        profileRequest = opened(InformationActivity.class);
        InformationActivity info = open(InformationActivity.class, profileRequest);
        waitFor("profile", () -> Constants.loginAccount.equals(text(info, R.id.tv_item_phone)));
        return info;
    }

    protected static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity a, int id) {
        click(root(a), id);
    }

    protected static EditText field(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText() : (EditText) v;
    }

    protected static void type(Activity a, int id, String text) {
        field(root(a), id).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String str(int id) {
        return context().getString(id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the button with this text in the dialog on top. */
    protected static void tapDialog(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        View b = find(d.getWindow().getDecorView(), label);
        if (b == null) fail("no '" + label + "' in the dialog");
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View find(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether the cloud gives an access token for this password (the request Constants.loginToSvr sends). */
    protected static boolean cloudAccepts(String account, String password) throws Exception {
        JSONObject req = new JSONObject().put("loginname", account).put("logintype", 0).put("verifycode", "")
                .put("pwd", EncryptUtil.encryptSHA256ToString(password + Constants.applySalt(null, account)));
        return HttpsUtil.post("http://" + System.getProperty("belvolix.cloud") + "/ht2c/accessToken", req.toString())
                .contains("accesstoken");
    }

    /** The account as the cloud keeps it (what Me and the profile page read). */
    protected static JSONObject userMsg(String accessToken) throws Exception {
        return new JSONObject(HttpsUtil.post(Constants.ACCOUNT_SYSTEM_BASE_URL + "account/getusermsg",
                new JSONObject().put("accesstoken", accessToken).toString()));
    }
}
