/*
 * Holds one timed reminder (title, hour, minute, repeat code, open code and survey type) and
 * implements Parcelable so it can be passed between Android components in a Parcel. writeToParcel
 * and CREATOR must handle the seven fields in the same order, because a Parcel is read back
 * strictly in sequence.
 */
package com.belvolix.health.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SurveyReminderEntity implements Parcelable {
    int dbid;
    String title;
    int hour;
    int minute;
    int repeatSet;
    int open;
    int surveyType;

    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getRepeatSet() {
        return repeatSet;
    }

    public void setRepeatSet(int repeatSet) {
        this.repeatSet = repeatSet;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public int getSurveyType() {
        return surveyType;
    }

    public void setSurveyType(int surveyType) {
        this.surveyType = surveyType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // The flags argument is not used; this write order is the format createFromParcel reads
        // back, so any added field must sit at the same position in both.
        out.writeInt(dbid);
        out.writeString(title);
        out.writeInt(hour);
        out.writeInt(minute);
        out.writeInt(repeatSet);
        out.writeInt(open);
        out.writeInt(surveyType);
    }

    public static final Parcelable.Creator<SurveyReminderEntity> CREATOR
            = new Parcelable.Creator<SurveyReminderEntity>() {
        public SurveyReminderEntity createFromParcel(Parcel in) {
            // No constructor is declared, so the default one is used and fields are assigned
            // directly; readString returns null when a null title was written.
            SurveyReminderEntity obj = new SurveyReminderEntity();
            obj.dbid=in.readInt();
            obj.title=in.readString();
            obj.hour=in.readInt();
            obj.minute=in.readInt();
            obj.repeatSet=in.readInt();
            obj.open=in.readInt();
            obj.surveyType=in.readInt();
            return obj;
        }

        public SurveyReminderEntity[] newArray(int size) {
            return new SurveyReminderEntity[size];
        }
    };
}
