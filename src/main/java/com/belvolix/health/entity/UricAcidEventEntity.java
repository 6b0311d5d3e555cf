/*
 * Holds one uric acid reading, an int concentration, with its record, device, member and
 * save-related ids, and flattens it into an Android Parcel for passing between components.
 * writeToParcel emits the fields in a fixed sequence ending with the checked flag, and CREATOR
 * rebuilds a fresh object by reading that same sequence through the setters. Because every value
 * is positional, both methods must change in step, and checked survives the round trip here.
 */
package com.belvolix.health.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UricAcidEventEntity implements Parcelable
{
	private int dbid;		// 记录ID
	private int devdbid; // 设备ID
	private int recordcount = 0;
	private String surveytime; // 用户测量时间
	private int concentration; // 尿酸浓度
	/**
	 * Held as nLevel but reached through getLevel and setLevel; the parcel carries it right after
	 * concentration.
	 */
	private int nLevel = 0;
	private int surveyMemberID = 0;
	private int subdevid = 0;
	private int subdevuserid = 0;
	private int savetype = 0;
	private int devmodel = 0;
	private int guid = 0;
	/**
	 * start and end default to 1, unlike the other counters, which default to 0.
	 */
	private int start = 1;
	private int end = 1;
	/**
	 * Every new instance owns a non-null CustomRecordEntity until setCustomRecordEntity replaces
	 * it, possibly with null.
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

	public int getConcentration() {
		return concentration;
	}

	public void setConcentration(int concentration) {
		this.concentration = concentration;
	}

	public int getLevel() {
		return nLevel;
	}
	
	public void setLevel(int nlevel) {
		nLevel = nlevel;
	}

	public int getSurveyMemberID() {
	    return surveyMemberID;
	}
	
	public void setSurveyMemberID(int _surveyMemberID) {
	    surveyMemberID = _surveyMemberID;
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
	 * Zero means the flattened data contains no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order is dbid, devdbid, surveytime, concentration, nLevel, recordcount, then the remaining
	 * ids, the nested entity and checked; createFromParcel must read the same order, or each later
	 * value lands in the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dbid);
		dest.writeInt(devdbid);
		dest.writeString(surveytime);
		dest.writeInt(concentration);
		dest.writeInt(nLevel);
		dest.writeInt(recordcount);
		dest.writeInt(surveyMemberID);
		dest.writeInt(subdevid);
		dest.writeInt(subdevuserid);
		dest.writeInt(savetype);
		dest.writeInt(devmodel);
		dest.writeInt(guid);
		dest.writeInt(start);
		dest.writeInt(end);
		// The incoming flags are passed on to the nested entity's own writeToParcel; a null field
		// is written as a null marker.
		dest.writeParcelable(customRecordEntity, flags);
		// The flag goes as one byte, 1 for true and 0 for false, and must stay last because
		// createFromParcel reads it last.
		dest.writeByte((byte) (checked ? 1 : 0));
	}
	/**
	 * Unparceling looks this field up by the name CREATOR, so the name and its public static final
	 * form must not change.
	 */
	public static final Creator<UricAcidEventEntity> CREATOR = new Creator<UricAcidEventEntity>() {
		// Each read consumes the next value in the stream, so this sequence has to mirror
		// writeToParcel line for line.
		@Override
		public UricAcidEventEntity createFromParcel(Parcel source) {
			UricAcidEventEntity uricAcidEventAcidEventEntity = new UricAcidEventEntity();
			uricAcidEventAcidEventEntity.setDbid(source.readInt());
			uricAcidEventAcidEventEntity.setDevdbid(source.readInt());
			uricAcidEventAcidEventEntity.setSurveytime(source.readString());
			uricAcidEventAcidEventEntity.setConcentration(source.readInt());
			uricAcidEventAcidEventEntity.setLevel(source.readInt());
			uricAcidEventAcidEventEntity.setRecordcount(source.readInt());
			uricAcidEventAcidEventEntity.setSurveyMemberID(source.readInt());
			uricAcidEventAcidEventEntity.setSubdevid(source.readInt());
			uricAcidEventAcidEventEntity.setSubdevuserid(source.readInt());
			uricAcidEventAcidEventEntity.setSavetype(source.readInt());
			uricAcidEventAcidEventEntity.setDevmodel(source.readInt());
			uricAcidEventAcidEventEntity.setGuid(source.readInt());
			uricAcidEventAcidEventEntity.setStart(source.readInt());
			uricAcidEventAcidEventEntity.setEnd(source.readInt());
			// Uses CustomRecordEntity's class loader so the stored class name can be resolved; a
			// null written earlier yields null here.
			uricAcidEventAcidEventEntity.setCustomRecordEntity((CustomRecordEntity)source.readParcelable(CustomRecordEntity.class.getClassLoader()));
			// Any nonzero byte reads as true, so a written 1 restores checked as true and 0
			// restores false.
			uricAcidEventAcidEventEntity.setChecked(source.readByte() != 0);
			return uricAcidEventAcidEventEntity;
		}

		// Supplies an array of size null entries when Parcel reads arrays of this type.
		@Override
		public UricAcidEventEntity[] newArray(int size) {
			return new UricAcidEventEntity[size];
		}
	};
}
