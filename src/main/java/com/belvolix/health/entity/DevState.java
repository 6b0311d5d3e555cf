/*
 * Carries one device status snapshot as a Parcelable: an id, two network strings, a signal value
 * with its level and text, two heap sizes, a temperature, a reset reason and a BLE int. There are
 * no explicit defaults, so unset ints are 0, the double is 0.0 and the strings are null.
 * writeToParcel and CREATOR handle all eleven fields in the same order, and CREATOR fills a new
 * instance by direct field assignment.
 */
package com.belvolix.health.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DevState implements Parcelable {
    /**
     * CREATOR relies on this no-argument constructor to build an empty instance before assigning
     * the parcelled fields.
     */
    public DevState(){}

    private int devDBID;
    private String wlanName;
    private String wlanIP;
    private int rssi;
    private int rssiLevel;
    private String rssiDesci;
    private int freeHeapSize;
    private int minHeapSize;
    private double temperature;
    private int resetReason;
    private int bleClose;


    public int getDevDBID(){	return this.devDBID;}
    public void setDevDBID(int devDBID){ this.devDBID=devDBID;}
    public String getWlanName(){ return this.wlanName;}
    public void setWlanName(String simName){ this.wlanName=simName;}
    public String getWlanIP(){ return this.wlanIP; }
    public void setWlanIP(String simIP){ this.wlanIP=simIP;}
    public int getRssi(){ return this.rssi;}
    public void setRssi(int rssi){ this.rssi=rssi;}
    public int getRssiLevel(){ return this.rssiLevel; }
    public void setRssiLevel(int rssiLevel){ this.rssiLevel=rssiLevel;}
    public String getRssiDesci(){ return this.rssiDesci;}
    public void setRssiDesci(String rssiDesci){ this.rssiDesci=rssiDesci;}
    public int getFreeHeapSize(){ return this.freeHeapSize;}
    public void setFreeHeapSize(int freeHeapSize){ this.freeHeapSize=freeHeapSize;}
    public int getMinHeapSize() { return this.minHeapSize;}
    public void setMinHeapSize(int minHeapSize){ this.minHeapSize=minHeapSize;}
    public double getTemperature(){ return this.temperature; }
    public void setTemperature(double temperature){ this.temperature=temperature;}
    public int getResetReason() { return this.resetReason;}
    public void setResetReason(int resetReason){ this.resetReason=resetReason;}
    public int getBleClose(){ return this.bleClose;}
    public void setBleClose(int bleClose){ this.bleClose=bleClose;}


    /**
     * Reads fields in exactly writeToParcel's order: devDBID, wlanName, wlanIP, rssi, rssiLevel,
     * rssiDesci, freeHeapSize, minHeapSize, temperature, resetReason, bleClose.
     */
    public static final Creator<DevState> CREATOR = new Creator<DevState>() {
        public DevState createFromParcel(Parcel in) {
            DevState state=new DevState();
            state.devDBID=in.readInt();
            // readString returns null when null was written, so the string fields may be null
            // after unparcelling.
            state.wlanName=in.readString();
            state.wlanIP=in.readString();
            state.rssi=in.readInt();
            state.rssiLevel=in.readInt();
            state.rssiDesci=in.readString();
            state.freeHeapSize=in.readInt();
            state.minHeapSize=in.readInt();
            // temperature is the only double. Reading it with readInt would consume only four of
            // its eight bytes and misalign resetReason and bleClose.
            state.temperature=in.readDouble();
            state.resetReason=in.readInt();
            state.bleClose=in.readInt();

            return state;
        }

        public DevState[] newArray(int size) {
            return new DevState[size];
        }
    };

    /**
     * Returns 0 because no parcelled field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added to DevState must be written here and read in CREATOR at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(devDBID);
        dest.writeString(wlanName);
        dest.writeString(wlanIP);
        dest.writeInt(rssi);
        dest.writeInt(rssiLevel);
        dest.writeString(rssiDesci);
        dest.writeInt(freeHeapSize);
        dest.writeInt(minHeapSize);
        dest.writeDouble(temperature);
        dest.writeInt(resetReason);
        dest.writeInt(bleClose);
    }
}
