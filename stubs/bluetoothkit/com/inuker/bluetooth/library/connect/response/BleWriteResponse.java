/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth.library) BleWriteResponse: not the real library, only what
 * this project calls.
 */
package com.inuker.bluetooth.library.connect.response;

/** Result of a characteristic write: code 0 is success. */
public interface BleWriteResponse {
    void onResponse(int code);
}
