/*
 * Stand-in for EspBlufi (blufi.espressif) BlufiClient: not the real library, only what this project
 * calls. It does not speak the BluFi wire protocol; it plays the hub's side of a network setup:
 * once connected it offers the BluFi service, takes the Wi-Fi settings from configure, reports
 * that it joined the network, and when the app posts the bind token as custom data
 * ({"cmdType":3,"token":"…"}) it registers with the cloud: POST {"bindtoken","devsn","devname",
 * "ssid","password"} to "http://" + System.getProperty("belvolix.cloud") + "/device/register".
 * Without that property, or when the cloud refuses, the custom-data result is a failure.
 * Callbacks arrive on the main thread. The hub's serial is the BLE name it advertises.
 */
package blufi.espressif;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.params.BlufiParameter;
import blufi.espressif.response.BlufiStatusResponse;

public class BlufiClient {
    private static final String TAG = "BlufiClient";
    /** BluFi service and write characteristic (0xFFFF / 0xFF01 in the published protocol). */
    private static final UUID UUID_SERVICE = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WRITE_CHARACTERISTIC = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_FAILED = -1;
    /** onError code: no GATT link could be opened to the device. */
    private static final int CODE_CONNECT_FAILED = -1000;
    /** Custom-data command that carries the bind token. */
    private static final int CMD_BIND_TOKEN = 3;

    private final Context mContext;
    private final BluetoothDevice mDevice;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothGattCallback mGattCallback;
    private BlufiCallback mBlufiCallback;
    private BluetoothGatt mGatt;
    private int mPackageLengthLimit = -1;
    private String mSsid = "";
    private String mPassword = "";
    private volatile boolean mClosed;

    public BlufiClient(Context context, BluetoothDevice device) {
        mContext = context;
        mDevice = device;
    }

    public void setGattCallback(BluetoothGattCallback callback) {
        mGattCallback = callback;
    }

    public void setBlufiCallback(BlufiCallback callback) {
        mBlufiCallback = callback;
    }

    public void setPostPackageLengthLimit(int lengthLimit) {
        mPackageLengthLimit = lengthLimit;
    }

    /**
     * Opens the GATT link (MTU requests on it reach the GATT callback), then the hub accepts it and
     * offers its BluFi service through onGattPrepared.
     */
    public void connect() {
        try {
            mGatt = mDevice == null ? null : mDevice.connectGatt(mContext, false,
                    mGattCallback != null ? mGattCallback : new BluetoothGattCallback() {
                    });
        } catch (SecurityException e) {
            Log.d(TAG, "connect: " + e);
            mGatt = null;
        }
        if (mGatt == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mBlufiCallback != null) mBlufiCallback.onError(BlufiClient.this, CODE_CONNECT_FAILED);
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (mGattCallback != null) {
                    mGattCallback.onConnectionStateChange(mGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
                }
                if (mClosed || mBlufiCallback == null) return;
                BluetoothGattService service = new BluetoothGattService(UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                BluetoothGattCharacteristic writeChar = new BluetoothGattCharacteristic(UUID_WRITE_CHARACTERISTIC,
                        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
                BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(BlufiParameter.UUID_NOTIFICATION_CHARACTERISTIC,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                notifyChar.addDescriptor(new BluetoothGattDescriptor(BlufiParameter.UUID_NOTIFICATION_DESCRIPTOR,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(writeChar);
                service.addCharacteristic(notifyChar);
                mBlufiCallback.onGattPrepared(BlufiClient.this, mGatt, service, writeChar, notifyChar);
            }
        });
    }

    /** The hub takes the settings, then reports its state: 0 once it has joined the network as a station. */
    public void configure(BlufiConfigureParams params) {
        byte[] ssid = params == null ? null : params.getStaSSIDBytes();
        mSsid = ssid == null ? "" : new String(ssid, StandardCharsets.UTF_8);
        mPassword = params == null || params.getStaPassword() == null ? "" : params.getStaPassword();
        final boolean joined = params != null && params.getOpMode() == BlufiParameter.OP_MODE_STA && mSsid.length() > 0;
        Log.d(TAG, "configure: ssid=" + mSsid + ", joined=" + joined);
        post(new Runnable() {
            @Override
            public void run() {
                if (mBlufiCallback == null) return;
                mBlufiCallback.onPostConfigureParams(BlufiClient.this, STATUS_SUCCESS);
                if (!mClosed) {
                    mBlufiCallback.onDeviceStatusResponse(BlufiClient.this, joined ? STATUS_SUCCESS : STATUS_FAILED,
                            new BlufiStatusResponse());
                }
            }
        });
    }

    /** Custom data to the hub; a bind token makes it register with the cloud before the result is reported. */
    public void postCustomData(final byte[] data) {
        String token = null;
        try {
            JSONObject cmd = new JSONObject(new String(data, StandardCharsets.UTF_8));
            if (cmd.optInt("cmdType") == CMD_BIND_TOKEN) token = cmd.optString("token");
        } catch (JSONException | NullPointerException e) {
            // Not a command the hub knows: it is only acknowledged.
        }
        if (token == null) {
            postCustomDataResult(STATUS_SUCCESS, data);
            return;
        }
        final String bindToken = token;
        new Thread(new Runnable() {
            @Override
            public void run() {
                postCustomDataResult(register(bindToken) ? STATUS_SUCCESS : STATUS_FAILED, data);
            }
        }, "blufi-hub-register").start();
    }

    public void close() {
        mClosed = true;
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
    }

    private void postCustomDataResult(final int status, final byte[] data) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mBlufiCallback != null) mBlufiCallback.onPostCustomDataResult(BlufiClient.this, status, data);
            }
        });
    }

    private void post(final Runnable r) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mClosed) r.run();
            }
        });
    }

    /** The serial the hub advertises as its BLE name; without one, a serial made from its address. */
    private String serial() {
        String name = null;
        try {
            name = mDevice.getName();
        } catch (SecurityException e) {
            Log.d(TAG, "serial: " + e);
        }
        if (name != null && name.length() > 0) return name;
        return "HT-HGW" + mDevice.getAddress().replace(":", "");
    }

    /** Hub registration with the cloud stand-in; true when it answered error_code 0. */
    private boolean register(String token) {
        String cloud = System.getProperty("belvolix.cloud");
        if (cloud == null || cloud.length() == 0) {
            Log.d(TAG, "register: belvolix.cloud is not set");
            return false;
        }
        HttpURLConnection conn = null;
        try {
            String sn = serial();
            byte[] body = new JSONObject().put("bindtoken", token).put("devsn", sn).put("devname", sn)
                    .put("ssid", mSsid).put("password", mPassword).toString().getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) new URL("http://" + cloud + "/device/register").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; in != null && (n = in.read(buf)) > 0; ) answer.write(buf, 0, n);
            if (in != null) in.close();
            String text = answer.toString("UTF-8");
            Log.d(TAG, "register: " + text);
            return new JSONObject(text).optInt("error_code", -1) == 0;
        } catch (IOException | JSONException e) {
            Log.d(TAG, "register: " + e);
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
