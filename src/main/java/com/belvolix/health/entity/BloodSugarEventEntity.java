/*
 * Holds one blood-sugar measurement record in mutable private fields with plain getters and
 * setters, and makes it Parcelable. writeToParcel writes seventeen values in a fixed order,
 * followed by a nested CustomRecordEntity. CREATOR.createFromParcel builds a fresh instance with
 * the no-argument constructor and reads those values back in the same order, assigning the fields
 * directly. The checked flag is not written, so a copy rebuilt from a parcel always starts with
 * checked false. The nested record is parcelled through its own CREATOR, so both classes' parcel
 * layouts must be kept in step.
 */
package com.belvolix.health.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BloodSugarEventEntity implements Parcelable{
    private int devdbid=0;         //设备数据库索引id
	private String surveytime;  //时间
	private int concentration=0;     //测量结果
	private int nLevel = 0;             //等级
	private int nSurveyState = 0;   //检测时间
	private int nMedication = 0;    //用药情况
	private int recordcount = 0;    //记录号
	private int surveyMemberID = 0; //复测人id
	private int subdevid=0;       //子设备类型
	private int subdevuserid=0;     //子设备用户ID
	private int hasedit=0;       //用户是否修改过

	private int savetype=0;  //数据来源
	private int devmodel=0;  //设备模型
	private int guid=0;  //guid关联

	/**
	 * start and end both default to 1, while every other int field defaults to 0.
	 */
	private int start=1;  //uuid开始index
	private int end=1;      //uuid尾部index

	/**
	 * Created eagerly, so getCustomRecordEntity returns a non-null object on a new instance.
	 * setCustomRecordEntity can still store null, and createFromParcel stores whatever
	 * readParcelable returns.
	 */
	private CustomRecordEntity customRecordEntity=new CustomRecordEntity();
	private int dbid=0;  //索引id
	/**
	 * Kept only in memory: writeToParcel leaves it out, so it resets to false after unparcelling.
	 */
	private boolean checked=false;

    /**
     * The no-argument constructor is what CREATOR uses before it fills every parcelled field by
     * direct assignment.
     */
    public BloodSugarEventEntity() {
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
     * The getter is spelled getRecordCount while the setter is setRecordcount, so callers must use
     * these exact spellings.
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

    public int getSurveyState() {
        return this.nSurveyState ;
    }

    public void setSurveyState(int surveystate) {
        this.nSurveyState = surveystate;
    }

    public int getMedication() {
        return this.nMedication;
    }

    public void setMedication(int medication) {
        this.nMedication = medication;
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

    public void setHasedit(int hasedit) {
        this.hasedit = hasedit;
    }

    public int getHasedit() {
        return this.hasedit;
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
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so adding, removing or reordering a read on one side without the other shifts every
     * later value.
     */
    public static final Parcelable.Creator<BloodSugarEventEntity> CREATOR
            = new Parcelable.Creator<BloodSugarEventEntity>() {
        public BloodSugarEventEntity createFromParcel(Parcel in) {
            BloodSugarEventEntity _bs=new BloodSugarEventEntity();
            _bs.dbid=in.readInt();
            _bs.devdbid=in.readInt();
            // The only String among the leading values; readString returns null if null was
            // written, so surveytime can come back null.
            _bs.surveytime=in.readString();
            _bs.concentration=in.readInt();
            _bs.nLevel=in.readInt();
            _bs.nSurveyState=in.readInt();
            _bs.nMedication=in.readInt();
            _bs.recordcount=in.readInt();
            _bs.surveyMemberID=in.readInt();
            _bs.subdevid=in.readInt();
            _bs.subdevuserid=in.readInt();
            _bs.hasedit=in.readInt();
            _bs.savetype=in.readInt();
            _bs.devmodel=in.readInt();
            _bs.guid=in.readInt();
            _bs.start=in.readInt();
            _bs.end=in.readInt();
            // Passing CustomRecordEntity's class loader lets the nested object's CREATOR be found.
            // This read must stay last to match the final writeParcelable.
            _bs.customRecordEntity=in.readParcelable(CustomRecordEntity.class.getClassLoader());
            return _bs;
        }

        // Returns an array of the requested size with every slot null, as the Creator contract
        // expects.
        public BloodSugarEventEntity[] newArray(int size) {
            return new BloodSugarEventEntity[size];
        }
    };

    /**
     * Returns 0 because none of the parcelled values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format that CREATOR reads: dbid, then devdbid, surveytime, the
     * measurement and state ints, the device ints, start and end, and the nested record last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.dbid);
        dest.writeInt(this.devdbid);
        dest.writeString(this.surveytime);
        dest.writeInt(this.concentration);
        dest.writeInt(this.nLevel);
        dest.writeInt(this.nSurveyState);
        dest.writeInt(this.nMedication);
        dest.writeInt(this.recordcount);
        dest.writeInt(this.surveyMemberID);
        dest.writeInt(this.subdevid);
        dest.writeInt(this.subdevuserid);
        dest.writeInt(this.hasedit);
        dest.writeInt(this.savetype);
        dest.writeInt(this.devmodel);
        dest.writeInt(this.guid);
        dest.writeInt(this.start);
        dest.writeInt(this.end);
        dest.writeParcelable(this.customRecordEntity,0);

    }

}
