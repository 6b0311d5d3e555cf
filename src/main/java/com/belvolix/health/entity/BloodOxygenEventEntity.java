/*
 * Holds one record that combines single readings, eight summary totals and averages, ids, a time
 * string, a nested CustomRecordEntity and an in-memory checked flag, each with a plain getter and
 * setter. It can be flattened into an Android Parcel and rebuilt from one. writeToParcel and
 * CREATOR.createFromParcel must walk the fields in the same order, and that order differs from the
 * declaration order: recordcount follows perfusionindex, and level follows surveyMemberID. Adding
 * a field means adding one write and one read at matching positions in both methods.
 */
package com.belvolix.health.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BloodOxygenEventEntity implements Parcelable {
	
	private int dbid ;
	
	/**
	 * Sent second in the Parcel, between dbid and devdbid, so it shares their position rules.
	 */
	private int startdbid ;

	private int devdbid ;
	
	/**
	 * Starts at 0 and travels after perfusionindex, not after devdbid where it is declared.
	 */
	private int recordcount = 0 ;

	private String surveytime ;

	private int pulserate ;

	private int saturation ;

	private int perfusionindex ;
	
	private int surveyMemberID = 0 ;

	private int level = 0;

	private int subdevid = 0 ;

	
	private int subdevuserid = 0;
	private int savetype = 0;
	private int devmodel = 0;
	private int guid = 0;
	
	/**
	 * These eight summary ints all default to 0 and are parceled in declaration order, after guid
	 * and before start.
	 */
	private int avgfallcount = 0;
	private int avgpulserate = 0;
	private int avgsaturation = 0;
	private int maxsaturation = 0;
	private int minsaturation = 0;
	private int totallesstime = 0;
	private int totalfallcount = 0;
	private int totalrecordtime = 0;
	
	/**
	 * start and end default to 1 and loglevel to 0. loglevel is the last int written, just before
	 * the nested entity.
	 */
	private int start = 1;
	private int end = 1;
	private int loglevel = 0;
	/**
	 * Defaults to a new instance, so the getter is non-null unless null is set; a null value is
	 * written as a null marker and read back as null.
	 */
	private CustomRecordEntity customRecordEntity = new CustomRecordEntity();
	/**
	 * Not written to the Parcel, so a rebuilt copy always has it false.
	 */
	private boolean checked = false;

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
	public int getPulserate() {
		return pulserate;
	}
	public void setPulserate(int pulserate) {
		this.pulserate = pulserate;
	}
	public int getSaturation() {
		return saturation;
	}
	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}
	public int getPerfusionindex() {
		return perfusionindex;
	}
	public void setPerfusionindex(int perfusionindex) {
		this.perfusionindex = perfusionindex;
	}
	public int getSurveyMemberID() {
		return surveyMemberID;
	}
	public void setSurveyMemberID(int id) {
		this.surveyMemberID = id;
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
	public int getAvgfallcount() {
		return avgfallcount;
	}
	public void setAvgfallcount(int avgfallcount) {
		this.avgfallcount = avgfallcount;
	}
	public int getAvgpulserate() {
		return avgpulserate;
	}
	public void setAvgpulserate(int avgpulserate) {
		this.avgpulserate = avgpulserate;
	}
	public int getAvgsaturation() {
		return avgsaturation;
	}
	public void setAvgsaturation(int avgsaturation) {
		this.avgsaturation = avgsaturation;
	}
	public int getMaxsaturation() {
		return maxsaturation;
	}
	public void setMaxsaturation(int maxsaturation) {
		this.maxsaturation = maxsaturation;
	}
	public int getMinsaturation() {
		return minsaturation;
	}
	public void setMinsaturation(int minsaturation) {
		this.minsaturation = minsaturation;
	}
	public int getTotallesstime() {
		return totallesstime;
	}

	public void setTotallesstime(int totallesstime) {

		this.totallesstime = totallesstime;

	}

	public int getTotalfallcount() {

		return totalfallcount;

	}

	public void setTotalfallcount(int totalfallcount) {

		this.totalfallcount = totalfallcount;

	}

	public int getTotalrecordtime() {

		return totalrecordtime;

	}

	public void setTotalrecordtime(int totalrecordtime) {

		this.totalrecordtime = totalrecordtime;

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
	public int getLoglevel() {
		return loglevel;
	}
	public void setLoglevel(int loglevel) {
		this.loglevel = loglevel;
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
		dest.writeInt(startdbid);
		dest.writeInt(devdbid);
		dest.writeString(surveytime);
		dest.writeInt(pulserate);
		dest.writeInt(saturation);
		dest.writeInt(perfusionindex);
		dest.writeInt(recordcount);
		dest.writeInt(surveyMemberID);
		dest.writeInt(level);
		dest.writeInt(subdevid);
		dest.writeInt(subdevuserid);
		dest.writeInt(savetype);
		dest.writeInt(devmodel);
		dest.writeInt(guid);
		dest.writeInt(avgfallcount);
		dest.writeInt(avgpulserate);
		dest.writeInt(avgsaturation);
		dest.writeInt(maxsaturation);
		dest.writeInt(minsaturation);
		dest.writeInt(totallesstime);
		dest.writeInt(totalfallcount);
		dest.writeInt(totalrecordtime);
		dest.writeInt(start);
		dest.writeInt(end);
		dest.writeInt(loglevel);
		dest.writeParcelable(customRecordEntity, 0);
	}
	public static final Parcelable.Creator<BloodOxygenEventEntity> CREATOR = new Parcelable.Creator<BloodOxygenEventEntity>(){

		@Override
		public BloodOxygenEventEntity createFromParcel(Parcel source) {
			BloodOxygenEventEntity info = new BloodOxygenEventEntity();
			info.dbid = source.readInt();
			info.startdbid = source.readInt();
			info.devdbid = source.readInt();
			info.surveytime = source.readString();
			info.pulserate = source.readInt();
			info.saturation = source.readInt();
			info.perfusionindex = source.readInt();
			info.recordcount = source.readInt();
			info.surveyMemberID = source.readInt();
			info.level = source.readInt();
			info.subdevid = source.readInt();
			info.subdevuserid = source.readInt();
			info.savetype = source.readInt();
			info.devmodel = source.readInt();
			info.guid = source.readInt();
			info.avgfallcount = source.readInt();
			info.avgpulserate = source.readInt();
			info.avgsaturation = source.readInt();
			info.maxsaturation = source.readInt();
			info.minsaturation = source.readInt();
			info.totallesstime = source.readInt();
			info.totalfallcount = source.readInt();
			info.totalrecordtime = source.readInt();
			info.start = source.readInt();
			info.end = source.readInt();
			info.loglevel = source.readInt();
			// Passes the CustomRecordEntity class loader so the nested type can be resolved on the
			// reading side.
			info.customRecordEntity = source.readParcelable(CustomRecordEntity.class.getClassLoader());
			return info;
		}

		@Override
		public BloodOxygenEventEntity[] newArray(int size) {
			return new BloodOxygenEventEntity[size];
		}
		
	};
}
