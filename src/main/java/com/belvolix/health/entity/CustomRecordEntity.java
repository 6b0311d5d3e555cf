/*
 * Holds a custom note record: an id, a time, a title, a detail and a member id.
 * BloodSugarEventEntity and CholesterolEventEntity embed it and parcel it as a nested object.
 * writeToParcel and CREATOR share a fixed order: an int, three strings, then an int. Strings
 * default to empty, but the setters accept null, and a null survives parcelling as null.
 */
package com.belvolix.health.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomRecordEntity implements Parcelable {
    private int dbid=0;  //索引id
    private String time="";  //时间
    private String title="";  //显示名称
    private String detail="";  //备注描述
    private int surveyMemberID=0;

    public CustomRecordEntity() {
        super();
    }

    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String desci) {
        this.detail = desci;
    }

    public int getSurveyMemberID() {
        return surveyMemberID;
    }

    public void setSurveyMemberID(int surveymemberid) {
        this.surveyMemberID = surveymemberid;
    }

    /**
     * The outer records write this object inside their own parcel stream. A read-order mismatch
     * here also shifts whatever the outer record reads next, such as checked in
     * CholesterolEventEntity.
     */
    public static final Parcelable.Creator<CustomRecordEntity> CREATOR
            = new Parcelable.Creator<CustomRecordEntity>() {
        public CustomRecordEntity createFromParcel(Parcel in) {
            CustomRecordEntity entity=new CustomRecordEntity();
            entity.dbid=in.readInt();
            entity.time=in.readString();
            entity.title=in.readString();
            entity.detail=in.readString();
            entity.surveyMemberID=in.readInt();
            return entity;
        }

        public CustomRecordEntity[] newArray(int size) {
            return new CustomRecordEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.dbid);
        dest.writeString(this.time);
        dest.writeString(this.title);
        dest.writeString(this.detail);
        dest.writeInt(this.surveyMemberID);
    }
}
