/*
 * Turns JSON survey records into the per-member lists held in Constants and drives the screens
 * that show them. surveyHistoryParse matches a record to a survey member by dbid and parses it by
 * its surveymsg type. It can place the result in that member's list for the type and can open the
 * detail pager for it. surveyReport handles one real-time report: it forwards the raw string to
 * the home fragment, stores it, tracks the open survey in Constants.list_RealTimeSurveyEntity and
 * broadcasts interim readings. When the report ends the survey, surveyReport refreshes the
 * member's overview and calls surveyHistoryParse to put the record at the head of its list. All
 * state shared between the two methods is static, in Constants and in MainActivity's fragment
 * fields.
 */
package com.belvolix.health.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.RecordDetailViewPagerActivity;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.entity.BloodFatEventEntity;
import com.belvolix.health.entity.BloodOxygenEventEntity;
import com.belvolix.health.entity.BloodPressureEventEntity;
import com.belvolix.health.entity.BloodSugarEventEntity;
import com.belvolix.health.entity.CholesterolEventEntity;
import com.belvolix.health.entity.GripEventEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.RealTimeSurveyEntity;
import com.belvolix.health.entity.RopeSkipEventEntity;
import com.belvolix.health.entity.TemperatureEventEntity;
import com.belvolix.health.entity.UricAcidEventEntity;
import com.belvolix.health.entity.WeightEventEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class NetParse {
    /**
     * Log tag for the entry log of surveyHistoryParse.
     */
    private static String TAG = "NetParse";
    /**
     * Parses one survey record and returns the type read from surveymsg.type, or -1 if a
     * JSONException is thrown before that field is read. add2list puts the parsed entity into the
     * matching member's per-type list. isLastRecord chooses between front insertion and appending.
     * bJump2details lets the method open the detail pager for the record. from is written only to
     * the log; surveyReport passes 1.
     */
    public static int surveyHistoryParse(Context context,
                                         JSONObject jsonObject,
                                         boolean add2list,
                                         boolean isLastRecord,
                                         boolean bJump2details,
                                         int from)
    {
        int surveyType = -1;
        int surveymemberid;
	    Log.d(TAG,"surveyHistoryParse:"+from);
	    try {
            // The values read here are discarded, so these calls act only as presence and format
            // checks. A missing or non-numeric dbid, devdbid, surveymemberid or surveytime throws,
            // skips the whole record and leaves the return value at -1.
            jsonObject.getInt("dbid");
            jsonObject.getInt("devdbid");
            surveymemberid = jsonObject.getInt("surveymemberid");
            jsonObject.getString("surveytime");

            // A missing surveymsg or type also throws here, before surveyType is assigned, so the
            // caller again gets -1.
            JSONObject surveymsg = jsonObject.getJSONObject("surveymsg");
            surveyType = surveymsg.getInt("type");
            // Every member whose dbid equals surveymemberid is handled, so duplicate dbids would
            // parse and add the record once per match. With no match nothing is added or opened,
            // but the type read above is still returned.
            for(int i=0;i<Constants.list_SurveyMember.size();i++){
                if(Constants.getSurveyMember(i).getDbid() == surveymemberid){
                    // A fresh entity is made per matching member and is filled only on the
                    // bJump2details path, where it becomes the single item handed to the detail
                    // pager.
                    OverviewEntity overviewEntity = new OverviewEntity();
                    overviewEntity.setSurveytype(surveyType);
                    // the detail page is opened only for a parsed record when bJump2details is set
                    boolean bToDetail = true;
                    switch (surveyType) {
                        case DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN:     // 血氧
                        {
                            // The second argument is 3 on this history path; surveyReport passes
                            // 10 for its interim readings.
                            BloodOxygenEventEntity bloodOxygenEventEntity = EventJsonParse.EventJsonParse_BloodOxygen(jsonObject, 3);
                            if (bloodOxygenEventEntity != null) {
                                if(add2list) {
                                    // Front insertion keeps the list newest-first at a fixed
                                    // length: the tail element is dropped and the new record goes
                                    // to index 0. A list of 20 stays at 20, while an empty list
                                    // grows to 1 because nothing is removed.
                                    if (isLastRecord) {
                                        if (Constants.getSurveyMember(i).list_Overview_BloodOxygen.size() > 0) {
                                            Constants.getSurveyMember(i).list_Overview_BloodOxygen.remove(Constants.getSurveyMember(i).list_Overview_BloodOxygen.size() - 1);
                                        }
                                        Constants.getSurveyMember(i).list_Overview_BloodOxygen.add(0, bloodOxygenEventEntity);
                                    } else {
                                        // Without isLastRecord the record is appended at the end,
                                        // so records handled one after another keep the order in
                                        // which they arrive.
                                        Constants.getSurveyMember(i).list_Overview_BloodOxygen.add(bloodOxygenEventEntity);
                                    }
                                }
                                // The overview entity copies the record's dbid, savetype, typed
                                // entity and custom record, which is the data the detail pager
                                // reads from list_RecordDetailEntity.
                                if(bJump2details) {
                                    overviewEntity.setDbid(bloodOxygenEventEntity.getDbid());
                                    overviewEntity.setSavetype(bloodOxygenEventEntity.getSavetype());
                                    overviewEntity.setBloodOxygenEventEntity(bloodOxygenEventEntity);
                                    overviewEntity.setCustomRecordEntity(bloodOxygenEventEntity.getCustomRecordEntity());
                                } else {
                                    // The detail pager opens only when the record parsed and
                                    // bJump2details is set. Either a null parse or a false flag
                                    // clears bToDetail.
                                    bToDetail = false;
                                }
                            } else {
                                bToDetail = false;
                            }
                        }
                        break;
                        case DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE:    // 血压
                        {
                            // Same add-to-list and detail steps as blood oxygen, applied to the
                            // member's blood pressure list and fields.
                            BloodPressureEventEntity bloodPressureEventEntity = EventJsonParse.EventJsonParse_BloodPressure(jsonObject);
                            if (bloodPressureEventEntity != null) {
                                if(add2list) {
                                    if (isLastRecord) {
                                        if (Constants.getSurveyMember(i).list_Overview_BloodPressure.size() > 0) {
                                            Constants.getSurveyMember(i).list_Overview_BloodPressure.remove(Constants.getSurveyMember(i).list_Overview_BloodPressure.size() - 1);
                                        }
                                        Constants.getSurveyMember(i).list_Overview_BloodPressure.add(0, bloodPressureEventEntity);
                                    } else {
                                        Constants.getSurveyMember(i).list_Overview_BloodPressure.add(bloodPressureEventEntity);
                                    }
                                }
                                if(bJump2details) {
                                    overviewEntity.setDbid(bloodPressureEventEntity.getDbid());
                                    overviewEntity.setSavetype(bloodPressureEventEntity.getSavetype());
                                    overviewEntity.setBloodPressureEventEntity(bloodPressureEventEntity);
                                    overviewEntity.setCustomRecordEntity(bloodPressureEventEntity.getCustomRecordEntity());
                                } else {
                                    bToDetail = false;
                                }
                            } else {
                                bToDetail = false;
                            }
                        }
                        break;
                        case DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE:     // 血糖
                        {
                            // Same pattern for blood sugar. The extra log line below runs only
                            // when the detail pager is about to be filled.
                            BloodSugarEventEntity bloodSugarEventEntity = EventJsonParse.EventJsonParse_BloodSugar(jsonObject);
                            if (bloodSugarEventEntity != null) {
                                if(add2list) {
                                    if (isLastRecord) {
                                        if (Constants.getSurveyMember(i).list_Overview_BloodSugar.size() > 0) {
                                            Constants.getSurveyMember(i).list_Overview_BloodSugar.remove(Constants.getSurveyMember(i).list_Overview_BloodSugar.size() - 1);
                                        }
                                        Constants.getSurveyMember(i).list_Overview_BloodSugar.add(0, bloodSugarEventEntity);
                                    } else {
                                        Constants.getSurveyMember(i).list_Overview_BloodSugar.add(bloodSugarEventEntity);
                                    }
                                }
                                if(bJump2details) {
                                    Log.d("JumpToBloodSugarEdit", "2");
                                    overviewEntity.setDbid(bloodSugarEventEntity.getDbid());
                                    overviewEntity.setSavetype(bloodSugarEventEntity.getSavetype());
                                    overviewEntity.setBloodSugarEventEntity(bloodSugarEventEntity);
                                    overviewEntity.setCustomRecordEntity(bloodSugarEventEntity.getCustomRecordEntity());
                                } else {
                                    bToDetail = false;
                                }
                            } else {
                                bToDetail = false;
                            }
                        }
                        break;
                        case DeviceModel.HTC_NET_HEALTH_DYNAMOMETER:     // 握力
                        {
                            // Same pattern for grip records and the member's grip list.
                            GripEventEntity gripEventEntity = EventJsonParse.EventJsonParse_Grip(jsonObject);
                            if (gripEventEntity != null) {
                                if(add2list) {
                                    if (isLastRecord) {
                                        if (Constants.getSurveyMember(i).list_Overview_Grip.size() > 0) {
                                            Constants.getSurveyMember(i).list_Overview_Grip.remove(Constants.getSurveyMember(i).list_Overview_Grip.size() - 1);
                                        }
                                        Constants.getSurveyMember(i).list_Overview_Grip.add(0, gripEventEntity);
                                    } else {
                                        Constants.getSurveyMember(i).list_Overview_Grip.add(gripEventEntity);
                                    }
                                }
                                if(bJump2details) {
                                    overviewEntity.setDbid(gripEventEntity.getDbid());
                                    overviewEntity.setSavetype(gripEventEntity.getSavetype());
                                    overviewEntity.setGripEventEntity(gripEventEntity);
                                    overviewEntity.setCustomRecordEntity(gripEventEntity.getCustomRecordEntity());
                                } else {
                                    bToDetail = false;
                                }
                            } else {
                                bToDetail = false;
                            }
                        }
                        break;
                        case DeviceModel.HTC_NET_HEALTH_ROPE_SKIP:     // 绳测
                        {
                            // Same pattern for rope skip records and the member's rope skip list.
                            RopeSkipEventEntity ropeSkipEventEntity = EventJsonParse.EventJsonParse_RopeSkip(jsonObject);
                            if (ropeSkipEventEntity != null) {
                                if(add2list) {
                                    if (isLastRecord) {
                                        if (Constants.getSurveyMember(i).list_Overview_RopeSkip.size() > 0) {
                                            Constants.getSurveyMember(i).list_Overview_RopeSkip.remove(Constants.getSurveyMember(i).list_Overview_RopeSkip.size() - 1);
                                        }
                                        Constants.getSurveyMember(i).list_Overview_RopeSkip.add(0, ropeSkipEventEntity);
                                    } else {
                                        Constants.getSurveyMember(i).list_Overview_RopeSkip.add(ropeSkipEventEntity);
                                    }
                                }
                                if(bJump2details) {
                                    overviewEntity.setDbid(ropeSkipEventEntity.getDbid());
                                    overviewEntity.setSavetype(ropeSkipEventEntity.getSavetype());
                                    overviewEntity.setRopeSkipEventEntity(ropeSkipEventEntity);
                                    overviewEntity.setCustomRecordEntity(ropeSkipEventEntity.getCustomRecordEntity());
                                } else {
                                    bToDetail = false;
                                }
                            } else {
                                bToDetail = false;
                            }
                        }
                        break;
                        case DeviceModel.HTC_NET_HEALTH_TEMPERATURE:     // 体温
                        {
                            // Same pattern for temperature records; surveyReport also parses
                            // temperature for its interim broadcasts.
                            TemperatureEventEntity temperatureEventEntity = EventJsonParse.EventJsonParse_Temperature(jsonObject);
                            if (temperatureEventEntity != null) {
                                if(add2list) {
                                    if (isLastRecord) {
                                        if (Constants.getSurveyMember(i).list_Overview_Temperature.size() > 0) {
                                            Constants.getSurveyMember(i).list_Overview_Temperature.remove(Constants.getSurveyMember(i).list_Overview_Temperature.size() - 1);
                                        }
                                        Constants.getSurveyMember(i).list_Overview_Temperature.add(0, temperatureEventEntity);
                                    } else {
                                        Constants.getSurveyMember(i).list_Overview_Temperature.add(temperatureEventEntity);
                                    }
                                }
                                if(bJump2details) {
                                    overviewEntity.setDbid(temperatureEventEntity.getDbid());
                                    overviewEntity.setSavetype(temperatureEventEntity.getSavetype());
                                    overviewEntity.setTemperatureEventEntity(temperatureEventEntity);
                                    overviewEntity.setCustomRecordEntity(temperatureEventEntity.getCustomRecordEntity());
                                } else {
                                    bToDetail = false;
                                }
                            } else {
                                bToDetail = false;
                            }
                        }
                        break;
                        case DeviceModel.HTC_NET_HEALTH_BODY_SCALE: {   // 体重
                            // Same pattern for weight records and the member's weight list.
                            WeightEventEntity weightEventEntity = EventJsonParse.EventJsonParse_Weight(jsonObject);
                            if(weightEventEntity != null){
                                if (add2list) {
                                    if (isLastRecord) {
                                        if (Constants.getSurveyMember(i).list_Overview_Weight.size() > 0) {
                                            Constants.getSurveyMember(i).list_Overview_Weight.remove(Constants.getSurveyMember(i).list_Overview_Weight.size() - 1);
                                        }
                                        Constants.getSurveyMember(i).list_Overview_Weight.add(0, weightEventEntity);
                                    } else {
                                        Constants.getSurveyMember(i).list_Overview_Weight.add(weightEventEntity);
                                    }
                                }
                                if (bJump2details) {
                                    overviewEntity.setDbid(weightEventEntity.getDbid());
                                    overviewEntity.setSavetype(weightEventEntity.getSavetype());
                                    overviewEntity.setWeightEventEntity(weightEventEntity);
                                    overviewEntity.setCustomRecordEntity(weightEventEntity.getCustomRecordEntity());
                                } else {
                                    bToDetail = false;
                                }
                            }
                            else {
                                bToDetail = false;
                            }
                        }
                        break;
                        case DeviceModel.HTC_NET_HEALTH_CHOLESTEROL: {   // 总胆固醇
                            // Same pattern for cholesterol records and the member's cholesterol
                            // list.
                            CholesterolEventEntity cholesterolEventEntity = EventJsonParse.EventJsonParse_Cholesterol(jsonObject);
                            if(cholesterolEventEntity != null){
                                if (add2list) {
                                    if (isLastRecord) {
                                        if (Constants.getSurveyMember(i).list_Overview_Cholesterol.size() > 0) {
                                            Constants.getSurveyMember(i).list_Overview_Cholesterol.remove(Constants.getSurveyMember(i).list_Overview_Cholesterol.size() - 1);
                                        }
                                        Constants.getSurveyMember(i).list_Overview_Cholesterol.add(0, cholesterolEventEntity);
                                    } else {
                                        Constants.getSurveyMember(i).list_Overview_Cholesterol.add(cholesterolEventEntity);
                                    }
                                }
                                if (bJump2details) {
                                    overviewEntity.setDbid(cholesterolEventEntity.getDbid());
                                    overviewEntity.setSavetype(cholesterolEventEntity.getSavetype());
                                    overviewEntity.setCholesterolEventEntity(cholesterolEventEntity);
                                    overviewEntity.setCustomRecordEntity(cholesterolEventEntity.getCustomRecordEntity());
                                } else {
                                    bToDetail = false;
                                }
                            }
                            else {
                                bToDetail = false;
                            }
                        }
                        break;
                        case DeviceModel.HTC_NET_HEALTH_URIC_ACID: {   // 尿酸
                            // Same pattern for uric acid records and the member's uric acid list.
                            UricAcidEventEntity uricAcidEventEntity = EventJsonParse.EventJsonParse_UricAcid(jsonObject);
                            if(uricAcidEventEntity != null){
                                if (add2list) {
                                    if (isLastRecord) {
                                        if (Constants.getSurveyMember(i).list_Overview_UricAcid.size() > 0) {
                                            Constants.getSurveyMember(i).list_Overview_UricAcid.remove(Constants.getSurveyMember(i).list_Overview_UricAcid.size() - 1);
                                        }
                                        Constants.getSurveyMember(i).list_Overview_UricAcid.add(0, uricAcidEventEntity);
                                    } else {
                                        Constants.getSurveyMember(i).list_Overview_UricAcid.add(uricAcidEventEntity);
                                    }
                                }
                                if (bJump2details) {
                                    overviewEntity.setDbid(uricAcidEventEntity.getDbid());
                                    overviewEntity.setSavetype(uricAcidEventEntity.getSavetype());
                                    overviewEntity.setUricAcidEventEntity(uricAcidEventEntity);
                                    overviewEntity.setCustomRecordEntity(uricAcidEventEntity.getCustomRecordEntity());
                                } else {
                                    bToDetail = false;
                                }
                            }
                            else {
                                bToDetail = false;
                            }
                        }
                        break;
                        case DeviceModel.HTC_NET_HEALTH_BLOOD_FAT: {   // 血脂
                            // Same pattern for blood fat records and the member's blood fat list.
                            BloodFatEventEntity bloodFatEventEntity = EventJsonParse.EventJsonParse_BloodFat(jsonObject);
                            if(bloodFatEventEntity != null){
                                if (add2list) {
                                    if (isLastRecord) {
                                        if (Constants.getSurveyMember(i).list_Overview_BloodFat.size() > 0) {
                                            Constants.getSurveyMember(i).list_Overview_BloodFat.remove(Constants.getSurveyMember(i).list_Overview_BloodFat.size() - 1);
                                        }
                                        Constants.getSurveyMember(i).list_Overview_BloodFat.add(0, bloodFatEventEntity);
                                    } else {
                                        Constants.getSurveyMember(i).list_Overview_BloodFat.add(bloodFatEventEntity);
                                    }
                                }
                                if (bJump2details) {
                                    overviewEntity.setDbid(bloodFatEventEntity.getDbid());
                                    overviewEntity.setSavetype(bloodFatEventEntity.getSavetype());
                                    overviewEntity.setBloodFatEventEntity(bloodFatEventEntity);
                                    overviewEntity.setCustomRecordEntity(bloodFatEventEntity.getCustomRecordEntity());
                                } else {
                                    bToDetail = false;
                                }
                            }
                            else {
                                bToDetail = false;
                            }
                        }
                        break;
                        // An unknown type parses nothing, adds nothing and opens nothing, but its
                        // value is still returned to the caller.
                        default: {
                            bToDetail = false;
                        }
                        break;
                    }

                    if(bToDetail) {
                        // The detail list is cleared first so that it holds only this record,
                        // which is why index 0 is sent to the detail page below. Other parses
                        // leave the list of an open detail screen alone.
                        Constants.list_RecordDetailEntity.clear();
                        Constants.list_RecordDetailEntity.add(overviewEntity);
                        // The activity is started directly from the supplied context, and the
                        // selected index 0 points at the single entry placed in the list above.
                        Intent intent = new Intent(context, RecordDetailViewPagerActivity.class);
                        intent.putExtra("recorddetail_selindex", 0);
                        context.startActivity(intent);
                    }
                }
            }


        } catch (JSONException e) {
            // A JSONException inside the member loop leaves any list changes made before it in
            // place. The method still returns whatever surveyType held when the exception was
            // thrown.
            e.printStackTrace();
        }
        return surveyType;
    }

    /**
     * Handles one real-time report in a fixed order: check the required keys, notify the home
     * fragment, store the report, track the open survey, broadcast an interim reading, and on end
     * clear the tracking entry and refresh the overview and charts. Malformed JSON throws at
     * construction and is caught below, so nothing after that point runs.
     */
    public static void surveyReport(Context context, DataBaseUntil dataBase, String realtimestr){
        try {
            JSONObject jsonObject = new JSONObject(realtimestr);
            // This checks only that the four keys are present; their types are checked later by
            // the getters. A report missing any of them is dropped silently, before the fragment
            // or the database sees it.
            if (!jsonObject.has("dbid") || !jsonObject.has("surveymsg") || !jsonObject.has("surveytime") || !jsonObject.has("surveymemberid")) {
                return;
            }

            // The home fragment is a static field and may be null; when it is, this step is
            // skipped and the rest of the handling still runs.
            if(MainActivity.homeFragment != null){
                MainActivity.homeFragment.parseSurveyReport(realtimestr);
            }

            // Every report that passes the key check is stored, interim and final alike. This
            // happens before start and end are read, so a report missing those flags is still
            // stored before the exception is thrown.
            dataBase.addRecordReport(realtimestr);
            JSONObject surveymsg = jsonObject.getJSONObject("surveymsg");
            int type = surveymsg.getInt("type");
            boolean start = surveymsg.getBoolean("start");
            boolean end = surveymsg.getBoolean("end");
            int surveymemberid = jsonObject.getInt("surveymemberid");
            // subdevid is optional and defaults to 0, so all reports without it share sub-device
            // key 0 when they are matched against open surveys.
            int subdevphone = 0;
            if (jsonObject.has("subdevid")) {
                subdevphone = jsonObject.getInt("subdevid");
            }
            // An open survey is keyed by sub-device, type and member. A matching entry on a
            // non-start report marks the survey as already tracked. A start report instead removes
            // the matching entry so that a new one is created below.
            boolean exist = false;
            for (int i = 0; i < Constants.list_RealTimeSurveyEntity.size(); i++) {
                if (Constants.list_RealTimeSurveyEntity.get(i).getSubDevID() == subdevphone
                        && Constants.list_RealTimeSurveyEntity.get(i).getSurveyType() == type
                        && Constants.list_RealTimeSurveyEntity.get(i).getSurveyMemberID() == surveymemberid) {
                    if (!start) {
                        exist = true;
                        break;
                    } else {
                        Constants.list_RealTimeSurveyEntity.remove(i);
                    }
                }
            }

            // With no tracked entry a new one is created, so a report with start false that
            // arrives with no prior start still opens tracking.
            if (!exist) {
                RealTimeSurveyEntity recrecord = new RealTimeSurveyEntity();
                recrecord.setSurveyType(type);
                recrecord.setSubDevID(subdevphone);
                recrecord.setSurveyMemberID(surveymemberid);
                Constants.list_RealTimeSurveyEntity.add(recrecord);
            }
            // Broadcast rule traced by flag: start true and end false broadcasts; both false
            // broadcasts; start false and end true broadcasts; both true does not broadcast, and
            // that report is handled only by the end steps below.
            if (start != end || !start) {
                // Only the first matching entry is used; the break after the broadcast keeps it to
                // one broadcast per report.
                for (int i = 0; i < Constants.list_RealTimeSurveyEntity.size(); i++) {
                    if (Constants.list_RealTimeSurveyEntity.get(i).getSubDevID() == subdevphone
                            && Constants.list_RealTimeSurveyEntity.get(i).getSurveyType() == type
                            && Constants.list_RealTimeSurveyEntity.get(i).getSurveyMemberID() == surveymemberid) {
                        //实时推送数据广播

                        Intent broadIntent = new Intent(Constants.BROAD_REALTIME_REPORT);
                        // Restricting the broadcast to this app's own package means only this
                        // app's receivers get BROAD_REALTIME_REPORT.
                        broadIntent.setPackage(context.getPackageName());
                        broadIntent.putExtra("surveytype", type);
                        // Only literal types 3 and 5 attach a parsed record. Any other type is
                        // broadcast with only the surveytype extra.
                        if (3 == type) {
                            // Unlike the history path, this call passes 10 as the second argument.
                            BloodOxygenEventEntity bloodOxygenEventEntity = EventJsonParse.EventJsonParse_BloodOxygen(jsonObject, 10);
                            if (bloodOxygenEventEntity != null) {
                                // Each interim reading is also kept in the tracking entry's own
                                // list, which grows for as long as the survey stays open.
                                Constants.list_RealTimeSurveyEntity.get(i).list_BloodOxygenEventEntity.add(bloodOxygenEventEntity);
                                broadIntent.putExtra("surveyrecord", bloodOxygenEventEntity);
                                Log.d("BROAD_REALTIME_REPORT", "dbid=" + bloodOxygenEventEntity.getDbid());
                            }
                        }
                        else if(5 == type){
                            TemperatureEventEntity temperatureEventEntity = EventJsonParse.EventJsonParse_Temperature(jsonObject);
                            if (temperatureEventEntity != null) {
                                Constants.list_RealTimeSurveyEntity.get(i).list_TemperatureEventEntity.add(temperatureEventEntity);
                                broadIntent.putExtra("surveyrecord", temperatureEventEntity);
                                Log.d("BROAD_REALTIME_REPORT", "dbid=" + temperatureEventEntity.getDbid());
                            }
                        }
                        // The broadcast is sent even when parsing returned null; in that case it
                        // carries no surveyrecord extra.
                        context.sendBroadcast(broadIntent);
                        break;
                    }
                }
            }

            // On end every matching tracking entry is removed, so the next report with the same
            // key starts fresh.
            if (end) {
                for (int i = 0; i < Constants.list_RealTimeSurveyEntity.size(); i++) {
                    if (Constants.list_RealTimeSurveyEntity.get(i).getSubDevID() == subdevphone
                            && Constants.list_RealTimeSurveyEntity.get(i).getSurveyType() == type
                            && Constants.list_RealTimeSurveyEntity.get(i).getSurveyMemberID() == surveymemberid) {
                        Constants.list_RealTimeSurveyEntity.remove(i);
                    }
                }
            }


            // For each member with this dbid, the record is parsed into an overview entry. The
            // member's first entry of the same type is replaced, by removing it and appending the
            // new one, which keeps one entry per type in list_OverviewEntity. A null parse leaves
            // the member's overview untouched.
            if (end) {
                for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
                    if (surveymemberid == Constants.getSurveyMember(i).getDbid()) {
                        OverviewEntity tmpoverviewEntity = EventJsonParse.surveyEventParse(context, jsonObject);
                        if (tmpoverviewEntity != null) {
                            for (int ii = 0; ii < Constants.getSurveyMember(i).list_OverviewEntity.size(); ii++) {
                                if (Constants.getSurveyMember(i).list_OverviewEntity.get(ii).getSurveytype() == tmpoverviewEntity.getSurveytype()) {
                                    Constants.getSurveyMember(i).list_OverviewEntity.remove(ii);
                                    break;
                                }
                            }
                            Constants.getSurveyMember(i).list_OverviewEntity.add(tmpoverviewEntity);
                        }
                    }
                }
                // The overview is refreshed here, before the history parse below changes the
                // per-type lists.
                if(MainActivity.overviewFragment != null){
                    MainActivity.overviewFragment.updateOverview();
                }

                // The flags add the record at the head of the member's per-type list, drop the
                // oldest entry and never open the detail pager. The returned type tells the
                // overview fragment which line chart to redraw; -1 comes back if the record fails
                // to parse.
                int surveyType = NetParse.surveyHistoryParse(context, jsonObject, true, true, false, 1);
                if(MainActivity.overviewFragment != null){
                    MainActivity.overviewFragment.updateLineChart(surveyType);
                }
            }

        } catch (JSONException e) {
            // A JSONException stops the remaining steps, but steps already done, such as the
            // fragment notification, the database write and any change to the tracking list, are
            // not undone.
            e.printStackTrace();
        }
    }
}
