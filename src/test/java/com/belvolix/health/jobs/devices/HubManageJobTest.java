/*
 * Exercises the device list and a hub's general settings against hubs added to the logged-in
 * account. The first test checks the order of the list. It then checks that tapping an offline hub
 * only shows a toast while an online one opens settings, and that a long press brings up check
 * boxes and a delete button whose confirmation unbinds the checked hub. The second test opens
 * settings directly, renames the hub through a dialog and sets its LED level. It then waits for
 * the level to go out in the hub's polled commands and come back into the hub's entry.
 */
package com.belvolix.health.jobs.devices;

import static com.belvolix.health.jobs.devices.Devices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.DevManageActivity;
import com.belvolix.health.activity.DeviceGeneralSettingActivity2;
import com.belvolix.health.common.Constants;
import com.jaygoo.widget.RangeSeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Device list and unbinding, device settings. */
public class HubManageJobTest extends DeviceJobBase {

    @Test
    public void deviceListShowsHubsAndUnbindsTheCheckedOnes() throws Exception {
        startLoggedIn();
        addHub("HT-HGW000541", 1, "1.0.0", "HomeNet");
        addHub("HT-HGW000542", 1, "1.0.0", "HomeNet");
        DevManageActivity screen = Robolectric.buildActivity(DevManageActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recycler_view_dev_list);
        // Every hub row ends with the localized online word in parentheses, and the soft gateway
        // label always comes first in the list.
        String online = " (" + context().getString(R.string.online) + ")";
        assertEquals(List.of(context().getString(R.string.softgateway), "HT-HGW000541" + online, "HT-HGW000542" + online),
                Rows.texts(rows));

        // A hub that went offline cannot be opened; an online one opens its settings.
        hub("state", new JSONObject().put("devsn", "HT-HGW000542").put("online", 0));
        waitFor("the hub offline", () -> hubOf("HT-HGW000542").getStatus() == 0);
        Rows.row(rows, 2).performClick();
        assertEquals(context().getString(R.string.devoffline), ShadowToast.getTextOfLatestToast());
        // A null next activity shows that tapping the offline row started no screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        Rows.row(rows, 1).performClick();
        Intent settings = next(screen);
        assertEquals(DeviceGeneralSettingActivity2.class.getName(), settings.getComponent().getClassName());
        // Settings receive the hub's position in Constants.mManageDeviceList as device_data rather
        // than its serial, so that list's order decides which hub the screen shows.
        assertEquals(Constants.mManageDeviceList.indexOf(hubOf("HT-HGW000541")), settings.getIntExtra("device_data", -1));

        // Long press: check boxes replace the detail arrows; delete the checked hub.
        Rows.row(rows, 1).performLongClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_del_dev).getVisibility());
        ((CheckBox) Rows.row(rows, 1).findViewById(R.id.cb_select)).setChecked(true);
        // Deleting asks for confirmation, and clicking the localized delete label in that dialog
        // confirms it.
        screen.findViewById(R.id.btn_del_dev).performClick();
        click(dialog(), context().getString(R.string.del));
        waitFor("the hub unbound", () -> hubOf("HT-HGW000541") == null);
        // After unbinding, two rows remain: the soft gateway label and the second hub.
        waitFor("the list refreshed", () -> Rows.texts(rows).size() == 2 && Rows.texts(rows).get(1).startsWith("HT-HGW000542"));
    }

    @Test
    public void settingsRenameTheHubAndSendItsLightLevel() throws Exception {
        startLoggedIn();
        addHub("HT-HGW000055", 1, "1.0.0", "HomeNet");
        polled("HT-HGW000055");
        // Opens settings the same way the list does, by the hub's index in the shared device list,
        // with dev_showguid set to false.
        Intent in = new Intent(context(), DeviceGeneralSettingActivity2.class)
                .putExtra("device_data", Constants.mManageDeviceList.indexOf(hubOf("HT-HGW000055"))).putExtra("dev_showguid", false);
        DeviceGeneralSettingActivity2 screen = Robolectric.buildActivity(DeviceGeneralSettingActivity2.class, in).setup().get();
        View root = screen.getWindow().getDecorView();

        click(root, context().getString(R.string.devname));
        ((EditText) find(dialog(), "HT-HGW000055")).setText("Living room hub");
        click(dialog(), context().getString(R.string.ok));
        waitFor("the new name", () -> "Living room hub".equals(hubOf("HT-HGW000055").getName()));
        waitFor("the name row", () -> find(root, "Living room hub") != null);

        click(root, context().getString(R.string.lights));
        ((RangeSeekBar) dialog().findViewById(R.id.sb_set)).setProgress(40);
        dialog().findViewById(R.id.btn_ok).performClick();
        // idle runs the pending main looper work, so the settings row already shows 40% when it is
        // asserted.
        idle();
        assertTrue(find(root, "40%") != null);
        // The hub is told on its next poll.
        StringBuilder cmds = new StringBuilder();
        // Each poll's text is appended to cmds, so a command seen in any earlier poll still counts
        // while waitFor retries.
        waitFor("the level sent to the hub", () -> cmds.append(polled("HT-HGW000055")).indexOf("\"ledpercent\":40") >= 0);
        // The success toast is checked only after the command has been seen in the hub's polls.
        assertEquals(context().getString(R.string.modsuc), ShadowToast.getTextOfLatestToast());

        // Settings read back from the cloud reach the hub's entry.
        waitFor("the level read back", () -> hubOf("HT-HGW000055").getLedPercent() == 40);
    }
}
