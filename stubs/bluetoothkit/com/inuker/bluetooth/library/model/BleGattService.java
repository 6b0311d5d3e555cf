/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth.library) BleGattService: not the real library, only what
 * this project calls.
 */
package com.inuker.bluetooth.library.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** One discovered GATT service with its characteristics. */
public class BleGattService {
    private final UUID mUuid;
    private final List<BleGattCharacter> mCharacters;

    public BleGattService(UUID uuid, List<BleGattCharacter> characters) {
        mUuid = uuid;
        mCharacters = characters == null ? new ArrayList<BleGattCharacter>() : characters;
    }

    public UUID getUUID() {
        return mUuid;
    }

    public List<BleGattCharacter> getCharacters() {
        return mCharacters;
    }
}
