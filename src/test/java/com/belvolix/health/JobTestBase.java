package com.belvolix.health;

import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.belvolix.cloud.CloudServer;
import com.belvolix.health.activity.LaunchActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.utils.EncryptUtil;
import com.belvolix.health.utils.HttpsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: the cloud stand-in on loopback (the app finds it through the
 * belvolix.cloud setting), an account registered through the account web API, a second client of
 * the account (another phone, or a hub that reports readings) talking to the cloud directly, and
 * the app started from its launcher as a person would. Each test class runs in a JVM of its own
 * (surefire), since MainActivity starts threads that run for the life of the process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "secret123";

    protected CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.startLocal();
        knowPlatformPermissions();
    }

    /**
     * Robolectric's package manager knows no platform permission, while a phone does: the permission
     * dialogs the app shows (PermissionX) look each one up, so they are registered as a phone has them.
     */
    public static void knowPlatformPermissions() throws Exception {
        android.content.pm.PackageManager pm = context().getPackageManager();
        String[] requested = pm.getPackageInfo(context().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        android.content.pm.PermissionGroupInfo group = new android.content.pm.PermissionGroupInfo();
        group.name = "android.permission-group.UNDEFINED";
        group.packageName = "android";
        group.labelRes = android.R.string.unknownName;
        Shadows.shadowOf(pm).addPermissionGroupInfo(group);
        for (String name : requested) {
            android.content.pm.PermissionInfo info = new android.content.pm.PermissionInfo();
            info.name = name;
            info.packageName = "android";
            info.group = group.name;
            info.nonLocalizedLabel = name.substring(name.lastIndexOf('.') + 1);
            Shadows.shadowOf(pm).addPermissionInfo(info);
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper on, 100 ms of its clock at a time (the screens poll and post delayed work),
     * until the condition holds (answers arrive on other threads), or fails after 20 s. A condition
     * that throws meanwhile (a list being refilled) counts as not yet; the last throw is reported.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        RuntimeException last = null;
        while (true) {
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) {
                AssertionError timeout = new AssertionError("timed out waiting for " + what);
                if (last != null) {
                    timeout.initCause(last);
                }
                throw timeout;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Registers a phone account as RegisterActivity does: SMS code, then account/adduser with a salted hash. */
    protected void register(String phone, String password) throws Exception {
        register(cloud, phone, password);
    }

    /** The same, for the start command. */
    public static void register(CloudServer cloud, String phone, String password) throws Exception {
        HttpsUtil.post(Constants.VERIFY_CODE_SYSTEM_URL, "{\"accounttype\":0,\"account\":\"" + phone + "\"}");
        String salt = "0123456789abcdef0123456789abcdef";
        JSONObject user = new JSONObject().put("loginname", phone).put("phonenum", phone)
                .put("pwd", EncryptUtil.encryptSHA256ToString(password + salt)).put("salt", salt)
                .put("phoneverifycode", cloud.lastVerifyCode(phone)).put("accounttype", 2);
        JSONObject answer = new JSONObject(HttpsUtil.post(Constants.ACCOUNT_SYSTEM_BASE_URL + "account/adduser", user.toString()));
        if (answer.optInt("error_code", -1) != 0 && answer.optInt("error_code") != 4) {
            fail("register: " + answer);
        }
    }

    /** What LoginActivity saves with "remember password", on a phone that has seen the guide and the privacy popup. */
    public static void rememberLogin(String phone, String password) {
        SharedPreferences.Editor config = context().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        config.putString("account", phone).putString("password", password).putInt("logintype", 0)
                .putInt("passwordtype", 0).putInt("guid_version", 2).putInt("privacyversion", 1).commit();
    }

    /** Session of the second client; see other(). */
    private String mSession;

    /** Logs the account in as a second client, so that what it adds is pushed to the app. */
    protected void other() throws Exception {
        register(PHONE, PASSWORD);
        String salt = new JSONObject(post("/account/applysalt", new JSONObject().put("loginname", PHONE))).getString("salt");
        JSONObject token = call("accessToken", new JSONObject().put("loginname", PHONE).put("logintype", 0)
                .put("pwd", EncryptUtil.encryptSHA256ToString(PASSWORD + salt)));
        mSession = call("login", new JSONObject().put("accesstoken", token.getString("accesstoken"))).getString("sessionid");
    }

    /** Adds a member through the second client, with its home tabs and overview cards (settype 2 and 1). */
    protected int member(String nickname, int sex, String types) throws Exception {
        int id = call("addSurveyMember", new JSONObject().put("nickname", nickname).put("sex", sex).put("height", 170)
                .put("birthdate_year", 1990).put("birthdate_month", 5).put("birthdate_day", 1)).getInt("dbid");
        for (int setType = 1; setType <= 2; setType++) {
            call("modUserSet", new JSONObject().put("surveymemberid", id).put("settype", setType).put("setinfo", new JSONArray(types)));
        }
        return id;
    }

    /** The records the cloud keeps for a queryEvent filter, newest first. */
    protected JSONArray records(JSONObject filter) throws Exception {
        return call("queryEvent", new JSONObject().put("pageno", 1).put("pagesize", 100).put("filter", filter)).getJSONArray("events");
    }

    /** One HT2C request of the second client: the data of the first callback of the answer. */
    protected JSONObject call(String method, JSONObject args) throws Exception {
        JSONArray answer = new JSONArray(post("/ht2c/" + method, args));
        return new JSONObject(answer.getJSONObject(0).getString("data"));
    }

    protected String post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + cloud.getAddress() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (mSession != null) {
            c.setRequestProperty("X-Session", mSession);
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream is = c.getInputStream()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The splash screen the last startLoggedIn went through. */
    protected LaunchActivity splash;

    /** Starts the launcher with a saved account and waits until the login has loaded devices, members and settings. */
    protected MainActivity startLoggedIn() throws Exception {
        return startLoggedIn(PHONE, new Intent(context(), MainActivity.class));
    }

    /** As startLoggedIn(), for the given account, the launcher started with the given intent (a notification's, say). */
    protected MainActivity startLoggedIn(String phone, Intent launch) throws Exception {
        register(phone, PASSWORD);
        rememberLogin(phone, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The launcher opens the splash screen with the saved account; Robolectric creates no
        // started activity by itself. Screens started before it are passed over.
        Intent[] next = new Intent[1];
        waitFor("splash screen", () -> {
            while ((next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next[0].getComponent() != null && LaunchActivity.class.getName().equals(next[0].getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        splash = Robolectric.buildActivity(LaunchActivity.class, next[0]).setup().get();
        waitFor("login", JobTestBase::loggedIn);
        return main;
    }

    /** Whether the login has loaded devices, members and settings. */
    protected static boolean loggedIn() {
        return NetRequest.bGetDevSuc && NetRequest.bGetSurveyMemberSuc && NetRequest.bGetUserSetSuc
                && Constants.getSelectedSurveyMember() != null;
    }
}
