/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth.library) BleGattProfile: not the real library, only what
 * this project calls.
 */
package com.inuker.bluetooth.library.model;

import java.util.ArrayList;
import java.util.List;

/** The services found on a connected device. */
public class BleGattProfile {
    private final List<BleGattService> mServices;

    public BleGattProfile(List<BleGattService> services) {
        mServices = services == null ? new ArrayList<BleGattService>() : services;
    }

    public List<BleGattService> getServices() {
        return mServices;
    }
}
