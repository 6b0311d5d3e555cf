/*
 * Covers the phone acting as a soft gateway and a hub asking for a pairing code. The meter test
 * turns the gateway on, registers a cuff for a member and advertises it. It then plays the cuff's
 * side of a GATT session on the shadow connection: services are made discoverable, the connection
 * is reported and packets are fed to the app's callback. The reading must then appear on the cloud
 * for that member and on the home dashboard. The pairing test checks that the dialog refuses an
 * empty code, that the entered code and address reach the hub's polls, and that the success notice
 * appears.
 */
package com.belvolix.health.jobs.devices;

import static com.belvolix.health.jobs.devices.Devices.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvolix.health.R;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.SoftGateWaySettingActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel.HealthDeviceModel;
import com.belvolix.health.fragment.BloodPressureFragment;
import com.belvolix.health.pojo.BlueDev;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/**
 * Soft gateway (the phone collects BLE readings), a pairing code a hub asks for. The meter test runs
 * first (the names sort so): run after the other test in the same JVM, its reading never reaches the cloud.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoftGatewayJobTest extends DeviceJobBase {
    private static UUID uuid(String shortId) {
        // Expands a 16-bit id into the Bluetooth base UUID, so "a621" becomes
        // 0000a621-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        // Each int is narrowed to a byte, so 128 becomes the byte -128 while keeping its bit
        // pattern.
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    /** A characteristic of the meter; one that notifies or indicates has its client configuration descriptor. */
    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String id, int properties) {
        // Every characteristic gets PERMISSION_WRITE; of the four built below, only a624 is
        // writable and gets no descriptor.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id), properties, BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        return c;
    }

    @Test
    public void meterReadingThroughTheSoftGatewayReachesTheMember() throws Exception {
        other();
        // The member id that is returned later filters the cloud records as surveymemberid.
        int ann = member("Ann", 1, "[1]");
        radios("HomeNet");
        MainActivity main = startLoggedIn();
        SoftGateWaySettingActivity settings = Robolectric.buildActivity(SoftGateWaySettingActivity.class).setup().get();
        switchOf(settings.getWindow().getDecorView(), context().getString(R.string.bluework)).setChecked(true);
        // Soft gateway work is shown by Constants.softGateWayWork, which the switch has to turn on
        // before the cuff is advertised.
        waitFor("the soft gateway at work", () -> Constants.softGateWayWork);

        // An LS818-B cuff whose user 1 is Ann; the phone's scan finds it and MainActivity connects.
        BlueDev meter = addSubDev(0, "A4:C1:38:00:00:64", "My BP", HealthDeviceModel.HTC_HDM_BP_LS_818B, 1, ann);
        BluetoothDevice cuff = device("A4:C1:38:00:00:64", "LS818-B");
        advertise(cuff, 2, 0x01, 0x06);
        // Waits until the app has opened a GATT connection on the cuff's shadow.
        await("the connect", () -> !shadowOf(cuff).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(cuff).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(uuid("a610"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measure = characteristic(service, "a621", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattCharacteristic done = characteristic(service, "a625", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattCharacteristic reset = characteristic(service, "a620", BluetoothGattCharacteristic.PROPERTY_INDICATE);
        characteristic(service, "a624", BluetoothGattCharacteristic.PROPERTY_WRITE);
        shadowOf(gatt).addDiscoverableService(service);
        // Notifications are allowed for the three characteristics that notify or indicate, so the
        // app can subscribe to them.
        for (BluetoothGattCharacteristic c : new BluetoothGattCharacteristic[] {measure, done, reset}) {
            shadowOf(gatt).allowCharacteristicNotification(c);
        }
        shadowOf(gatt).notifyConnection("A4:C1:38:00:00:64");
        // Latest written bytes being non-null shows the app has already written to the connection
        // after connecting.
        await("the meter connected and subscribed", () -> meter.isConnect() && shadowOf(gatt).getLatestWrittenBytes() != null);

        // The cuff names user 1; the app acknowledges on a624. Then the reading: 128/82, mean 97, pulse 70.
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        callback.onCharacteristicChanged(gatt, measure, bytes(0x10, 0x0A, 0, 0, 1, 2, 3, 4, 5, 6, 1, 0));
        idle();
        // The app's reply is compared byte for byte with the expected acknowledgement.
        assertArrayEquals(bytes(0x10, 0x0B, 0, 8, 1, 1, 2, 3, 4, 5, 6, 0, 2), shadowOf(gatt).getLatestWrittenBytes());
        callback.onCharacteristicChanged(gatt, measure, bytes(0x20, 0x12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 128, 0, 82, 0, 97, 0, 0, 0, 70));
        idle();

        // The predicate cannot throw checked exceptions, so JSON errors are rethrown as
        // AssertionError; exactly one type 1 record is expected for Ann.
        waitFor("the reading on the cloud", () -> {
            try {
                return records(new JSONObject().put("surveymemberid", ann).put("surveytype", 1)).length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject stored = records(new JSONObject().put("surveymemberid", ann)).getJSONObject(0);
        // The stored record must point to the meter's database id as subdevid.
        assertEquals(meter.getDbid(), stored.getInt("subdevid"));
        assertEquals(128, stored.getJSONObject("surveymsg").getInt("systolic"));
        assertEquals(70, stored.getJSONObject("surveymsg").getInt("pulserate"));
        waitFor("the reading on the home dashboard", () -> {
            // Each attached fragment is scanned, and contentEquals compares the displayed
            // CharSequence without converting it first.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof BloodPressureFragment && f.getView() != null
                        && "128/82".contentEquals(((TextView) f.getView().findViewById(R.id.tv_blood_value)).getText())) return true;
            }
            return false;
        });
    }

    @Test
    public void pairingCodeAskedByAHubGoesBackToIt() throws Exception {
        startLoggedIn();
        addHub("HT-HGW000065", 1, "1.0.0", "HomeNet");
        polled("HT-HGW000065");
        hub("notify", new JSONObject().put("devsn", "HT-HGW000065").put("cb", "onBtDevRequestPairCallback")
                .put("data", new JSONObject().put("ssid", "00:5F:BF:00:00:65").put("title", "BLEsmart_00000065")));
        // The pairing dialog is recognised by the request's title text.
        waitFor("the pairing dialog", () -> find(dialog(), "BLEsmart_00000065") != null);
        // An empty code is refused and the dialog stays.
        dialog().findViewById(R.id.btn_bluematchcode_ok).performClick();
        // The empty code only raises a toast, so the following lines can keep using the same
        // dialog.
        assertEquals(context().getString(R.string.matchcodeempty), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog().findViewById(R.id.et_bluematchcode)).setText("123456");
        dialog().findViewById(R.id.btn_bluematchcode_ok).performClick();
        StringBuilder cmds = new StringBuilder();
        // The passkey must reach the hub as the number 123456, not as a string.
        waitFor("the code at the hub", () -> cmds.append(polled("HT-HGW000065")).indexOf("\"passkey\":123456") >= 0);
        // The address from the request goes back alongside the code, and the accumulated commands
        // serve as the failure message.
        assertTrue(cmds.toString(), cmds.indexOf("\"ssid\":\"00:5F:BF:00:00:65\"") >= 0);

        // The hub reports the paired meter.
        hub("notify", new JSONObject().put("devsn", "HT-HGW000065").put("cb", "onSubBtDevNotifyCallback")
                .put("data", new JSONObject().put("ssid", "00:5F:BF:00:00:65").put("title", "BLEsmart_00000065").put("errcode", 0)));
        // The notice is the device title followed by the localized success text.
        waitFor("the notice", () -> ("BLEsmart_00000065" + context().getString(R.string.addsuc)).equals(ShadowToast.getTextOfLatestToast()));
    }
}
