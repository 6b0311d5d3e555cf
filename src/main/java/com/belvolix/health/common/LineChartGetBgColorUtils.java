/*
 * Supplies the shaded reference bands drawn behind each measurement line chart. Every method
 * builds a new list of BgColor entries, each holding a lower value, an upper value and a packed
 * colour. Most bands are fixed. Blood sugar picks its band by tag, while grip and weight derive
 * theirs from the survey member currently selected in Constants. An empty list means the chart
 * gets no band.
 */
package com.belvolix.health.common;

import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.fragment.BgColor;

import java.util.ArrayList;

public class LineChartGetBgColorUtils {
    public static ArrayList<BgColor> LineChartGetBgColor_BloodOxygen(){
        ArrayList<BgColor> bgColorArrayList = new ArrayList<>();
        bgColorArrayList.add(new BgColor(90, 100, 0xf0ffffe0));
        return bgColorArrayList;
    }

    public static ArrayList<BgColor> LineChartGetBgColor_Temperature(){
        ArrayList<BgColor> bgColorArrayList = new ArrayList<>();
        bgColorArrayList.add(new BgColor((float) 35, (float) 37.3, 0x807fffaa));
        return bgColorArrayList;
    }

    public static ArrayList<BgColor> LineChartGetBgColor_UricAcid(){
        ArrayList<BgColor> bgColorArrayList = new ArrayList<>();
        bgColorArrayList.add(new BgColor((float) 36, (float) 37, 0x807fffaa));
        return bgColorArrayList;
    }

    /**
     * Tags 0, 2 and 3 share the 4.2 to 6.0 band, and tag 1 uses 4.4 to 7.7. Any other tag returns
     * an empty list, so no band is drawn.
     */
    public static ArrayList<BgColor> LineChartGetBgColor_BloodSugar(int selectTag) {
        ArrayList<BgColor> bgColorArrayList = new ArrayList<>();
        if(0 == selectTag){
            bgColorArrayList.add(new BgColor(4.2f, 6.0f, 0xf0ffffe0));
        }
        else if(1 == selectTag){
            bgColorArrayList.add(new BgColor(4.4f, 7.7f, 0xf0ffffe0));
        }
        else if(2 == selectTag){
            bgColorArrayList.add(new BgColor(4.2f, 6.0f, 0xf0ffffe0));
        }
        else if(3 == selectTag){
            bgColorArrayList.add(new BgColor(4.2f, 6.0f, 0xf0ffffe0));
        }
        return bgColorArrayList;
    }

    /**
     * Two bands that meet at 90, each with its own colour, so the chart shows both ranges one
     * above the other.
     */
    public static ArrayList<BgColor> LineChartGetBgColor_BloodPressure() {
        ArrayList<BgColor> bgColorArrayList = new ArrayList<>();
        bgColorArrayList.add(new BgColor(60.0f, 90.0f, 0xf0ffffe0));
        bgColorArrayList.add(new BgColor(90.0f, 140.0f, 0x807fffaa));
        return bgColorArrayList;
    }

    public static ArrayList<BgColor> LineChartGetBgColor_Cholesterol() {
        ArrayList<BgColor> bgColorArrayList = new ArrayList<>();
        bgColorArrayList.add(new BgColor(36.0f, 37.0f, 0x807fffaa));
        return bgColorArrayList;
    }

    public static ArrayList<BgColor> LineChartGetBgColor_Grip() {
        ArrayList<BgColor> bgColorArrayList = new ArrayList<>();
        // The range comes from the selected member's age and sex. A null result, or a lower bound
        // of 1 or less, leaves the list empty.
        double[] grip_range = LevelInfo.Level_Grip_Range(Constants.getSurveyMember(Constants.surveyMemberSelected).getAge(), Constants.getSurveyMember(Constants.surveyMemberSelected).getSex());
        if (grip_range != null && grip_range[0] > 1) {
            bgColorArrayList.add(new BgColor((float) (grip_range[0]), (float) (grip_range[1]), 0xf0ffffe0));
        }
        return bgColorArrayList;
    }

    public static ArrayList<BgColor> LineChartGetBgColor_Weight() {
        ArrayList<BgColor> bgColorArrayList = new ArrayList<>();
        SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
        if(surveyMemberEntity != null){
            // Heights of 50 or less are skipped, so a member without a usable height gets no band.
            if (surveyMemberEntity.getHeight() > 50) {
                // Each bound is factor × height² / 10000, where the divisor turns a height in
                // centimetres into square metres. For a height of 170 this gives 18.5 × 28900 /
                // 10000 = 53.465 and 23.9 × 28900 / 10000 = 69.071.
                float weight1 = (float) (18.5 * surveyMemberEntity.getHeight() * surveyMemberEntity.getHeight()) / 10000;
                float weight2 = (float) (23.9 * surveyMemberEntity.getHeight() * surveyMemberEntity.getHeight()) / 10000;
                bgColorArrayList.add(new BgColor(weight1, weight2, 0xf0ffffe0));
            }
        }
        return bgColorArrayList;
    }
}
