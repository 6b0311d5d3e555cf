/*
 * Holds one record as int fields, a time string, a nested CustomRecordEntity and an in-memory
 * checked flag, with a plain getter and setter for each. It can be flattened into an Android
 * Parcel and rebuilt from one. writeToParcel and CREATOR.createFromParcel are a matched pair: the
 * reader takes values back in exactly the order the writer puts them down. That order differs from
 * the declaration order, since recordcount travels after nLevel, so the two methods must always be
 * edited together.
 */
package com.belvolix.health.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BloodFatEventEntity implements Parcelable {
	private int dbid ;

	private int devdbid ;

	/**
	 * Starts at 0 and is the ninth int in the Parcel, right after nLevel.
	 */
	private int recordcount = 0 ;

	private String surveytime ;

	private int tc ;

	private int tg ;

	private int hdl ;

	private int ldl ;

	private int calc ;

	private int nLevel = 0;
	
	private int surveyMemberID = 0 ;

	private int subdevid = 0 ;


	private int subdevuserid = 0 ;
	private int savetype = 0 ;


	private int devmodel = 0 ;


	private int guid = 0;
	
	/**
	 * start and end both default to 1 rather than 0, and both are parceled, so values set through
	 * the setters survive a round trip.
	 */
	private int start = 1;

	private int end = 1;

	/**
	 * Defaults to a new instance, so the getter returns non-null unless null is passed to the
	 * setter; writeParcelable then writes a null marker and createFromParcel reads null back.
	 */
	private CustomRecordEntity customRecordEntity = new CustomRecordEntity();
	/**
	 * Never written to the Parcel, so every copy built by createFromParcel has it false whatever
	 * the sender held.
	 */
	private boolean checked = false;
	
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
	public int getTc() {
		return tc;
	}
	public void setTc(int tc) {
		this.tc = tc;
	}
	public int getTg() {
		return tg;
	}
	public void setTg(int tg) {
		this.tg = tg;
	}
	public int getHdl() {
		return hdl;
	}
	public void setHdl(int hdl) {
		this.hdl = hdl;
	}
	public int getLdl() {
		return ldl;
	}
	public void setLdl(int ldl) {
		this.ldl = ldl;
	}
	public int getCalc() {
		return calc;
	}
	public void setCalc(int calc) {
		this.calc = calc;
	}
	public int getLevel() {
		return nLevel;
	}
	public void setLevel(int nLevel) {
		this.nLevel = nLevel;
	}
	public int getSurveyMemberID() {
		return surveyMemberID;
	}
	public void setSurveyMemberID(int id) {
		this.surveyMemberID = id;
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

	@Override
	public int describeContents() {
		// Returns 0 because no parceled field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dbid);
		dest.writeInt(devdbid);
		dest.writeString(surveytime);
		dest.writeInt(tc);
		dest.writeInt(tg);
		dest.writeInt(hdl);
		dest.writeInt(ldl);
		dest.writeInt(calc);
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
		dest.writeParcelable(customRecordEntity, 0);
	}
	
	public static final Parcelable.Creator<BloodFatEventEntity> CREATOR = new Parcelable.Creator<BloodFatEventEntity>(){

		@Override
		public BloodFatEventEntity createFromParcel(Parcel source) {
			BloodFatEventEntity info = new BloodFatEventEntity();
			info.dbid = source.readInt();
			info.devdbid = source.readInt();
			info.surveytime = source.readString();
			info.tc = source.readInt();
			info.tg = source.readInt();
			info.hdl = source.readInt();
			info.ldl = source.readInt();
			info.calc = source.readInt();
			info.nLevel = source.readInt();
			info.recordcount = source.readInt();
			info.surveyMemberID = source.readInt();
			info.subdevid = source.readInt();
			info.subdevuserid = source.readInt();
			info.savetype = source.readInt();
			info.devmodel = source.readInt();
			info.guid = source.readInt();
			info.start = source.readInt();
			info.end = source.readInt();
			// Passes the CustomRecordEntity class loader so the nested type can be resolved when
			// the Parcel is read.
			info.customRecordEntity = source.readParcelable(CustomRecordEntity.class.getClassLoader());
			return info;
		}

		@Override
		public BloodFatEventEntity[] newArray(int size) {
			return new BloodFatEventEntity[size];
		}
		
	};
	
}
