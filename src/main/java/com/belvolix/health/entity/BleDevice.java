package com.belvolix.health.entity;

import android.bluetooth.BluetoothDevice;

/**
 * One Bluetooth LE scan result as BleScanHelper reports it: the device, its signal strength and
 * the raw advertising record that Constants.parseBleADData splits into AD structures.
 */
public class BleDevice {
    private BluetoothDevice device;
    private int rssi;
    private byte[] scanRecordBytes;    // 广播数据，可为 null

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecordBytes) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecordBytes = scanRecordBytes;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public byte[] getScanRecordBytes() {
        return scanRecordBytes;
    }
}
