/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth.library) BleConnectResponse: not the real library, only what
 * this project calls.
 */
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

/** Result of a connect: code 0 with the discovered profile, or a failure code with no profile. */
public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
