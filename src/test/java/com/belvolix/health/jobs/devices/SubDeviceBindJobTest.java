/*
 * Drives the bind flow from the device list's scan button, through ScanBlueActivity, to
 * BlueDevDetailActivity, whose sync button saves the picked meter. ScanBlueActivity turns
 * advertisements into rows, but only for known models. Each screen is reached by taking the Intent
 * the previous screen started and opening its target. `back` is given the Intent that opened the
 * screen being left. The closing checks read the shared Constants.mBlueDevList, which fills in
 * asynchronously, so the test waits before asserting on it.
 */
package com.belvolix.health.jobs.devices;

import static com.belvolix.health.jobs.devices.Devices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.BlueDevActivity;
import com.belvolix.health.activity.BlueDevDetailActivity;
import com.belvolix.health.activity.ScanBlueActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.pojo.BlueDev;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/** Bind a new Bluetooth sub-device found by a scan (to the phone, the soft gateway). */
public class SubDeviceBindJobTest extends DeviceJobBase {

    @Test
    public void scannedMeterIsAddedWithItsUserBoundToTheMember() throws Exception {
        radios("HomeNet");
        startLoggedIn();
        BlueDevActivity list = Robolectric.buildActivity(BlueDevActivity.class).setup().get();
        list.findViewById(R.id.btn_sync_scanbluedev).performClick();
        Intent toScan = next(list);
        ScanBlueActivity scan = open(ScanBlueActivity.class, toScan);

        // Only devices of a known model are offered.
        advertise(device("A4:C1:38:00:00:99", "Gizmo-42"), 2, 0x01, 0x06);
        advertise(device("A4:C1:38:00:00:61", "Yuwell BP-YE8900A"), 2, 0x01, 0x06);
        RecyclerView found = scan.findViewById(R.id.recycler_view_search_blue);
        String model = context().getString(R.string.bp_yuwell_8900a);
        // Two advertisements give only one row, because the unknown name is left out. The row
        // shows the model's display string from resources, not the advertised name.
        assertEquals(1, Rows.texts(found).size());
        assertTrue(Rows.texts(found).get(0), Rows.texts(found).get(0).contains(model));
        // Once the 30 s scan is over, a new scan from the menu starts from an empty list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        shadowOf(scan).clickMenuItem(R.id.menu_search_device);
        assertEquals(List.of(), Rows.texts(found));
        // The meter is advertised again because the new scan cleared the earlier result.
        advertise(device("A4:C1:38:00:00:61", "Yuwell BP-YE8900A"), 2, 0x01, 0x06);
        Rows.row(found, 0).performClick();

        Intent toDetail = next(scan);
        BlueDevDetailActivity detail = open(BlueDevDetailActivity.class, toDetail);
        assertEquals(model, ((TextView) detail.findViewById(R.id.tv_devmodel)).getText().toString());
        assertEquals("A4:C1:38:00:00:61", ((TextView) detail.findViewById(R.id.tv_devaddr)).getText().toString());
        detail.findViewById(R.id.btn_sync_bluedev).performClick();
        // Saving raises a dialog about the home tabs. Cancel declines it, and the detail screen
        // still ends with the asserted result code.
        waitFor("the question about the home tabs", () -> find(dialog(), context().getString(R.string.devautouserset)) != null);
        click(dialog(), context().getString(R.string.cancel));
        assertEquals(2010, shadowOf(detail).getResultCode());
        back(detail, scan, toDetail);
        // Leaving the detail with that result also makes the scan screen finish.
        assertTrue(scan.isFinishing());
        back(scan, list, toScan);

        // The meter is the phone's, with its user bound to the logged-in member.
        RecyclerView rows = list.findViewById(R.id.recycler_view_bluedev);
        waitFor("the meter in the list", () -> Rows.texts(rows).size() == 1);
        assertTrue(Rows.texts(rows).get(0), Rows.texts(rows).get(0).contains("A4:C1:38:00:00:61"));
        // The row can appear before the meter's user list is filled, so the first bound user gets
        // its own wait.
        waitFor("its user bound", () -> !Constants.mBlueDevList.isEmpty() && !Constants.mBlueDevList.get(0).mUserList.isEmpty());
        BlueDev meter = Constants.mBlueDevList.get(0);
        assertEquals(model, meter.getName());
        // The meter's first user must carry member 0's dbid as its first bound member.
        assertEquals(Constants.getSurveyMember(0).getDbid(), meter.mUserList.get(0).mSurveyMemberList.get(0).getDbid());
    }
}
