/*
 * Turns stored survey records into typed measurement entities, and turns lists of those entities
 * into JSON-shaped strings. The to...Entity methods clear a caller-supplied output list and keep
 * only records whose message type matches one DeviceModel constant. They parse each record's
 * content with EventJsonParse and add every non-null result; the blood pressure method also sorts
 * readings by time of day. The to...Json methods take an entity list and merge adjacent readings
 * that share the date part of their survey time into one averaged row. They then join the rows
 * with MyStringJoiner under a type number that is fixed for each method. The class keeps no
 * fields, so each static method works only on its own arguments.
 */
package com.belvolix.health.database.util;

import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.EventJsonParse;
import com.belvolix.health.database.MyStringJoiner;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.entity.BloodFatEventEntity;
import com.belvolix.health.entity.BloodOxygenEventEntity;
import com.belvolix.health.entity.BloodPressureEventEntity;
import com.belvolix.health.entity.BloodSugarEventEntity;
import com.belvolix.health.entity.CholesterolEventEntity;
import com.belvolix.health.entity.GripEventEntity;
import com.belvolix.health.entity.TemperatureEventEntity;
import com.belvolix.health.entity.UricAcidEventEntity;
import com.belvolix.health.entity.WeightEventEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers; the public no-argument constructor creates an instance with no state.
 */
public class RecordToJSONUntil {

    public RecordToJSONUntil() {
    }
    //json转实体类

    //血压实体
    public static void toBloodPressureEntity(List<SurveyRecord> srlst, List<BloodPressureEventEntity> tempbp, List<BloodPressureEventEntity> before9Bps, List<BloodPressureEventEntity> after18Bps) {
        // All three output lists are emptied first, so nothing from an earlier call carries over,
        // and an empty srlst leaves all three empty.
        tempbp.clear();
        before9Bps.clear();
        after18Bps.clear();
        if (srlst.size() > 0) {
            String cTime;
            for (SurveyRecord bpsr : srlst) {
                // Records of any other message type are skipped, so srlst may mix readings from
                // several devices.
                if (bpsr.getSurveyMsgType() == DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE) {
                    BloodPressureEventEntity tmpbp = null;
                    // Malformed content throws JSONException, which only prints a stack trace and
                    // leaves tmpbp null; the null check below then skips that record and the loop
                    // goes on.
                    try {
                        JSONObject jsonObject = new JSONObject(bpsr.getContent());
                        tmpbp = EventJsonParse.EventJsonParse_BloodPressure(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cTime = bpsr.getSurveytime();
                    if (tmpbp != null) {
                        // Every parsed reading goes into tempbp, and the same object may also be
                        // added to one of the two time-of-day lists.
                        tempbp.add(tmpbp);
                        // The time split needs at least 19 characters, the length of a yyyy-MM-dd
                        // HH:mm:ss stamp; readings with shorter stamps are kept in tempbp only.
                        if (cTime.length() >= 19){
                            // Characters 11 to 18 are the HH:mm:ss part, e.g. "yyyy-MM-dd
                            // 08:30:00" gives "08:30:00".
                            String time = cTime.substring(11, 19);
                            // Zero-padded HH:mm:ss strings sort in clock order, so a string
                            // comparison orders them: "08:30:00" counts as before 9, exactly
                            // "09:00:00" does not, and exactly "18:00:00" is not after 18, so
                            // readings from 09:00:00 through 18:00:00 land in neither extra list.
                            if (time.compareTo("09:00:00") < 0) {
                                before9Bps.add(tmpbp);
                            } else if(time.compareTo("18:00:00")>0){
                                after18Bps.add(tmpbp);
                            }
                        }
                    }
                }
            }
        }
    }

    //血糖实体
    public static void toBloodSugarEntity(List<SurveyRecord> srlst, List<BloodSugarEventEntity> tempbs) {
        // Same steps as the blood pressure method without the time split: clear, filter by the
        // glucose message type, parse, add non-null results.
        tempbs.clear();
        if (srlst.size() > 0) {
            for (SurveyRecord bssr : srlst) {
                if (bssr.getSurveyMsgType() == DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE) {
                    BloodSugarEventEntity tmpbs = null;
                    try {
                        JSONObject jsonObject = new JSONObject(bssr.getContent());
                        tmpbs = EventJsonParse.EventJsonParse_BloodSugar(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (tmpbs != null) {
                        tempbs.add(tmpbs);
                    }
                }
            }
        }
    }
    //血氧实体
    public static void toBloodOxygenEntity(List<SurveyRecord> srlst, List<BloodOxygenEventEntity> tempbo) {
        // Cleared first, so tempbo ends up holding only the oxygen readings parsed from this
        // srlst.
        tempbo.clear();
        if (srlst.size() > 0) {
            for (SurveyRecord bosr : srlst) {
                if (bosr.getSurveyMsgType() == DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN) {
                    BloodOxygenEventEntity tmpbo = null;
                    try {
                        JSONObject jsonObject = new JSONObject(bosr.getContent());
                        // This parser call passes a fixed second argument of 3; the other entity
                        // methods pass only the JSON object.
                        tmpbo = EventJsonParse.EventJsonParse_BloodOxygen(jsonObject, 3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (tmpbo != null) {
                        tempbo.add(tmpbo);
                    }
                }
            }
        }
    }


    //体温实体
    public static void toTemperatureEntity(List<SurveyRecord> srlst, List<TemperatureEventEntity> temptp) {
        // Cleared first, so temptp holds only the temperature readings of this call; records that
        // fail to parse are dropped.
        temptp.clear();
        if (srlst.size() > 0) {
            for (SurveyRecord tpsr : srlst) {
                if (tpsr.getSurveyMsgType() == DeviceModel.HTC_NET_HEALTH_TEMPERATURE) {
                    TemperatureEventEntity tmptp = null;
                    try {
                        JSONObject jsonObject = new JSONObject(tpsr.getContent());
                        tmptp = EventJsonParse.EventJsonParse_Temperature(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (tmptp != null) {
                        temptp.add(tmptp);
                    }
                }
            }
        }
    }

    //握力实体
    public static void toDynamometerEntity(List<SurveyRecord> srlst, List<GripEventEntity> tempdy) {
        // The grip list is rebuilt from scratch on each call, keeping only records of the
        // dynamometer message type.
        tempdy.clear();
        if (srlst.size() > 0) {
            for (SurveyRecord dysr : srlst) {
                if (dysr.getSurveyMsgType() == DeviceModel.HTC_NET_HEALTH_DYNAMOMETER) {
                    GripEventEntity tmpdy = null;
                    try {
                        JSONObject jsonObject = new JSONObject(dysr.getContent());
                        tmpdy = EventJsonParse.EventJsonParse_Grip(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (tmpdy != null) {
                        tempdy.add(tmpdy);
                    }
                }
            }
        }
    }

    //体重实体
    public static void toWeightEntity(List<SurveyRecord> srlst, List<WeightEventEntity> tempwt) {
        // Same clear, filter, parse and add steps, here for records of the body scale message
        // type.
        tempwt.clear();
        if (srlst.size() > 0) {
            for (SurveyRecord wtsr : srlst) {
                if (wtsr.getSurveyMsgType() == DeviceModel.HTC_NET_HEALTH_BODY_SCALE) {
                    WeightEventEntity tmpwt = null;
                    try {
                        JSONObject jsonObject = new JSONObject(wtsr.getContent());
                        tmpwt = EventJsonParse.EventJsonParse_Weight(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (tmpwt != null) {
                        tempwt.add(tmpwt);
                    }
                }
            }
        }
    }

    //胆固醇实体
    public static void toCholesterolEntity(List<SurveyRecord> srlst, List<CholesterolEventEntity> tempth) {
        // Cholesterol readings are rebuilt from srlst on every call; a parse failure skips only
        // that record.
        tempth.clear();
        if (srlst.size() > 0) {
            for (SurveyRecord thsr : srlst) {
                if (thsr.getSurveyMsgType() == DeviceModel.HTC_NET_HEALTH_CHOLESTEROL) {
                    CholesterolEventEntity tmpth = null;
                    try {
                        JSONObject jsonObject = new JSONObject(thsr.getContent());
                        tmpth = EventJsonParse.EventJsonParse_Cholesterol(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (tmpth != null) {
                        tempth.add(tmpth);
                    }
                }
            }
        }
    }

    //尿酸实体
    public static void toUricAcidEntity(List<SurveyRecord> srlst, List<UricAcidEventEntity> tempua) {
        // Same pattern for uric acid records; the list is empty afterwards if no record matches or
        // parses.
        tempua.clear();
        if (srlst.size() > 0) {
            for (SurveyRecord uasr : srlst) {
                if (uasr.getSurveyMsgType() == DeviceModel.HTC_NET_HEALTH_URIC_ACID) {
                    UricAcidEventEntity tmpua = null;
                    try {
                        JSONObject jsonObject = new JSONObject(uasr.getContent());
                        tmpua = EventJsonParse.EventJsonParse_UricAcid(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (tmpua != null) {
                        tempua.add(tmpua);
                    }
                }
            }
        }
    }

    //血脂实体
    public static void toBloodFatEntity(List<SurveyRecord> srlst, List<BloodFatEventEntity> tempbf) {
        // Blood fat records are filtered, parsed and added in input order after the list is
        // cleared.
        tempbf.clear();
        if (srlst.size() > 0) {
            for (SurveyRecord bfsr : srlst) {
                if (bfsr.getSurveyMsgType() == DeviceModel.HTC_NET_HEALTH_BLOOD_FAT) {
                    BloodFatEventEntity tmpbf = null;
                    try {
                        JSONObject jsonObject = new JSONObject(bfsr.getContent());
                        tmpbf = EventJsonParse.EventJsonParse_BloodFat(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (tmpbf != null) {
                        tempbf.add(tmpbf);
                    }
                }
            }
        }
    }


    //实体转json---血压
    public static String toBloodPressureJson(List<BloodPressureEventEntity> bptlst) {
        // With comma delimiters and these enclosures, the result has the shape {"type":1,"data":
        // [["date","systolic","diastolic"],["yyyy-MM-dd",120,80],...]}.
        MyStringJoiner jsonstr = new MyStringJoiner(",","{","}");
        jsonstr.add("\"type\":1");
        MyStringJoiner data = new MyStringJoiner(",","[","]");
        // The first data row is a header naming the columns, so an empty bptlst still yields a
        // data array holding only this row.
        data.add("[\"date\",\"systolic\",\"diastolic\"]");
        // The list must be ordered so that readings of one day sit next to each other; only
        // adjacent readings with the same date are merged, and a day broken up by another day's
        // reading gives two rows.
        for (int i = 0; i < bptlst.size(); i++) {
            // The date key is the text before the first space of the survey time, e.g. yyyy-MM-dd
            // from a yyyy-MM-dd HH:mm:ss stamp; a stamp with no space is used whole.
            String nNTime = bptlst.get(i).getSurveytime().split(" ")[0];
            // A reading stands alone when it is the last one or the next reading has another date,
            // and its values are written unchanged.
            if(i == bptlst.size()-1 || !(nNTime.equals(bptlst.get(i+1).getSurveytime().split(" ")[0]))) {
                data.add(
                        "[\""
                                + bptlst.get(i).getSurveytime().split(" ")[0]   + "\","
                                + bptlst.get(i).getSystolic() + ","
                                + bptlst.get(i).getDiastolic()
                                + "]");
            }
            else {
                // Reaching here means at least the next reading shares the date, so the sums start
                // from this reading with count 1.
                int count = 1;
                int sy = bptlst.get(i).getSystolic();
                int st = bptlst.get(i).getDiastolic();
                int j;
                // Each pass adds reading j+1 when it has the same date and breaks at the last
                // reading of the run or of the list, so j stays at most size-1.
                for( j = i; j< bptlst.size();j++){
                    if(j != bptlst.size()-1 && nNTime.equals(bptlst.get(j+1).getSurveytime().split(" ")[0])) {
                        count++;
                        sy += bptlst.get(j + 1).getSystolic();
                        st += bptlst.get(j + 1).getDiastolic();
                    }
                    else {
                        break;
                    }
                }
                // Moving i to the run's last index lets the outer i++ resume at the next day.
                // Example: systolic 120, 130, 125 on one day give count 3, sy 375, row value 125.
                i=j;
                // Averages use int division and truncate, e.g. 120 and 125 give 122; sums are
                // ints, so a day's totals must stay within int range.
                data.add(
                        "["
                                +"\"" +  nNTime + "\"" + ","
                                + sy/count + ","
                                + st/count
                                + "]"
                );
            }
        }
        // The data joiner is added as one string under the key data, after type; every Json method
        // ends this way.
        jsonstr.add("\"data\": "+data);
        return jsonstr.toString();
    }

    //实体转json---血糖
    public static String toBloodGlucoseJson(List<BloodSugarEventEntity> bgtlst) {
        MyStringJoiner jsonstr = new MyStringJoiner(",","{","}");
        jsonstr.add("\"type\":2");
        MyStringJoiner data = new MyStringJoiner(",","[","]");
        // The header row has two columns, so each data row holds a date and one value.
        data.add("[\"date\",\"concentration\"]");
        for (int i = 0; i < bgtlst.size(); i++) {
            String nNTime = bgtlst.get(i).getSurveytime().split(" ")[0];
            if(i == bgtlst.size()-1 || !(nNTime.equals(bgtlst.get(i+1).getSurveytime().split(" ")[0]))) {
                // The concentration is divided by 100.0, so a stored 560 is written as 5.6.
                data.add(
                        "[\""
                                + bgtlst.get(i).getSurveytime().split(" ")[0] + "\","
                                + (bgtlst.get(i).getConcentration() / 100.0)
                                + "]");
            }
            else {
                // Same run merging as in the blood pressure method, over a single value.
                int count = 1;
                int cg = bgtlst.get(i).getConcentration();
                int j;
                for( j = i; j< bgtlst.size();j++){
                    if(j != bgtlst.size()-1 && nNTime.equals(bgtlst.get(j+1).getSurveytime().split(" ")[0])){
                        count++;
                        cg  += bgtlst.get(j+1).getConcentration();
                    }
                    else {
                        break;
                    }
                }
                i=j;
                // cg/count is int division before the scaling, so 560 and 565 give 1125/2 = 562
                // and then 5.62, not 5.625.
                data.add("[\"" +  nNTime + "\"," +  cg/count/100.0 + "]");
            }
        }
        jsonstr.add("\"data\": "+data);
        return jsonstr.toString();
    }

    //实体转json---血糖表格
    public static String toBloodGlucoseTableJson(List<BloodSugarEventEntity> bgtlst) {
        MyStringJoiner jsonstr = new MyStringJoiner(",","{","}");
        // Uses the same type value as the glucose chart, but data gets no header row and holds
        // objects keyed by survey state instead of arrays.
        jsonstr.add("\"type\":2");
        MyStringJoiner data = new MyStringJoiner(",","[","]");
        // These maps hold the per-state count and sum for the current day; they are reused,
        // cleared at the start of each day with several readings, and never touched by days with
        // one reading.
        Map<Integer,Integer> concentrationcount = new HashMap<>();
        Map<Integer,Integer> concentration = new HashMap<>();
        for (int i = 0; i < bgtlst.size(); i++) {
            String nNTime = bgtlst.get(i).getSurveytime().split(" ")[0];
            // The test is the reverse of the other methods: the grouped branch comes first and
            // runs when the next reading shares the date.
            if(i != bgtlst.size()-1 && nNTime.equals(bgtlst.get(i+1).getSurveytime().split(" ")[0])) {
                concentration.clear();
                concentrationcount.clear();
                // The day's first reading seeds its own state with count 1 and its concentration.
                concentrationcount.put(bgtlst.get(i).getSurveyState(),1);
                concentration.put(bgtlst.get(i).getSurveyState(),bgtlst.get(i).getConcentration());
                int j;
                for( j = i; j< bgtlst.size();j++){
                    if(j != bgtlst.size()-1 && (nNTime.equals(bgtlst.get(j+1).getSurveytime().split(" ")[0]))) {
                        // A state already seen this day adds to its count and sum; a new state
                        // starts at count 1 with its own value.
                        if (concentrationcount.containsKey(bgtlst.get(j + 1).getSurveyState())) {
                            concentrationcount.put(bgtlst.get(j + 1).getSurveyState(), concentrationcount.get(bgtlst.get(j + 1).getSurveyState()) + 1);
                            concentration.put(bgtlst.get(j + 1).getSurveyState(), concentration.get(bgtlst.get(j + 1).getSurveyState()) + bgtlst.get(j + 1).getConcentration());
                        } else {
                            concentrationcount.put(bgtlst.get(j + 1).getSurveyState(), 1);
                            concentration.put(bgtlst.get(j + 1).getSurveyState(), bgtlst.get(j + 1).getConcentration());
                        }
                    }
                    else {
                        break;
                    }
                }
                // As in the other methods, the outer i++ then moves to the first reading of the
                // next day.
                i=j;
                // One object is written for each state present that day, e.g. states 1 and 2 give
                // keys surveystate1 and surveystate2 in separate objects; their order follows
                // HashMap iteration, not the order of the readings.
                for(Map.Entry<Integer,Integer> entry:concentrationcount.entrySet()){
                    // The value is the state's sum divided by its count in int arithmetic, then by
                    // 100.0, e.g. 600 and 605 give 602 and then 6.02.
                    data.add(
                            "{"
                                    +"\"date\""+":"+"\"" +  nNTime + "\"" + ","
                                    +"\"surveystate"+ entry.getKey() +"\""+":"
                                    + concentration.get(entry.getKey())/entry.getValue()/100.0
                                    + "}");
                }

            }
            else {
                // A day with a single reading writes one object holding its own state key and its
                // concentration divided by 100.0.
                data.add("{" +
                        "\"date\":\"" + bgtlst.get(i).getSurveytime().split(" ")[0] + "\","+
                        "\"surveystate"+bgtlst.get(i).getSurveyState()+"\":"+
                        bgtlst.get(i).getConcentration() / 100.0
                        +"}");
            }
        }
        jsonstr.add("\"data\": "+data);
        return jsonstr.toString();
    }

    //实体转json---血氧
    public static String toBloodOxygenJson(List<BloodOxygenEventEntity> bottlst) {
        MyStringJoiner jsonstr = new MyStringJoiner(",","{","}");
        jsonstr.add("\"type\":3");
        MyStringJoiner data = new MyStringJoiner(",","[","]");
        // The header names pulse rate and saturation, in the same order as the values in each row.
        data.add("[\"date\",\"pulserate\",\"saturation\"]");
        for (int i = 0; i < bottlst.size(); i++) {
            String nNTime = bottlst.get(i).getSurveytime().split(" ")[0];
            // A day with one oxygen reading writes its pulse rate and saturation as stored, with
            // no scaling.
            if(i == bottlst.size()-1 || !(nNTime.equals(bottlst.get(i+1).getSurveytime().split(" ")[0]))){
                data.add(
                        "[\""
                                +bottlst.get(i).getSurveytime().split(" ")[0]  + "\","
                                + bottlst.get(i).getPulserate() + ","
                                + bottlst.get(i).getSaturation()
                                + "]");}
            else {
                // Both values share one count and are averaged separately.
                int count = 1;
                int pr = bottlst.get(i).getPulserate();
                int sat = bottlst.get(i).getSaturation();
                int j;
                for( j = i; j< bottlst.size();j++){
                    if(j != bottlst.size()-1 && (nNTime.equals(bottlst.get(j+1).getSurveytime().split(" ")[0]))) {
                        count++;
                        pr+= bottlst.get(j + 1).getPulserate();
                        sat+= bottlst.get(j+1).getSaturation();
                    }
                    else {
                        break;
                    }
                }
                i=j;
                // Int division truncates both averages, e.g. saturation 97 and 98 give 97.
                data.add(
                        "[\"" +  nNTime + "\"," +
                                pr/count + "," +
                                sat/count
                                + "]");
            }
        }
        jsonstr.add("\"data\": "+data);
        return jsonstr.toString();
    }

    //实体转json---体温
    public static String toTemperatureJson(List<TemperatureEventEntity> bttlst) {
        MyStringJoiner jsonstr = new MyStringJoiner(",","{","}");
        jsonstr.add("\"type\":5");
        MyStringJoiner data = new MyStringJoiner(",","[","]");
        data.add("[\"date\",\"temperature\"]");
        for (int i = 0; i< bttlst.size(); i++) {
            String nNTime = bttlst.get(i).getSurveytime().split(" ")[0];
            if( i == bttlst.size()-1 || !(nNTime.equals(bttlst.get(i + 1).getSurveytime().split(" ")[0]))){
                // The temperature is divided by 100.0, so 3650 is written as 36.5.
                data.add(
                        "[\""
                                + bttlst.get(i).getSurveytime().split(" ")[0]  + "\","
                                + (bttlst.get(i).getTemperature() / 100.0)
                                + "]");
            }
            else {
                // Temperatures of one day are summed and counted the same way as the other
                // single-value methods.
                int count = 1;
                int tp = bttlst.get(i).getTemperature();
                int j;
                for( j = i; j< bttlst.size();j++){
                    if(j != bttlst.size()-1 && (nNTime.equals(bttlst.get(j+1).getSurveytime().split(" ")[0]))) {
                        count++;
                        tp +=  bttlst.get(j+1).getTemperature();
                    }
                    else {
                        break;
                    }
                }
                i=j;
                // The average truncates before scaling, e.g. 3650 and 3655 give 7305/2 = 3652,
                // then 36.52.
                data.add(
                        "[\"" +  nNTime + "\"," +
                                tp/count/100.0
                                + "]");
            }
        }
        jsonstr.add("\"data\": "+data);
        return jsonstr.toString();
    }

    //实体转json---握力
    public static String toDynamometerJson(List<GripEventEntity> bdtlst) {
        MyStringJoiner jsonstr = new MyStringJoiner(",","{","}");
        jsonstr.add("\"type\":6");
        MyStringJoiner data = new MyStringJoiner(",","[","]");
        data.add("[\"date\",\"grip\"]");
        for (int i = 0; i < bdtlst.size(); i++) {
            String nNTime = bdtlst.get(i).getSurveytime().split(" ")[0];
            if( i== bdtlst.size()-1 || !(nNTime.equals(bdtlst.get(i + 1).getSurveytime().split(" ")[0]))){
                // The grip value is divided by 100.0 for a single reading of the day.
                data.add(
                        "[\""
                                + bdtlst.get(i).getSurveytime().split(" ")[0] + "\","
                                + ( bdtlst.get(i).getGrip()/100.0)
                                + "]");
            }
            else {
                int count = 1;
                int gp = bdtlst.get(i).getGrip();
                int j;
                for( j = i; j< bdtlst.size();j++){
                    if (j != bdtlst.size() - 1 && (nNTime.equals(bdtlst.get(j + 1).getSurveytime().split(" ")[0]))) {
                        count++;
                        gp +=  bdtlst.get(j+1).getGrip();
                    }
                    else {
                        break;
                    }
                }
                i=j;
                // The day's average is truncated to an int, then divided by 100.0.
                data.add(
                        "[\"" +  nNTime + "\"," +
                                gp/count/100.0
                                + "]");
            }
        }
        jsonstr.add("\"data\": "+data);
        return jsonstr.toString();
    }

    //实体转json---体重
    public static String toWeightJson(List<WeightEventEntity> bwtlst) {
        MyStringJoiner jsonstr = new MyStringJoiner(",","{","}");
        jsonstr.add("\"type\":9");
        MyStringJoiner data = new MyStringJoiner(",","[","]");
        data.add("[\"date\",\"weight\"]");
        for (int i = 0; i < bwtlst.size(); i++) {
            String nNTime = bwtlst.get(i).getSurveytime().split(" ")[0];
            if( i == bwtlst.size()-1 || !(nNTime.equals(bwtlst.get(i + 1).getSurveytime().split(" ")[0]))){
                // A lone weight reading is written divided by 100.0, e.g. 6520 as 65.2.
                data.add(
                        "[\""
                                + bwtlst.get(i).getSurveytime().split(" ")[0] + "\","
                                + (bwtlst.get(i).getWeight() / 100.0)
                                + "]");
            }
            else {
                int count = 1;
                int wt = bwtlst.get(i).getWeight();
                int j;
                for(j = i; j< bwtlst.size();j++){
                    if(j != bwtlst.size()-1 && (nNTime.equals(bwtlst.get(j+1).getSurveytime().split(" ")[0]))) {
                        count++;
                        wt+=bwtlst.get(j+1).getWeight();
                    }
                    else {
                        break;
                    }
                }
                i=j;
                // The weight average truncates before scaling, e.g. 6520 and 6525 give 6522, then
                // 65.22.
                data.add(
                        "[\""
                                +  nNTime + "\"," +
                                (wt/count/100.0)
                                + "]");
            }
        }
        jsonstr.add("\"data\": "+data);
        return jsonstr.toString();
    }

    //实体转json---胆固醇
    public static String toCholesterolJson(List<CholesterolEventEntity> thtlst) {
        MyStringJoiner jsonstr = new MyStringJoiner(",","{","}");
        jsonstr.add("\"type\":10");
        MyStringJoiner data = new MyStringJoiner(",","[","]");
        data.add("[\"date\",\"cholesterol\"]");
        for (int i = 0; i< thtlst.size(); i++) {
            String nNTime = thtlst.get(i).getSurveytime().split(" ")[0];
            if( i == thtlst.size()-1 ||!(nNTime.equals( thtlst.get(i+1).getSurveytime().split(" ")[0]))){
                // A lone cholesterol reading is divided by 100.0, like the glucose and weight
                // values.
                data.add(
                        "[\""
                                + thtlst.get(i).getSurveytime().split(" ")[0] + "\","
                                + (thtlst.get(i).getConcentration()/ 100.0)
                                + "]");
            }
            else {
                int count = 1;
                int th = thtlst.get(i).getConcentration();
                int j;
                for(j = i; j< thtlst.size();j++){
                    if(j != thtlst.size()-1 && (nNTime.equals(thtlst.get(j+1).getSurveytime().split(" ")[0]))){
                        count++;
                        th+= thtlst.get(j+1).getConcentration();
                    }
                    else {
                        break;
                    }
                }
                i=j;
                // The day's cholesterol sum is divided by the count as ints, then by 100.0.
                data.add(
                        "[\""
                                +  nNTime + "\"," +
                                th/count/100.0
                                + "]");
            }
        }
        jsonstr.add("\"data\": "+data);
        return jsonstr.toString();
    }


    //实体转json---尿酸
    public static String toUricAcidJson(List<UricAcidEventEntity> utlst){
        MyStringJoiner jsonstr = new MyStringJoiner(",","{","}");
        jsonstr.add("\"type\":11");
        MyStringJoiner data = new MyStringJoiner(",","[","]");
        data.add("[\"date\",\"uricacid\"]");
        for (int i = 0; i< utlst.size(); i++) {
            String nNTime = utlst.get(i).getSurveytime().split(" ")[0];
            if( i == utlst.size()-1 ||!(nNTime.equals(utlst.get(i+1).getSurveytime().split(" ")[0]))){
                // Unlike the other single-value methods, the uric acid value is written as stored,
                // without dividing by 100.
                data.add(
                        "[\""
                                + utlst.get(i).getSurveytime().split(" ")[0]  + "\","
                                + utlst.get(i).getConcentration()
                                + "]");
            }
            else {
                int count = 1;
                int th = utlst.get(i).getConcentration();
                int j;
                for(j = i; j< utlst.size();j++){
                    if(j != utlst.size()-1 && (nNTime.equals(utlst.get(j+1).getSurveytime().split(" ")[0]))){
                        count++;
                        th+= utlst.get(j+1).getConcentration();
                    }
                    else {
                        break;
                    }
                }
                i=j;
                // The day average stays an int, e.g. 350 and 355 give 352.
                data.add(
                        "[\""
                                + nNTime + "\"," +
                                th/count
                                + "]");
            }
        }
        jsonstr.add("\"data\": "+data);
        return jsonstr.toString();
    }


    //实体转json---血脂
    public static String toBloodFatJson(List<BloodFatEventEntity> bftlst) {
        MyStringJoiner jsonstr = new MyStringJoiner(",","{","}");
        jsonstr.add("\"type\":13");
        MyStringJoiner data = new MyStringJoiner(",","[","]");
        // The header lists six columns, and each row carries the date followed by tc, tg, hdl, ldl
        // and calc in that order.
        data.add("[\"date\",\"tc\",\"tg\",\"hdl\",\"ldl\",\"calc\"]");
        for (int i = 0; i< bftlst.size(); i++) {
            String nNTime = bftlst.get(i).getSurveytime().split(" ")[0];
            if( i == bftlst.size()-1 ||!(nNTime.equals(bftlst.get(i+1).getSurveytime().split(" ")[0]))){
                // A lone blood fat reading writes its five values as stored, with no scaling.
                data.add(
                        "[\""
                                +bftlst.get(i).getSurveytime().split(" ")[0] + "\","
                                + bftlst.get(i).getTc()  + ","
                                + bftlst.get(i).getTg() + ","
                                + bftlst.get(i).getHdl()  + ","
                                + bftlst.get(i).getLdl() + ","
                                + bftlst.get(i).getCalc()
                                + "]");
            }
            else {
                // Five sums share one count, and each is averaged on its own.
                int count = 1;
                int tc = bftlst.get(i).getTc();
                int tg = bftlst.get(i).getTg();
                int hdl = bftlst.get(i).getHdl();
                int ldl = bftlst.get(i).getLdl();
                int calc = bftlst.get(i).getCalc();
                int j ;
                for( j = i; j< bftlst.size();j++){
                    if(j != bftlst.size()-1 &&(nNTime.equals(bftlst.get(j+1).getSurveytime().split(" ")[0]))){
                        count++;
                        tc+=bftlst.get(j+1).getTc();
                        tg+= bftlst.get(j+1).getTg();
                        hdl+= bftlst.get(j+1).getHdl();
                        ldl+= bftlst.get(j+1).getLdl();
                        calc+= bftlst.get(j+1).getCalc();
                    }
                    else {
                        break;
                    }
                }
                i=j;
                // Each of the five averages uses int division and is truncated, e.g. tc 180 and
                // 185 give 182.
                data.add(
                        "[\""
                                + nNTime + "\"," +
                                tc/count + ","+
                                tg/count + ","+
                                hdl/count + ","+
                                ldl/count  + ","+
                                calc/count
                                +"]");
            }
        }
        jsonstr.add("\"data\": "+data);
        return jsonstr.toString();
    }
}
