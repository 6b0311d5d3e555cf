/*
 * Moves an existing hub from one Wi-Fi network to another over BLE, starting from its settings
 * screen. After re-configuration is confirmed, the step screen stays put until the hub with the
 * matching serial advertises. It then hands off to the Wi-Fi screen with setup type 4 and goes on
 * through connect progress to success. At the end the account must still hold exactly one entry
 * for that serial, and that hub's network state screen must report the new network name.
 */
package com.belvolix.health.jobs.devices;

import static com.belvolix.health.jobs.devices.Devices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.activity.BleReConfigStepActivity;
import com.belvolix.health.activity.ConfigNetSuccessActivity;
import com.belvolix.health.activity.ConnectProgressActivity;
import com.belvolix.health.activity.DeviceGeneralSettingActivity2;
import com.belvolix.health.activity.DeviceNetStateActivity;
import com.belvolix.health.activity.WifiActivity;
import com.belvolix.health.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Re-configure a hub's network over BLE. */
public class HubReConfigJobTest extends DeviceJobBase {

    @Test
    public void hubMovedToAnotherNetworkOverBle() throws Exception {
        // The phone is on NewNet while the hub is added on OldNet, so NewNet can only reach the
        // hub's state through the re-configuration.
        radios("NewNet");
        startLoggedIn();
        addHub("HT-HGW000059", 1, "1.0.0", "OldNet");
        Intent in = new Intent(context(), DeviceGeneralSettingActivity2.class)
                .putExtra("device_data", Constants.mManageDeviceList.indexOf(hubOf("HT-HGW000059"))).putExtra("dev_showguid", false);
        DeviceGeneralSettingActivity2 settings = Robolectric.buildActivity(DeviceGeneralSettingActivity2.class, in).setup().get();
        // The hub's Bluetooth is on (its state says so), so re-configuration is offered.
        click(settings.getWindow().getDecorView(), context().getString(R.string.renetconfig));
        // Confirming the dialog is what starts the re-configuration step screen.
        click(dialog(), context().getString(R.string.ok));

        Intent toStep = next(settings);
        BleReConfigStepActivity step = open(BleReConfigStepActivity.class, toStep);
        // The phone advertises the hub's serial; the hub answers by advertising itself, ready for setup.
        advertise(device("24:0A:C4:00:00:08", "HT-HGW000008"), 4, 0xFF, 0x54, 0x48, 0x00);
        // A ready hub with a different serial does not move the step screen on.
        assertNull(shadowOf(step).peekNextStartedActivity());
        // Only the advertisement carrying the hub's own serial starts the next screen.
        advertise(device("24:0A:C4:00:00:59", "HT-HGW000059"), 4, 0xFF, 0x54, 0x48, 0x00);
        Intent toWifi = next(step);
        // The re-configuration path carries setup type 4, where a first BLE setup carries 3.
        assertEquals(4, toWifi.getIntExtra("devconfigtype", 0));
        WifiActivity wifi = open(WifiActivity.class, toWifi);
        ((EditText) wifi.findViewById(R.id.edit_password_wifi)).setText("new-pass");
        wifi.findViewById(R.id.tv_wifi_commit).performClick();

        Intent toConnect = next(wifi);
        ConnectProgressActivity progress = open(ConnectProgressActivity.class, toConnect);
        waitFor("the success screen", () -> shadowOf(progress).peekNextStartedActivity() != null);
        assertEquals(ConfigNetSuccessActivity.class.getName(), next(progress).getComponent().getClassName());
        // Still one hub of that serial, now on the new network.
        waitFor("the device list", () -> hubOf("HT-HGW000059") != null);
        // Counts the entries by serial, so re-configuring must not have added a second entry
        // beside the old one.
        long same = Constants.mManageDeviceList.stream().filter(d -> "HT-HGW000059".equals(d.getDevsn())).count();
        assertEquals(1, same);
        Intent net = new Intent(context(), DeviceNetStateActivity.class)
                .putExtra("device_data", Constants.mManageDeviceList.indexOf(hubOf("HT-HGW000059")));
        DeviceNetStateActivity state = Robolectric.buildActivity(DeviceNetStateActivity.class, net).setup().get();
        // Network state arrives asynchronously, so the WLAN name field is polled until it reads
        // NewNet.
        waitFor("the network name", () -> "NewNet".equals(((TextView) state.findViewById(R.id.tv_wlan_name)).getText().toString()));
    }
}
