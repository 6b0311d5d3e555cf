/*
 * Holds one grip reading together with its record, member and device fields and an attached custom
 * record. Setters fill it from parsed data. writeToParcel flattens every field except checked into
 * a Parcel in a fixed order, and CREATOR rebuilds a new instance by assigning the fields straight
 * from that order. start has a setter but no getter, so its value comes back only through the
 * parcel.
 */
package com.belvolix.health.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of one grip strength reading, passed to the detail screen in an Intent.
 * writeToParcel and CREATOR must read and write the same fields in the same order.
 */
public class GripEventEntity implements Parcelable {
    private int dbid;           // 记录ID
    private int devdbid;        // 设备ID
    private int recordcount = 0;
    private String surveytime;  // 测量时间
    /**
     * Example: a value of 3550 means 35.50 kg.
     */
    private int grip;           // 握力，单位 0.01kg
    private int surveyMemberID = 0;
    private int level = 0;
    private int subdevid = 0;
    private int subdevuserid = 0;
    private int savetype = 0;
    private int devmodel = 0;
    private int guid = 0;
    /**
     * start and end begin at 1 until they are set or read from a parcel.
     */
    private int start = 1;
    private int end = 1;
    /**
     * Created up front so that getCustomRecordEntity returns non-null on a new entity. After
     * setCustomRecordEntity(null), the parcel carries null and the rebuilt copy holds null.
     */
    private CustomRecordEntity customRecordEntity = new CustomRecordEntity();
    /**
     * Not written to the parcel, so a copy rebuilt from a parcel is always unchecked.
     */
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

    public int getRecordCount() {
        return recordcount;
    }

    public void setRecordcount(int recordcount) {
        this.recordcount = recordcount;
    }

    public String getSurveytime() {
        return surveytime;
    }

    public void setSurveytime(String surveytime) {
        this.surveytime = surveytime;
    }

    public int getGrip() {
        return grip;
    }

    /**
     * Takes the raw count in 0.01 kg units, not kilograms.
     */
    public void setGrip(int grip) {
        this.grip = grip;
    }

    public int getSurveyMemberID() {
        return surveyMemberID;
    }

    public void setSurveyMemberID(int surveyMemberID) {
        this.surveyMemberID = surveyMemberID;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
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

    /**
     * Returns the held object, not a copy, so changes made through it show in this entity and in
     * its next parcel.
     */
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

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // surveytime and grip are written before recordcount, not in field order. A new field must
        // go in at the same position here and in createFromParcel.
        dest.writeInt(dbid);
        dest.writeInt(devdbid);
        dest.writeString(surveytime);
        dest.writeInt(grip);
        dest.writeInt(recordcount);
        dest.writeInt(surveyMemberID);
        dest.writeInt(level);
        dest.writeInt(subdevid);
        dest.writeInt(subdevuserid);
        dest.writeInt(savetype);
        dest.writeInt(devmodel);
        dest.writeInt(guid);
        dest.writeInt(start);
        dest.writeInt(end);
        // A nested write, so CustomRecordEntity must itself be Parcelable.
        dest.writeParcelable(customRecordEntity, 0);
    }

    public static final Creator<GripEventEntity> CREATOR = new Creator<GripEventEntity>() {
        @Override
        public GripEventEntity createFromParcel(Parcel source) {
            // Reads must match the exact order of writeToParcel.
            GripEventEntity entity = new GripEventEntity();
            // The no-argument constructor has already set the defaults; each one is overwritten
            // below except checked.
            entity.dbid = source.readInt();
            entity.devdbid = source.readInt();
            entity.surveytime = source.readString();
            entity.grip = source.readInt();
            entity.recordcount = source.readInt();
            entity.surveyMemberID = source.readInt();
            entity.level = source.readInt();
            entity.subdevid = source.readInt();
            entity.subdevuserid = source.readInt();
            entity.savetype = source.readInt();
            entity.devmodel = source.readInt();
            entity.guid = source.readInt();
            entity.start = source.readInt();
            entity.end = source.readInt();
            // Passing the class's own loader lets the framework find CustomRecordEntity's CREATOR.
            entity.customRecordEntity = source.readParcelable(CustomRecordEntity.class.getClassLoader());
            return entity;
        }

        @Override
        public GripEventEntity[] newArray(int size) {
            // The framework fills this array; its slots start as null.
            return new GripEventEntity[size];
        }
    };
}
