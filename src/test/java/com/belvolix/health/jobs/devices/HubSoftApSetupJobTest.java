/*
 * Adds a hub by SoftAP. The step screen leads to Wi-Fi entry, then to the hotspot screen, the
 * device Wi-Fi screen and connect progress, each built from the intent the previous screen
 * started. The first test checks that the home network's name and password reach the connect
 * screen. It also checks that a new entry is appended to the shared device list, and that
 * finishing passes result 2005 back to the step screen, which then finishes. The second test
 * checks that the device Wi-Fi field starts empty and fills in from the screen's own one-second
 * poll.
 */
package com.belvolix.health.jobs.devices;

import static com.belvolix.health.jobs.devices.Devices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.belvolix.health.R;
import com.belvolix.health.activity.ConfigNetSuccessActivity;
import com.belvolix.health.activity.ConnectProgressActivity;
import com.belvolix.health.activity.DeviceWifiActivity;
import com.belvolix.health.activity.SoftApStepActivity;
import com.belvolix.health.activity.SoftHotspotActivity;
import com.belvolix.health.activity.WifiActivity;
import com.belvolix.health.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.TimeUnit;

/** Add a hub by SoftAP (the phone joins the hub's hotspot and hands it the network). */
public class HubSoftApSetupJobTest extends DeviceJobBase {

    @Test
    public void hubSetUpOverItsHotspotJoinsTheAccount() throws Exception {
        radios("HomeNet");
        startLoggedIn();
        // Recording the list size first means the new hub is expected at index before, appended
        // after every existing entry.
        int before = Constants.mManageDeviceList.size();
        SoftApStepActivity step = Robolectric.buildActivity(SoftApStepActivity.class).setup().get();
        step.findViewById(R.id.tv_soft_first_commit).performClick();

        Intent toWifi = next(step);
        // The SoftAP path carries setup type 1.
        assertEquals(1, toWifi.getIntExtra("devconfigtype", 0));
        WifiActivity wifi = open(WifiActivity.class, toWifi);
        ((EditText) wifi.findViewById(R.id.edit_password_wifi)).setText("home-pass");
        wifi.findViewById(R.id.tv_wifi_commit).performClick();

        Intent toHotspot = next(wifi);
        SoftHotspotActivity hotspot = open(SoftHotspotActivity.class, toHotspot);
        hotspot.findViewById(R.id.tv_soft_connect_hotspot).performClick();

        Intent toDeviceWifi = next(hotspot);
        DeviceWifiActivity deviceWifi = open(DeviceWifiActivity.class, toDeviceWifi);
        deviceWifi.findViewById(R.id.tv_wifi_commit).performClick();

        Intent toConnect = next(deviceWifi);
        // The name comes from the phone's network and the password from the Wi-Fi screen, and both
        // pass through the hotspot and device Wi-Fi screens to the connect screen.
        assertEquals("HomeNet", toConnect.getStringExtra("wifi_ssid"));
        assertEquals("home-pass", toConnect.getStringExtra("wifi_pwd"));
        ConnectProgressActivity progress = open(ConnectProgressActivity.class, toConnect);
        waitFor("the success screen", () -> shadowOf(progress).peekNextStartedActivity() != null);
        Intent toSuccess = next(progress);
        assertEquals(ConfigNetSuccessActivity.class.getName(), toSuccess.getComponent().getClassName());
        // The hub is bound to the account and shows up in its device list.
        waitFor("the new hub in the device list", () -> Constants.mManageDeviceList.size() == before + 1);
        // The serial is not known in advance, so it is read from the new entry and only its HT-HGW
        // prefix is checked.
        String sn = Constants.mManageDeviceList.get(before).getDevsn();
        assertTrue(sn, sn.startsWith("HT-HGW"));
        // The new entry must have status 1.
        assertEquals(1, Constants.mManageDeviceList.get(before).getStatus());

        ConfigNetSuccessActivity success = open(ConfigNetSuccessActivity.class, toSuccess);
        success.findViewById(R.id.tv_finish).performClick();
        // The back chain stops at the step screen, which has no device list behind it in this
        // test.
        back(success, progress, toSuccess);
        back(progress, deviceWifi, toConnect);
        back(deviceWifi, hotspot, toDeviceWifi);
        back(hotspot, wifi, toHotspot);
        back(wifi, step, toWifi);
        assertEquals(2005, shadowOf(step).getResultCode());
        // Besides setting result 2005, the step screen must be finishing.
        assertTrue(step.isFinishing());
    }

    @Test
    public void hotspotNameShowsOnceThePhoneJoinsIt() {
        radios("HomeNet");
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The connection info is replaced with a fresh WifiInfo, and the field is asserted empty
        // while that info is in place.
        shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance());
        DeviceWifiActivity deviceWifi = Robolectric.buildActivity(DeviceWifiActivity.class).setup().get();
        EditText field = deviceWifi.findViewById(R.id.tv_select_wifi);
        assertEquals("", field.getText().toString());
        // The phone joins the hotspot with no broadcast; the screen's poll picks it up.
        radios("HT-HGW-0001");
        // Advancing the main looper by one second runs the screen's poll, which reads the new
        // network name.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("HT-HGW-0001", field.getText().toString());
    }
}
