/*
 * Holds one weight reading with its BMI, plus record, device, member and save-related ids, and
 * flattens it into an Android Parcel for passing between components. writeToParcel writes the
 * values in a fixed sequence, and CREATOR reads them back in that same sequence into a new
 * instance through the setters. The checked selection flag is not written, so it is lost on the
 * round trip and comes back false.
 */
package com.belvolix.health.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class WeightEventEntity implements Parcelable
{
	private int dbid;		// 记录ID
	private int devdbid; // 设备ID
	private int recordcount = 0;
	private String surveytime; // 用户测量时间
	private int weight; // 体重
	/**
	 * Stored as an int, so only whole numbers are held; it is parceled right after weight.
	 */
	private int bmi; // BMI
	private int surveyMemberID = 0;
	private int level = 0;
	private int subdevid = 0;
	private int subdevuserid = 0;
	private int savetype = 0;
	private int devmodel = 0;
	private int guid = 0;
	/**
	 * start and end default to 1; the other counters default to 0.
	 */
	private int start = 1;
	private int end = 1;
	/**
	 * A fresh CustomRecordEntity is created per instance, but the setter may replace it with null,
	 * which is then parceled as null.
	 */
	private CustomRecordEntity customRecordEntity = new CustomRecordEntity();
	private boolean checked = false;		// 本记录是否被筛选选中，默认为没选中状态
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

	public int getRecordCount()
	{
		return recordcount;
	}
	
	public void setRecordcount(int nCount)
	{
		recordcount = nCount;
	}

	public String getSurveytime() {
		return surveytime;
	}

	public void setSurveytime(String surveytime) {
		this.surveytime = surveytime;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getBmi() {
		return bmi;
	}

	public void setBmi(int bmi) {
		this.bmi = bmi;
	}

	public int getSurveyMemberID() {
	    return surveyMemberID;
	}
	
	public void setSurveyMemberID(int _surveyMemberID) {
	    surveyMemberID = _surveyMemberID;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public int getLevel() {
		return level;
	}

	public int getSubdevid() {
		return subdevid;
	}

	public void setSubdevid(int _subdevid) {
		subdevid = _subdevid;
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

	// 本记录是否被筛选选中，默认为没选中状态
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean b) {
		this.checked = b;
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Sequence is dbid, devdbid, surveytime, weight, bmi, recordcount, surveyMemberID, level, the
	 * remaining ids, start, end, then the nested entity; createFromParcel depends on exactly this
	 * order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dbid);
		dest.writeInt(devdbid);
		dest.writeString(surveytime);
		dest.writeInt(weight);
		dest.writeInt(bmi);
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
		// Flags are fixed at 0 for the nested entity, which is written after its class name, or as
		// a null marker when absent.
		dest.writeParcelable(customRecordEntity, 0);
	}
	/**
	 * Android resolves this by the field name CREATOR, so it must stay public, static and final.
	 */
	public static final Creator<WeightEventEntity> CREATOR = new Creator<WeightEventEntity>() {
		// Builds a new instance, so checked keeps its initial false because nothing is read for
		// it.
		@Override
		public WeightEventEntity createFromParcel(Parcel source) {
			WeightEventEntity weightEventEntity = new WeightEventEntity();
			weightEventEntity.setDbid(source.readInt());
			weightEventEntity.setDevdbid(source.readInt());
			weightEventEntity.setSurveytime(source.readString());
			weightEventEntity.setWeight(source.readInt());
			weightEventEntity.setBmi(source.readInt());
			weightEventEntity.setRecordcount(source.readInt());
			weightEventEntity.setSurveyMemberID(source.readInt());
			weightEventEntity.setLevel(source.readInt());
			weightEventEntity.setSubdevid(source.readInt());
			weightEventEntity.setSubdevuserid(source.readInt());
			weightEventEntity.setSavetype(source.readInt());
			weightEventEntity.setDevmodel(source.readInt());
			weightEventEntity.setGuid(source.readInt());
			weightEventEntity.setStart(source.readInt());
			weightEventEntity.setEnd(source.readInt());
			// The class loader is needed to map the stored class name back to CustomRecordEntity;
			// a stored null is returned as null.
			weightEventEntity.setCustomRecordEntity((CustomRecordEntity)source.readParcelable(CustomRecordEntity.class.getClassLoader()));
			return weightEventEntity;
		}

		// Returns size empty slots for Parcel to fill when reading arrays of this type.
		@Override
		public WeightEventEntity[] newArray(int size) {
			return new WeightEventEntity[size];
		}
	};
}
