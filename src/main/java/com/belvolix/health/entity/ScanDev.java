/*
 * Carries one scanned hub's name, address, BluetoothDevice handle and hub model, and is Parcelable
 * so it can travel inside an Intent. writeToParcel writes the fields in a fixed order: name, ssid,
 * device, model. CREATOR reads them back in that same order. A new field must be added at the same
 * position on both sides, or every later field is read wrongly.
 */
package com.belvolix.health.entity;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.belvolix.health.common.DeviceModel;

/**
 * A hub found by the network-configuration scan, passed between the configuration screens in an
 * Intent. ssid is the hub's Bluetooth address.
 */
public class ScanDev implements Parcelable {
    private String name;
    private String ssid;
    private BluetoothDevice device;
    private DeviceModel.HtDeviceModel deviceModel;

    public ScanDev(String name, String ssid, BluetoothDevice device, DeviceModel.HtDeviceModel deviceModel) {
        this.name = name;
        this.ssid = ssid;
        this.device = device;
        this.deviceModel = deviceModel;
    }

    public String getName() {
        return name;
    }

    public String getSsid() {
        return ssid;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public DeviceModel.HtDeviceModel getDeviceModel() {
        return deviceModel;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(ssid);
        // writeParcelable accepts null, and readParcelable then gives null back, so a ScanDev
        // without a device or model survives the round trip.
        dest.writeParcelable(device, flags);
        dest.writeParcelable(deviceModel, flags);
    }

    public static final Creator<ScanDev> CREATOR = new Creator<ScanDev>() {
        @Override
        public ScanDev createFromParcel(Parcel source) {
            // Same order as writeToParcel.
            return new ScanDev(source.readString(), source.readString(),
                    source.readParcelable(BluetoothDevice.class.getClassLoader()),
                    source.readParcelable(DeviceModel.HtDeviceModel.class.getClassLoader()));
        }

        @Override
        public ScanDev[] newArray(int size) {
            // Used by Parcel to build typed arrays of ScanDev.
            return new ScanDev[size];
        }
    };
}
