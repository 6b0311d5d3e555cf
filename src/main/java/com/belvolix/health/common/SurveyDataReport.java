/*
 * Turns one reading from a Bluetooth sub-device (BlueDev) into a survey record. Each reporting
 * method stamps the current local time and looks up a survey member through the device's user
 * list. Where a level is used, it rates the value with LevelInfo, then nests a type-specific
 * surveyMsg JSON inside an outer record sent by HT2CApi.addSurveyRecord. bloodsugar instead fills
 * a BloodSugarEventEntity and passes it to Constants.jumpToRecordDetail_BloodSugar without sending
 * anything. When no member is found, member id 0 is recorded.
 */
package com.belvolix.health.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belvolix.health.entity.BloodSugarEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.pojo.BlueDev;
import com.belvolix.ht2clib.HT2CApi;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyDataReport {
    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> soundPoolMap;
    public static final int KEY_SOUND_A1 = 1;
    public static final int KEY_SOUND_A2 = 1;

    public SurveyDataReport(){
        // SoundPool(1, STREAM_ALARM, 0) allows one sound at a time on the alarm audio stream.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
    }

    /**
     * Grip reading for a given device user. The member is the first one linked to the user whose
     * device id equals userid, and age and sex come from that member's entry found via
     * Constants.findSurveyMember.
     */
    public static void grip(Context context, BlueDev blueDev, int userid, int value){
        int member_id = 0;
        int msgtype = DeviceModel.HTC_NET_HEALTH_DYNAMOMETER;
        int level;
        int yy, mm, dd, hh, nn, ss;
        SurveyMemberEntity surveyMemberEntity;
        try {
            Date d = new Date();
            // Date.getYear counts from 1900 and getMonth from 0, hence the offsets, so a getMonth
            // of 0 becomes mm 1. All fields are read in the device's local time zone.
            yy = 1900 + d.getYear();
            mm = 1 + d.getMonth();
            dd = d.getDate();
            hh = d.getHours();
            nn = d.getMinutes();
            ss = d.getSeconds();
            // Zero-padded year-month-day hour:minute:second, so hh 9, nn 5 and ss 7 print as
            // 09:05:07.
            String surveyTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", yy, mm, dd, hh, nn, ss);
            // Stops at the first device user with a matching id, and that user's first linked
            // member wins. If no user matches, or the match has no members, member_id stays 0.
            for (int i = 0; i < blueDev.mUserList.size(); i++) {
                if (blueDev.mUserList.get(i).getDevUserid() == userid) {
                    if (blueDev.mUserList.get(i).mSurveyMemberList.size() > 0) {
                        member_id = blueDev.mUserList.get(i).mSurveyMemberList.get(0).getDbid();
                    }
                    break;
                }
            }
            // Level falls back to 0 when no member was found or the id is not in Constants, since
            // the grip rating needs age and sex.
            if(member_id > 0){
                surveyMemberEntity = Constants.findSurveyMember(member_id);
                if(surveyMemberEntity != null){
                    level = LevelInfo.Level_Grip(surveyMemberEntity.getAge(), surveyMemberEntity.getSex(), value);
                }else{
                    level = 0;
                }
            }else{
                level = 0;
            }

            JSONObject surveyMsg = new JSONObject();
            surveyMsg.put("type", msgtype);
            // start and end are fixed true here, while temperature and bloodoxygen take both from
            // the caller.
            surveyMsg.put("start", true);
            surveyMsg.put("end", true);
            surveyMsg.put("gripstrength", value);
            surveyMsg.put("level", level);


            JSONObject msgobj = new JSONObject();
            msgobj.put("surveymemberid", member_id);
            msgobj.put("surveytime", surveyTime);
            // savetype and devdbid are 0 in every record built in this class. The sub-device is
            // identified by subdevid (its dbid) together with subdevuserid.
            msgobj.put("savetype", 0);
            msgobj.put("devdbid", 0);
            msgobj.put("subdevid", blueDev.getDbid());
            msgobj.put("subdevuserid", userid);
            msgobj.put("devmodel", blueDev.getHealthDeviceModel().GetDeviceModelValue());
            // surveyMsg is nested as a JSON object, not a string, so msgobj.toString() sends one
            // JSON text.
            msgobj.put("surveymsg", surveyMsg);
            HT2CApi.addSurveyRecord(msgobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Temperature has no user argument, and its level depends only on the temperature value.
     * measure_type goes out as subtype and temperature_type as location.
     */
    public static void temperature(Context context, BlueDev blueDev, int measure_type, int temperature_type, int temperature, boolean bStart, boolean bEnd){
        int member_id = 0;
        int msgtype = DeviceModel.HTC_NET_HEALTH_TEMPERATURE;
        int level;
        int yy, mm, dd, hh, nn, ss;
        try {
            Date d = new Date();
            yy = 1900 + d.getYear();
            mm = 1 + d.getMonth();
            dd = d.getDate();
            hh = d.getHours();
            nn = d.getMinutes();
            ss = d.getSeconds();
            String surveyTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", yy, mm, dd, hh, nn, ss);
            for (int i = 0; i < blueDev.mUserList.size(); i++) {
                // Matches device user 0 rather than a caller-given id. bloodsugar, bloodoxygen,
                // uricacid, bloodcholesterol and ropeskip use the same rule.
                if (blueDev.mUserList.get(i).getDevUserid() == 0) {
                    if (blueDev.mUserList.get(i).mSurveyMemberList.size() > 0) {
                        member_id = blueDev.mUserList.get(i).mSurveyMemberList.get(0).getDbid();
                    }
                    break;
                }
            }
            level = LevelInfo.Level_Temperature(temperature);

            JSONObject surveyMsg = new JSONObject();
            surveyMsg.put("type", msgtype);
            surveyMsg.put("start", bStart);
            surveyMsg.put("end", bEnd);
            surveyMsg.put("subtype", measure_type);
            surveyMsg.put("location", temperature_type);
            surveyMsg.put("temperature", temperature);
            surveyMsg.put("level", level);


            JSONObject msgobj = new JSONObject();
            msgobj.put("surveymemberid", member_id);
            msgobj.put("surveytime", surveyTime);
            msgobj.put("savetype", 0);
            msgobj.put("devdbid", 0);
            msgobj.put("subdevid", blueDev.getDbid());
            msgobj.put("subdevuserid", 0);
            msgobj.put("devmodel", blueDev.getHealthDeviceModel().GetDeviceModelValue());
            msgobj.put("surveymsg", surveyMsg);
            HT2CApi.addSurveyRecord(msgobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Body-scale reading. Among the members linked to the matching device user, it picks the one
     * whose stored weight is nearest the measured weight, ignoring any 500 or more away. Without a
     * pick, member_id, level and bmi stay 0.
     */
    public static void weight(Context context, BlueDev blueDev, int userid, int weight, int fatScale, int basalMetabolism, int musScale, int musWeight, int weightByFat, int bodyWater){
        int member_id = 0;
        int msgtype = DeviceModel.HTC_NET_HEALTH_BODY_SCALE;
        int level, bmi;
        int yy, mm, dd, hh, nn, ss;
        SurveyMemberEntity surveyMemberEntity = null;
        bmi = 0;
        try {
            Date d = new Date();
            yy = 1900 + d.getYear();
            mm = 1 + d.getMonth();
            dd = d.getDate();
            hh = d.getHours();
            nn = d.getMinutes();
            ss = d.getSeconds();
            String surveyTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", yy, mm, dd, hh, nn, ss);
            for (int i = 0; i < blueDev.mUserList.size(); i++) {
                if (blueDev.mUserList.get(i).getDevUserid() == userid) {
                    if (blueDev.mUserList.get(i).mSurveyMemberList.size() > 0) {
                        int small_index = 0;
                        // small_value starts at 10000, above the 500 window, so the first
                        // in-window member always passes the second test.
                        int small_value = 10000;
                        // Example: linked weights 6000, 6300 and 7000 with weight 6200 give
                        // differences of 200, 100 and 800. k=0 is taken (200), then k=1 replaces
                        // it (100), and k=2 is skipped because 800 is not under 500, so the 6300
                        // member wins. On equal differences, the strict comparison keeps the
                        // earlier member.
                        for(int k = 0; k < blueDev.mUserList.get(i).mSurveyMemberList.size(); k ++){
                            if(Math.abs(blueDev.mUserList.get(i).mSurveyMemberList.get(k).getWeight() - weight) < 500 &&
                                    (small_value > Math.abs(blueDev.mUserList.get(i).mSurveyMemberList.get(k).getWeight() - weight))){
                                small_value = Math.abs(blueDev.mUserList.get(i).mSurveyMemberList.get(k).getWeight() - weight);
                                small_index = k;

                                // The chosen entity and id are updated on every improvement, so
                                // after the loop they hold the closest match; small_index only
                                // mirrors k.
                                surveyMemberEntity = blueDev.mUserList.get(i).mSurveyMemberList.get(small_index);
                                member_id = surveyMemberEntity.getDbid();
                            }
                        }
                    }
                    break;
                }
            }
            // Both level and bmi use the member's stored height with the measured weight, and
            // level passes 0 as its first argument.
            if(surveyMemberEntity != null){
                level = LevelInfo.Level_Weight(0, surveyMemberEntity.getHeight(), weight);
                bmi = LevelInfo.Level_Weight_GetBMI( surveyMemberEntity.getHeight(), weight);
            }else{
                level = 0;
            }


            JSONObject surveyMsg = new JSONObject();
            surveyMsg.put("type", msgtype);
            surveyMsg.put("start", true);
            surveyMsg.put("end", true);
            surveyMsg.put("bmi", bmi);
            surveyMsg.put("weight", weight);
            surveyMsg.put("level", level);
            // The key names do not follow the parameter order: fatScale is fatrate, musWeight is
            // musclemass, musScale is musclerate, weightByFat is fatfreemass and bodyWater is
            // bodywatermass.
            surveyMsg.put("fatrate", fatScale);
            surveyMsg.put("musclemass", musWeight);
            surveyMsg.put("musclerate", musScale);
            surveyMsg.put("fatfreemass", weightByFat);
            surveyMsg.put("bodywatermass", bodyWater);
            surveyMsg.put("basalmetabolism", basalMetabolism);


            JSONObject msgobj = new JSONObject();
            msgobj.put("surveymemberid", member_id);
            msgobj.put("surveytime", surveyTime);
            msgobj.put("savetype", 0);
            msgobj.put("devdbid", 0);
            msgobj.put("subdevid", blueDev.getDbid());
            msgobj.put("subdevuserid", userid);
            msgobj.put("devmodel", blueDev.getHealthDeviceModel().GetDeviceModelValue());
            msgobj.put("surveymsg", surveyMsg);
            HT2CApi.addSurveyRecord(msgobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Blood pressure for a given device user uses the first linked member of the user matching
     * userid. The level depends only on systolic and diastolic.
     */
    public static void bloodpressure(Context context, BlueDev blueDev, int userid, int h_blood, int l_blood, int heartRate, int heartHealth){
        int member_id = 0;
        int msgtype = DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE;
        int level;
        int yy, mm, dd, hh, nn, ss;
        try {
            Date d = new Date();
            yy = 1900 + d.getYear();
            mm = 1 + d.getMonth();
            dd = d.getDate();
            hh = d.getHours();
            nn = d.getMinutes();
            ss = d.getSeconds();
            String surveyTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", yy, mm, dd, hh, nn, ss);
            for (int i = 0; i < blueDev.mUserList.size(); i++) {
                if (blueDev.mUserList.get(i).getDevUserid() == userid) {
                    if (blueDev.mUserList.get(i).mSurveyMemberList.size() > 0) {
                        member_id = blueDev.mUserList.get(i).mSurveyMemberList.get(0).getDbid();
                    }
                    break;
                }
            }
            level = LevelInfo.Level_BloodPressure(h_blood, l_blood);


            JSONObject surveyMsg = new JSONObject();
            surveyMsg.put("type", msgtype);
            surveyMsg.put("start", true);
            surveyMsg.put("end", true);
            surveyMsg.put("level", level);
            surveyMsg.put("systolic", h_blood);
            surveyMsg.put("diastolic", l_blood);
            surveyMsg.put("pulserate", heartRate);
            // heartHealth is stored under meanarterial.
            surveyMsg.put("meanarterial", heartHealth);

            JSONObject msgobj = new JSONObject();
            msgobj.put("surveymemberid", member_id);
            msgobj.put("surveytime", surveyTime);
            msgobj.put("savetype", 0);
            msgobj.put("devdbid", 0);
            msgobj.put("subdevid", blueDev.getDbid());
            msgobj.put("subdevuserid", userid);
            msgobj.put("devmodel", blueDev.getHealthDeviceModel().GetDeviceModelValue());
            msgobj.put("surveymsg", surveyMsg);
            HT2CApi.addSurveyRecord(msgobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Blood sugar is not sent from here. The entity gets the current time, the concentration and
     * the member of device user 0, with dbid, devdbid, level and subdevuserid all 0. It is then
     * passed to Constants.jumpToRecordDetail_BloodSugar with false. No JSON is built, so there is
     * no try block.
     */
    public static void bloodsugar(Context context, BlueDev blueDev, int mDataType, int measureType, int value){
        int member_id = 0;
        int yy, mm, dd, hh, nn, ss;
        Date d = new Date();
        yy = 1900 + d.getYear();
        mm = 1 + d.getMonth();
        dd = d.getDate();
        hh = d.getHours();
        nn = d.getMinutes();
        ss = d.getSeconds();
        String surveyTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", yy, mm, dd, hh, nn, ss);
        for(int i = 0; i < blueDev.mUserList.size(); i ++){
            if(blueDev.mUserList.get(i).getDevUserid() == 0){
                if(blueDev.mUserList.get(i).mSurveyMemberList.size() > 0){
                    member_id = blueDev.mUserList.get(i).mSurveyMemberList.get(0).getDbid();
                }
                break;
            }
        }

        BloodSugarEventEntity entity = new BloodSugarEventEntity();
        entity.setDbid(0);
        entity.setDevdbid(0);
        entity.setSurveytime(surveyTime);
        entity.setConcentration(value);
        entity.setLevel(0);
        entity.setSurveyMemberID(member_id);
        entity.setSubdevid(blueDev.getDbid());
        entity.setSubdevuserid(0);
        entity.setDevmodel(blueDev.getHealthDeviceModel().GetDeviceModelValue());
        Constants.jumpToRecordDetail_BloodSugar(context, false, entity);
    }


    /**
     * Blood oxygen takes its member from device user 0 and its level from saturation alone, with
     * start and end taken from the caller.
     */
    public static void bloodoxygen(Context context, BlueDev blueDev, boolean bStart, boolean bEnd, int value, int heartRate){
        int member_id = 0;
        int msgtype = DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN;
        int level;
        int yy, mm, dd, hh, nn, ss;

        try {
            Date d = new Date();
            yy = 1900 + d.getYear();
            mm = 1 + d.getMonth();
            dd = d.getDate();
            hh = d.getHours();
            nn = d.getMinutes();
            ss = d.getSeconds();
            String surveyTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", yy, mm, dd, hh, nn, ss);
            for (int i = 0; i < blueDev.mUserList.size(); i++) {
                if (blueDev.mUserList.get(i).getDevUserid() == 0) {
                    if (blueDev.mUserList.get(i).mSurveyMemberList.size() > 0) {
                        member_id = blueDev.mUserList.get(i).mSurveyMemberList.get(0).getDbid();
                    }
                    break;
                }
            }
            level = LevelInfo.Level_BloodOxygen(value);


            JSONObject surveyMsg = new JSONObject();
            surveyMsg.put("type", msgtype);
            surveyMsg.put("start", bStart);
            surveyMsg.put("end", bEnd);
            surveyMsg.put("pulserate", heartRate);
            surveyMsg.put("saturation", value);
            surveyMsg.put("level", level);

            JSONObject msgobj = new JSONObject();
            msgobj.put("surveymemberid", member_id);
            msgobj.put("surveytime", surveyTime);
            msgobj.put("savetype", 0);
            msgobj.put("devdbid", 0);
            msgobj.put("subdevid", blueDev.getDbid());
            msgobj.put("subdevuserid", 0);
            msgobj.put("devmodel", blueDev.getHealthDeviceModel().GetDeviceModelValue());
            msgobj.put("surveymsg", surveyMsg);
            HT2CApi.addSurveyRecord(msgobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Uric acid takes both the member and sex from the first member of device user 0. sex stays 0
     * if there is none, and the level uses sex together with the value.
     */
    public static void uricacid(Context context, BlueDev blueDev, int measure_type, int sample_type, int value){
        int member_id = 0;
        int msgtype = DeviceModel.HTC_NET_HEALTH_URIC_ACID;
        int level;
        int yy, mm, dd, hh, nn, ss;
        int sex = 0;

        try {
            Date d = new Date();
            yy = 1900 + d.getYear();
            mm = 1 + d.getMonth();
            dd = d.getDate();
            hh = d.getHours();
            nn = d.getMinutes();
            ss = d.getSeconds();
            String surveyTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", yy, mm, dd, hh, nn, ss);
            for (int i = 0; i < blueDev.mUserList.size(); i++) {
                if (blueDev.mUserList.get(i).getDevUserid() == 0) {
                    if (blueDev.mUserList.get(i).mSurveyMemberList.size() > 0) {
                        member_id = blueDev.mUserList.get(i).mSurveyMemberList.get(0).getDbid();
                        sex = blueDev.mUserList.get(i).mSurveyMemberList.get(0).getSex();
                    }
                    break;
                }
            }
            level = LevelInfo.Level_UricAcid(sex, value);


            JSONObject surveyMsg = new JSONObject();
            surveyMsg.put("type", msgtype);
            surveyMsg.put("start", true);
            surveyMsg.put("end", true);
            surveyMsg.put("subtype", measure_type);
            surveyMsg.put("location", sample_type);
            surveyMsg.put("concentration", value);
            surveyMsg.put("level", level);

            JSONObject msgobj = new JSONObject();
            msgobj.put("surveymemberid", member_id);
            msgobj.put("surveytime", surveyTime);
            msgobj.put("savetype", 0);
            msgobj.put("devdbid", 0);
            msgobj.put("subdevid", blueDev.getDbid());
            msgobj.put("subdevuserid", 0);
            msgobj.put("devmodel", blueDev.getHealthDeviceModel().GetDeviceModelValue());
            msgobj.put("surveymsg", surveyMsg);
            HT2CApi.addSurveyRecord(msgobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cholesterol has the same shape as uricacid, but its level depends on the value alone.
     */
    public static void bloodcholesterol(Context context, BlueDev blueDev, int measure_type, int sample_type, int value){
        int member_id = 0;
        int msgtype = DeviceModel.HTC_NET_HEALTH_CHOLESTEROL;
        int level;
        int yy, mm, dd, hh, nn, ss;

        try {
            Date d = new Date();
            yy = 1900 + d.getYear();
            mm = 1 + d.getMonth();
            dd = d.getDate();
            hh = d.getHours();
            nn = d.getMinutes();
            ss = d.getSeconds();
            String surveyTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", yy, mm, dd, hh, nn, ss);
            for (int i = 0; i < blueDev.mUserList.size(); i++) {
                if (blueDev.mUserList.get(i).getDevUserid() == 0) {
                    if (blueDev.mUserList.get(i).mSurveyMemberList.size() > 0) {
                        member_id = blueDev.mUserList.get(i).mSurveyMemberList.get(0).getDbid();
                    }
                    break;
                }
            }
            level = LevelInfo.Level_Cholesterol(value);


            JSONObject surveyMsg = new JSONObject();
            surveyMsg.put("type", msgtype);
            surveyMsg.put("start", true);
            surveyMsg.put("end", true);
            surveyMsg.put("subtype", measure_type);
            surveyMsg.put("location", sample_type);
            surveyMsg.put("concentration", value);
            surveyMsg.put("level", level);

            JSONObject msgobj = new JSONObject();
            msgobj.put("surveymemberid", member_id);
            msgobj.put("surveytime", surveyTime);
            msgobj.put("savetype", 0);
            msgobj.put("devdbid", 0);
            msgobj.put("subdevid", blueDev.getDbid());
            msgobj.put("subdevuserid", 0);
            msgobj.put("devmodel", blueDev.getHealthDeviceModel().GetDeviceModelValue());
            msgobj.put("surveymsg", surveyMsg);
            HT2CApi.addSurveyRecord(msgobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rope skipping takes its member from device user 0; the record carries the jump count and
     * seconds and has no level key.
     */
    public static void ropeskip(Context context, BlueDev blueDev, int count, int time){
        int member_id = 0;
        int msgtype = DeviceModel.HTC_NET_HEALTH_ROPE_SKIP;
        int yy, mm, dd, hh, nn, ss;

        try {
            Date d = new Date();
            yy = 1900 + d.getYear();
            mm = 1 + d.getMonth();
            dd = d.getDate();
            hh = d.getHours();
            nn = d.getMinutes();
            ss = d.getSeconds();
            String surveyTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", yy, mm, dd, hh, nn, ss);
            for (int i = 0; i < blueDev.mUserList.size(); i++) {
                if (blueDev.mUserList.get(i).getDevUserid() == 0) {
                    if (blueDev.mUserList.get(i).mSurveyMemberList.size() > 0) {
                        member_id = blueDev.mUserList.get(i).mSurveyMemberList.get(0).getDbid();
                    }
                    break;
                }
            }


            JSONObject surveyMsg = new JSONObject();
            surveyMsg.put("type", msgtype);
            surveyMsg.put("start", true);
            surveyMsg.put("end", true);
            surveyMsg.put("jumpnum", count);
            surveyMsg.put("jumpsecond", time);

            JSONObject msgobj = new JSONObject();
            msgobj.put("surveymemberid", member_id);
            msgobj.put("surveytime", surveyTime);
            msgobj.put("savetype", 0);
            msgobj.put("devdbid", 0);
            msgobj.put("subdevid", blueDev.getDbid());
            msgobj.put("subdevuserid", 0);
            msgobj.put("devmodel", blueDev.getHealthDeviceModel().GetDeviceModelValue());
            msgobj.put("surveymsg", surveyMsg);
            HT2CApi.addSurveyRecord(msgobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
