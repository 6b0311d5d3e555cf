/*
 * Covers two screens reached from a hub's settings: firmware update and system resources. Each
 * test opens settings for the hub, clicks a row by its label and opens the activity that click
 * started. The update test offers a release, waits for the hub to be marked updatable and picks
 * the release. It then follows the donut progress to 100 and checks both the version text and the
 * version named in the hub's polled commands. The resources test shows a pushed temperature to two
 * decimals and checks that it stays once the hub goes offline.
 */
package com.belvolix.health.jobs.devices;

import static com.belvolix.health.jobs.devices.Devices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.activity.DevGetSysResActivity;
import com.belvolix.health.activity.DeviceGeneralSettingActivity2;
import com.belvolix.health.activity.DeviceUpdateActivity;
import com.belvolix.health.common.Constants;
import com.github.lzyzsd.circleprogress.DonutProgress;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Hub firmware update, device system resources (both from the hub's settings). */
public class HubServiceJobTest extends DeviceJobBase {

    private static DeviceGeneralSettingActivity2 settings(String sn) {
        // device_data is the hub's position in Constants.mManageDeviceList, so the hub must
        // already be in that list when this runs.
        Intent in = new Intent(context(), DeviceGeneralSettingActivity2.class)
                .putExtra("device_data", Constants.mManageDeviceList.indexOf(hubOf(sn))).putExtra("dev_showguid", false);
        return Robolectric.buildActivity(DeviceGeneralSettingActivity2.class, in).setup().get();
    }

    @Test
    public void hubTakesTheOfferedFirmwareAndTheScreenFollowsItsProgress() throws Exception {
        // The offered firmware is set up before login, and its 7 matches the 7 that addHub is
        // given for this hub below.
        cloud.addFirmware(false, 7, 0, "2.0.0", "Faster sync");
        startLoggedIn();
        addHub("HT-HGW000056", 7, "1.0.0", "HomeNet");
        // The hub's update mark must be set before settings are opened.
        waitFor("the update mark", () -> hubOf("HT-HGW000056").getDevUpdateEnable());
        DeviceGeneralSettingActivity2 settings = settings("HT-HGW000056");
        click(settings.getWindow().getDecorView(), context().getString(R.string.device_update));
        DeviceUpdateActivity update = open(DeviceUpdateActivity.class, next(settings));

        RadioButton release = update.findViewById(R.id.radio_devupgradev10);
        assertEquals(View.VISIBLE, release.getVisibility());
        // The radio button shows the version, a carriage return and line feed, and then the
        // release description.
        assertEquals("2.0.0\r\nFaster sync", release.getText().toString());
        assertEquals(context().getString(R.string.current_version) + "1.0.0",
                ((TextView) update.findViewById(R.id.tv_current_version_device_update)).getText().toString());
        release.setChecked(true);
        update.findViewById(R.id.state_button_device_update).performClick();

        DonutProgress progress = update.findViewById(R.id.donut_progress_device_update);
        // The upgrade runs asynchronously, so the progress value is polled until it reaches 100.
        waitFor("the upgrade to finish", () -> progress.getProgress() == 100);
        assertEquals("upgraded to 2.0.0", ((TextView) update.findViewById(R.id.tv_version_describe_device_update)).getText().toString());
        // The hub must have been sent the chosen version as fwfileversion in one of its polled
        // commands.
        assertTrue(polled("HT-HGW000056").contains("\"fwfileversion\":\"2.0.0\""));
    }

    @Test
    public void systemResourcesShowTheHubTemperature() throws Exception {
        startLoggedIn();
        addHub("HT-HGW000058", 1, "1.0.0", "HomeNet");
        hub("state", new JSONObject().put("devsn", "HT-HGW000058").put("sysres", new JSONObject().put("temperature", 45.678)));
        DeviceGeneralSettingActivity2 settings = settings("HT-HGW000058");
        click(settings.getWindow().getDecorView(), context().getString(R.string.devgetsysres));
        DevGetSysResActivity screen = open(DevGetSysResActivity.class, next(settings));
        View root = screen.getWindow().getDecorView();
        // 45.678 is shown rounded to two decimals, as 45.68 followed by the degrees Celsius sign.
        await("the temperature", () -> find(root, "45.68\u2103") != null);

        // While the hub is offline the last value stays.
        hub("state", new JSONObject().put("devsn", "HT-HGW000058").put("online", 0)
                .put("sysres", new JSONObject().put("temperature", 50)));
        waitFor("the hub offline", () -> hubOf("HT-HGW000058").getStatus() == 0);
        int[] ticks = {0};
        // ticks is an array so the lambda can change it; await gives up only after 121 checks,
        // which lets time pass while the hub stays offline.
        await("two more polls", () -> ++ticks[0] > 120);
        // The 50 pushed together with the offline state never replaces the old value.
        assertTrue(find(root, "45.68\u2103") != null);
    }
}
