/*
 * Checks the device-model lookups directly, without starting the app. The lookups cover scanned
 * names and manufacturer ids to model lists, packed model values back to models, hub names and
 * ids, device category to survey type, the users a device offers, and the normal bands drawn for
 * the selected member. The band checks read the member from Constants' member list and selected
 * index, so that shared state is overwritten first.
 */
package com.belvolix.health.rules;

import static com.belvolix.health.common.DeviceModel.*;
import static com.belvolix.health.common.DeviceModel.HealthDeviceModel.*;
import static com.belvolix.health.common.DeviceModel.HtDeviceModel.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvolix.health.common.Constants;
import com.belvolix.health.common.LineChartGetBgColorUtils;
import com.belvolix.health.entity.DevUser;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.fragment.BgColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Which device a scanned name or manufacturer id is (DeviceModel), its users, and the normal bands drawn behind the trend lines. */
@RunWith(RobolectricTestRunner.class)
public class DeviceModelRulesTest {

    @Test
    public void scannedDevicesAreFoundByNameAndManufacturer() {
        // One name prefix can match several models. The whole list, in its order, must match.
        assertEquals(Arrays.asList(HTC_HDM_BO_PRINCE_100NW, HTC_HDM_BO_LEPU_PC60FW), FindHealthDeviceModel(0, "pc-60F_1234", ""));
        assertEquals(Arrays.asList(HTC_HDM_BP_OMRON_J732, HTC_HDM_BG_OMRON_HGM125T), FindHealthDeviceModel(0, "BLESmart_0001", ""));
        // The scale that advertises no name is found by its manufacturer id alone. With a name
        // present, the same id yields nothing.
        assertEquals(Arrays.asList(HTC_HDM_BF_YM_MINI2S), FindHealthDeviceModel(0, "", "377f"));
        assertEquals(0, FindHealthDeviceModel(0, "YMScale", "377F").size());   // the unnamed scale needs no name
        // A non-zero model value picks that model directly, with no name or id.
        assertEquals(Arrays.asList(HTC_HDM_HP_HT_GRIP), FindHealthDeviceModel(HTC_HDM_HP_HT_GRIP.GetDeviceModelValue(), "", ""));
        assertEquals(0, FindHealthDeviceModel(0, "", "").size());
        // A model value packs the category into the top byte and the brand from bit 12. The low
        // bits hold an index, so blood pressure with this brand and index 1 resolves to LS_818B.
        assertEquals(HTC_HDM_BP_LS_818B, FindHealthDeviceModel_ByModel((HTC_HDEV_CATEGORY_BLOOD_PRESSURE << 24) | (HTC_HDEV_BRAND_LIFESENSE << 12) | 1));
        // A value with no category or brand bits still resolves, here to the generic temperature
        // model.
        assertEquals(HTC_HDM_TEMPERATURE, FindHealthDeviceModel_ByModel(5));
        // Hubs: by name prefix, else by manufacturer id.
        assertEquals(HTC_DEVMODEL_GW2, FindHtDeviceModel("HT-BHG01-77", ""));
        assertEquals(HTC_DEVMODEL_GW1, FindHtDeviceModel("Other", "5448"));
        // A hub lookup that matches neither the name nor the id returns null.
        assertNull(FindHtDeviceModel("Other", "1234"));
        assertEquals(HTC_DEVMODEL_GW1, FindHtDeviceModelByDevName("HT-HGW"));
        // Lookup by device name needs the exact name, so "HT-HGW-1" finds nothing, while "HT-HGW"
        // finds GW1.
        assertNull(FindHtDeviceModelByDevName("HT-HGW-1"));
    }

    @Test
    public void categoriesUsersAndSurveyTypes() {
        // Each pair is a device category and the survey type it maps to. The category 0x0B, which
        // is absent from the mapping, gives 0.
        int[][] map = {{HTC_HDEV_CATEGORY_DYNAMOMETER, 6}, {HTC_HDEV_CATEGORY_THERMOMETER, 5}, {HTC_HDEV_CATEGORY_BLOOD_PRESSURE, 1},
                {HTC_HDEV_CATEGORY_GLUCOMETER, 2}, {HTC_HDEV_CATEGORY_BLOOD_OXYGEN, 3}, {HTC_HDEV_CATEGORY_BODY_SCALE, 9},
                {HTC_HDEV_CATEGORY_CHOLESTEROL, 10}, {HTC_HDEV_CATEGORY_URIC_ACID, 11}, {HTC_HDEV_CATEGORY_ROPE_SKIP, 12},
                {HTC_HDEV_CATEGORY_BLOOD_FAT, 13}, {0x0B, 0}};
        for (int[] m : map) {
            assertEquals("category " + m[0], m[1], DevCategoryToHealth(m[0]));
        }
        for (HealthDeviceModel model : HealthDeviceModel.values()) {
            // The category is the model value's top byte. Models with a zero category are skipped
            // because there is nothing to map.
            int category = model.GetDeviceModelValue() >> 24;
            if (category > 0) {
                // Every device reads as a survey type the app has, by its category.
                int type = DevCategoryToHealth(category);
                // Mapping the survey type back to its enum must return the same value, so each
                // categorised model must have a survey type the app knows.
                assertEquals(model.name(), type, FindHealthSurveyType(type).GetHealthSurveyTypeValue());
            }
        }
        // The scale lets up to 100 users be chosen at once, while LS_818B allows one.
        assertEquals(100, GetMaxMulSelUserCount(HTC_HDM_BF_XM_BP2.GetDeviceModelValue()));
        assertEquals(1, GetMaxMulSelUserCount(HTC_HDM_BP_LS_818B.GetDeviceModelValue()));
        // The grip offers 19 users, running from id 0 to id 18.
        assertEquals(Arrays.asList(0, 18), ids(HTC_HDM_HP_HT_GRIP, false, true));
        // The single flag changes what J732 offers: users 1 and 2 with it, and only user 1 without
        // it. LS_818B offers both users even without the flag.
        assertEquals(Arrays.asList(1, 2), ids(HTC_HDM_BP_OMRON_J732, true, false));
        assertEquals(Arrays.asList(1), ids(HTC_HDM_BP_OMRON_J732, false, false));
        assertEquals(Arrays.asList(1, 2), ids(HTC_HDM_BP_LS_818B, false, false));
        assertEquals(Arrays.asList(0, 1), ids(HTC_HDM_TH_DT_8806, true, false));
    }

    /** The user ids the device offers (first and last of them when ends is set). */
    private static List<Integer> ids(HealthDeviceModel model, boolean single, boolean ends) {
        ArrayList<DevUser> users = new ArrayList<>();
        // GetDevUserList fills the passed list in place, so a fresh list is made on each call.
        GetDevUserList(RuntimeEnvironment.getApplication(), model.GetDeviceModelValue(), users, single);
        List<Integer> out = new ArrayList<>();
        for (DevUser u : users) out.add(u.getUserID());
        if (ends) {
            // With ends set, exactly 19 users are expected, and only the first and last ids are
            // returned.
            assertEquals(19, out.size());
            return Arrays.asList(out.get(0), out.get(out.size() - 1));
        }
        return out;
    }

    @Test
    public void normalBandsOfTheSelectedMember() {
        SurveyMemberEntity m = new SurveyMemberEntity();
        m.setHeight(170);
        m.setSex(1);
        m.setBirthDate_Year(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 37);
        m.setBirthDate_Month(1);
        m.setBirthDate_Day(1);
        Constants.list_SurveyMember.clear();
        Constants.list_SurveyMember.add(m);
        // Bands are worked out for the member at surveyMemberSelected, so the list is reduced to
        // this member at index 0.
        Constants.surveyMemberSelected = 0;
        // BMI 18.5 to 23.9 at 1.70 m.
        BgColor weight = LineChartGetBgColorUtils.LineChartGetBgColor_Weight().get(0);
        // The weight band comes from BMI at 1.70 m. At the low end, 18.5 × 2.89 = 53.465 kg, and
        // at the high end, 23.9 × 2.89 = 69.071 kg.
        assertEquals(53.465f, weight.getStart(), 0.001f);
        assertEquals(69.071f, weight.getEnd(), 0.001f);
        // A woman of 36 or 37: 20.3 to 34.1 kg.
        BgColor grip = LineChartGetBgColorUtils.LineChartGetBgColor_Grip().get(0);
        assertEquals(20.3f, grip.getStart(), 0.001f);
        assertEquals(34.1f, grip.getEnd(), 0.001f);
        // With the height set to 40, the weight band list comes back empty.
        m.setHeight(40);
        assertEquals(0, LineChartGetBgColorUtils.LineChartGetBgColor_Weight().size());
        // The sugar band depends on the argument: 4 gives no band, and 1 gives a band ending at
        // 7.7.
        assertEquals(0, LineChartGetBgColorUtils.LineChartGetBgColor_BloodSugar(4).size());
        assertEquals(7.7f, LineChartGetBgColorUtils.LineChartGetBgColor_BloodSugar(1).get(0).getEnd(), 0);
    }
}
