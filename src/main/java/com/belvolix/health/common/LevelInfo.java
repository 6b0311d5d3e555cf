/*
 * Sorts health readings into integer level codes, then maps a measurement type and level code to
 * display text, colour and icons. The readings covered are blood pressure, blood sugar, blood
 * oxygen, temperature, weight, grip, cholesterol, uric acid and blood fat, each passed in as a
 * scaled int. Each Level_* method works only on its arguments. Grip reads its thresholds from the
 * LevelRange_Grip age table, and blood sugar gets its cut-offs from Range_BloodSugar. Callers pass
 * the resulting code, with a survey type number, to FindLevelSetInfo or GetLevelSetInfo to get a
 * LevelSetInfo constant. The only shared state is those enum constants, whose text colour is
 * resolved from the application context when the enum is first initialised.
 */
package com.belvolix.health.common;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.belvolix.health.R;
import com.belvolix.health.base.BaseApplication;
import com.belvolix.health.entity.BloodFatEventEntity;

import java.util.ArrayList;

/**
 * 分层信息
 */
public class LevelInfo {
    // 胆固醇
    public static final int LEVEL_CHOLESTEROL_UNKNOWN = 0;
    /**
     * Within each measure the codes start at 0 for unknown and rise with the reading.
     * FindLevelSetInfo matches them by plain equality, so two codes of one measure must stay
     * distinct.
     */
    public static final int LEVEL_CHOLESTEROL_NORMAL = 1; // 正常
    public static final int LEVEL_CHOLESTEROL_MILD = 2; // 不正常

    // 尿酸
    public static final int LEVEL_URICACID_UNKNOWN = 0;
    /**
     * Level_UricAcid returns 0 only when the sex code is neither 0 nor 1.
     */
    public static final int LEVEL_URICACID_LOW = 1; // 低尿酸血症
    public static final int LEVEL_URICACID_NORMAL = 2; // 正常
    public static final int LEVEL_URICACID_MILD = 3; // 高尿酸血症

    // 血脂
    public static final int LEVEL_BLOODFAT_UNKNOWN = 0;
    /**
     * Level_BloodFat never yields LOW: it returns MILD, NORMAL, or UNKNOWN for an unrecognised sex
     * code.
     */
    public static final int LEVEL_BLOODFAT_LOW = 1; // 偏低
    public static final int LEVEL_BLOODFAT_NORMAL = 2; // 正常
    public static final int LEVEL_BLOODFAT_MILD = 3; // 偏高

    // 体重
    public static final int LEVEL_WEIGHT_UNKNOWN = 0;
    /**
     * Level_Weight returns UNKNOWN whenever the computed BMI is 0, for example when the height is
     * 50 or less.
     */
    public static final int LEVEL_WEIGHT_THIN = 1; // 偏瘦
    public static final int LEVEL_WEIGHT_NORMAL = 2; // 正常范围
    public static final int LEVEL_WEIGHT_OVERWEIGHT = 3; // 超重
    public static final int LEVEL_WEIGHT_FAT = 4; // 肥胖

    // 体温
    public static final int LEVEL_TEMPERATURE_UNKNOWN = 0;
    /**
     * Readings below 3600 fall through to UNKNOWN rather than to a lower level.
     */
    public static final int LEVEL_TEMPERATURE_NORMAL = 1; // 正常
    public static final int LEVEL_TEMPERATURE_LOWFEVER = 2; // 低热
    public static final int LEVEL_TEMPERATURE_HIGHFEVER = 3; // 高热
    public static final int LEVEL_TEMPERATURE_SEVERE = 4; // 重症高热

    // 血氧
    public static final int LEVEL_BLOODOXYGEN_UNKNOWN = 0;
    /**
     * Level_BloodOxygen always returns one of codes 1 to 4; its final else catches every value
     * below 80.
     */
    public static final int LEVEL_BLOODOXYGEN_NORMAL = 1; // 正常
    public static final int LEVEL_BLOODOXYGEN_MILD = 2; // 轻度
    public static final int LEVEL_BLOODOXYGEN_MODERATE = 3; // 中度
    public static final int LEVEL_BLOODOXYGEN_SEVERE = 4; // 重度

    // 血压
    public static final int LEVEL_BLOODPRESSURE_UNKNOWN = 0;
    /**
     * Level_BloodPressure takes the first matching band in the order low, normal, mild, moderate,
     * severe.
     */
    public static final int LEVEL_BLOODPRESSURE_LOW = 1; // 低血压
    public static final int LEVEL_BLOODPRESSURE_NORMAL = 2; // 正常
    public static final int LEVEL_BLOODPRESSURE_MILD = 3; // 轻度高血压
    public static final int LEVEL_BLOODPRESSURE_MODERATE = 4; // 中度高血压
    public static final int LEVEL_BLOODPRESSURE_SEVERE = 5; // 重度高血压

    // 血糖
    public static final int LEVEL_BLOODPSUGAR_UNKNOWN = 0;
    /**
     * Level_BloodSugar always returns one of codes 1 to 4, because its two outer branches cover
     * every value.
     */
    public static final int LEVEL_BLOODSUGAR_LOW = 1; // 偏低
    public static final int LEVEL_BLOODSUGAR_NORMAL = 2; // 正常
    public static final int LEVEL_BLOODSUGAR_UPTILTED = 3; // 偏高
    public static final int LEVEL_BLOODSUGAR_VERYHIGH = 4; // 过高

    // 握力
    public static final int LEVEL_GRIP_UNKNOWN = 0;
    /**
     * Level_Grip returns UNKNOWN when no age row matches or the sex code is neither 0 nor 1.
     */
    public static final int LEVEL_GRIP_WEAK = 1; // 偏弱
    public static final int LEVEL_GRIP_NORMAL = 2; // 正常
    public static final int LEVEL_GRIP_STRONG = 3; // 强壮

    // 跳绳
    public static final int LEVEL_ROPESKIP_NORMAL = 2; // 正常

    // 用药情况
    public static final int MEDICATIONSTATE_AC = 1; // 饭前
    public static final int MEDICATIONSTATE_PC = 2; // 饭后

    // 测量状态
    public static final int SURVEYSTATE_BLOODSUGAR_FASTING_BREAKFAST = 1;
    public static final int SURVEYSTATE_BLOODSUGAR_PC_BREAKFAST = 2;
    public static final int SURVEYSTATE_BLOODSUGAR_AC_LUNCH = 3;
    public static final int SURVEYSTATE_BLOODSUGAR_PC_LUNCH = 4;
    public static final int SURVEYSTATE_BLOODSUGAR_AC_DINNER = 5;
    public static final int SURVEYSTATE_BLOODSUGAR_PC_DINNER = 6;
    public static final int SURVEYSTATE_BLOODSUGAR_QN = 7;
    public static final int SURVEYSTATE_BLOODSUGAR_RA = 8;

    // 握力测量范围
    public enum LevelRange_Grip {
        /**
         * Rows cover ages 10 to 99 back to back with no overlap, so an age matches at most one
         * row, and ages outside 10 to 99 match none. Level_Grip multiplies these values by 100
         * before comparing, while Level_Grip_Range returns them unscaled.
         */
        LEVELRANGE_GRIP_RANG1(10, 11, 12.6, 22.4, 11.8, 21.6), // 10岁,11岁
        LEVELRANGE_GRIP_RANG2(12, 13, 19.4, 31.2, 14.6, 24.4), // 12岁,13岁
        LEVELRANGE_GRIP_RANG3(14, 15, 28.5, 44.3, 15.5, 27.3), // 14岁,15岁
        LEVELRANGE_GRIP_RANG4(16, 17, 32.6, 52.4, 17.2, 29.0), // 16岁,17岁
        LEVELRANGE_GRIP_RANG5(18, 19, 35.7, 55.5, 19.2, 31.0), // 18岁,19岁
        LEVELRANGE_GRIP_RANG6(20, 24, 36.8, 56.6, 21.5, 35.3), // 20岁-24岁
        LEVELRANGE_GRIP_RANG7(25, 29, 37.7, 57.5, 25.6, 41.4), // 25岁-29岁
        LEVELRANGE_GRIP_RANG8(30, 34, 36.0, 55.8, 21.5, 35.3), // 30岁-34岁
        LEVELRANGE_GRIP_RANG9(35, 39, 35.8, 55.6, 20.3, 34.1), // 35岁-39岁
        LEVELRANGE_GRIP_RANG10(40, 44, 35.5, 55.3, 18.9, 32.7), // 40岁-44岁
        LEVELRANGE_GRIP_RANG11(45, 49, 34.7, 54.5, 18.6, 32.4), // 45岁-49岁
        LEVELRANGE_GRIP_RANG12(50, 54, 32.9, 50.7, 18.1, 31.9), // 50岁-54岁
        LEVELRANGE_GRIP_RANG13(55, 59, 30.7, 48.5, 17.7, 31.5), // 55岁-59岁
        LEVELRANGE_GRIP_RANG14(60, 64, 30.2, 48.0, 17.2, 31.0), // 60岁-64岁
        LEVELRANGE_GRIP_RANG15(65, 69, 28.2, 44.0, 15.4, 27.2), // 65岁-69岁
        LEVELRANGE_GRIP_RANG16(70, 99, 21.3, 35.1, 14.7, 24.5), // 70岁及以上
        ;

        /**
         * The start and end ages are both inclusive, as both lookups test startAge <= age <=
         * endAge.
         */
        private int startAge; // 开始年龄
        private int endAge; // 结束年龄
        // 男
        private double startValueMale; // 正常开始范围
        private double endValueMale; // 正常结束范围
        // 女
        private double startValueFemale; // 正常开始范围
        private double endValueFemale; // 正常结束范围

        LevelRange_Grip(int startAge, int endAge, double startValueMale, double endValueMale, double startValueFemale, double endValueFemale) {
            this.startAge = startAge;
            this.endAge = endAge;

            this.startValueMale = startValueMale;
            this.endValueMale = endValueMale;

            this.startValueFemale = startValueFemale;
            this.endValueFemale = endValueFemale;
        }

        public int getStartAge() {
            return startAge;
        }

        public int getEndAge() {
            return endAge;
        }

        public double getStartValueMale() {
            return startValueMale;
        }

        public double getEndValueMale() {
            return endValueMale;
        }

        public double getStartValueFemale() {
            return startValueFemale;
        }

        public double getEndValueFemale() {
            return endValueFemale;
        }
    }

    /**
     * Ties a survey type number and level code to a description string, colour resource, icon and
     * coloured icon. The survey type numbers used are 1 blood pressure, 2 blood sugar, 3 blood
     * oxygen, 5 temperature, 6 grip, 9 weight, 10 cholesterol, 11 uric acid, 12 rope skip and 13
     * blood fat. Each pair appears only once, and within a type the constants are declared in
     * ascending level order, which is the order GetLevelSetInfo returns them in.
     */
    public enum LevelSetInfo {
        LEVELSETINFO_BLOODPRESSURE_UNKNOWN(1, LEVEL_BLOODPRESSURE_UNKNOWN,
                R.string.unknown, R.color.bloodpressure_dashboard_color0, R.mipmap.level_unknown, R.mipmap.level_color0),
        LEVELSETINFO_BLOODPRESSURE_LOW(1, LEVEL_BLOODPRESSURE_LOW,
                R.string.bloodpressurelevel1_descri, R.color.bloodpressure_dashboard_color1, R.mipmap.level_low, R.mipmap.level_color1),
        LEVELSETINFO_BLOODPRESSURE_NORMAL(1, LEVEL_BLOODPRESSURE_NORMAL,
                R.string.bloodpressurelevel2_descri, R.color.bloodpressure_dashboard_color2, R.mipmap.level_normal, R.mipmap.level_color2),
        LEVELSETINFO_BLOODPRESSURE_MILD(1, LEVEL_BLOODPRESSURE_MILD,
                R.string.bloodpressurelevel3_descri, R.color.bloodpressure_dashboard_color3, R.mipmap.level_mild, R.mipmap.level_color3),
        LEVELSETINFO_BLOODPRESSURE_MODERATE(1, LEVEL_BLOODPRESSURE_MODERATE,
                R.string.bloodpressurelevel4_descri, R.color.bloodpressure_dashboard_color4, R.mipmap.level_moderate, R.mipmap.level_color4),
        LEVELSETINFO_BLOODPRESSURE_SEVERE(1, LEVEL_BLOODPRESSURE_SEVERE,
                R.string.bloodpressurelevel5_descri, R.color.bloodpressure_dashboard_color5, R.mipmap.level_severe, R.mipmap.level_color5),
        LEVELSETINFO_BLOODPSUGAR_UNKNOWN(2, LEVEL_BLOODPSUGAR_UNKNOWN,
                R.string.unknown, R.color.bloodpressure_dashboard_color0, R.mipmap.level_unknown, R.mipmap.level_color0),
        LEVELSETINFO_BLOODSUGAR_LOW(2, LEVEL_BLOODSUGAR_LOW,
                R.string.bloodsugarlevel1_descri, R.color.bloodpressure_dashboard_color1, R.mipmap.level_low, R.mipmap.level_color1),
        LEVELSETINFO_BLOODSUGAR_NORMAL(2, LEVEL_BLOODSUGAR_NORMAL,
                R.string.bloodsugarlevel2_descri, R.color.bloodpressure_dashboard_color2, R.mipmap.level_normal, R.mipmap.level_color2),
        LEVELSETINFO_BLOODSUGAR_MILD(2, LEVEL_BLOODSUGAR_UPTILTED,
                R.string.bloodsugarlevel3_descri, R.color.bloodpressure_dashboard_color3, R.mipmap.level_uptilted, R.mipmap.level_color3),
        LEVELSETINFO_BLOODSUGAR_MODERATE(2, LEVEL_BLOODSUGAR_VERYHIGH,
                R.string.bloodsugarlevel4_descri, R.color.bloodpressure_dashboard_color4, R.mipmap.level_veryhigh, R.mipmap.level_color4),

        /**
         * Blood oxygen has no entry for level 0's neighbour below normal: its codes start at
         * NORMAL = 1, so the entries run 0, 1, 2, 3, 4.
         */
        LEVELSETINFO_BLOODOXYGEN_UNKNOWN(3, LEVEL_BLOODOXYGEN_UNKNOWN,
                R.string.unknown, R.color.bloodpressure_dashboard_color0, R.mipmap.level_unknown, R.mipmap.level_color0),
        LEVELSETINFO_BLOODOXYGEN_NORMAL(3, LEVEL_BLOODOXYGEN_NORMAL,
                R.string.bloodoxygenlevel2_descri, R.color.bloodpressure_dashboard_color2, R.mipmap.level_normal, R.mipmap.level_color2),
        LEVELSETINFO_BLOODOXYGEN_MILD(3, LEVEL_BLOODOXYGEN_MILD,
                R.string.bloodoxygenlevel3_descri, R.color.bloodpressure_dashboard_color3, R.mipmap.level_mild, R.mipmap.level_color3),
        LEVELSETINFO_BLOODOXYGEN_MODERATE(3, LEVEL_BLOODOXYGEN_MODERATE,
                R.string.bloodoxygenlevel4_descri, R.color.bloodpressure_dashboard_color4, R.mipmap.level_moderate, R.mipmap.level_color4),
        LEVELSETINFO_BLOODOXYGEN_SEVERE(3, LEVEL_BLOODOXYGEN_SEVERE,
                R.string.bloodoxygenlevel5_descri, R.color.bloodpressure_dashboard_color5, R.mipmap.level_severe, R.mipmap.level_color5),

        LEVELSETINFO_GRIP_UNKNOWN(6, LEVEL_GRIP_UNKNOWN,
                R.string.unknown, R.color.bloodpressure_dashboard_color0, R.mipmap.level_unknown, R.mipmap.level_color0),
        LEVELSETINFO_GRIP_WEAK(6, LEVEL_GRIP_WEAK,
                R.string.griplevel1_descri, R.color.bloodpressure_dashboard_color1, R.mipmap.level_low, R.mipmap.level_color1),
        LEVELSETINFO_GRIP_NORMAL(6, LEVEL_GRIP_NORMAL,
                R.string.griplevel2_descri, R.color.bloodpressure_dashboard_color2, R.mipmap.level_normal, R.mipmap.level_color2),
        LEVELSETINFO_GRIP_STRONG(6, LEVEL_GRIP_STRONG,
                R.string.griplevel3_descri, R.color.bloodpressure_dashboard_color3, R.mipmap.level_severe, R.mipmap.level_color3),

        LEVELSETINFO_TEMPERATURE_UNKNOWN(5, LEVEL_TEMPERATURE_UNKNOWN,
                R.string.unknown, R.color.bloodpressure_dashboard_color0, R.mipmap.level_unknown, R.mipmap.level_color0),
        LEVELSETINFO_TEMPERATURE_NORMAL(5, LEVEL_TEMPERATURE_NORMAL,
                R.string.temperaturelevel2_descri, R.color.bloodpressure_dashboard_color2, R.mipmap.level_normal, R.mipmap.level_color2),
        LEVELSETINFO_TEMPERATURE_LOWFEVER(5, LEVEL_TEMPERATURE_LOWFEVER,
                R.string.temperaturelevel3_descri, R.color.bloodpressure_dashboard_color3, R.mipmap.level_mild, R.mipmap.level_color3),
        LEVELSETINFO_TEMPERATURE_HIGHFEVER(5, LEVEL_TEMPERATURE_HIGHFEVER,
                R.string.temperaturelevel4_descri, R.color.bloodpressure_dashboard_color4, R.mipmap.level_moderate, R.mipmap.level_color4),
        LEVELSETINFO_TEMPERATURE_SEVERE(5, LEVEL_TEMPERATURE_SEVERE,
                R.string.temperaturelevel5_descri, R.color.bloodpressure_dashboard_color5, R.mipmap.level_severe, R.mipmap.level_color5),

        LEVELSETINFO_WEIGHT_UNKNOWN(9, LEVEL_WEIGHT_UNKNOWN,
                R.string.unknown, R.color.bloodpressure_dashboard_color0, R.mipmap.level_unknown, R.mipmap.level_color0),
        LEVELSETINFO_WEIGHT_THIN(9, LEVEL_WEIGHT_THIN,
                R.string.weightlevel1_descri, R.color.bloodpressure_dashboard_color1, R.mipmap.level_low, R.mipmap.level_color1),
        LEVELSETINFO_WEIGHT_NORMAL(9, LEVEL_WEIGHT_NORMAL,
                R.string.weightlevel2_descri, R.color.bloodpressure_dashboard_color2, R.mipmap.level_normal, R.mipmap.level_color2),
        LEVELSETINFO_WEIGHT_OVERWEIGHT(9, LEVEL_WEIGHT_OVERWEIGHT,
                R.string.weightlevel3_descri, R.color.bloodpressure_dashboard_color3, R.mipmap.level_mild, R.mipmap.level_color3),
        LEVELSETINFO_WEIGHT_FAT(9, LEVEL_WEIGHT_FAT,
                R.string.weightlevel4_descri, R.color.bloodpressure_dashboard_color4, R.mipmap.level_severe, R.mipmap.level_color4),

        LEVELSETINFO_CHOLESTEROL_UNKNOWN(10, LEVEL_CHOLESTEROL_UNKNOWN,
                R.string.unknown, R.color.bloodpressure_dashboard_color0, R.mipmap.level_unknown, R.mipmap.level_color0),
        LEVELSETINFO_CHOLESTEROL_NORMAL(10, LEVEL_CHOLESTEROL_NORMAL,
                R.string.cholesterollevel2_descri, R.color.bloodpressure_dashboard_color2, R.mipmap.level_normal, R.mipmap.level_color2),
        LEVELSETINFO_CHOLESTEROL_MILD(10, LEVEL_CHOLESTEROL_MILD,
                R.string.cholesterollevel3_descri, R.color.bloodpressure_dashboard_color3, R.mipmap.level_mild, R.mipmap.level_color3),

        LEVELSETINFO_URICACID_UNKNOWN(11, LEVEL_URICACID_UNKNOWN,
                R.string.unknown, R.color.bloodpressure_dashboard_color0, R.mipmap.level_unknown, R.mipmap.level_color0),
        LEVELSETINFO_URICACID_THIN(11, LEVEL_URICACID_LOW,
                R.string.uricacidlevel1_descri, R.color.bloodpressure_dashboard_color1, R.mipmap.level_low, R.mipmap.level_color1),
        LEVELSETINFO_URICACID_NORMAL(11, LEVEL_URICACID_NORMAL,
                R.string.uricacidlevel2_descri, R.color.bloodpressure_dashboard_color2, R.mipmap.level_normal, R.mipmap.level_color2),
        LEVELSETINFO_URICACID_OVERWEIGHT(11, LEVEL_URICACID_MILD,
                R.string.uricacidlevel3_descri, R.color.bloodpressure_dashboard_color3, R.mipmap.level_mild, R.mipmap.level_color3),

        /**
         * The only rope-skip entry, so GetLevelSetInfo(12) returns a one-element list.
         */
        LEVELSETINFO_ROPESKIP_NORMAL(12, LEVEL_ROPESKIP_NORMAL,
                R.string.ropeskiplevel2_descri, R.color.bloodpressure_dashboard_color2, R.mipmap.level_normal, R.mipmap.level_color2),

        LEVELSETINFO_BLOODFAT_UNKNOWN(13, LEVEL_BLOODFAT_UNKNOWN,
                R.string.unknown, R.color.bloodpressure_dashboard_color0, R.mipmap.level_unknown, R.mipmap.level_color0),
        LEVELSETINFO_BLOODFAT_THIN(13, LEVEL_BLOODFAT_LOW,
                R.string.bloodfatlevel1_descri, R.color.bloodpressure_dashboard_color1, R.mipmap.level_low, R.mipmap.level_color1),
        LEVELSETINFO_BLOODFAT_NORMAL(13, LEVEL_BLOODFAT_NORMAL,
                R.string.bloodfatlevel2_descri, R.color.bloodpressure_dashboard_color2, R.mipmap.level_normal, R.mipmap.level_color2),
        LEVELSETINFO_BLOODFAT_OVERWEIGHT(13, LEVEL_BLOODFAT_MILD,
                R.string.bloodfatlevel3_descri, R.color.bloodpressure_dashboard_color3, R.mipmap.level_mild, R.mipmap.level_color3),
        ;

        /**
         * surveytype and nLevel together form the lookup key used by FindLevelSetInfo and
         * GetLevelSetInfo.
         */
        private int surveytype; // 测量类型
        private int nLevel; // 等级
        private int resultRes; // 结果
        private int nTextColorRes; // 文本颜色资源
        /**
         * Holds the colour value resolved in the constructor, while nTextColorRes keeps the
         * resource id for callers that want to resolve it again.
         */
        private int nTextColor; // 文本颜色
        private int nImage; // 图标
        private int nColorImage; // 颜色图标

        /**
         * Runs once per constant, when the enum class is first initialised.
         */
        LevelSetInfo(int surveytype, int nLevel,
                     int resultRes, int nTextColorRes, int nImage, int nColorImage) {
            this.surveytype = surveytype;
            this.nLevel = nLevel;
            this.resultRes = resultRes;
            this.nTextColorRes = nTextColorRes;
            // The colour is resolved here, during enum initialisation, so
            // BaseApplication.getContext() must already return a usable context the first time any
            // LevelSetInfo constant is touched.
            this.nTextColor = ContextCompat.getColor(BaseApplication.getContext(), nTextColorRes);
            this.nImage = nImage;
            this.nColorImage = nColorImage;
        }

        public int getSurveytype() {
            return surveytype;
        }

        public int GetLevel() {
            return nLevel;
        }

        public int GetResultRes() {
            return resultRes;
        }

        /**
         * Looks the string up from the application context on every call, unlike the text colour,
         * which is fixed at initialisation.
         */
        public String GetResult() {
            return BaseApplication.getContext().getString(resultRes);
        }

        public int GetTextColorRes() {
            return nTextColorRes;
        }

        public int GetTextColor() {
            return nTextColor;
        }

        public int GetImage() {
            return nImage;
        }

        public int GetColorImage() {
            return nColorImage;
        }
    }

    /**
     * All five background constants hold the same opaque white, so the text background does not
     * vary with the level.
     */
    public static final int COLOR_TEXTBACKGROUND_LOW = Color.rgb(255, 255, 255);
    public static final int COLOR_TEXTBACKGROUND_NORMAL = Color.rgb(255, 255, 255);
    public static final int COLOR_TEXTBACKGROUND_MILD = Color.rgb(255, 255, 255);
    public static final int COLOR_TEXTBACKGROUND_MODERATE = Color.rgb(255, 255, 255);
    public static final int COLOR_TEXTBACKGROUND_SEVERE = Color.rgb(255, 255, 255);

    // 胆固醇
    public static int Level_Cholesterol(int nCholesterol) {
        // Only two outcomes are possible: values below 517 give NORMAL and anything from 517 up
        // gives MILD, so this never returns UNKNOWN.
        return (nCholesterol < 517) ? LEVEL_CHOLESTEROL_NORMAL : LEVEL_CHOLESTEROL_MILD;
    }

    // 体温
    public static int Level_Temperature(int nTemperature) {
        int nReturn = 0;
        // The reading is in hundredths of a degree, as the inline comments show. For example, 3750
        // fails the first test, lies in (3720, 3800] and gives LOWFEVER, while 3550 matches no
        // band and gives UNKNOWN.
        if ((nTemperature >= 3600) && (nTemperature <= 3720)) // 体温在 36.0度-37.2度
            nReturn = LEVEL_TEMPERATURE_NORMAL;
        else if ((nTemperature > 3720) && (nTemperature <= 3800)) // 体温在 37.3度-38.0度
            nReturn = LEVEL_TEMPERATURE_LOWFEVER;
        else if ((nTemperature > 3800) && (nTemperature <= 4000)) // 体温在 38.1度-40.0度
            nReturn = LEVEL_TEMPERATURE_HIGHFEVER;
        else if (nTemperature > 4000) // 体温在 40.0度以上
            nReturn = LEVEL_TEMPERATURE_SEVERE;
        else
            nReturn = LEVEL_TEMPERATURE_UNKNOWN;
        return nReturn;
    }

    /*
     * 尿酸 男性(0)：参考值是（200～420）μmol/L 女性(1)：参考值是（140～360）μmol/L
     */
    public static int Level_UricAcid(int nSex, int nUricacid) {
        int nReturn = LEVEL_URICACID_UNKNOWN;
        // Each sex code has a lower bound below which the result is LOW and an inclusive upper
        // bound above which it is MILD. For example, 400 is NORMAL for code 0 (200 to 420) but
        // MILD for code 1 (140 to 360).
        if (0 == nSex) {
            if ((nUricacid >= 200))
                nReturn = (nUricacid <= 420) ? LEVEL_URICACID_NORMAL : LEVEL_URICACID_MILD;
            else
                nReturn = LEVEL_URICACID_LOW;
        } else if (1 == nSex) {
            if ((nUricacid >= 140))
                nReturn = (nUricacid <= 360) ? LEVEL_URICACID_NORMAL : LEVEL_URICACID_MILD;
            else
                nReturn = LEVEL_URICACID_LOW;
        }

        return nReturn;
    }

    /*
     * GetBMI
     */
    public static int Level_Weight_GetBMI(int nHeight, int nWeight) {
        // Computes weight × 10000 / height², with integer division. With height in centimetres and
        // weight in hundredths of a kilogram, the result is BMI × 100: height 175 and weight 7000
        // give 70000000 / 30625 = 2285. The product nWeight × 10000 exceeds the int range once
        // nWeight passes 214748.
        if (nHeight > 50) {
            return nWeight * 100 * 100 / (nHeight * nHeight);
        } else {
            return 0;
        }
    }

    /*
     * 体重 (BMI=体重(Kg)/[身高(m)]2)
     */
    public static int Level_Weight(int nSex, int nHeight, int nWeight) {
        int nReturn = LEVEL_WEIGHT_UNKNOWN;
        // A BMI of 0 means no result was computed, so it is left as UNKNOWN. The thresholds 1840,
        // 2390 and 2790 are inclusive upper bounds, so the 2285 from the example lands in NORMAL.
        int nBMI = (nHeight > 50) ? Level_Weight_GetBMI(nHeight, nWeight) : 0;
        if (nBMI > 0)
            nReturn = (nBMI <= 1840) ? LEVEL_WEIGHT_THIN :
                    (nBMI <= 2390) ? LEVEL_WEIGHT_NORMAL :
                            (nBMI <= 2790) ? LEVEL_WEIGHT_OVERWEIGHT : LEVEL_WEIGHT_FAT;

        return nReturn;
    }

    /*
     * 血脂 男性(0)：TC/HDL-C ≥4.5为偏高； 女性(1)：TC/HDL-C ≥3.5为偏高；
     */
    public static int Level_BloodFat(int nSex, BloodFatEventEntity bloodFatInfo) {
        // bloodFatInfo is dereferenced immediately, so a null argument throws
        // NullPointerException.
        int nTC = bloodFatInfo.getTc();
        int nHDL = bloodFatInfo.getHdl();
        // The TC/HDL ratio is scaled by 100 so it can be compared with 450 or 350 as an int. TC
        // 400 and HDL 100 give 400, which is NORMAL for sex code 0 and MILD for code 1. An HDL of
        // 0 or less makes the ratio 0, which reads as NORMAL for either sex.
        int nResult = (nHDL > 0) ? (nTC * 100 / nHDL) : 0;
        if (0 == nSex) {
            if (nResult >= 450)
                return LEVEL_BLOODFAT_MILD;
        } else if (1 == nSex) {
            if (nResult >= 350)
                return LEVEL_BLOODFAT_MILD;
        } else
            return LEVEL_BLOODFAT_UNKNOWN;

        return LEVEL_BLOODFAT_NORMAL;
    }

    /*
     * 血糖：按测量状态取分界值，低于第一个值为偏低，低于第二个值为正常，低于第三个值为偏高，否则为过高
     */
    public static int Level_BloodSugar(int nSurveyState, int nBloodSugar) {
        int nReturn = LEVEL_BLOODPSUGAR_UNKNOWN;
        // Only the first three cut-offs are used here; the fourth element of the range array plays
        // no part in the level.
        int[] arraySection = Range_BloodSugar(nSurveyState);
        if (nBloodSugar < arraySection[0]) {
            nReturn = LEVEL_BLOODSUGAR_LOW;
        } else if (nBloodSugar >= arraySection[0]) {
            // Each bound is exclusive on the upper side. For example, an after-meal reading of 90
            // against {43, 77, 110} is at least 77 but below 110, giving UPTILTED. A fasting
            // reading of 60 is not below 60, so it is UPTILTED rather than NORMAL.
            if (nBloodSugar < arraySection[1]) {
                nReturn = LEVEL_BLOODSUGAR_NORMAL;
            } else if (nBloodSugar < arraySection[2]) {
                nReturn = LEVEL_BLOODSUGAR_UPTILTED;
            } else {
                nReturn = LEVEL_BLOODSUGAR_VERYHIGH;
            }
        }
        return nReturn;
    }

    /*
     * Range
     */
    public static int[] Range_BloodSugar(int nSurveyState) {
        // The initial fasting table is also the fallback for any state outside 1 to 8. A new array
        // is built on every call, so callers may modify the result without affecting later
        // lookups.
        int[] arrayRange = new int[]{41, 60, 69, 100};
        boolean bFasting = ((SURVEYSTATE_BLOODSUGAR_FASTING_BREAKFAST == nSurveyState) || // 空腹血糖
                (SURVEYSTATE_BLOODSUGAR_AC_LUNCH == nSurveyState) || // 饭前血糖
                (SURVEYSTATE_BLOODSUGAR_AC_DINNER == nSurveyState) || // 饭前晚餐血糖
                (SURVEYSTATE_BLOODSUGAR_RA == nSurveyState) ||
                (SURVEYSTATE_BLOODSUGAR_QN == nSurveyState));
        boolean bPostprandial = ((SURVEYSTATE_BLOODSUGAR_PC_BREAKFAST == nSurveyState) || // 早餐后血糖
                (SURVEYSTATE_BLOODSUGAR_PC_LUNCH == nSurveyState) || // 中餐后血糖
                (SURVEYSTATE_BLOODSUGAR_PC_DINNER == nSurveyState)); // 晚餐后血糖
        if (bFasting) { // 空腹血糖 餐前血糖
            arrayRange = new int[]{41, 60, 69, 100};
        } else if (bPostprandial) { // 餐后血糖
            arrayRange = new int[]{43, 77, 110, 150};
        }
        return arrayRange;
    }

    // 血压
    public static int Level_BloodPressure(int nBloodPressureH, int nBloodPressureL) {
        int nReturn = LEVEL_BLOODPRESSURE_UNKNOWN;
        // The order of tests decides the outcome. Any systolic below 90 or diastolic below 60
        // gives LOW whatever the other value is, so 150/55 is LOW. NORMAL requires both values in
        // range.
        if ((nBloodPressureH < 90) || (nBloodPressureL < 60))
            nReturn = LEVEL_BLOODPRESSURE_LOW;
        else if (((nBloodPressureH >= 90) && (nBloodPressureH < 140)) && ((nBloodPressureL >= 60) && (nBloodPressureL < 90)))
            nReturn = LEVEL_BLOODPRESSURE_NORMAL;
        else if (((nBloodPressureH >= 140) && (nBloodPressureH < 160)) || ((nBloodPressureL >= 90) && (nBloodPressureL < 100)))
            nReturn = LEVEL_BLOODPRESSURE_MILD;
        else if (((nBloodPressureH >= 160) && (nBloodPressureH < 180)) || ((nBloodPressureL >= 100) && (nBloodPressureL < 110)))
            nReturn = LEVEL_BLOODPRESSURE_MODERATE;
        else if ((nBloodPressureH >= 180) || (nBloodPressureL >= 110))
            nReturn = LEVEL_BLOODPRESSURE_SEVERE;
        else if (((nBloodPressureH >= 140) && (nBloodPressureL < 90)) || ((nBloodPressureH < 140) && (nBloodPressureL >= 90)))
            nReturn = LEVEL_BLOODPRESSURE_UNKNOWN;
        else
            nReturn = LEVEL_BLOODPRESSURE_UNKNOWN;

        return nReturn;
    }

    // 血氧
    public static int Level_BloodOxygen(int nBloodOxygen) {
        int nReturn = LEVEL_BLOODOXYGEN_UNKNOWN;
        // Thresholds are inclusive lower bounds checked from the top down. For example, 87 fails
        // the first test and passes the second, giving MILD, and anything below 80 is SEVERE.
        if (nBloodOxygen >= 90)
            nReturn = LEVEL_BLOODOXYGEN_NORMAL;
        else if (nBloodOxygen >= 85)
            nReturn = LEVEL_BLOODOXYGEN_MILD;
        else if (nBloodOxygen >= 80)
            nReturn = LEVEL_BLOODOXYGEN_MODERATE;
        else
            nReturn = LEVEL_BLOODOXYGEN_SEVERE;

        return nReturn;
    }

    // 握力（性别 0：男，1：女）
    public static int Level_Grip(int nAge, int nSex, int nGrip) {
        int nLevel = LEVEL_GRIP_UNKNOWN;
        // The loop does not break, but rows never overlap, so at most one row sets the level. The
        // comparison is against the table value × 100: for age 22 and sex code 0 the row is 36.8
        // to 56.6, so a grip of 4000 lies between 3680 and 5660 and gives NORMAL. Below the start
        // is WEAK, and above the end (inclusive) is STRONG.
        for (LevelRange_Grip levelRangeGrip : LevelRange_Grip.values()) {
            if (levelRangeGrip.getStartAge() <= nAge && levelRangeGrip.getEndAge() >= nAge) {
                if (0 == nSex) {
                    if (nGrip < (levelRangeGrip.getStartValueMale() * 100)) {
                        nLevel = LEVEL_GRIP_WEAK;
                    } else if (nGrip <= (levelRangeGrip.getEndValueMale() * 100)) {
                        nLevel = LEVEL_GRIP_NORMAL;
                    } else {
                        nLevel = LEVEL_GRIP_STRONG;
                    }
                } else if (1 == nSex) {
                    if (nGrip < (levelRangeGrip.getStartValueFemale() * 100)) {
                        nLevel = LEVEL_GRIP_WEAK;
                    } else if (nGrip <= (levelRangeGrip.getEndValueFemale() * 100)) {
                        nLevel = LEVEL_GRIP_NORMAL;
                    } else {
                        nLevel = LEVEL_GRIP_STRONG;
                    }
                }
            }
        }
        return nLevel;
    }

    // 握力正常范围（性别 0 取男性范围，其他取女性范围）
    public static double[] Level_Grip_Range(int nAge, int nSex) {
        double dStart = 0, dEnd = 0;
        // Unlike Level_Grip, any sex code other than 0 takes the female values, and the loop stops
        // at the first matching row. An age outside every row leaves {0, 0}. For example, age 22
        // with sex code 1 returns {21.5, 35.3}.
        for (LevelRange_Grip levelRangeGrip : LevelRange_Grip.values()) {
            if (levelRangeGrip.getStartAge() <= nAge && levelRangeGrip.getEndAge() >= nAge) {
                if (0 == nSex) {
                    dStart = levelRangeGrip.getStartValueMale();
                    dEnd = levelRangeGrip.getEndValueMale();
                } else {
                    dStart = levelRangeGrip.getStartValueFemale();
                    dEnd = levelRangeGrip.getEndValueFemale();
                }

                break;
            }
        }

        return new double[]{dStart, dEnd};
    }

    // 查找等级基本信息
    public static LevelSetInfo FindLevelSetInfo(int nSurveyType, int nLevel) {
        // Returns null when no constant has both the survey type and the level, for example survey
        // type 4 or rope-skip level 1. Callers must check for that before using the result.
        LevelSetInfo retLevelSetInfo = null;
        for (LevelSetInfo levelSetInfo : LevelSetInfo.values()) {
            if ((levelSetInfo.getSurveytype() == nSurveyType) &&
                    (levelSetInfo.GetLevel() == nLevel)) {
                retLevelSetInfo = levelSetInfo;
                break;
            }
        }
        return retLevelSetInfo;
    }

    // 查找分层基本列表
    public static ArrayList<LevelSetInfo> GetLevelSetInfo(int nSurveyType) {
        ArrayList<LevelSetInfo> arrayLevelSetInfo = new ArrayList<LevelSetInfo>();
        // Builds a new list each call, in declaration order, which is ascending level within one
        // type. An unknown survey type yields an empty list rather than null.
        for (LevelSetInfo levelSetInfo : LevelSetInfo.values()) {
            if (levelSetInfo.getSurveytype() == nSurveyType) {
                arrayLevelSetInfo.add(levelSetInfo);
            }
        }

        return arrayLevelSetInfo;
    }
}
