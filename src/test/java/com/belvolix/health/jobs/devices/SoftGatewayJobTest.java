package com.belvolix.health.jobs.devices;

import static com.belvolix.health.jobs.devices.Devices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.SoftGateWaySettingActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel.HealthDeviceModel;
import com.belvolix.health.common.SurveyDevDataParse;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.pojo.BlueDev;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.UUID;

/** J64 soft gateway (the phone collects BLE readings), J65 a pairing code a hub asks for. */
public class SoftGatewayJobTest extends DeviceJobBase {
    private static final UUID BP_SERVICE = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    private static final UUID BP_MEASUREMENT = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    @Test
    public void j64_softGatewayTurnedOnAndAMeterReadingReachesTheMember() throws Exception {
        MainActivity main = startLoggedIn();
        SoftGateWaySettingActivity settings = Robolectric.buildActivity(SoftGateWaySettingActivity.class).setup().get();
        switchOf(settings.getWindow().getDecorView(), context().getString(R.string.bluework)).setChecked(true);
        waitFor("the soft gateway at work", () -> Constants.softGateWayWork);

        SurveyMemberEntity me = Constants.getSurveyMember(0);
        BlueDev meter = addSubDev(0, "A4:C1:38:00:00:64", "My BP", HealthDeviceModel.HTC_HDM_BP_YUWELL_8900A, 0, me.getDbid());
        // Blood pressure measurement: flags 0x04 (pulse), 128/82 mmHg, mean 97, pulse 70 (SFLOAT, exponent 0).
        SurveyDevDataParse.notifyData_Recv(main, meter, BP_SERVICE, BP_MEASUREMENT,
                bytes(0x04, 128, 0, 82, 0, 97, 0, 70, 0));
        OverviewEntity[] shown = {null};
        waitFor("the reading in the member's overview", () -> {
            for (OverviewEntity e : new ArrayList<>(me.list_OverviewEntity))
                if (e.getSurveytype() == 1 && e.getBloodPressureEventEntity().getSystolic() == 128) shown[0] = e;
            return shown[0] != null;
        });
        assertEquals(82, shown[0].getBloodPressureEventEntity().getDiastolic());
        assertEquals(70, shown[0].getBloodPressureEventEntity().getPulserate());
        assertEquals(meter.getDbid(), shown[0].getSubdevid());
    }

    @Test
    public void j65_pairingCodeAskedByAHubGoesBackToIt() throws Exception {
        startLoggedIn();
        addHub("HT-HGW000065", 1, "1.0.0", "HomeNet");
        polled("HT-HGW000065");
        hub("notify", new JSONObject().put("devsn", "HT-HGW000065").put("cb", "onBtDevRequestPairCallback")
                .put("data", new JSONObject().put("ssid", "00:5F:BF:00:00:65").put("title", "BLEsmart_00000065")));
        waitFor("the pairing dialog", () -> find(dialog(), "BLEsmart_00000065") != null);
        // An empty code is refused and the dialog stays.
        dialog().findViewById(R.id.btn_bluematchcode_ok).performClick();
        assertEquals(context().getString(R.string.matchcodeempty), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog().findViewById(R.id.et_bluematchcode)).setText("123456");
        dialog().findViewById(R.id.btn_bluematchcode_ok).performClick();
        StringBuilder cmds = new StringBuilder();
        waitFor("the code at the hub", () -> cmds.append(polled("HT-HGW000065")).indexOf("\"passkey\":123456") >= 0);
        assertTrue(cmds.toString(), cmds.indexOf("\"ssid\":\"00:5F:BF:00:00:65\"") >= 0);

        // The hub reports the paired meter.
        hub("notify", new JSONObject().put("devsn", "HT-HGW000065").put("cb", "onSubBtDevNotifyCallback")
                .put("data", new JSONObject().put("ssid", "00:5F:BF:00:00:65").put("title", "BLEsmart_00000065").put("errcode", 0)));
        waitFor("the notice", () -> ("BLEsmart_00000065" + context().getString(R.string.addsuc)).equals(ShadowToast.getTextOfLatestToast()));
    }
}
