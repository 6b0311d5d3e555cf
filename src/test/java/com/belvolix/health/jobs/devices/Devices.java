package com.belvolix.health.jobs.devices;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.pojo.BlueDev;
import com.belvolix.health.pojo.DevManage;
import com.belvolix.health.utils.HttpsUtil;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the device jobs share: the phone's radios, a hub played over the cloud's hub side, screen steps. */
final class Devices {
    private Devices() {}

    /** Bluetooth on, location on, and the phone joined to a Wi-Fi network. */
    static void radios(String ssid) {
        Context c = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setBSSID("10:20:30:40:50:60");
        shadowOf(wm).setConnectionInfo(info);
    }

    /** A device nearby with the given BLE name. */
    static BluetoothDevice device(String mac, String name) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(d).setName(name);
        return d;
    }

    /** The device's advertisement reaches the scan MainActivity runs (advertising data as raw bytes). */
    static void advertise(BluetoothDevice d, int... ad) {
        byte[] bytes = new byte[ad.length];
        for (int i = 0; i < ad.length; i++) bytes[i] = (byte) ad[i];
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes", ClassParameter.from(byte[].class, bytes));
        ScanResult result = new ScanResult(d, record, -50, 0);
        await("a running scan", () -> !scanners().isEmpty());
        for (ScanCallback cb : scanners()) cb.onScanResult(1, result);
        idle();
    }

    private static Set<ScanCallback> scanners() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    /** Runs the main looper, letting its clock move on, until the condition holds (15 s of real time at most). */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- screens

    /** The screen the activity started last (for a result or not). */
    static Intent next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), i);
        return i;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    static void back(Activity child, Activity parent, Intent request) {
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Clicks the view showing exactly this text in the tree (a dialog button, a list item). */
    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("nothing shows " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The switch of the QMUI list row with this title. */
    static CompoundButton switchOf(View root, String title) {
        View v = find(root, title);
        assertNotNull("no row " + title, v);
        while (!(v instanceof QMUICommonListItemView)) v = (View) v.getParent();
        return ((QMUICommonListItemView) v).getSwitch();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The dialog shown last, laid out. */
    static View dialog() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Dialog d = ShadowDialog.getLatestDialog();
        // Not an assertion error: waitFor retries a condition that throws a runtime exception.
        if (d == null) {
            throw new IllegalStateException("no dialog");
        }
        return d.getWindow().getDecorView();
    }

    // ---------------------------------------------------------------- the hub side of the cloud

    static JSONObject hub(String op, JSONObject body) throws Exception {
        return new JSONObject(HttpsUtil.post("http://" + System.getProperty("belvolix.cloud") + "/device/" + op, body.toString()));
    }

    /** A hub joins the logged-in account with a bind token the account asked for; waits until the app lists it. */
    static void addHub(String sn, int hostType, String version, String ssid) throws Exception {
        String[] token = {null};
        HT2CResponse.setCreateDeviceBindTokenListener(b -> token[0] = new String(b));
        HT2CApi.createDeviceBindToken("");
        await("a bind token", () -> token[0] != null);
        hub("register", new JSONObject().put("bindtoken", new JSONObject(token[0]).getString("token")).put("devsn", sn)
                .put("devname", sn).put("hosttype", hostType).put("devversion", version).put("ssid", ssid).put("password", "pw")
                .put("stamac", "24:0a:c4:00:00:01"));
        await("the hub in the device list", () -> hubOf(sn) != null);
    }

    /**
     * A Bluetooth sub-device bound to a hub (binddev its devdbid, 0 for the phone) as the detail
     * screen sends it, with one of its users bound to a member; waits until the app lists it.
     */
    static BlueDev addSubDev(int binddev, String mac, String name, DeviceModel.HealthDeviceModel model, int user, int member)
            throws Exception {
        JSONObject dev = new JSONObject().put("ssid", mac).put("title", name).put("name", name).put("type", model.GetAddressType())
                .put("devicemodel", model.GetDeviceModelValue()).put("binddev", binddev)
                .put("bindsurveymember", new JSONArray().put(new JSONObject().put("subdevuserid", user).put("surveymemberid", member)));
        HT2CApi.syncBlueDev(new JSONObject().put("setdev", new JSONArray().put(dev)).toString());
        NetRequest.refreshSubDev();
        BlueDev[] found = {null};
        await("the sub-device with its user", () -> {
            for (BlueDev d : new ArrayList<>(Constants.getBlueDevList(binddev)))
                if (mac.equals(d.getSsid()) && !d.mUserList.isEmpty()) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Holds the screens still until the cloud has answered every request the app has sent, and those
     * the answers made it send (requests go out one at a time, in order: a first request of ours is
     * answered after the former, a second one after the latter); then the screens handle it all.
     */
    static void answered() throws InterruptedException {
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            HT2CResponse.setCreateDeviceBindTokenListener(b -> done.countDown());
            HT2CApi.createDeviceBindToken("");
            if (!done.await(15, TimeUnit.SECONDS)) fail("no answer from the cloud");
        }
        idle();
    }

    /** The app's entry for the hub with this serial, or null. */
    static DevManage hubOf(String sn) {
        for (DevManage d : new ArrayList<>(Constants.mManageDeviceList)) if (sn.equals(d.getDevsn())) return d;
        return null;
    }

    /** The commands the cloud queued for the hub since its last poll. */
    static String polled(String sn) {
        try {
            return hub("poll", new JSONObject().put("devsn", sn)).getJSONArray("cmds").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
