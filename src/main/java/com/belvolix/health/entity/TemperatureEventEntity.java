/*
 * Holds one temperature reading with its record, device, member and save-related ids, and flattens
 * it into an Android Parcel so it can be passed between components. writeToParcel writes the
 * fields in a fixed sequence, and CREATOR rebuilds a fresh object by reading that same sequence
 * back through the setters, so the two methods must change together. The checked flag is kept only
 * in memory and is not carried across.
 */
package com.belvolix.health.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TemperatureEventEntity implements Parcelable
{
	private int dbid;			// 记录ID
	private int startdbid;		//记录组启动ID
	private int devdbid; 		// 设备ID
	private int recordcount = 0;
	private String surveytime; 	// 用户测量时间
	private int temperature; 	// 体温
	private int surveyMemberID = 0;
	private int level = 0;
	private int subdevid = 0;
	private int subdevuserid = 0;
	private int savetype = 0;
	private int devmodel = 0;
	private int guid = 0;
	/**
	 * start and end begin at 1 while the other counters begin at 0; a rebuilt copy takes whatever
	 * values were written.
	 */
	private int start = 1;
	private int end = 1;
	/**
	 * Each instance starts with its own CustomRecordEntity, but the setter accepts any reference,
	 * including null, and that reference is what gets parceled.
	 */
	private CustomRecordEntity customRecordEntity = new CustomRecordEntity();
	private boolean checked = false;		// 本记录是否被筛选选中，默认为没选中状态
	public int getDbid() {
		return dbid;
	}

	public void setDbid(int dbid) {
		this.dbid = dbid;
	}
	
	public int getStartdbid() {
		return startdbid;
	}

	public void setStartdbid(int startdbid) {
		this.startdbid = startdbid;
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

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getSurveyMemberID() {
	    return surveyMemberID;
	}
	
	public void setSurveyMemberID(int _surveyMemberID) {
	    surveyMemberID = _surveyMemberID;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int _level) {
		level = _level;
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
	 * Returning 0 declares that the parcel holds no file descriptors or other special objects.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order differs from declaration order: surveytime comes before temperature, and
	 * recordcount comes after it. createFromParcel reads in exactly this order, so adding or
	 * moving a field here without the same change there shifts every later value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dbid);
		dest.writeInt(startdbid);
		dest.writeInt(devdbid);
		dest.writeString(surveytime);
		dest.writeInt(temperature);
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
		// Writes the nested entity's class name and then its own fields, or a null marker when the
		// field is null.
		dest.writeParcelable(customRecordEntity, 0);
	}
	/**
	 * Android finds this field by the exact name CREATOR when unparceling, so it has to remain
	 * public, static and final.
	 */
	public static final Creator<TemperatureEventEntity> CREATOR = new Creator<TemperatureEventEntity>() {
		// A new instance is built first, so checked, which is never read back, keeps its
		// initializer and is always false on a rebuilt copy.
		@Override
		public TemperatureEventEntity createFromParcel(Parcel source) {
			TemperatureEventEntity temperatureEventEntity = new TemperatureEventEntity();
			temperatureEventEntity.setDbid(source.readInt());
			temperatureEventEntity.setStartdbid(source.readInt());
			temperatureEventEntity.setDevdbid(source.readInt());
			temperatureEventEntity.setSurveytime(source.readString());
			temperatureEventEntity.setTemperature(source.readInt());
			temperatureEventEntity.setRecordcount(source.readInt());
			temperatureEventEntity.setSurveyMemberID(source.readInt());
			temperatureEventEntity.setLevel(source.readInt());
			temperatureEventEntity.setSubdevid(source.readInt());
			temperatureEventEntity.setSubdevuserid(source.readInt());
			temperatureEventEntity.setSavetype(source.readInt());
			temperatureEventEntity.setDevmodel(source.readInt());
			temperatureEventEntity.setGuid(source.readInt());
			temperatureEventEntity.setStart(source.readInt());
			temperatureEventEntity.setEnd(source.readInt());
			// The class loader lets the framework resolve the written class name to
			// CustomRecordEntity's own CREATOR; a null written earlier comes back as null and
			// replaces the default instance.
			temperatureEventEntity.setCustomRecordEntity((CustomRecordEntity)source.readParcelable(CustomRecordEntity.class.getClassLoader()));
			return temperatureEventEntity;
		}

		// Parcel calls this when reading typed arrays; it returns size empty slots that the reader
		// then fills.
		@Override
		public TemperatureEventEntity[] newArray(int size) {
			return new TemperatureEventEntity[size];
		}
	};
}
