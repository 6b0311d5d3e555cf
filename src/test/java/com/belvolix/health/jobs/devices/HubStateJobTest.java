/*
 * Checks a hub's network state screen and its list of saved Wi-Fi networks. The first test reads
 * the hub's name, address, signal, level and MAC from its pushed state. It then adds networks
 * through the manage screen's dialog and checks the rows, the current-network mark and the command
 * the hub polls. Finally it checks that two additions made before the cloud answers each appear
 * once. The second test pushes a series of RSSI values and checks the signal band shown for each
 * one.
 */
package com.belvolix.health.jobs.devices;

import static com.belvolix.health.jobs.devices.Devices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.DeviceNetStateActivity;
import com.belvolix.health.activity.DeviceWifiManageActivity;
import com.belvolix.health.common.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;


/** Device network state and the hub's saved Wi-Fi networks. */
public class HubStateJobTest extends DeviceJobBase {

    private static DeviceNetStateActivity netState(String sn) {
        // Opens the state screen by the hub's index in Constants.mManageDeviceList, so hubOf must
        // find the hub.
        Intent in = new Intent(context(), DeviceNetStateActivity.class).putExtra("device_data", Constants.mManageDeviceList.indexOf(hubOf(sn)));
        return Robolectric.buildActivity(DeviceNetStateActivity.class, in).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        // The cast means id must name a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void networkStateAndSavedWifiOfTheHub() throws Exception {
        startLoggedIn();
        addHub("HT-HGW000057", 1, "1.0.0", "HomeNet");
        // The RSSI is pushed before the screen opens, so its first display already reflects -60.
        hub("state", new JSONObject().put("devsn", "HT-HGW000057").put("devstate", new JSONObject().put("rssi", -60)));
        DeviceNetStateActivity state = netState("HT-HGW000057");
        waitFor("the state", () -> text(state, R.id.tv_wlan_name).equals("HomeNet"));
        assertEquals("127.0.0.1", text(state, R.id.tv_wlan_ip));
        assertEquals("-60", text(state, R.id.tv_wlan_rssi));
        // -60 lies between -56 and -65, the two values the band test below maps to level 3.
        assertEquals(context().getString(R.string.rssi_level3), text(state, R.id.tv_wlan_level));
        // The MAC is shown in lower case.
        waitFor("the MAC", () -> text(state, R.id.tv_wlan_mac).equals("24:0a:c4:00:00:01"));

        state.findViewById(R.id.btn_manage).performClick();
        DeviceWifiManageActivity wifi = open(DeviceWifiManageActivity.class, next(state));
        RecyclerView rows = wifi.findViewById(R.id.recycler_view_device_wifi_list);
        // Exactly one saved network is expected at first, the one the hub is on.
        waitFor("the saved network", () -> Rows.texts(rows).size() == 1);
        // The network the hub is on is marked.
        assertEquals(android.view.View.VISIBLE, Rows.row(rows, 0).findViewById(R.id.tv_curwifi).getVisibility());

        addWifi(wifi, "Office", "office-pw");
        waitFor("the added network", () -> Rows.texts(rows).size() == 2);
        assertEquals("Office", ((TextView) Rows.row(rows, 1).findViewById(R.id.tv_wifi_name)).getText().toString());
        assertEquals("office-pw", ((TextView) Rows.row(rows, 1).findViewById(R.id.tv_wifi_password)).getText().toString());
        // An added network is not the current one, so its mark is GONE.
        assertEquals(android.view.View.GONE, Rows.row(rows, 1).findViewById(R.id.tv_curwifi).getVisibility());
        StringBuilder cmds = new StringBuilder();
        // Poll results accumulate in cmds, so an ssid of Office sent in any earlier poll still
        // counts.
        waitFor("the hub told", () -> cmds.append(polled("HT-HGW000057")).indexOf("\"ssid\":\"Office\"") >= 0);

        // Two more added one after the other, before the cloud has answered: each is listed once.
        addWifi(wifi, "Lab", "lab-pw");
        addWifi(wifi, "Garage", "garage-pw");
        // answered lets the cloud respond only after both additions are queued, and the list is
        // read once after that.
        answered();
        List<String> listed = Rows.texts(rows);
        // The listed rows serve as the failure message, so a duplicate shows up in the report.
        assertEquals(listed.toString(), 4, listed.size());
        assertTrue(listed.get(3), listed.get(3).startsWith("Garage"));
    }

    /** Adds a network through the add dialog, without waiting for the cloud. */
    private static void addWifi(DeviceWifiManageActivity wifi, String ssid, String password) {
        wifi.findViewById(R.id.btn_add).performClick();
        // getLatestDialog must be the dialog that the add button just opened.
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_ssid)).setText(ssid);
        ((EditText) add.findViewById(R.id.et_password)).setText(password);
        add.findViewById(R.id.btn_wificfg_ok).performClick();
    }

    @Test
    public void signalLevelBandsFollowTheHubsRssi() throws Exception {
        startLoggedIn();
        addHub("HT-HGW000570", 1, "1.0.0", "HomeNet");
        // rssi and level are parallel arrays, and each pair of values sits at the edge of a band:
        // -55 gives 4, -56 and -65 give 3, -66 and -87 give 2, -88 and -99 give 1, and -100 gives
        // 0.
        int[] rssi = {-55, -56, -65, -66, -87, -88, -99, -100};
        int[] level = {R.string.rssi_level4, R.string.rssi_level3, R.string.rssi_level3, R.string.rssi_level2,
                R.string.rssi_level2, R.string.rssi_level1, R.string.rssi_level1, R.string.rssi_level0};
        for (int i = 0; i < rssi.length; i++) {
            hub("state", new JSONObject().put("devsn", "HT-HGW000570").put("devstate", new JSONObject().put("rssi", rssi[i])));
            // A new screen is opened on each pass, and waiting for the RSSI text keeps the
            // previous value from being read.
            DeviceNetStateActivity state = netState("HT-HGW000570");
            String want = "" + rssi[i];
            waitFor("rssi " + want, () -> text(state, R.id.tv_wlan_rssi).equals(want));
            // want doubles as the failure message, so a wrong band names the RSSI that produced
            // it.
            assertEquals(want, context().getString(level[i]), text(state, R.id.tv_wlan_level));
        }
    }
}
