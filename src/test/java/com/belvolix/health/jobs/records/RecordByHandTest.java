/*
 * Types a reading on each of the nine entry screens in turn and follows it to the cloud and to the
 * member's overview. Each row of SCREENS gives the survey type, the fragment the screen is opened
 * from, the entry activity, pairs of field id and text, the save button, the JSON the cloud record
 * must hold and the text the overview must show. For each row the test selects the type's page,
 * taps its edit area, fills the fields, saves, and polls the cloud for the record. The overview
 * texts are checked once all nine rows are saved.
 */
package com.belvolix.health.jobs.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.belvolix.health.R;
import com.belvolix.health.activity.BloodFatRecordEditActivity;
import com.belvolix.health.activity.BloodOxygenRecordEditActivity;
import com.belvolix.health.activity.BloodRecordEditActivity;
import com.belvolix.health.activity.BloodSugarRecordEditActivity;
import com.belvolix.health.activity.CholesterolRecordEditActivity;
import com.belvolix.health.activity.GripRecordEditActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.TemperatureRecordEditActivity;
import com.belvolix.health.activity.UricAcidRecordEditActivity;
import com.belvolix.health.activity.WeightRecordEditActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.fragment.BloodFatFragment;
import com.belvolix.health.fragment.BloodOxygenFragment;
import com.belvolix.health.fragment.BloodPressureFragment;
import com.belvolix.health.fragment.BloodSugarFragment;
import com.belvolix.health.fragment.CholesterolFragment;
import com.belvolix.health.fragment.GripFragment;
import com.belvolix.health.fragment.TemperatureFragment;
import com.belvolix.health.fragment.UricAcidFragment;
import com.belvolix.health.fragment.WeightFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** A reading typed by hand on each of the nine entry screens reaches the cloud and the overview. */
public class RecordByHandTest extends RecordsTestBase {

    /** One entry screen: its type, dashboard, screen, the fields typed, the save button, what the cloud keeps. */
    private static final Object[][] SCREENS = {
            {1, BloodPressureFragment.class, BloodRecordEditActivity.class, new Object[]{R.id.et_bloodrecordedit_systolic, "128",
                    R.id.et_bloodrecordedit_diastolic, "82", R.id.et_bloodrecordedit_pulserate, "70"}, R.id.tv_bloodrecordedit_save,
                    "{systolic:128,diastolic:82,pulserate:70,level:2}", "128/82"},
            {2, BloodSugarFragment.class, BloodSugarRecordEditActivity.class, new Object[]{R.id.radio_bloodsugar_edit_pc_lunch, null,
                    R.id.et_bloodsugarrecordedit_concentration, "8.04"}, R.id.tv_bloodsugarrecordedit_save,
                    "{concentration:800,surveystate:4,hasedit:1,level:3}", "8.0"},
            {3, BloodOxygenFragment.class, BloodOxygenRecordEditActivity.class, new Object[]{R.id.et_bloodoxygenrecordedit_saturation, "88",
                    R.id.et_bloodoxygenrecordedit_pulserate, "72"}, R.id.tv_bloodoxygenrecordedit_save, "{saturation:88,pulserate:72,level:2}", "88"},
            {5, TemperatureFragment.class, TemperatureRecordEditActivity.class, new Object[]{R.id.et_temperaturerecordedit_temperature, "38.5"},
                    R.id.tv_temperaturerecordedit_save, "{temperature:3850,level:3}", "38.5"},
            {6, GripFragment.class, GripRecordEditActivity.class, new Object[]{R.id.et_griprecordedit_strength, "30.5"},
                    R.id.tv_griprecordedit_save, "{gripstrength:3050,level:1}", "30.5"},
            {9, WeightFragment.class, WeightRecordEditActivity.class, new Object[]{R.id.et_weightrecordedit_weight, "62.35"},
                    R.id.tv_weightrecordedit_save, "{weight:6235,bmi:2157,level:2}", "62.35"},
            {10, CholesterolFragment.class, CholesterolRecordEditActivity.class, new Object[]{R.id.et_cholesterolrecordedit_cholesterol, "5.2"},
                    R.id.tv_cholesterolrecordedit_save, "{concentration:520,level:2}", "5.2"},
            {11, UricAcidFragment.class, UricAcidRecordEditActivity.class, new Object[]{R.id.et_uricacidrecordedit_uricacid, "430"},
                    R.id.tv_uricacidrecordedit_save, "{concentration:430,level:3}", "430"},
            {13, BloodFatFragment.class, BloodFatRecordEditActivity.class, new Object[]{R.id.et_bloodfatrecordedit_tc, "5.2",
                    R.id.et_bloodfatrecordedit_tg, "1.1", R.id.et_bloodfatrecordedit_ldl, "3", R.id.et_bloodfatrecordedit_hdl, "1.3"},
                    R.id.tv_bloodfatrecordedit_save, "{tc:520,tg:110,hdl:130,ldl:300,calc:400,level:2}", "4.0"},
    };

    /**
     * Unchecked casts turn the Object cells of SCREENS into Class<Fragment> and Class<Activity>.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void eachEntryScreenSavesItsReading() throws Exception {
        other();
        // The member's list holds the same nine types, in the same order, as the rows of SCREENS.
        int ann = member("Ann", 0, "[1,2,3,5,6,9,10,11,13]");
        MainActivity main = startLoggedIn();
        // Waits until the home pager has added its pages, which fragment() finds through the
        // activity's fragment manager.
        waitFor("tabs", () -> fragment(main, BloodPressureFragment.class) != null);

        // Maps each type to its overview text, e.g. 2 to "8.0" and 13 to "4.0". An entry is filled
        // only after the record of that type has reached the cloud.
        Map<Integer, String> shown = new HashMap<>();
        for (Object[] s : SCREENS) {
            int type = (Integer) s[0];
            MainActivity.homeFragment.setSelectFragment(type);
            // Both the fragment and its view must exist, since the click below looks the edit area
            // up in that view.
            waitFor("page " + type, () -> fragment(main, (Class<Fragment>) s[1]) != null
                    && fragment(main, (Class<Fragment>) s[1]).getView() != null);
            click(fragment(main, (Class<Fragment>) s[1]).getView(), R.id.layout_measure_edit);
            Activity edit = next(main, (Class<Activity>) s[2]);
            // Only the blood pressure screen gets this extra step, and the loop below then types
            // "128" over the "9".
            if (type == 1) {
                // The person selects a value typed before and types over it: the keyboard replaces the selection.
                type(edit, R.id.et_bloodrecordedit_systolic, "120");
                EditText systolic = edit.findViewById(R.id.et_bloodrecordedit_systolic);
                systolic.selectAll();
                systolic.getText().replace(systolic.getSelectionStart(), systolic.getSelectionEnd(), "9");
                // selectAll() covers the whole "120", so replacing the selection with "9" leaves
                // just "9".
                assertEquals("9", systolic.getText().toString());
            }
            // fields holds pairs of a view id and its text. A null text means the view, such as
            // the blood sugar radio button, is clicked instead of typed into.
            Object[] fields = (Object[]) s[3];
            for (int i = 0; i < fields.length; i += 2) {
                if (fields[i + 1] == null) {
                    edit.findViewById((Integer) fields[i]).performClick();
                } else {
                    type(edit, (Integer) fields[i], (String) fields[i + 1]);
                }
            }
            // The save button is looked up from the window's decor view because the entry screen
            // is an Activity, not a fragment.
            click(edit.getWindow().getDecorView(), (Integer) s[4]);
            // Saving must finish the screen at once; the cloud record is polled for afterwards.
            assertTrue("entry screen of type " + type + " stays open", edit.isFinishing());
            waitFor("record of type " + type, () -> recordOf(ann, type) != null);
            JSONObject msg = recordOf(ann, type).getJSONObject("surveymsg");
            JSONObject want = new JSONObject((String) s[5]);
            // Only the keys listed in the row are compared, each as an int. So "8.04" typed for
            // blood sugar must arrive as concentration 800, and "38.5" for temperature as 3850.
            // Other keys of the record are not checked.
            for (java.util.Iterator<String> k = want.keys(); k.hasNext(); ) {
                String key = k.next();
                assertEquals("type " + type + " " + key, want.getInt(key), msg.getInt(key));
            }
            // Every saved record must also carry end as true.
            assertTrue(msg.getBoolean("end"));
            shown.put(type, (String) s[6]);
        }
        // The overview of the member shows each reading as the person typed it.
        waitFor("overview of nine readings", () -> Constants.getList_OverviewEntity().size() >= 9);
        // Each overview entry must show the text its type's row expects, e.g. "62.35" for weight
        // 6235. An entry whose type has no row is compared against null.
        for (OverviewEntity e : Constants.getList_OverviewEntity()) {
            assertEquals("overview of type " + e.getSurveytype(), shown.get(e.getSurveytype()), e.getSurveyRlt());
        }
    }

    /**
     * Returns the first record of that member and type, or null while the cloud has none. Any
     * failure becomes an AssertionError, so the waitFor condition needs no try.
     */
    private JSONObject recordOf(int member, int type) {
        try {
            JSONArray list = records(new JSONObject().put("surveymemberid", member).put("surveytype", type));
            return list.length() == 0 ? null : list.getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
