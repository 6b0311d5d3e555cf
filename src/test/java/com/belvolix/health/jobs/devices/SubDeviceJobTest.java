/*
 * Tests three sub-device flows against the shared lists in Constants: a hub's sub-device list with
 * copy and delete, binding a meter's users to survey members, and a firmware upgrade sent through
 * a hub. Hubs and sub-devices are set up with test helpers. Each screen is reached by opening the
 * Intent the screen before it started. Cloud replies arrive asynchronously, so each step waits on
 * Constants lists or row texts before asserting. BlueDevActivity picks its hub by position in
 * Constants.mManageDeviceList, so index and hubSubDevices depend on that list's order.
 */
package com.belvolix.health.jobs.devices;

import static com.belvolix.health.jobs.devices.Devices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.BlueDevActivity;
import com.belvolix.health.activity.BlueDevBindUserActivity;
import com.belvolix.health.activity.BlueDevBindUserEditActivity;
import com.belvolix.health.activity.BlueDevDetailActivity;
import com.belvolix.health.activity.ScanBlueActivity;
import com.belvolix.health.activity.SubDevUpgradeStepOneActivity;
import com.belvolix.health.activity.SubDevUpgradeStepTwoActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel.HealthDeviceModel;
import com.belvolix.health.common.NetRequest;
import com.belvolix.ht2clib.HT2CApi;
import com.github.lzyzsd.circleprogress.DonutProgress;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bluetooth sub-device list, bind members to a sub-device's users, sub-device firmware upgrade. */
public class SubDeviceJobTest extends DeviceJobBase {

    /**
     * Finds the position of the hub with this serial in Constants.mManageDeviceList using list
     * equality. The result is -1 when hubOf's result is not in the list.
     */
    private static int index(String sn) {
        return Constants.mManageDeviceList.indexOf(hubOf(sn));
    }

    /**
     * Opens the sub-device list for one hub, chosen by its position from index. With showsyncrlt
     * set, the rows carry the synced text that the first test checks.
     */
    private static BlueDevActivity hubSubDevices(String sn) {
        return open(BlueDevActivity.class, new Intent(context(), BlueDevActivity.class)
                .putExtra("showsyncrlt", true).putExtra("deviceindex", index(sn)));
    }

    @Test
    public void subDevicesOfAHubShowTheirSyncAndAreCopiedAndDeleted() throws Exception {
        startLoggedIn();
        addHub("HT-HGW000601", 1, "1.0.0", "HomeNet");
        addHub("HT-HGW000602", 1, "1.0.0", "HomeNet");
        // Database ids of both hubs, used to read each hub's own list through
        // Constants.getBlueDevList.
        int a = hubOf("HT-HGW000601").getDevdbid(), b = hubOf("HT-HGW000602").getDevdbid();
        // One grip meter on hub a, with its user bound to member 0.
        addSubDev(a, "C8:00:00:00:06:01", "Grip meter", HealthDeviceModel.HTC_HDM_HP_HT_GRIP, 0, Constants.getSurveyMember(0).getDbid());

        BlueDevActivity list = hubSubDevices("HT-HGW000601");
        RecyclerView rows = list.findViewById(R.id.recycler_view_bluedev);
        String synced = context().getString(R.string.synced);
        // Waits for both the row and its synced text, because the sync state can arrive after the
        // row.
        waitFor("the synced sub-device", () -> Rows.texts(rows).size() == 1 && Rows.texts(rows).get(0).contains(synced));
        assertTrue(Rows.texts(rows).get(0), Rows.texts(rows).get(0).contains("Grip meter"));
        assertTrue(Rows.texts(rows).get(0), Rows.texts(rows).get(0).contains("C8:00:00:00:06:01"));

        // Copy it to the other hub: the hub it is on cannot be picked.
        Rows.row(rows, 0).performLongClick();
        ((CheckBox) Rows.row(rows, 0).findViewById(R.id.cb_select)).setChecked(true);
        // Long-clicking row 0 showed its checkbox, and checking it selected the meter. Copy-to
        // then opens a hub picker dialog.
        list.findViewById(R.id.tv_edit_copyto).performClick();
        View picker = dialog();
        RecyclerView hubs = picker.findViewById(R.id.recycler_view_dev);
        // Each picker row sits one past its hub's index in mManageDeviceList, so row index+1 is
        // that hub. On the meter's own hub the name is disabled, and a tap leaves its selection
        // mark hidden.
        View own = Rows.row(hubs, index("HT-HGW000601") + 1);
        assertFalse(own.findViewById(R.id.tv_nickname).isEnabled());
        own.performClick();
        assertEquals(View.INVISIBLE, own.findViewById(R.id.iv_selected).getVisibility());
        // Picking the second hub and confirming sends the copy. The main looper is run before the
        // success toast is read.
        Rows.row(hubs, index("HT-HGW000602") + 1).performClick();
        picker.findViewById(R.id.btn_mulseldev_ok).performClick();
        idle();
        assertEquals(context().getString(R.string.copysuc), ShadowToast.getTextOfLatestToast());
        // The lists are fetched again, then the users of each sub-device.
        waitFor("the copy on the other hub, with its user", () -> Constants.getBlueDevList(b).size() == 1
                && !Constants.getBlueDevList(b).get(0).mUserList.isEmpty() && !Constants.getBlueDevList(a).get(0).mUserList.isEmpty());

        // Delete it from the first hub.
        ((CheckBox) Rows.row(rows, 0).findViewById(R.id.cb_select)).setChecked(true);
        // Delete shows its success toast at once. The row and hub a's list clear only later, which
        // is why the test waits.
        list.findViewById(R.id.tv_edit_del).performClick();
        assertEquals(context().getString(R.string.delsuc), ShadowToast.getTextOfLatestToast());
        waitFor("the emptied list", () -> Rows.texts(rows).isEmpty() && Constants.getBlueDevList(a).isEmpty());

        // A built-in health-check device is refused as a swipe refuses it, and the cloud still lists it.
        addSubDev(a, "C8:00:00:00:06:03", "Blood pressure", HealthDeviceModel.HTC_HDM_BLOOD_PRESSURE, 0, Constants.getSurveyMember(0).getDbid());
        // A blood pressure model counts as built-in, so delete shows the selfdevdel toast instead
        // of delsuc.
        waitFor("the built-in device", () -> Rows.texts(rows).size() == 1);
        ((CheckBox) Rows.row(rows, 0).findViewById(R.id.cb_select)).setChecked(true);
        list.findViewById(R.id.tv_edit_del).performClick();
        assertEquals(context().getString(R.string.selfdevdel), ShadowToast.getTextOfLatestToast());
        // Fetching the sub-devices from the cloud again shows the refused delete left the device
        // on hub a.
        NetRequest.refreshSubDev();
        waitFor("the built-in device kept", () -> !Constants.getBlueDevList(a).isEmpty() && Rows.texts(rows).size() == 1);
    }

    @Test
    public void aScannedMetersSecondUserIsBoundToAnotherMember() throws Exception {
        radios("HomeNet");
        startLoggedIn();
        // Nickname of member 0. A user's row shows it while that user is still bound to member 0.
        String me = Constants.getSurveyMember(0).getNickname();
        HT2CApi.addSurveyMember(new JSONObject().put("nickname", "Grandpa").put("sex", 1).toString());
        // Adding a member is asynchronous, and the second member must exist before the edit dialog
        // can offer it.
        waitFor("the second member", () -> Constants.list_SurveyMember.size() == 2);

        // The two-user meter is found by a scan and saved; its users start bound to the first member.
        ActivityController<BlueDevActivity> front = Robolectric.buildActivity(BlueDevActivity.class).setup();
        // The list is kept as a controller so it can be paused and stopped while the scan and
        // detail screens are in front. It is restarted and resumed later, as a real return would
        // do.
        BlueDevActivity list = front.get();
        list.findViewById(R.id.btn_sync_scanbluedev).performClick();
        Intent toScan = next(list);
        front.pause().stop();
        ScanBlueActivity scan = open(ScanBlueActivity.class, toScan);
        advertise(device("A4:C1:38:00:00:62", "LS818-B"), 2, 0x01, 0x06);
        // The LS818-B is the only offered row, and tapping it opens the detail screen.
        Rows.row(scan.findViewById(R.id.recycler_view_search_blue), 0).performClick();
        Intent toDetail = next(scan);
        BlueDevDetailActivity detail = open(BlueDevDetailActivity.class, toDetail);
        detail.findViewById(R.id.btn_sync_bluedev).performClick();
        // ShadowDialog.getLatestDialog() is checked first, so the text lookup runs only after some
        // dialog has been shown.
        waitFor("the question about the home tabs", () -> ShadowDialog.getLatestDialog() != null
                && find(dialog(), context().getString(R.string.devautouserset)) != null);
        click(dialog(), context().getString(R.string.cancel));
        back(detail, scan, toDetail);
        // The list, back in front once the cloud has sent the refreshed list, opens the binding screen for it.
        waitFor("the meter in the refreshed list", () -> !Constants.mBlueDevList.isEmpty());
        // The list is brought back only after the refreshed meter is in mBlueDevList. restart and
        // resume replay its return lifecycle, and idle runs the work that return posts.
        back(scan, list, toScan);
        front.restart().resume();
        idle();
        // Both users must be bound before the binding screen's rows are read. next(list) is the
        // Intent the resumed list started.
        waitFor("both users bound", () -> Constants.mBlueDevList.get(0).mUserList.size() == 2);
        BlueDevBindUserActivity users = open(BlueDevBindUserActivity.class, next(list));
        assertEquals(context().getString(R.string.devuserallbind), ShadowToast.getTextOfLatestToast());
        RecyclerView rows = users.findViewById(R.id.recycler_view_bluedevbinduser);
        // A row label is the user resource string followed by the device user number, so the two
        // users read as that string plus 1 and plus 2.
        String user1 = context().getString(R.string.user) + "1", user2 = context().getString(R.string.user) + "2";
        assertEquals(2, Rows.texts(rows).size());
        // The second user starts out bound to member 0, whose nickname is me.
        assertTrue(Rows.texts(rows).get(1), Rows.texts(rows).get(1).contains(user2) && Rows.texts(rows).get(1).contains(me));

        Rows.row(rows, 1).performClick();
        BlueDevBindUserEditActivity edit = open(BlueDevBindUserEditActivity.class, next(users));
        // The meter's user already bound cannot be bound twice.
        edit.findViewById(R.id.tv_devuserid).performClick();
        // User 1 is already bound, so choosing it for row 1 makes save fail with the conflict
        // toast, and the screen stays open.
        click(dialog(), user1);
        shadowOf(edit).clickMenuItem(R.id.save);
        assertEquals(context().getString(R.string.devuserconflict), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // A valid edit: keep user 2, pick Grandpa in the member dialog and confirm with ok. Save
        // then finishes the edit screen.
        edit.findViewById(R.id.tv_devuserid).performClick();
        click(dialog(), user2);
        edit.findViewById(R.id.tv_surveyuser).performClick();
        click(dialog(), "Grandpa");
        click(dialog(), context().getString(R.string.ok));
        shadowOf(edit).clickMenuItem(R.id.save);
        assertTrue(edit.isFinishing());
        // The binding screen refreshes its rows after the edit. Row 1 now names Grandpa and no
        // longer shows member 0.
        waitFor("the second user bound to Grandpa", () -> Rows.texts(rows).size() == 2 && Rows.texts(rows).get(1).contains("Grandpa"));
        assertTrue(Rows.texts(rows).toString(), Rows.texts(rows).get(1).contains(user2) && !Rows.texts(rows).get(1).contains(me));

        // The cloud keeps it: the bindings fetched again show it.
        NetRequest.refreshSurveyMemberBindSubDev(1, 0);
        // After the reread from the cloud, row 1 must hold device user id 2 with Grandpa as its
        // first member. This shows the change was stored, not only displayed.
        waitFor("the binding from the cloud", () -> Constants.mBlueDevList.get(0).mUserList.size() == 2
                && Constants.mBlueDevList.get(0).mUserList.get(1).getDevUserid() == 2
                && Constants.mBlueDevList.get(0).mUserList.get(1).mSurveyMemberList.get(0).getNickname().equals("Grandpa"));
    }

    @Test
    public void subDeviceTakesItsFirmwareThroughTheHub() throws Exception {
        // Model value of the oximeter, so the firmware published below matches the sub-device
        // added later.
        int model = HealthDeviceModel.HTC_HDM_BO_HT_BO1.GetDeviceModelValue();
        // Publishes version 1.1.0 with its note for that model. The note shows up again in the
        // release radio button's label.
        cloud.addFirmware(true, model, 0, "1.1.0", "Steadier readings");
        startLoggedIn();
        addHub("HT-HGW000063", 1, "1.0.0", "HomeNet");
        int hubId = hubOf("HT-HGW000063").getDevdbid();
        addSubDev(hubId, "D0:00:00:00:06:03", "Oximeter", HealthDeviceModel.HTC_HDM_BO_HT_BO1, 0, Constants.getSurveyMember(0).getDbid());
        // Waits until the hub's list holds the oximeter and
        // Constants.subDevUpgradeRequiredShowCheck flags it. The row and the detail then show
        // iv_required.
        waitFor("the firmware offer", () -> !Constants.getBlueDevList(hubId).isEmpty()
                && Constants.subDevUpgradeRequiredShowCheck(Constants.getBlueDevList(hubId).get(0)));

        BlueDevActivity list = hubSubDevices("HT-HGW000063");
        RecyclerView rows = list.findViewById(R.id.recycler_view_bluedev);
        assertEquals(View.VISIBLE, Rows.row(rows, 0).findViewById(R.id.iv_required).getVisibility());
        Rows.row(rows, 0).performClick();
        // Tapping the row opens the detail screen for it, and the version row there starts the
        // upgrade steps.
        BlueDevDetailActivity detail = open(BlueDevDetailActivity.class, next(list));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_required).getVisibility());
        detail.findViewById(R.id.layout_devversion).performClick();

        SubDevUpgradeStepOneActivity one = open(SubDevUpgradeStepOneActivity.class, next(detail));
        // The hub confirms it can reach the sub-device, then the next step is allowed.
        await("the hub ready", () -> one.findViewById(R.id.state_button_device_update).isEnabled());
        one.findViewById(R.id.state_button_device_update).performClick();
        SubDevUpgradeStepTwoActivity two = open(SubDevUpgradeStepTwoActivity.class, next(one));
        // The release choice stays hidden until the offered firmware is loaded. Its label is the
        // version and the note joined by CR LF.
        RadioButton release = two.findViewById(R.id.radio_devupgradev10);
        waitFor("the offered firmware", () -> release.getVisibility() == View.VISIBLE);
        assertEquals("1.1.0\r\nSteadier readings", release.getText().toString());
        release.setChecked(true);
        // The upgrade starts with the release checked. Progress reaches 100 only when the upgrade
        // completes, and the description then names the new version.
        two.findViewById(R.id.state_button_device_update).performClick();
        DonutProgress progress = two.findViewById(R.id.donut_progress_device_update);
        waitFor("the upgrade to finish", () -> progress.getProgress() == 100);
        assertEquals("upgraded to 1.1.0", ((TextView) two.findViewById(R.id.tv_version_describe_device_update)).getText().toString());
    }
}
