/*
 * Carries no logic: each field has a getter and a setter that only read or write it. Parsing code
 * fills the shared fields (time, type, display text, member) and then sets the one detail entity
 * for surveytype. List and detail screens read these back and keep their own selection, live-data
 * and broadcast state in the three flags. Nothing here checks that the detail entity matches
 * surveytype, so callers must keep that rule.
 */
package com.belvolix.health.entity;

/**
 * One record as the overview, list and detail screens show it: the display text from
 * EventJsonParse.surveyEventParse plus the detail entity of its survey type. At most one of the
 * detail entities is set, the one that matches surveytype; the rest stay null.
 */
public class OverviewEntity {
    private int dbid;           // 记录ID
    private int devdbid;        // 设备ID
    private String surveytime;  // 测量时间
    /**
     * Picks the one detail getter worth reading; the getters for the other types return null.
     */
    private int surveytype;     // 测量类型
    /**
     * Already-formatted text; no number is parsed back out of it here.
     */
    private String surveyRlt;   // 显示的测量结果，如 "120/80"
    /**
     * Held as text; nothing in this class parses it.
     */
    private String surveyMsg;   // surveymsg 的 JSON 文本
    private String surveyUnit;  // 单位
    private int surveymemberid; // 测量人ID
    /**
     * subdevid, subdevuserid, savetype, devmodel, guid and level all start at 0 until set.
     */
    private int subdevid = 0;
    private int subdevuserid = 0;
    private int savetype = 0;   // 0、1 测量记录，2 自定义记录
    private int devmodel = 0;
    private int guid = 0;
    private int level = 0;

    /**
     * Every detail entity starts as null, so a new OverviewEntity has none until the parser sets
     * the one for surveytype.
     */
    private BloodPressureEventEntity bloodPressureEventEntity;
    private BloodSugarEventEntity bloodSugarEventEntity;
    private BloodOxygenEventEntity bloodOxygenEventEntity;
    /**
     * GripEventEntity is Parcelable, so a screen can pass it on its own in an Intent.
     */
    private GripEventEntity gripEventEntity;
    private TemperatureEventEntity temperatureEventEntity;
    private WeightEventEntity weightEventEntity;
    private CholesterolEventEntity cholesterolEventEntity;
    private UricAcidEventEntity uricAcidEventEntity;
    private RopeSkipEventEntity ropeSkipEventEntity;
    private BloodFatEventEntity bloodFatEventEntity;
    /**
     * This is separate from the CustomRecordEntity that a GripEventEntity holds; setting this
     * field doesn't change that one.
     */
    private CustomRecordEntity customRecordEntity;

    private boolean checked = false;             // 本记录是否被筛选选中
    private boolean realTime = false;            // 测量尚未结束（end 为 0），详情页从实时列表取数据
    private boolean surveyRecordModPost = false; // 离开详情页时是否发出记录修改广播

    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    public int getDevdbid() {
        return devdbid;
    }

    public void setDevdbid(int devdbid) {
        this.devdbid = devdbid;
    }

    public String getSurveytime() {
        return surveytime;
    }

    /**
     * Stored as given, with no format check.
     */
    public void setSurveytime(String surveytime) {
        this.surveytime = surveytime;
    }

    public int getSurveytype() {
        return surveytype;
    }

    /**
     * Changing the type doesn't clear or swap the detail entity, so the matching one must be set
     * as well.
     */
    public void setSurveytype(int surveytype) {
        this.surveytype = surveytype;
    }

    public String getSurveyRlt() {
        return surveyRlt;
    }

    public void setSurveyRlt(String surveyRlt) {
        this.surveyRlt = surveyRlt;
    }

    public String getSurveyMsg() {
        return surveyMsg;
    }

    public void setSurveyMsg(String surveyMsg) {
        this.surveyMsg = surveyMsg;
    }

    public String getSurveyUnit() {
        return surveyUnit;
    }

    public void setSurveyUnit(String surveyUnit) {
        this.surveyUnit = surveyUnit;
    }

    public int getSurveymemberid() {
        return surveymemberid;
    }

    public void setSurveymemberid(int surveymemberid) {
        this.surveymemberid = surveymemberid;
    }

    public int getSubdevid() {
        return subdevid;
    }

    public void setSubdevid(int subdevid) {
        this.subdevid = subdevid;
    }

    public int getSubdevuserid() {
        return subdevuserid;
    }

    public void setSubdevuserid(int subdevuserid) {
        this.subdevuserid = subdevuserid;
    }

    /**
     * Per the field's note, both 0 and 1 mean a survey record, so a test for one must not compare
     * with 1 alone.
     */
    public int getSavetype() {
        return savetype;
    }

    public void setSavetype(int savetype) {
        this.savetype = savetype;
    }

    public int getDevmodel() {
        return devmodel;
    }

    public void setDevmodel(int devmodel) {
        this.devmodel = devmodel;
    }

    public int getGuid() {
        return guid;
    }

    public void setGuid(int guid) {
        this.guid = guid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Returns the held object, not a copy, so edits made through it change this entity; the same
     * holds for every detail getter.
     */
    public BloodPressureEventEntity getBloodPressureEventEntity() {
        return bloodPressureEventEntity;
    }

    public void setBloodPressureEventEntity(BloodPressureEventEntity bloodPressureEventEntity) {
        this.bloodPressureEventEntity = bloodPressureEventEntity;
    }

    public BloodSugarEventEntity getBloodSugarEventEntity() {
        return bloodSugarEventEntity;
    }

    public void setBloodSugarEventEntity(BloodSugarEventEntity bloodSugarEventEntity) {
        this.bloodSugarEventEntity = bloodSugarEventEntity;
    }

    public BloodOxygenEventEntity getBloodOxygenEventEntity() {
        return bloodOxygenEventEntity;
    }

    public void setBloodOxygenEventEntity(BloodOxygenEventEntity bloodOxygenEventEntity) {
        this.bloodOxygenEventEntity = bloodOxygenEventEntity;
    }

    public GripEventEntity getGripEventEntity() {
        return gripEventEntity;
    }

    /**
     * Setting null drops the grip details; no other field changes.
     */
    public void setGripEventEntity(GripEventEntity gripEventEntity) {
        this.gripEventEntity = gripEventEntity;
    }

    public TemperatureEventEntity getTemperatureEventEntity() {
        return temperatureEventEntity;
    }

    public void setTemperatureEventEntity(TemperatureEventEntity temperatureEventEntity) {
        this.temperatureEventEntity = temperatureEventEntity;
    }

    public WeightEventEntity getWeightEventEntity() {
        return weightEventEntity;
    }

    public void setWeightEventEntity(WeightEventEntity weightEventEntity) {
        this.weightEventEntity = weightEventEntity;
    }

    public CholesterolEventEntity getCholesterolEventEntity() {
        return cholesterolEventEntity;
    }

    public void setCholesterolEventEntity(CholesterolEventEntity cholesterolEventEntity) {
        this.cholesterolEventEntity = cholesterolEventEntity;
    }

    public UricAcidEventEntity getUricAcidEventEntity() {
        return uricAcidEventEntity;
    }

    public void setUricAcidEventEntity(UricAcidEventEntity uricAcidEventEntity) {
        this.uricAcidEventEntity = uricAcidEventEntity;
    }

    public RopeSkipEventEntity getRopeSkipEventEntity() {
        return ropeSkipEventEntity;
    }

    public void setRopeSkipEventEntity(RopeSkipEventEntity ropeSkipEventEntity) {
        this.ropeSkipEventEntity = ropeSkipEventEntity;
    }

    public BloodFatEventEntity getBloodFatEventEntity() {
        return bloodFatEventEntity;
    }

    public void setBloodFatEventEntity(BloodFatEventEntity bloodFatEventEntity) {
        this.bloodFatEventEntity = bloodFatEventEntity;
    }

    public CustomRecordEntity getCustomRecordEntity() {
        return customRecordEntity;
    }

    public void setCustomRecordEntity(CustomRecordEntity customRecordEntity) {
        this.customRecordEntity = customRecordEntity;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isRealTime() {
        return realTime;
    }

    /**
     * Only stores the flag; deciding it from end is left to the caller.
     */
    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    public boolean isSurveyRecordModPost() {
        return surveyRecordModPost;
    }

    /**
     * Only stores the flag; sending the broadcast is up to the screen that reads it.
     */
    public void setSurveyRecordModPost(boolean surveyRecordModPost) {
        this.surveyRecordModPost = surveyRecordModPost;
    }
}
