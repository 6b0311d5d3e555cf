/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth.library) BleNotifyResponse: not the real library, only what
 * this project calls.
 */
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

/**
 * onResponse tells whether notify/indicate was switched on (code 0 is success); afterwards every
 * value the device sends arrives in onNotify as raw bytes.
 */
public interface BleNotifyResponse {
    void onResponse(int code);

    void onNotify(UUID service, UUID character, byte[] value);
}
