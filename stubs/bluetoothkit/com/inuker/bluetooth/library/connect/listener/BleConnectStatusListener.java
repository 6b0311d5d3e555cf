/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth.library) BleConnectStatusListener: not the real library, only what
 * this project calls.
 */
package com.inuker.bluetooth.library.connect.listener;

/** Connection changes of one device: status 16 is connected, any other value is not. */
public interface BleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
