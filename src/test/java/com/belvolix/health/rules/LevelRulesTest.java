/*
 * Checks the grading functions of LevelInfo, which are imported wholesale, by feeding each one
 * values on either side of its band edges and asserting which level constant comes back. Each test
 * covers one or two survey kinds. The grip test also walks every LevelRange_Grip row to check that
 * the age spans tile without gaps. The last test checks that the display lists from
 * GetLevelSetInfo are ordered by level and agree with FindLevelSetInfo. The only shared helper is
 * fat, which builds a blood-fat entity from two readings.
 */
package com.belvolix.health.rules;

import static com.belvolix.health.common.LevelInfo.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.BloodFatEventEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The level rules every survey type is graded by (common/LevelInfo), at their limits. */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {

    @Test
    public void bloodPressure() {
        // The first value 89 sits just below the 90 at which NORMAL starts, so LOW is returned
        // even though the second value, 70, is in range.
        assertEquals(LEVEL_BLOODPRESSURE_LOW, Level_BloodPressure(89, 70));
        assertEquals(LEVEL_BLOODPRESSURE_LOW, Level_BloodPressure(170, 55));    // a low value wins
        assertEquals(LEVEL_BLOODPRESSURE_NORMAL, Level_BloodPressure(90, 60));
        // 139 and 89 are the top of NORMAL; one more on either value reaches MILD, as the next two
        // lines show.
        assertEquals(LEVEL_BLOODPRESSURE_NORMAL, Level_BloodPressure(139, 89));
        assertEquals(LEVEL_BLOODPRESSURE_MILD, Level_BloodPressure(140, 80));
        assertEquals(LEVEL_BLOODPRESSURE_MILD, Level_BloodPressure(120, 90));
        // A first value of 160, or a second value of 100 with a normal first value, starts
        // MODERATE.
        assertEquals(LEVEL_BLOODPRESSURE_MODERATE, Level_BloodPressure(160, 85));
        assertEquals(LEVEL_BLOODPRESSURE_MODERATE, Level_BloodPressure(120, 100));
        assertEquals(LEVEL_BLOODPRESSURE_MILD, Level_BloodPressure(185, 95));   // first band either value falls in
        // A first value of 180 with a normal 85, or a second value of 110 with a normal 130, each
        // alone gives SEVERE.
        assertEquals(LEVEL_BLOODPRESSURE_SEVERE, Level_BloodPressure(180, 85));
        assertEquals(LEVEL_BLOODPRESSURE_SEVERE, Level_BloodPressure(130, 110));
    }

    @Test
    public void bloodSugarByMealState() {
        // Fasting, before meals, before sleep and random share one table; after meals another.
        for (int state : new int[]{0, 1, 3, 5, 7, 8}) {
            // For these states 40 is LOW and 41 is the first NORMAL value; 59 is still NORMAL and
            // 61 is UPTILTED.
            assertEquals(LEVEL_BLOODSUGAR_LOW, Level_BloodSugar(state, 40));
            assertEquals(LEVEL_BLOODSUGAR_NORMAL, Level_BloodSugar(state, 41));
            assertEquals(LEVEL_BLOODSUGAR_NORMAL, Level_BloodSugar(state, 59));
            assertEquals(LEVEL_BLOODSUGAR_UPTILTED, Level_BloodSugar(state, 61));
            assertEquals(LEVEL_BLOODSUGAR_VERYHIGH, Level_BloodSugar(state, 69));
        }
        for (int state : new int[]{2, 4, 6}) {
            // After meals the table is higher, so 42 is still LOW here, where the states above
            // would grade it NORMAL.
            assertEquals(LEVEL_BLOODSUGAR_LOW, Level_BloodSugar(state, 42));
            assertEquals(LEVEL_BLOODSUGAR_NORMAL, Level_BloodSugar(state, 76));
            assertEquals(LEVEL_BLOODSUGAR_UPTILTED, Level_BloodSugar(state, 100));
            assertEquals(LEVEL_BLOODSUGAR_VERYHIGH, Level_BloodSugar(state, 110));
        }
        int[] range = Range_BloodSugar(2);
        range[0] = 0;   // callers may change the array they get
        // A fresh call still starts at 43, so changing the returned array does not reach what
        // later calls return.
        assertEquals(43, Range_BloodSugar(2)[0]);
    }

    @Test
    public void bloodOxygenAndTemperature() {
        // 90 is the lowest NORMAL value; 89 and 85 are MILD, 80 is MODERATE, and 79 and below,
        // down to 0, are SEVERE.
        assertEquals(LEVEL_BLOODOXYGEN_NORMAL, Level_BloodOxygen(90));
        assertEquals(LEVEL_BLOODOXYGEN_MILD, Level_BloodOxygen(89));
        assertEquals(LEVEL_BLOODOXYGEN_MILD, Level_BloodOxygen(85));
        assertEquals(LEVEL_BLOODOXYGEN_MODERATE, Level_BloodOxygen(80));
        assertEquals(LEVEL_BLOODOXYGEN_SEVERE, Level_BloodOxygen(79));
        assertEquals(LEVEL_BLOODOXYGEN_SEVERE, Level_BloodOxygen(0));
        // Hundredths of a degree.
        assertEquals(LEVEL_TEMPERATURE_UNKNOWN, Level_Temperature(3599));
        // 3600 is the lowest graded value; anything below it gives UNKNOWN rather than a
        // low-temperature level.
        assertEquals(LEVEL_TEMPERATURE_NORMAL, Level_Temperature(3600));
        assertEquals(LEVEL_TEMPERATURE_NORMAL, Level_Temperature(3720));
        assertEquals(LEVEL_TEMPERATURE_LOWFEVER, Level_Temperature(3725));     // between the tenths of the bands
        assertEquals(LEVEL_TEMPERATURE_LOWFEVER, Level_Temperature(3730));
        assertEquals(LEVEL_TEMPERATURE_LOWFEVER, Level_Temperature(3800));
        assertEquals(LEVEL_TEMPERATURE_HIGHFEVER, Level_Temperature(3805));
        assertEquals(LEVEL_TEMPERATURE_HIGHFEVER, Level_Temperature(3810));
        assertEquals(LEVEL_TEMPERATURE_HIGHFEVER, Level_Temperature(4000));
        // 4001 is just over 4000, the top of HIGHFEVER.
        assertEquals(LEVEL_TEMPERATURE_SEVERE, Level_Temperature(4001));
    }

    @Test
    public void weightByBmi() {
        // Weight in hundredths of a kilo, height in centimetres, BMI in hundredths.
        assertEquals(2285, Level_Weight_GetBMI(175, 7000));
        // A height of 50 is rejected with 0 instead of a BMI of 28000, and Level_Weight then
        // reports UNKNOWN for it.
        assertEquals(0, Level_Weight_GetBMI(50, 7000));
        // At 100 cm the BMI equals the weight figure.
        assertEquals(LEVEL_WEIGHT_THIN, Level_Weight(0, 100, 1840));
        // In hundredths of BMI, up to 1840 is THIN, 1841 to 2390 NORMAL, 2391 to 2790 OVERWEIGHT
        // and above that FAT.
        assertEquals(LEVEL_WEIGHT_NORMAL, Level_Weight(0, 100, 1841));
        // The first argument 1 instead of 0 gives the same NORMAL at this value.
        assertEquals(LEVEL_WEIGHT_NORMAL, Level_Weight(1, 100, 2390));
        assertEquals(LEVEL_WEIGHT_OVERWEIGHT, Level_Weight(0, 100, 2391));
        assertEquals(LEVEL_WEIGHT_OVERWEIGHT, Level_Weight(0, 100, 2790));
        assertEquals(LEVEL_WEIGHT_FAT, Level_Weight(0, 100, 2791));
        assertEquals(LEVEL_WEIGHT_UNKNOWN, Level_Weight(0, 50, 7000));
        // A zero weight also gives UNKNOWN.
        assertEquals(LEVEL_WEIGHT_UNKNOWN, Level_Weight(0, 175, 0));
    }

    @Test
    public void gripByAgeAndSex() {
        // Grip in hundredths of a kilo against the table of the age span.
        assertEquals(LEVEL_GRIP_WEAK, Level_Grip(22, 0, 3679));
        // At age 22 with 0, the NORMAL span is 3680 to 5660, the same edges Level_Grip_Range gives
        // below as 36.8 to 56.6 kilos.
        assertEquals(LEVEL_GRIP_NORMAL, Level_Grip(22, 0, 3680));
        assertEquals(LEVEL_GRIP_NORMAL, Level_Grip(22, 0, 5660));
        assertEquals(LEVEL_GRIP_STRONG, Level_Grip(22, 0, 5661));
        // With 1, the span at age 22 is 2150 to 3530, matching the 21.5 to 35.3 below.
        assertEquals(LEVEL_GRIP_NORMAL, Level_Grip(22, 1, 2150));
        assertEquals(LEVEL_GRIP_STRONG, Level_Grip(22, 1, 3531));
        assertEquals(LEVEL_GRIP_NORMAL, Level_Grip(75, 0, 2200));
        // An age below the table and a second argument of 2 both give UNKNOWN.
        assertEquals(LEVEL_GRIP_UNKNOWN, Level_Grip(9, 0, 3000));
        assertEquals(LEVEL_GRIP_UNKNOWN, Level_Grip(22, 2, 3000));
        assertArrayEquals(new double[]{36.8, 56.6}, Level_Grip_Range(22, 0), 0);
        assertArrayEquals(new double[]{21.5, 35.3}, Level_Grip_Range(22, 1), 0);
        // Age 100 matches no row, so the range comes back as two zeros rather than null.
        assertArrayEquals(new double[]{0, 0}, Level_Grip_Range(100, 0), 0);
        // Each age from 10 to 99 falls in exactly one row (the two lookups keep the last and the first match).
        for (int age = 10; age <= 99; age++) {
            int rows = 0;
            for (LevelRange_Grip r : LevelRange_Grip.values()) {
                if (r.getStartAge() <= age && age <= r.getEndAge()) {
                    rows++;
                }
            }
            // The age goes into the message, so a failure names the age that has a gap or an
            // overlap.
            assertEquals("age " + age, 1, rows);
        }
    }

    @Test
    public void uricAcidCholesterolAndBloodFat() {
        // With 0, the NORMAL span is 200 to 420; with 1, 139 is LOW and 361 MILD; 2 gives UNKNOWN.
        assertEquals(LEVEL_URICACID_LOW, Level_UricAcid(0, 199));
        assertEquals(LEVEL_URICACID_NORMAL, Level_UricAcid(0, 200));
        assertEquals(LEVEL_URICACID_NORMAL, Level_UricAcid(0, 420));
        assertEquals(LEVEL_URICACID_MILD, Level_UricAcid(0, 421));
        assertEquals(LEVEL_URICACID_LOW, Level_UricAcid(1, 139));
        assertEquals(LEVEL_URICACID_NORMAL, Level_UricAcid(1, 360));
        assertEquals(LEVEL_URICACID_MILD, Level_UricAcid(1, 361));
        assertEquals(LEVEL_URICACID_UNKNOWN, Level_UricAcid(2, 300));
        assertEquals(LEVEL_CHOLESTEROL_NORMAL, Level_Cholesterol(516));
        // 516 is the top of NORMAL cholesterol.
        assertEquals(LEVEL_CHOLESTEROL_MILD, Level_Cholesterol(517));
        // TC/HDL 520/120 = 4.33: under the male limit 4.5, over the female limit 3.5.
        assertEquals(LEVEL_BLOODFAT_NORMAL, Level_BloodFat(0, fat(520, 120)));
        assertEquals(LEVEL_BLOODFAT_MILD, Level_BloodFat(1, fat(520, 120)));
        // 540/120 is exactly 4.5, and it already grades MILD, so reaching the limit counts as over
        // it.
        assertEquals(LEVEL_BLOODFAT_MILD, Level_BloodFat(0, fat(540, 120)));
        // An HDL of 0 gives NORMAL instead of failing on the ratio.
        assertEquals(LEVEL_BLOODFAT_NORMAL, Level_BloodFat(1, fat(520, 0)));
        assertEquals(LEVEL_BLOODFAT_UNKNOWN, Level_BloodFat(2, fat(520, 120)));
    }

    @Test
    public void everyLevelHasItsDisplayAtItsIndex() {
        // The statistics pages colour bar i with GetLevelSetInfo(type).get(i), the level-i entry.
        for (int type : new int[]{1, 2, 3, 5, 6, 9, 10, 11, 13}) {
            List<LevelInfo.LevelSetInfo> list = GetLevelSetInfo(type);
            for (int i = 0; i < list.size(); i++) {
                // Each entry's GetLevel must equal its position, so a list index and a level
                // number can be used interchangeably.
                assertEquals("type " + type, i, list.get(i).GetLevel());
                assertEquals(list.get(i), FindLevelSetInfo(type, i));
            }
        }
        assertEquals(6, GetLevelSetInfo(1).size());
        assertEquals(5, GetLevelSetInfo(2).size());
        assertEquals(3, GetLevelSetInfo(10).size());
        assertNotNull(FindLevelSetInfo(12, LEVEL_ROPESKIP_NORMAL));
        // Type 12 has no level-1 entry and type 4 has no entries, so FindLevelSetInfo returns null
        // for both.
        assertNull(FindLevelSetInfo(12, 1));
        assertNull(FindLevelSetInfo(4, 0));
    }

    private static BloodFatEventEntity fat(int tc, int hdl) {
        // Only TC and HDL are set; every other reading keeps the entity's default.
        BloodFatEventEntity e = new BloodFatEventEntity();
        e.setTc(tc);
        e.setHdl(hdl);
        return e;
    }
}
