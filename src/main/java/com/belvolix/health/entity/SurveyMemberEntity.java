/*
 * Models one measured member: profile fields, per-measurement min/max pairs, per-measurement
 * reminder settings, three meal time windows and an avatar bitmap, plus public lists holding that
 * member's records, settings and share entries. Apart from getAge, every method is a plain
 * accessor on a package-private field, so code in this package may also touch the fields directly.
 * getAge derives a whole-year age from the three birth date parts and the device clock on each
 * call instead of storing it. All list fields start as empty ArrayLists, and nothing here checks
 * ranges or keeps paired values consistent.
 */
package com.belvolix.health.entity;

import android.graphics.Bitmap;

import com.belvolix.health.pojo.UserSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SurveyMemberEntity {
    /**
     * No constructor is declared, so every field without an initializer starts at the Java default
     * (0 or null) until a setter or same-package code assigns it.
     */
    int dbid;
    int shareid;
    /**
     * Avatar reference kept as a string; an image, if any, is held separately in bitmap and
     * nothing here ties the two together.
     */
    String avator;
    String nickname;
    int sex;
    int height;
    int weight;
    /**
     * Birth date is kept as three ints with the month counted from 1, as getAge assumes; any part
     * at 0 or below makes getAge return 0.
     */
    int birthDate_Year;
    int birthDate_Month;
    int birthDate_Day;
    int powertype;

    //勿扰 最小 最大 设置
    int noDisturbingBloodPressureSystolicMin=0;//收缩压
    /**
     * Max halves default to 0 like the mins, so an unset pair reads as 0 to 0; no setter enforces
     * min <= max or any unit.
     */
    int noDisturbingBloodPressureSystolicMax=0;
    int noDisturbingBloodPressureDiastolicMin=0;//舒张压
    int noDisturbingBloodPressureDiastolicMax=0;
    int noDisturbingBloodSugarMin=0;//血糖
    int noDisturbingBloodSugarMax=0;
    int noDisturbingBloodOxygenMin=0;//血氧
    int noDisturbingBloodOxygenMax=0;
    int noDisturbingTemperatureMin=0;//体温
    int noDisturbingTemperatureMax=0;
    int noDisturbingGripMin=0;//握力
    int noDisturbingGripMax=0;
    int noDisturbingWeightMin=0;//体重
    int noDisturbingWeightMax=0;
    int noDisturbingCholesterolMin=0;//胆固醇
    int noDisturbingCholesterolMax=0;
    int noDisturbingUricAcidMin=0;//尿酸
    int noDisturbingUricAcidMax=0;

    //类目的未测量提醒
    int unSurveyed_BloodPressure=0;//血压
    /**
     * Stored as plain ints defaulting to 0; nothing here restricts them to particular values.
     */
    int unSurveyed_BloodSugar=0;//血糖
    int unSurveyed_BloodOxygen=0;//血氧
    int unSurveyed_Temperature=0;//体温
    int unSurveyed_Grip=0;//握力
    int unSurveyed_Weight=0;//体重
    int unSurveyed_Cholesterol=0;//胆固醇
    int unSurveyed_UricAcid=0;//尿酸

    //三餐起止时间
    int breakfastStart_Hour=0;//早餐起时
    /**
     * Each meal window is four separate ints with no range or order check, so an unset window
     * reads as 0:00 to 0:00 and an end earlier than its start is accepted.
     */
    int breakfastStart_Minute=0;//早餐起分
    int breakfastEnd_Hour=0;//早餐止时
    int breakfastEnd_Minute=0;//早餐止分

    int lunchStart_Hour=0;//午餐起时
    int lunchStart_Minute=0;//午餐起分
    int lunchEnd_Hour=0;//午餐止时
    int lunchEnd_Minute=0;//午餐止分

    int dinnerStart_Hour=0;//晚餐起时
    int dinnerStart_Minute=0;//晚餐起分
    int dinnerEnd_Hour=0;//晚餐止时
    int dinnerEnd_Minute=0;//晚餐止分

    /**
     * Held by reference: setBitmap stores the caller's object and getBitmap hands back that same
     * object.
     */
    Bitmap bitmap;

    /**
     * Lists are public, start empty and are never reassigned in this class, so callers can add
     * without null checks but all share the same list objects; no getters or setters exist for
     * them.
     */
    public List<UserSet> mUserSetList=new ArrayList<>();
    /**
     * list_OverviewEntity holds general overview rows while the typed lists below hold one list
     * per record kind; nothing here keeps them consistent with each other.
     */
    public List<OverviewEntity> list_OverviewEntity=new ArrayList<>();
    public List<BloodOxygenEventEntity> list_Overview_BloodOxygen=new ArrayList<>();
    public List<BloodPressureEventEntity> list_Overview_BloodPressure=new ArrayList<>();
    public List<BloodSugarEventEntity> list_Overview_BloodSugar=new ArrayList<>();
    public List<GripEventEntity> list_Overview_Grip=new ArrayList<>();
    public List<TemperatureEventEntity> list_Overview_Temperature=new ArrayList<>();
    public List<WeightEventEntity> list_Overview_Weight=new ArrayList<>();
    public List<CholesterolEventEntity> list_Overview_Cholesterol=new ArrayList<>();
    public List<UricAcidEventEntity> list_Overview_UricAcid=new ArrayList<>();
    public List<RopeSkipEventEntity> list_Overview_RopeSkip=new ArrayList<>();
    public List<BloodFatEventEntity> list_Overview_BloodFat=new ArrayList<>();
    public List<SurveyMemberShareEntity> list_ShareEntity=new ArrayList<>();//分享的成员
    /**
     * Same element type as the list in SurveyMemberShareEntity, but each is a separate object and
     * no link between them is maintained here.
     */
    public List<ShareSurveyTypeEntity> shareSurveyTypeEntityList=new ArrayList<>();
    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    public int getShareid() {
        return shareid;
    }

    public void setShareid(int shareid) {
        this.shareid = shareid;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * height and weight are plain ints with no unit fixed here; weight is separate from the
     * noDisturbingWeight bounds and from the weight record list.
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * The setters accept any int; getAge guards bad values only through its > 0 check and Calendar
     * leniency.
     */
    public int getBirthDate_Year() {
        return birthDate_Year;
    }

    public void setBirthDate_Year(int birthDate_Year) {
        this.birthDate_Year = birthDate_Year;
    }

    public int getBirthDate_Month() {
        return birthDate_Month;
    }

    public void setBirthDate_Month(int birthDate_Month) {
        this.birthDate_Month = birthDate_Month;
    }

    public int getBirthDate_Day() {
        return birthDate_Day;
    }

    public void setBirthDate_Day(int birthDate_Day) {
        this.birthDate_Day = birthDate_Day;
    }

    /**
     * Returns whole years between the stored birth date and now, or 0 when any part is 0 or
     * negative, when the birth date is not before now, or when the result would be negative.
     * Calendar is lenient by default, so out-of-range parts such as month 13 or day 32 roll
     * forward into a real date before comparing.
     */
    public int getAge(){
        int age=0;
        // A member saved with no birth date, fields left at 0, gets age 0 without touching
        // Calendar.
        if (birthDate_Year>0 && birthDate_Month>0 && birthDate_Day>0){
            // birthDate_Month counts from 1, Calendar from 0.
            Calendar cal = Calendar.getInstance();
            // cal2 also starts from the current instant, so after set() it keeps the current time
            // of day and differs from cal only in year, month and day; because it is created after
            // cal, a birth date of today gives a cal2 no earlier than cal and falls into the zero
            // branch.
            Calendar cal2 = Calendar.getInstance();
            //出生日期
            cal2.set(birthDate_Year,birthDate_Month - 1,birthDate_Day);
            if( !cal.after(cal2)){// 出生日期不早于当前时间，无法计算
                age=0;
            }else {
                int year = cal.get(Calendar.YEAR);// 当前年
                int month = cal.get(Calendar.MONTH);// 当前月
                int day = cal.get(Calendar.DAY_OF_MONTH);

                // Read back from cal2 rather than taken from the raw fields, so any lenient
                // rollover, such as day 31 of a 30-day month becoming day 1 of the next, is what
                // gets compared.
                int childYear = cal2.get(Calendar.YEAR);
                int childMonth = cal2.get(Calendar.MONTH);
                int childDay = cal2.get(Calendar.DAY_OF_MONTH);
                // Starts from the year difference and subtracts one if this year's birthday has
                // not come yet. Example: born month 6 day 15; on month 6 day 14 thirty years later
                // the difference is 30, months match and 14 < 15, so age is 29; on day 15 itself
                // it stays 30.
                age = year- childYear;
                // Both months are 0-based here; a current month earlier than the birth month
                // decrements without looking at the days.
                if( month<=childMonth ){
                    if( month == childMonth ) {
                        if( day<childDay ){
                            age--;
                        }
                    }else {
                        age--;
                    }
                }
                if(age<0){
                    age=0;
                }
            }
        }
        return age;
    }

    public int getPowertype() {
        return powertype;
    }

    public void setPowertype(int powertype) {
        this.powertype = powertype;
    }

    public int getNoDisturbingBloodPressureSystolicMin() {
        return noDisturbingBloodPressureSystolicMin;
    }

    public void setNoDisturbingBloodPressureSystolicMin(int noDisturbingBloodPressureSystolicMin) {
        this.noDisturbingBloodPressureSystolicMin = noDisturbingBloodPressureSystolicMin;
    }

    public int getNoDisturbingBloodPressureSystolicMax() {
        return noDisturbingBloodPressureSystolicMax;
    }

    public void setNoDisturbingBloodPressureSystolicMax(int noDisturbingBloodPressureSystolicMax) {
        this.noDisturbingBloodPressureSystolicMax = noDisturbingBloodPressureSystolicMax;
    }

    public int getNoDisturbingBloodPressureDiastolicMin() {
        return noDisturbingBloodPressureDiastolicMin;
    }

    public void setNoDisturbingBloodPressureDiastolicMin(int noDisturbingBloodPressureDiastolicMin) {
        this.noDisturbingBloodPressureDiastolicMin = noDisturbingBloodPressureDiastolicMin;
    }

    public int getNoDisturbingBloodPressureDiastolicMax() {
        return noDisturbingBloodPressureDiastolicMax;
    }

    public void setNoDisturbingBloodPressureDiastolicMax(int noDisturbingBloodPressureDiastolicMax) {
        this.noDisturbingBloodPressureDiastolicMax = noDisturbingBloodPressureDiastolicMax;
    }

    public int getNoDisturbingBloodSugarMin() {
        return noDisturbingBloodSugarMin;
    }

    public void setNoDisturbingBloodSugarMin(int noDisturbingBloodSugarMin) {
        this.noDisturbingBloodSugarMin = noDisturbingBloodSugarMin;
    }

    public int getNoDisturbingBloodSugarMax() {
        return noDisturbingBloodSugarMax;
    }

    public void setNoDisturbingBloodSugarMax(int noDisturbingBloodSugarMax) {
        this.noDisturbingBloodSugarMax = noDisturbingBloodSugarMax;
    }

    public int getNoDisturbingBloodOxygenMin() {
        return noDisturbingBloodOxygenMin;
    }

    public void setNoDisturbingBloodOxygenMin(int noDisturbingBloodOxygenMin) {
        this.noDisturbingBloodOxygenMin = noDisturbingBloodOxygenMin;
    }

    public int getNoDisturbingBloodOxygenMax() {
        return noDisturbingBloodOxygenMax;
    }

    public void setNoDisturbingBloodOxygenMax(int noDisturbingBloodOxygenMax) {
        this.noDisturbingBloodOxygenMax = noDisturbingBloodOxygenMax;
    }

    public int getNoDisturbingTemperatureMin() {
        return noDisturbingTemperatureMin;
    }

    public void setNoDisturbingTemperatureMin(int noDisturbingTemperatureMin) {
        this.noDisturbingTemperatureMin = noDisturbingTemperatureMin;
    }

    public int getNoDisturbingTemperatureMax() {
        return noDisturbingTemperatureMax;
    }

    public void setNoDisturbingTemperatureMax(int noDisturbingTemperatureMax) {
        this.noDisturbingTemperatureMax = noDisturbingTemperatureMax;
    }

    public int getNoDisturbingGripMin() {
        return noDisturbingGripMin;
    }

    public void setNoDisturbingGripMin(int noDisturbingGripMin) {
        this.noDisturbingGripMin = noDisturbingGripMin;
    }

    public int getNoDisturbingGripMax() {
        return noDisturbingGripMax;
    }

    public void setNoDisturbingGripMax(int noDisturbingGripMax) {
        this.noDisturbingGripMax = noDisturbingGripMax;
    }

    public int getNoDisturbingWeightMin() {
        return noDisturbingWeightMin;
    }

    public void setNoDisturbingWeightMin(int noDisturbingWeightMin) {
        this.noDisturbingWeightMin = noDisturbingWeightMin;
    }

    public int getNoDisturbingWeightMax() {
        return noDisturbingWeightMax;
    }

    public void setNoDisturbingWeightMax(int noDisturbingWeightMax) {
        this.noDisturbingWeightMax = noDisturbingWeightMax;
    }

    public int getNoDisturbingCholesterolMin() {
        return noDisturbingCholesterolMin;
    }

    public void setNoDisturbingCholesterolMin(int noDisturbingCholesterolMin) {
        this.noDisturbingCholesterolMin = noDisturbingCholesterolMin;
    }

    public int getNoDisturbingCholesterolMax() {
        return noDisturbingCholesterolMax;
    }

    public void setNoDisturbingCholesterolMax(int noDisturbingCholesterolMax) {
        this.noDisturbingCholesterolMax = noDisturbingCholesterolMax;
    }

    public int getNoDisturbingUricAcidMin() {
        return noDisturbingUricAcidMin;
    }

    public void setNoDisturbingUricAcidMin(int noDisturbingUricAcidMin) {
        this.noDisturbingUricAcidMin = noDisturbingUricAcidMin;
    }

    public int getNoDisturbingUricAcidMax() {
        return noDisturbingUricAcidMax;
    }

    public void setNoDisturbingUricAcidMax(int noDisturbingUricAcidMax) {
        this.noDisturbingUricAcidMax = noDisturbingUricAcidMax;
    }

    public int getUnSurveyed_BloodPressure() {
        return unSurveyed_BloodPressure;
    }

    public void setUnSurveyed_BloodPressure(int unSurveyed_BloodPressure) {
        this.unSurveyed_BloodPressure = unSurveyed_BloodPressure;
    }

    public int getUnSurveyed_BloodSugar() {
        return unSurveyed_BloodSugar;
    }

    public void setUnSurveyed_BloodSugar(int unSurveyed_BloodSugar) {
        this.unSurveyed_BloodSugar = unSurveyed_BloodSugar;
    }

    public int getUnSurveyed_BloodOxygen() {
        return unSurveyed_BloodOxygen;
    }

    public void setUnSurveyed_BloodOxygen(int unSurveyed_BloodOxygen) {
        this.unSurveyed_BloodOxygen = unSurveyed_BloodOxygen;
    }

    public int getUnSurveyed_Grip() {
        return unSurveyed_Grip;
    }

    public void setUnSurveyed_Grip(int unSurveyed_Grip) {
        this.unSurveyed_Grip = unSurveyed_Grip;
    }

    public int getUnSurveyed_Temperature() {
        return unSurveyed_Temperature;
    }

    public void setUnSurveyed_Temperature(int unSurveyed_Temperature) {
        this.unSurveyed_Temperature = unSurveyed_Temperature;
    }

    public int getUnSurveyed_Weight() {
        return unSurveyed_Weight;
    }

    public void setUnSurveyed_Weight(int unSurveyed_Weight) {
        this.unSurveyed_Weight = unSurveyed_Weight;
    }

    public int getUnSurveyed_Cholesterol() {
        return unSurveyed_Cholesterol;
    }

    public void setUnSurveyed_Cholesterol(int unSurveyed_Cholesterol) {
        this.unSurveyed_Cholesterol = unSurveyed_Cholesterol;
    }

    public int getUnSurveyed_UricAcid() {
        return unSurveyed_UricAcid;
    }

    public void setUnSurveyed_UricAcid(int unSurveyed_UricAcid) {
        this.unSurveyed_UricAcid = unSurveyed_UricAcid;
    }

    /**
     * The hour and minute setters take any int, so code turning these into a time must range-check
     * them itself; hour 25, for example, is stored as is.
     */
    public int getBreakfastStart_Hour() {
        return breakfastStart_Hour;
    }

    public void setBreakfastStart_Hour(int breakfastStart_Hour) {
        this.breakfastStart_Hour = breakfastStart_Hour;
    }

    public int getBreakfastStart_Minute() {
        return breakfastStart_Minute;
    }

    public void setBreakfastStart_Minute(int breakfastStart_Minute) {
        this.breakfastStart_Minute = breakfastStart_Minute;
    }

    public int getBreakfastEnd_Hour() {
        return breakfastEnd_Hour;
    }

    public void setBreakfastEnd_Hour(int breakfastEnd_Hour) {
        this.breakfastEnd_Hour = breakfastEnd_Hour;
    }

    public int getBreakfastEnd_Minute() {
        return breakfastEnd_Minute;
    }

    public void setBreakfastEnd_Minute(int breakfastEnd_Minute) {
        this.breakfastEnd_Minute = breakfastEnd_Minute;
    }

    public int getLunchStart_Hour() {
        return lunchStart_Hour;
    }

    public void setLunchStart_Hour(int lunchStart_Hour) {
        this.lunchStart_Hour = lunchStart_Hour;
    }

    public int getLunchStart_Minute() {
        return lunchStart_Minute;
    }

    public void setLunchStart_Minute(int lunchStart_Minute) {
        this.lunchStart_Minute = lunchStart_Minute;
    }

    public int getLunchEnd_Hour() {
        return lunchEnd_Hour;
    }

    public void setLunchEnd_Hour(int lunchEnd_Hour) {
        this.lunchEnd_Hour = lunchEnd_Hour;
    }

    public int getLunchEnd_Minute() {
        return lunchEnd_Minute;
    }

    public void setLunchEnd_Minute(int lunchEnd_Minute) {
        this.lunchEnd_Minute = lunchEnd_Minute;
    }

    public int getDinnerStart_Hour() {
        return dinnerStart_Hour;
    }

    public void setDinnerStart_Hour(int dinnerStart_Hour) {
        this.dinnerStart_Hour = dinnerStart_Hour;
    }

    public int getDinnerStart_Minute() {
        return dinnerStart_Minute;
    }

    public void setDinnerStart_Minute(int dinnerStart_Minute) {
        this.dinnerStart_Minute = dinnerStart_Minute;
    }

    public int getDinnerEnd_Hour() {
        return dinnerEnd_Hour;
    }

    public void setDinnerEnd_Hour(int dinnerEnd_Hour) {
        this.dinnerEnd_Hour = dinnerEnd_Hour;
    }

    public int getDinnerEnd_Minute() {
        return dinnerEnd_Minute;
    }

    public void setDinnerEnd_Minute(int dinnerEnd_Minute) {
        this.dinnerEnd_Minute = dinnerEnd_Minute;
    }

    /**
     * Returns the same Bitmap object that was last set, or null if none was.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
