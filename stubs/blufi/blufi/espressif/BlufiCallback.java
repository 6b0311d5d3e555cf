/*
 * Stand-in for EspBlufi (blufi.espressif) BlufiCallback: not the real library, only what this
 * project calls.
 */
package blufi.espressif;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

import blufi.espressif.response.BlufiScanResult;
import blufi.espressif.response.BlufiStatusResponse;
import blufi.espressif.response.BlufiVersionResponse;

/** BluFi events of a BlufiClient; a status of 0 means success. Override the ones needed. */
public abstract class BlufiCallback {
    public void onGattPrepared(BlufiClient client, BluetoothGatt gatt, BluetoothGattService service,
                               BluetoothGattCharacteristic writeChar, BluetoothGattCharacteristic notifyChar) {
    }

    public void onNegotiateSecurityResult(BlufiClient client, int status) {
    }

    public void onPostConfigureParams(BlufiClient client, int status) {
    }

    public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {
    }

    public void onDeviceScanResult(BlufiClient client, int status, List<BlufiScanResult> results) {
    }

    public void onDeviceVersionResponse(BlufiClient client, int status, BlufiVersionResponse response) {
    }

    public void onPostCustomDataResult(BlufiClient client, int status, byte[] data) {
    }

    public void onReceiveCustomData(BlufiClient client, int status, byte[] data) {
    }

    public void onError(BlufiClient client, int errCode) {
    }
}
