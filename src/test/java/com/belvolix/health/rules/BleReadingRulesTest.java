package com.belvolix.health.rules;

import com.belvolix.health.JobTestBase;
import static com.belvolix.health.common.DeviceModel.HealthDeviceModel.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.SurveyDevDataParse;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.database.record.LocalRecord;
import com.belvolix.health.entity.BlueDevUserId;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.pojo.BlueDev;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth reading bytes into records (SurveyDevDataParse, SurveyDataReport): each parser's scale and
 * unit, the member a device user is bound to, the level sent. The record is read back from the local
 * store, where the app puts each record the cloud accepted.
 */
public class BleReadingRulesTest extends JobTestBase {

    private static BlueDev dev(int dbid, DeviceModel.HealthDeviceModel model, SurveyMemberEntity boundToUser0) {
        BlueDev d = new BlueDev(dbid, model.GetDeviceModelFilter(), "AA:BB:CC:DD:EE:" + dbid, 0, "", true, model);
        if (boundToUser0 != null) {
            BlueDevUserId user = new BlueDevUserId();
            user.setDevUserid(0);
            user.mSurveyMemberList.add(boundToUser0);
            d.mUserList.add(user);
        }
        return d;
    }

    private static void feed(BlueDev d, String characteristic, int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        SurveyDevDataParse.notifyData_Recv(context(), d, null, UUID.fromString(characteristic + "-0000-1000-8000-00805f9b34fb"), b);
    }

    /** The stored record sent by the device with this sub-device id. */
    private static List<JSONObject> stored(int subdevid, int count) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        waitFor("records of sub-device " + subdevid, () -> {
            out.clear();
            for (SurveyRecord r : LocalRecord.findAllRecord()) {
                try {
                    JSONObject c = new JSONObject(r.getContent());
                    if (c.optInt("subdevid") == subdevid) out.add(c);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            return out.size() == count;
        });
        out.sort((x, y) -> x.optInt("dbid") - y.optInt("dbid"));
        return out;
    }

    @Test
    public void readingsFromDeviceBytes() throws Exception {
        startLoggedIn();
        SurveyMemberEntity me = Constants.getSelectedSurveyMember();
        me.setBirthDate_Year(Calendar.getInstance().get(Calendar.YEAR) - 30);
        me.setBirthDate_Month(1);
        me.setBirthDate_Day(1);

        // HT-GRIP: 35.2 kg in tenths, little-endian at bytes 9-10; a man of about 30 is weak below 36.
        feed(dev(11, HTC_HDM_HP_HT_GRIP, me), "0000ffe1", 'H', 'T', 1, 0x10, 3, 0, 0, 0, 0, 0x60, 0x01, 0, 0, 0, 0, 0);
        JSONObject grip = stored(11, 1).get(0);
        assertEquals(me.getDbid(), grip.getInt("surveymemberid"));
        assertEquals(3520, grip.getJSONObject("surveymsg").getInt("gripstrength"));
        assertEquals(1, grip.getJSONObject("surveymsg").getInt("level"));
        assertEquals(HTC_HDM_HP_HT_GRIP.GetDeviceModelValue(), grip.getInt("devmodel"));

        // Thermometer 8806: 36.5 °C in tenths, big-endian at bytes 6-7; no member bound, so unassigned.
        feed(dev(12, HTC_HDM_TH_DT_8806, null), "0000fff1", 0xd5, 0, 0, 0, 0, 0, 0x01, 0x6d, 0x0d);
        JSONObject temp = stored(12, 1).get(0);
        assertEquals(0, temp.getInt("surveymemberid"));
        assertEquals(3650, temp.getJSONObject("surveymsg").getInt("temperature"));
        assertEquals(1, temp.getJSONObject("surveymsg").getInt("level"));

        // GATT blood pressure in kPa (flag 1) with pulse (flag 4): 16.0/10.7 kPa are 120/80 mmHg.
        feed(dev(13, HTC_HDM_BP_YUWELL_8900A, me), "00002a35", 0x05, 0xA0, 0xF0, 0x6B, 0xF0, 0x7C, 0xF0, 0x46, 0x00);
        JSONObject bp = stored(13, 1).get(0).getJSONObject("surveymsg");
        assertEquals(120, bp.getInt("systolic"));
        assertEquals(80, bp.getInt("diastolic"));
        assertEquals(70, bp.getInt("pulserate"));
        assertEquals(93, bp.getInt("meanarterial"));
        assertEquals(2, bp.getInt("level"));

        // Body scale: the bound member whose weight is within 5 kg takes the reading (with BMI); otherwise nobody.
        SurveyMemberEntity profile = new SurveyMemberEntity();
        profile.setDbid(me.getDbid());
        profile.setWeight(6900);
        profile.setHeight(175);
        BlueDev scale = dev(14, HTC_HDM_BF_XM_BP2, profile);
        feed(scale, "00002a9c", 0x00, 0xA4, 0, 0, 0xB0, 0x36);      // 14000 × 5 g = 70.00 kg
        feed(scale, "00002a9c", 0x00, 0xA4, 0, 0, 0x60, 0x3B);      // 15200 × 5 g = 76.00 kg
        List<JSONObject> weights = stored(14, 2);
        assertEquals(me.getDbid(), weights.get(0).getInt("surveymemberid"));
        assertEquals(7000, weights.get(0).getJSONObject("surveymsg").getInt("weight"));
        assertEquals(2285, weights.get(0).getJSONObject("surveymsg").getInt("bmi"));
        assertEquals(2, weights.get(0).getJSONObject("surveymsg").getInt("level"));
        assertEquals(0, weights.get(1).getInt("surveymemberid"));
        assertEquals(7600, weights.get(1).getJSONObject("surveymsg").getInt("weight"));
        assertEquals(0, weights.get(1).getJSONObject("surveymsg").getInt("level"));

        // A sugar reading is not sent: it opens the record detail to have its meal state picked.
        feed(dev(15, HTC_HDM_BG_SINOCARE_AIR, me), "0000ffb2", 0x53, 0x4E, 0x12, 0, 0, 0x04, 0, 0, 0, 0, 0, 0, 0, 50);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecordDetailViewPagerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(0, Constants.list_RecordDetailEntity.get(0).getDbid());
        assertEquals(500, Constants.list_RecordDetailEntity.get(0).getBloodSugarEventEntity().getConcentration());
        assertEquals(me.getDbid(), Constants.list_RecordDetailEntity.get(0).getBloodSugarEventEntity().getSurveyMemberID());
    }
}
