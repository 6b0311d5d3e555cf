/*
 * Holds one cholesterol measurement record in private fields with getters and setters, and makes
 * it Parcelable. writeToParcel writes fourteen values, then the nested CustomRecordEntity, then
 * the checked flag as one byte, and CREATOR reads them back in that same order into an instance
 * built by the no-argument constructor. Unlike BloodSugarEventEntity it has no survey-state,
 * medication or edit fields, and it does keep checked across a parcel. Any new field must be added
 * at the same position on both sides.
 */
package com.belvolix.health.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CholesterolEventEntity implements Parcelable {
    private int devdbid=0;
    private String surveytime;
    private int concentration=0;
    private int nLevel = 0;
    private int recordcount = 0;
    private int surveyMemberID = 0;
    private int subdevid=0;       //子设备类型
    private int subdevuserid=0;     //子设备用户ID
    private int savetype=0;  //数据来源
    private int devmodel=0;  //设备模型
    private int guid=0;  //guid关联

    private int start=1;  //uuid开始index
    private int end=1;      //uuid尾部index

    /**
     * Created eagerly so a new instance never returns null here. A setter call or a parcel that
     * held null can still leave it null.
     */
    private CustomRecordEntity customRecordEntity=new CustomRecordEntity();
    private int dbid=0;  //索引id
    /**
     * Parcelled as a byte after the nested record, so its value survives a parcel round trip.
     */
    private boolean checked=false;

    public CholesterolEventEntity() {
        super();
    }

    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    public int getDevdbid() {
        return devdbid;
    }

    public void setDevdbid(int devid) {
        this.devdbid = devid;
    }

    /**
     * The getter is getRecordCount while the setter is setRecordcount; the case differs between
     * them.
     */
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

    public int getConcentration() {
        return concentration;
    }

    public void setConcentration(int concentration) {
        this.concentration = concentration;
    }

    public int getLevel() {
        return nLevel;
    }

    public void setLevel(int level) {
        this.nLevel = level;
    }

    public int getSurveyMemberID(){return this.surveyMemberID;}

    public void setSurveyMemberID(int surveymemberid){this.surveyMemberID=surveymemberid;}

    public int getSubdevid() {
        return subdevid;
    }

    public void setSubdevid(int subdevid) { this.subdevid = subdevid; }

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

    public int getStart() {
        return start;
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

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Mirrors writeToParcel field by field. A Parcel has no tags, so a mismatch in one read shifts
     * every value after it, including the trailing checked byte.
     */
    public static final Parcelable.Creator<CholesterolEventEntity> CREATOR
            = new Parcelable.Creator<CholesterolEventEntity>() {
        public CholesterolEventEntity createFromParcel(Parcel in) {
            CholesterolEventEntity entity=new CholesterolEventEntity();
            entity.dbid=in.readInt();
            entity.devdbid=in.readInt();
            entity.surveytime=in.readString();
            entity.concentration=in.readInt();
            entity.nLevel=in.readInt();
            entity.recordcount=in.readInt();
            entity.surveyMemberID=in.readInt();
            entity.subdevid=in.readInt();
            entity.subdevuserid=in.readInt();
            entity.savetype=in.readInt();
            entity.devmodel=in.readInt();
            entity.guid=in.readInt();
            entity.start=in.readInt();
            entity.end=in.readInt();
            // CustomRecordEntity's class loader lets its CREATOR be resolved; this read must
            // follow end and precede the checked byte.
            entity.customRecordEntity=in.readParcelable(CustomRecordEntity.class.getClassLoader());
            // Any non-zero byte reads as true. writeToParcel only writes 1 or 0, so the value
            // round-trips unchanged.
            entity.checked=in.readByte()!=0;
            return entity;
        }

        public CholesterolEventEntity[] newArray(int size) {
            return new CholesterolEventEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order: dbid, devdbid, surveytime, concentration, nLevel, recordcount, surveyMemberID,
     * the four device ints, guid, start, end, the nested record, then checked.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.dbid);
        dest.writeInt(this.devdbid);
        dest.writeString(this.surveytime);
        dest.writeInt(this.concentration);
        dest.writeInt(this.nLevel);
        dest.writeInt(this.recordcount);
        dest.writeInt(this.surveyMemberID);
        dest.writeInt(this.subdevid);
        dest.writeInt(this.subdevuserid);
        dest.writeInt(this.savetype);
        dest.writeInt(this.devmodel);
        dest.writeInt(this.guid);
        dest.writeInt(this.start);
        dest.writeInt(this.end);
        // Unlike BloodSugarEventEntity, the caller's flags are passed on to the nested record.
        dest.writeParcelable(this.customRecordEntity,flags);
        // Encoded as 1 for true and 0 for false; it must stay the last write to match the final
        // readByte.
        dest.writeByte((byte)(this.checked?1:0));

    }
}
