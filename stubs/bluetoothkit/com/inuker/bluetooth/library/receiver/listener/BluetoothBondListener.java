/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth.library) BluetoothBondListener: not the real library, only what
 * this project calls.
 */
package com.inuker.bluetooth.library.receiver.listener;

/** Bond (pairing) state changes; bondState is a BluetoothDevice.BOND_* value. */
public interface BluetoothBondListener {
    void onBondStateChanged(String mac, int bondState);
}
