/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth.library) BleGattCharacter: not the real library, only what
 * this project calls.
 */
package com.inuker.bluetooth.library.model;

import java.util.UUID;

/** One characteristic of a discovered service. */
public class BleGattCharacter {
    private final UUID mUuid;

    public BleGattCharacter(UUID uuid) {
        mUuid = uuid;
    }

    public UUID getUuid() {
        return mUuid;
    }
}
