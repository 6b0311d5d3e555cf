/*
 * Walks one BLE setup of a hub through the simulated app, from the device list back to the device
 * list. The list's add button leads through the step screen, Wi-Fi entry, device selection and
 * connect progress to the success screen. Each screen is checked through the intent the previous
 * one started and then built from that same intent, so extras flow on as they do in the app.
 * Finishing sends the result back through every screen in reverse order, and the list then reloads
 * with the new hub shown online.
 */
package com.belvolix.health.jobs.devices;

import static com.belvolix.health.jobs.devices.Devices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.BleConfigStepActivity;
import com.belvolix.health.activity.ConfigNetSelectDevActivity;
import com.belvolix.health.activity.ConfigNetSuccessActivity;
import com.belvolix.health.activity.ConnectProgressActivity;
import com.belvolix.health.activity.DevManageActivity;
import com.belvolix.health.activity.WifiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/** Add a hub by BLE network setup (BluFi), from the device list to the device list. */
public class HubBluFiSetupJobTest extends DeviceJobBase {

    @Test
    public void hubSetUpOverBleJoinsTheAccountAndShowsInTheList() throws Exception {
        // The phone's current Wi-Fi is named HomeNet, which the Wi-Fi screen is expected to show
        // as the selected network.
        radios("HomeNet");
        startLoggedIn();
        DevManageActivity list = Robolectric.buildActivity(DevManageActivity.class).setup().get();
        list.findViewById(R.id.btn_add_dev).performClick();

        // next returns the intent the list just started, and open builds the step screen from it,
        // so the step screen sees exactly what the list passed.
        Intent toStep = next(list);
        BleConfigStepActivity step = open(BleConfigStepActivity.class, toStep);
        step.findViewById(R.id.tv_soft_first_commit).performClick();

        Intent toWifi = next(step);
        // The BLE path carries setup type 3; the SoftAP test expects 1 here and the
        // re-configuration test expects 4.
        assertEquals(3, toWifi.getIntExtra("devconfigtype", 0));
        WifiActivity wifi = open(WifiActivity.class, toWifi);
        assertEquals("HomeNet", ((TextView) wifi.findViewById(R.id.tv_select_wifi)).getText().toString());
        ((EditText) wifi.findViewById(R.id.edit_password_wifi)).setText("home-pass");
        wifi.findViewById(R.id.tv_wifi_commit).performClick();

        Intent toSelect = next(wifi);
        ConfigNetSelectDevActivity select = open(ConfigNetSelectDevActivity.class, toSelect);
        // A hub not yet set up advertises the maker's ID 0x5448 and state 00; a configured one (01) is left out.
        advertise(device("24:0A:C4:00:00:09", "HT-HGW000009"), 4, 0xFF, 0x54, 0x48, 0x01);
        advertise(device("24:0A:C4:0A:1B:2C", "HT-HGW0A1B2C"), 4, 0xFF, 0x54, 0x48, 0x00);
        RecyclerView found = select.findViewById(R.id.recycler_view_search);
        // Only the second advertisement, with state 00, gives a row, so the list holds exactly one
        // entry and it names that hub's address.
        assertEquals(1, Rows.texts(found).size());
        assertTrue(Rows.texts(found).get(0), Rows.texts(found).get(0).contains("24:0A:C4:0A:1B:2C"));
        // Once the 30 s scan is over, scanning again starts from an empty list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        select.findViewById(R.id.btn_scan).performClick();
        assertEquals(List.of(), Rows.texts(found));
        // The rescan cleared the earlier row, so the hub must advertise again before its row at
        // position 0 can be tapped.
        advertise(device("24:0A:C4:0A:1B:2C", "HT-HGW0A1B2C"), 4, 0xFF, 0x54, 0x48, 0x00);
        Rows.row(found, 0).performClick();

        Intent toConnect = next(select);
        ConnectProgressActivity progress = open(ConnectProgressActivity.class, toConnect);
        // Connecting finishes asynchronously, so waitFor keeps checking until the progress screen
        // has started its next activity.
        waitFor("the success screen", () -> shadowOf(progress).peekNextStartedActivity() != null);
        Intent toSuccess = next(progress);
        assertEquals(ConfigNetSuccessActivity.class.getName(), toSuccess.getComponent().getClassName());
        // The advertised name travels to the success screen as dev_sn, and that screen shows it as
        // its tip text.
        assertEquals("HT-HGW0A1B2C", toSuccess.getStringExtra("dev_sn"));
        ConfigNetSuccessActivity success = open(ConfigNetSuccessActivity.class, toSuccess);
        assertEquals("HT-HGW0A1B2C", ((TextView) success.findViewById(R.id.tv_config_net_sucess_reason_tip)).getText().toString());
        success.findViewById(R.id.tv_finish).performClick();

        // The result goes back through every step to the device list.
        back(success, progress, toSuccess);
        back(progress, select, toConnect);
        back(select, wifi, toSelect);
        back(wifi, step, toWifi);
        back(step, list, toStep);
        // The step screen must carry result code 2005 after the chain of back calls, and that
        // result is what the list reacts to.
        assertEquals(2005, shadowOf(step).getResultCode());
        RecyclerView rows = list.findViewById(R.id.recycler_view_dev_list);
        // Two rows are expected: the entry that heads every list, followed by the new hub.
        waitFor("the hub in the list", () -> Rows.texts(rows).size() == 2);
        // A hub row reads its serial followed by the localized online word in parentheses.
        assertEquals("HT-HGW0A1B2C (" + context().getString(R.string.online) + ")", Rows.texts(rows).get(1));
    }
}
