package com.belvolix.health.entity;

import com.belvolix.health.common.DeviceModel;

import java.util.ArrayList;

/**
 * A Bluetooth device found by a scan, with the health device models its name and manufacturer ID
 * match. ssid is the device's Bluetooth address.
 */
public class ScanBlueDev {
    private String name;
    private String ssid;
    private ArrayList<DeviceModel.HealthDeviceModel> modelList;

    public ScanBlueDev(String name, String ssid, ArrayList<DeviceModel.HealthDeviceModel> modelList) {
        this.name = name;
        this.ssid = ssid;
        this.modelList = modelList;
    }

    public String getName() {
        return name;
    }

    public String getSsid() {
        return ssid;
    }

    public ArrayList<DeviceModel.HealthDeviceModel> getModelList() {
        return modelList;
    }
}
