/*
 * Bridges a WebView page to the health database to build a report for the survey member selected
 * when this object is created. The constructor works out which record types the member may see and
 * registers a database callback. The page sets a time range and calls getRecord, which sends a
 * JSON query to the database. When records come back, the callback sorts them, fills one entity
 * list per type, empties the lists of types the page did not request, and notifies the OnGetRecord
 * listener once per type and then once more at the end. The page then reads getReportContent and
 * the per-type getters, which serialise the shared lists to JSON strings.
 */
package com.belvolix.health.javascript;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belvolix.health.common.Constants;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.database.MyStringJoiner;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.database.util.RecordToJSONUntil;
import com.belvolix.health.entity.BloodFatEventEntity;
import com.belvolix.health.entity.BloodOxygenEventEntity;
import com.belvolix.health.entity.BloodPressureEventEntity;
import com.belvolix.health.entity.BloodSugarEventEntity;
import com.belvolix.health.entity.CholesterolEventEntity;
import com.belvolix.health.entity.GripEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.TemperatureEventEntity;
import com.belvolix.health.entity.UricAcidEventEntity;
import com.belvolix.health.entity.WeightEventEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalJavaScript {
    private static final String TAG = "LocalJavaScript";

    /**
     * Resolved once, when the object is built and before the constructor body runs, so
     * initEffectiveContentSet and every query use this member even if the selection changes later.
     */
    SurveyMemberEntity surveyMemberEntity = Constants.getSurveyMember(Constants.surveyMemberSelected);
    //数据库工具类
    private DataBaseUntil dataBase;
    //上下文对象
    private Context context;
    //报告类型及报告名
    private OnGetRecord onGetRecord;
    //网页对象
    private WebView webView;
    //档案拥有权限检测
    private Set<Integer> requestContentSet = new HashSet<>();
    /**
     * Type codes the member is permitted to see; every mutator in this class keeps
     * requestContentSet within it.
     */
    private Set<Integer> effectiveContentSet = new HashSet<>();

    /**
     * Filled together by toBloodPressureEntity as all, morning and night readings, and served by
     * getBloodPressure with 0, 1 and 2 in that order.
     */
    private List<BloodPressureEventEntity> mBloodPressureEntityList = new ArrayList<>();
    private List<BloodPressureEventEntity> mBloodPressureEntityListMorning = new ArrayList<>();
    private List<BloodPressureEventEntity> mBloodPressureEntityListNight = new ArrayList<>();

    private List<BloodSugarEventEntity> mBloodSugarEventEntityList = new ArrayList<>();
    private List<BloodOxygenEventEntity> mBloodOxygenEntityList = new ArrayList<>();
    private List<TemperatureEventEntity> mTemperatureEntityList = new ArrayList<>();
    private List<GripEventEntity> mGripEventEntityList = new ArrayList<>();
    private List<WeightEventEntity> mWeightEventEntityList = new ArrayList<>();
    private List<CholesterolEventEntity> mCholesterolEventEntityList = new ArrayList<>();
    private List<UricAcidEventEntity> mUricAcidEventEntityList = new ArrayList<>();
    private List<BloodFatEventEntity> mBloodFatEventEntityList = new ArrayList<>();

    private List<SurveyRecord> records;
    /**
     * Stored by setRequestTime and used by getRecord and getRequestTime; they are null until
     * setRequestTime runs, and getRequestTime calls split on them.
     */
    private String startTime, endTime;

    /**
     * The callback calls recordType once for each of 1, 2, 3, 5, 6, 9, 10, 11 and 13 in that
     * order, then content once.
     */
    public interface OnGetRecord {
        //响应每个档案的内容字样
        void recordType(int recordType);
        //响应最后内容显示的字样
        void content();
    }

    public void setOnGetRecord(OnGetRecord onGetRecord) {
        this.onGetRecord = onGetRecord;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public Set<Integer> getRequestContentSet() {
        return requestContentSet;
    }

    public void setRequestContentSet(Set<Integer> requestContentSet) {
        // The caller's set itself is kept and narrowed in place: passing {1, 4, 12} when the
        // permitted set is {1, 2, 4} leaves {1, 4} in both references.
        this.requestContentSet = requestContentSet;

        this.requestContentSet.retainAll(effectiveContentSet);
    }

    public DataBaseUntil getDataBase() {
        return dataBase;
    }

    public void setDataBase(DataBaseUntil dataBase) {
        this.dataBase = dataBase;
    }

    public LocalJavaScript(Context context, DataBaseUntil dataBase) {
        this.context = context;
        this.dataBase = dataBase;
        initEffectiveContentSet();
        // Starts with every permitted type requested, so a page that never calls addRequestContent
        // or removeRequestContent gets all of them.
        requestContentSet.addAll(effectiveContentSet);

        // The callback is registered only on the database given here; setDataBase swaps the
        // reference used by getMember and getRecord without registering it on the new one.
        this.dataBase.setDataBaseRecordResponse(new DataBaseUntil.DataBaseRecordResponse() {
            @Override
            public void events(List<SurveyRecord> records) {
                // Groups records by message type in ascending order, then orders each group by the
                // text of getSurveytime().toString(). For example, a type 2 record sorts after
                // every type 1 record, whatever their times.
                Collections.sort(records, new Comparator<SurveyRecord>() {
                    @Override
                    public int compare(SurveyRecord o1, SurveyRecord o2) {
                        if (o1.getSurveyMsgType() == o2.getSurveyMsgType()) {
                            return o1.getSurveytime().toString().compareTo(o2.getSurveytime().toString());
                        } else {
                            return o1.getSurveyMsgType() - o2.getSurveyMsgType();
                        }
                    }
                });
                // Each converter reads the sorted list; blood pressure is split into the all,
                // morning and night lists at the same time.
                RecordToJSONUntil.toBloodPressureEntity(records, mBloodPressureEntityList, mBloodPressureEntityListMorning, mBloodPressureEntityListNight);
                RecordToJSONUntil.toBloodSugarEntity(records, mBloodSugarEventEntityList);
                RecordToJSONUntil.toBloodOxygenEntity(records, mBloodOxygenEntityList);
                RecordToJSONUntil.toTemperatureEntity(records, mTemperatureEntityList);
                RecordToJSONUntil.toDynamometerEntity(records, mGripEventEntityList);
                RecordToJSONUntil.toWeightEntity(records, mWeightEventEntityList);
                RecordToJSONUntil.toCholesterolEntity(records, mCholesterolEventEntityList);
                RecordToJSONUntil.toUricAcidEntity(records, mUricAcidEventEntityList);
                RecordToJSONUntil.toBloodFatEntity(records, mBloodFatEventEntityList);

                try {
                    // Filtering happens after conversion, so an unrequested type ends up with an
                    // empty list and is left out by getReportContent. push still fires for it, and
                    // the 200 ms pauses space the nine notifications apart.
                    if (!requestContentSet.contains(1)) {
                        mBloodPressureEntityList.clear();
                        mBloodPressureEntityListMorning.clear();
                        mBloodPressureEntityListNight.clear();
                    }
                    push(1);
                    Thread.sleep(200);
                    if (!requestContentSet.contains(2))
                        mBloodSugarEventEntityList.clear();
                    push(2);
                    Thread.sleep(200);
                    if (!requestContentSet.contains(3))
                        mBloodOxygenEntityList.clear();
                    push(3);
                    Thread.sleep(200);
                    if (!requestContentSet.contains(5))
                        mTemperatureEntityList.clear();
                    push(5);
                    Thread.sleep(200);
                    if (!requestContentSet.contains(6))
                        mGripEventEntityList.clear();
                    push(6);
                    Thread.sleep(200);
                    if (!requestContentSet.contains(9))
                        mWeightEventEntityList.clear();
                    push(9);
                    Thread.sleep(200);
                    if (!requestContentSet.contains(10))
                        mCholesterolEventEntityList.clear();
                    push(10);
                    Thread.sleep(200);
                    if (!requestContentSet.contains(11))
                        mUricAcidEventEntityList.clear();
                    push(11);
                    Thread.sleep(200);
                    if (!requestContentSet.contains(13))
                        mBloodFatEventEntityList.clear();
                    push(13);
                    Thread.sleep(200);
                    // Signals that every type has been pushed, so the page can read
                    // getReportContent and the getters.
                    pushContent();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化有效档案权限
     */
    private void initEffectiveContentSet() {
        //血压
        if (Constants.surveyPowerCheck(surveyMemberEntity, 1)) {
            // Codes 1 to 11 and 13 are checked and 12 is not. Codes 4, 7 and 8 can enter the set
            // even though no entity list, push or getter exists for them.
            effectiveContentSet.add(1);
        }
        //血糖
        if (Constants.surveyPowerCheck(surveyMemberEntity, 2)) {
            effectiveContentSet.add(2);
        }
        //血氧
        if (Constants.surveyPowerCheck(surveyMemberEntity, 3)) {
            effectiveContentSet.add(3);
        }
        //心率
        if (Constants.surveyPowerCheck(surveyMemberEntity, 4)) {
            effectiveContentSet.add(4);
        }
        //体温
        if (Constants.surveyPowerCheck(surveyMemberEntity, 5)) {
            effectiveContentSet.add(5);
        }
        //握力
        if (Constants.surveyPowerCheck(surveyMemberEntity, 6)) {
            effectiveContentSet.add(6);
        }
        //尿常规
        if (Constants.surveyPowerCheck(surveyMemberEntity, 7)) {
            effectiveContentSet.add(7);
        }
        //潜血
        if (Constants.surveyPowerCheck(surveyMemberEntity, 8)) {
            effectiveContentSet.add(8);
        }
        //体重
        if (Constants.surveyPowerCheck(surveyMemberEntity, 9)) {
            effectiveContentSet.add(9);
        }
        //胆固醇
        if (Constants.surveyPowerCheck(surveyMemberEntity, 10)) {
            effectiveContentSet.add(10);
        }
        //尿酸
        if (Constants.surveyPowerCheck(surveyMemberEntity, 11)) {
            effectiveContentSet.add(11);
        }
        //血脂
        if (Constants.surveyPowerCheck(surveyMemberEntity, 13)) {
            effectiveContentSet.add(13);
        }
    }

    @JavascriptInterface
    public void addRequestContent(int s) {
        // Types the member lacks permission for are ignored, so a request can never widen access.
        // The change only affects the lists the next time the database callback runs.
        if (effectiveContentSet.contains(s)) {
            requestContentSet.add(s);
        }
    }

    @JavascriptInterface
    public void removeRequestContent(int s) {
        // Removing a code that is absent does nothing; permission is not checked here.
        requestContentSet.remove(s);
    }

    private int getAge(int y, int m, int d) throws Exception {
        // Parses the parts as "y-m-d" text, so m is 1-based, matching the +1 applied to Calendar
        // months below.
        String bdstr = String.valueOf(y) + '-' + String.valueOf(m) + '-' + String.valueOf(d);
        Date birthDay = new SimpleDateFormat("yyyy-MM-dd").parse(bdstr);
        //获取当前系统时间
        Calendar cal = Calendar.getInstance();
        //如果出生日期大于当前时间，则抛出异常
        if (cal.before(birthDay)) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }
        //取出系统当前时间的年、月、日部分
        int yearNow = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the +1 puts both dates on the same 1 to 12 scale.
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        //将日期设置为出生日期
        cal.setTime(birthDay);
        //取出出生日期的年、月、日部分
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        //当前年与出生年相减，初步计算年龄
        int age = yearNow - yearBirth;
        //当前月与出生月相比，如果小于出生月，则年龄上减1，表示不满多少周岁
        if (monthNow <= monthBirth) {
            //如果月份相等，再比较日期，如果未到出生日，也不满
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--;
            } else {
                //monthNow<monthBirth
                age--;
            }
        }
        return age;
    }

    @JavascriptInterface
    public String getMember() throws Exception {
        // The query's result is not read here; every field below comes from the surveyMemberEntity
        // captured at construction.
        dataBase.queryMember();

        MyStringJoiner stringJoiner = new MyStringJoiner(",", "{", "}");
        // Numeric fields are added unquoted and the avatar and nickname in quotes. age is the
        // stored value, not one worked out by getAge.
        stringJoiner.add("\"dbid\":" + surveyMemberEntity.getDbid());
        stringJoiner.add("\"avator\":\"" + surveyMemberEntity.getAvator() + "\"");
        stringJoiner.add("\"nickname\":\"" + surveyMemberEntity.getNickname() + "\"");
        stringJoiner.add("\"sex\":" + surveyMemberEntity.getSex());
        stringJoiner.add("\"height\":" + surveyMemberEntity.getHeight());
        stringJoiner.add("\"weight\":" + surveyMemberEntity.getWeight());
        stringJoiner.add("\"age\":" + surveyMemberEntity.getAge());
        stringJoiner.add("\"birthdate_year\":" + surveyMemberEntity.getBirthDate_Year());
        stringJoiner.add("\"birthdate_month\":" + surveyMemberEntity.getBirthDate_Month());
        stringJoiner.add("\"birthdate_day\":" + surveyMemberEntity.getBirthDate_Day());
        return stringJoiner.toString();
    }

    @JavascriptInterface
    public void setRequestTime(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @JavascriptInterface
    public String getRequestTime() {
        // Keeps only the text before the first space of each time, so a date-time written as "date
        // time" yields the date part, and a value with no space is returned whole.
        return "{\"begintime\": \"" + startTime.split(" ")[0] + "\",\"endtime\": \"" + endTime.split(" ")[0] + "\"}";
    }

    @JavascriptInterface
    public void getRecord() {
        // Builds {"starttime", "endtime", "surveymemberid"} for queryRecord. Results arrive later
        // through the callback registered in the constructor, not as a return value.
        JSONObject paramJSON = new JSONObject();
        String addEvent = null;
        try {
            paramJSON.put("starttime", startTime);
            paramJSON.put("endtime", endTime);
            paramJSON.put("surveymemberid", surveyMemberEntity.getDbid());
            addEvent = paramJSON.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If building the JSON fails, addEvent stays null and no query is sent, so the listener is
        // never notified.
        if (addEvent != null) {
            dataBase.queryRecord(addEvent);
        }
    }

    /**
     * Does nothing without a listener, so the callback can run before setOnGetRecord is called.
     */
    public void push(int recordType) {
        if (onGetRecord != null)
            onGetRecord.recordType(recordType);
    }

    public void pushContent() {
        if (onGetRecord != null)
            onGetRecord.content();
    }

    @JavascriptInterface
    public String getReportContent() {
        // Lists the codes of non-empty lists in a fixed order. With only blood pressure and weight
        // data this returns {"reportContentData":[1,9]}.
        MyStringJoiner reportContentDataStringJoiner = new MyStringJoiner(",", "{\"reportContentData\":[", "]}");
        if (mBloodPressureEntityList != null && mBloodPressureEntityList.size() != 0) {
            reportContentDataStringJoiner.add("1");
        }
        if (mBloodSugarEventEntityList != null && mBloodSugarEventEntityList.size() != 0) {
            reportContentDataStringJoiner.add("2");
        }
        if (mBloodOxygenEntityList != null && mBloodOxygenEntityList.size() != 0) {
            reportContentDataStringJoiner.add("3");
        }
        if (mTemperatureEntityList != null && mTemperatureEntityList.size() != 0) {
            reportContentDataStringJoiner.add("5");
        }
        if (mGripEventEntityList != null && mGripEventEntityList.size() != 0) {
            reportContentDataStringJoiner.add("6");
        }
        if (mWeightEventEntityList != null && mWeightEventEntityList.size() != 0) {
            reportContentDataStringJoiner.add("9");
        }
        if (mCholesterolEventEntityList != null && mCholesterolEventEntityList.size() != 0) {
            reportContentDataStringJoiner.add("10");
        }
        if (mUricAcidEventEntityList != null && mUricAcidEventEntityList.size() != 0) {
            reportContentDataStringJoiner.add("11");
        }
        if (mBloodFatEventEntityList != null && mBloodFatEventEntityList.size() != 0) {
            reportContentDataStringJoiner.add("13");
        }
        return reportContentDataStringJoiner.toString();
    }

    /**
     * @param number 0：全部血压数据；1：早间血压数据；2：晚间血压数据
     */
    @JavascriptInterface
    public String getBloodPressure(int number) {
        // Any number other than 0, 1 or 2 falls through the switch and returns null.
        String bloodPressure = null;
        switch (number) {
            case 0:
                bloodPressure = RecordToJSONUntil.toBloodPressureJson(mBloodPressureEntityList);
                break;
            case 1:
                bloodPressure = RecordToJSONUntil.toBloodPressureJson(mBloodPressureEntityListMorning);
                break;
            case 2:
                bloodPressure = RecordToJSONUntil.toBloodPressureJson(mBloodPressureEntityListNight);
                break;
        }
        return bloodPressure;
    }

    /**
     * @param bloodGlucoseSelect 1 卡片  2 列表
     */
    @JavascriptInterface
    public String getBloodGlucose(int bloodGlucoseSelect) {
        // Values other than 1 (card view) and 2 (table view) return null. Both views read the same
        // blood sugar list.
        switch (bloodGlucoseSelect) {
            case 1:
                return RecordToJSONUntil.toBloodGlucoseJson(mBloodSugarEventEntityList);
            case 2:
                return RecordToJSONUntil.toBloodGlucoseTableJson(mBloodSugarEventEntityList);
        }
        return null;
    }

    @JavascriptInterface
    public String getBloodOxygen() {
        // Like the getters below, this serialises whatever the last callback left in the list;
        // before any callback, or for an unrequested type, the list is empty.
        return RecordToJSONUntil.toBloodOxygenJson(mBloodOxygenEntityList);
    }

    @JavascriptInterface
    public String getTemperature() {

        return RecordToJSONUntil.toTemperatureJson(mTemperatureEntityList);
    }

    @JavascriptInterface
    public String getDynamometer() {

        return RecordToJSONUntil.toDynamometerJson(mGripEventEntityList);
    }

    @JavascriptInterface
    public String getWeight() {
        return RecordToJSONUntil.toWeightJson(mWeightEventEntityList);
    }

    @JavascriptInterface
    public String getCholesterol() {
        return RecordToJSONUntil.toCholesterolJson(mCholesterolEventEntityList);
    }

    @JavascriptInterface
    public String getUricAcid() {
        return RecordToJSONUntil.toUricAcidJson(mUricAcidEventEntityList);
    }

    @JavascriptInterface
    public String getBloodFat() {
        // Blood fat is code 13 in push and getReportContent, and its list is emptied when 13 is
        // not requested.
        return RecordToJSONUntil.toBloodFatJson(mBloodFatEventEntityList);
    }
}
