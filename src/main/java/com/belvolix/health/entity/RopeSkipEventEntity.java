/*
 * Plain holder for one rope-skip record: its ids, the survey time, the jump count and the duration
 * split into hours, minutes and seconds. It also carries the member, sub-device, save-type, model
 * and guid values that the detail page uses to find the member and the data source. Fields without
 * an initializer start at 0, and surveytime starts as null. start and end start at 1, and
 * customRecordEntity starts as a fresh instance.
 */
package com.belvolix.health.entity;

/**
 * One rope skip record: the jump count and the time it took, split into hours, minutes and
 * seconds by EventJsonParse.
 */
public class RopeSkipEventEntity {
    private int dbid;           // 记录ID
    private int devdbid;        // 设备ID
    private String surveytime;  // 测量时间
    /**
     * The detail page shows this number as text.
     */
    private int jumpnum;        // 跳绳次数
    /**
     * Hours, minutes and seconds are kept apart, and the detail page prints only the non-zero
     * parts; for example 0 h 2 min 30 s shows "2" + minute + "30" + second.
     */
    private int jumphour;       // 跳绳用时：时
    private int jumpminute;     // 跳绳用时：分
    private int jumpsecond;     // 跳绳用时：秒
    /**
     * The detail page compares this with each member's dbid to pick the avatar and nickname; 0 is
     * the default when no member is set.
     */
    private int surveyMemberID = 0;
    private int subdevid = 0;
    private int subdevuserid = 0;
    /**
     * savetype, devmodel, subdevid and guid are passed together to Constants.setDataSource by the
     * detail page to fill in the data-source icon and text.
     */
    private int savetype = 0;
    private int devmodel = 0;
    private int guid = 0;
    private int start = 1;
    private int end = 1;
    /**
     * Starts as a new instance, so getCustomRecordEntity returns null only after
     * setCustomRecordEntity(null).
     */
    private CustomRecordEntity customRecordEntity = new CustomRecordEntity();
    private boolean checked = false;    // 本记录是否被筛选选中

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

    public void setSurveytime(String surveytime) {
        this.surveytime = surveytime;
    }

    public int getJumpnum() {
        return jumpnum;
    }

    public void setJumpnum(int jumpnum) {
        this.jumpnum = jumpnum;
    }

    public int getJumphour() {
        return jumphour;
    }

    public void setJumphour(int jumphour) {
        this.jumphour = jumphour;
    }

    public int getJumpminute() {
        return jumpminute;
    }

    public void setJumpminute(int jumpminute) {
        this.jumpminute = jumpminute;
    }

    public int getJumpsecond() {
        return jumpsecond;
    }

    public void setJumpsecond(int jumpsecond) {
        this.jumpsecond = jumpsecond;
    }

    public int getSurveyMemberID() {
        return surveyMemberID;
    }

    public void setSurveyMemberID(int surveyMemberID) {
        this.surveyMemberID = surveyMemberID;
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

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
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
}
