/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth.library) BluetoothClient: not the real library,
 * only what this project calls. It is a client with no device behind it: a connect is answered
 * with a failure code a short while later on the main thread, and notify, indicate and writes
 * fail the same way, since nothing is connected. A reading would reach the app only as bytes
 * handed to BleNotifyResponse.onNotify.
 */
package com.inuker.bluetooth.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BluetoothClient {
    private static final String TAG = "BluetoothClient";
    /** Result code of a request that could not be carried out (0 would be success). */
    private static final int CODE_FAILED = -1;
    /** How long the stand-in takes to give up on a connect, in ms. */
    private static final long CONNECT_FAIL_DELAY = 1000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BleConnectStatusListener> mStatusListeners = new HashMap<>();
    private BluetoothBondListener mBondListener;

    public BluetoothClient(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        mStatusListeners.put(mac, listener);
    }

    public void registerBluetoothBondListener(BluetoothBondListener listener) {
        mBondListener = listener;
    }

    public void connect(final String mac, BleConnectOptions options, final BleConnectResponse response) {
        Log.d(TAG, "connect " + mac + ": no device reachable");
        if (response == null) return;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                response.onResponse(CODE_FAILED, null);
            }
        }, CONNECT_FAIL_DELAY);
    }

    public void disconnect(String mac) {
        Log.d(TAG, "disconnect " + mac);
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        if (response != null) response.onResponse(CODE_FAILED);
    }

    public void indicate(String mac, UUID service, UUID character, BleNotifyResponse response) {
        if (response != null) response.onResponse(CODE_FAILED);
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        if (response != null) response.onResponse(CODE_FAILED);
    }

    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        if (response != null) response.onResponse(CODE_FAILED);
    }
}
