/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth.library) BluetoothClient: not the real library,
 * only what this project calls, doing the library's work over Android's own Bluetooth LE API. A
 * connect opens a GATT connection (BluetoothAdapter.getRemoteDevice(mac).connectGatt), retried and
 * timed out as the connect options say, discovers the services and answers with their profile;
 * notify and indicate switch the characteristic on and write its client configuration descriptor,
 * and every value the device then sends goes to the BleNotifyResponse; writes go to the
 * characteristic with or without response. The GATT requests of a device run one at a time, and
 * every answer and listener call comes on the main thread, as the library gives them.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothClient {
    private static final String TAG = "BluetoothClient";
    /** Result codes: 0 is success. */
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAILED = -1;
    /** Connection states handed to BleConnectStatusListener. */
    private static final int STATUS_CONNECTED = 0x10;
    private static final int STATUS_DISCONNECTED = 0x20;
    /** The client characteristic configuration descriptor, which switches notify and indicate on. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BleConnectStatusListener> mStatusListeners = new HashMap<>();
    private final Map<String, Connection> mConnections = new HashMap<>();
    private BluetoothBondListener mBondListener;

    public BluetoothClient(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        onMain(() -> mStatusListeners.put(mac, listener));
    }

    /**
     * This stub only keeps the listener and never calls it, unlike BluetoothKit, which reports the
     * bond-state changes of Bluetooth devices to it.
     */
    public void registerBluetoothBondListener(BluetoothBondListener listener) {
        mBondListener = listener;
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        onMain(() -> {
            Connection old = mConnections.get(mac);
            if (old != null && old.mProfile != null) {
                if (response != null) response.onResponse(CODE_SUCCESS, old.mProfile);
                return;
            }
            if (old != null) old.close();
            Connection connection = new Connection(mac, options == null ? new BleConnectOptions.Builder().build() : options, response);
            mConnections.put(mac, connection);
            connection.open();
        });
    }

    public void disconnect(String mac) {
        Log.d(TAG, "disconnect " + mac);
        onMain(() -> {
            Connection connection = mConnections.get(mac);
            if (connection == null) return;
            boolean wasConnected = connection.mProfile != null;
            connection.close();
            if (wasConnected) status(mac, STATUS_DISCONNECTED);
        });
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        enable(mac, service, character, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, response);
    }

    public void indicate(String mac, UUID service, UUID character, BleNotifyResponse response) {
        enable(mac, service, character, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, response);
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        write(mac, service, character, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, response);
    }

    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        write(mac, service, character, value, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, response);
    }

    private void write(String mac, UUID service, UUID character, byte[] value, int writeType, BleWriteResponse response) {
        request(mac, service, character, response == null ? null : response::onResponse, new Request() {
            @Override
            boolean start(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
                c.setValue(value);
                c.setWriteType(writeType);
                return gatt.writeCharacteristic(c);
            }
        });
    }

    private void enable(String mac, UUID service, UUID character, byte[] configValue, BleNotifyResponse response) {
        request(mac, service, character, response == null ? null : response::onResponse, new Request() {
            @Override
            boolean start(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
                if (!gatt.setCharacteristicNotification(c, true)) return false;
                mConnection.mNotifyResponses.put(c, response);
                BluetoothGattDescriptor config = c.getDescriptor(CLIENT_CONFIG);
                if (config == null) {
                    // A characteristic without the descriptor sends once it is switched on here.
                    mHandler.post(() -> mConnection.finish(this, BluetoothGatt.GATT_SUCCESS));
                    return true;
                }
                config.setValue(configValue);
                return gatt.writeDescriptor(config);
            }
        });
    }

    /** Queues a request on the characteristic of a connected device; it fails at once if there is none. */
    private void request(String mac, UUID service, UUID character, Result result, Request request) {
        onMain(() -> {
            Connection connection = mConnections.get(mac);
            BluetoothGattCharacteristic c = connection == null ? null : connection.characteristic(service, character);
            if (c == null) {
                if (result != null) result.done(CODE_FAILED);
                return;
            }
            request.mConnection = connection;
            request.mCharacteristic = c;
            request.mResult = result;
            connection.mRequests.add(request);
            if (connection.mRequests.size() == 1) connection.startNext();
        });
    }

    private void status(String mac, int status) {
        BleConnectStatusListener listener = mStatusListeners.get(mac);
        if (listener != null) listener.onConnectStatusChanged(mac, status);
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else mHandler.post(r);
    }

    private interface Result {
        void done(int code);
    }

    /** One GATT request: started when the ones before it are done, finished by its GATT callback. */
    private abstract static class Request {
        Connection mConnection;
        BluetoothGattCharacteristic mCharacteristic;
        Result mResult;

        /** Starts the request; false if the GATT refused it. */
        abstract boolean start(BluetoothGatt gatt, BluetoothGattCharacteristic c);
    }

    /** The GATT connection to one device, its request queue and its notify subscriptions. */
    private class Connection extends BluetoothGattCallback {
        final String mMac;
        final BleConnectOptions mOptions;
        BleConnectResponse mConnectResponse;
        BluetoothGatt mGatt;
        BleGattProfile mProfile;
        int mConnectTries;
        int mDiscoverTries;
        boolean mClosed;
        final ArrayDeque<Request> mRequests = new ArrayDeque<>();
        final Map<BluetoothGattCharacteristic, BleNotifyResponse> mNotifyResponses = new HashMap<>();
        final Runnable mConnectTimeout = this::retryConnect;
        final Runnable mDiscoverTimeout = this::discover;

        Connection(String mac, BleConnectOptions options, BleConnectResponse response) {
            mMac = mac;
            mOptions = options;
            mConnectResponse = response;
        }

        void open() {
            mConnectTries++;
            mDiscoverTries = 0;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || mContext == null || !BluetoothAdapter.checkBluetoothAddress(mMac)) {
                fail();
                return;
            }
            Log.d(TAG, "connect " + mMac + ", try " + mConnectTries);
            BluetoothDevice device = adapter.getRemoteDevice(mMac);
            mGatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? device.connectGatt(mContext, false, this, BluetoothDevice.TRANSPORT_LE)
                    : device.connectGatt(mContext, false, this);
            if (mGatt == null) retryConnect();
            else mHandler.postDelayed(mConnectTimeout, mOptions.getConnectTimeout());
        }

        /** A try failed: the connection is tried again while the options allow, else the connect fails. */
        void retryConnect() {
            Log.d(TAG, "connect " + mMac + ": try " + mConnectTries + " failed");
            mHandler.removeCallbacks(mConnectTimeout);
            mHandler.removeCallbacks(mDiscoverTimeout);
            closeGatt();
            if (mConnectTries <= mOptions.getConnectRetry()) open();
            else fail();
        }

        void discover() {
            mHandler.removeCallbacks(mDiscoverTimeout);
            if (mDiscoverTries++ > mOptions.getServiceDiscoverRetry()) retryConnect();
            else if (mGatt.discoverServices()) mHandler.postDelayed(mDiscoverTimeout, mOptions.getServiceDiscoverTimeout());
            else discover();
        }

        void fail() {
            close();
            BleConnectResponse response = mConnectResponse;
            mConnectResponse = null;
            if (response != null) response.onResponse(CODE_FAILED, null);
        }

        void closeGatt() {
            if (mGatt == null) return;
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }

        void close() {
            mClosed = true;
            mHandler.removeCallbacks(mConnectTimeout);
            mHandler.removeCallbacks(mDiscoverTimeout);
            closeGatt();
            mProfile = null;
            mRequests.clear();
            mNotifyResponses.clear();
            if (mConnections.get(mMac) == this) mConnections.remove(mMac);
        }

        BluetoothGattCharacteristic characteristic(UUID service, UUID character) {
            if (mGatt == null || mProfile == null) return null;
            BluetoothGattService s = mGatt.getService(service);
            return s == null ? null : s.getCharacteristic(character);
        }

        void startNext() {
            while (!mClosed && !mRequests.isEmpty()) {
                Request next = mRequests.peek();
                if (next.start(mGatt, next.mCharacteristic)) return;
                mRequests.poll();
                if (next.mResult != null) next.mResult.done(CODE_FAILED);
            }
        }

        void finish(Request request, int gattStatus) {
            if (mClosed || request == null || mRequests.peek() != request) return;
            mRequests.poll();
            int code = gattStatus == BluetoothGatt.GATT_SUCCESS ? CODE_SUCCESS : CODE_FAILED;
            if (code != CODE_SUCCESS) mNotifyResponses.remove(request.mCharacteristic);
            if (request.mResult != null) request.mResult.done(code);
            startNext();
        }

        /** The GATT calls back on its own threads; the work goes on on the main thread. */
        private void post(BluetoothGatt gatt, Runnable r) {
            mHandler.post(() -> {
                if (!mClosed && gatt == mGatt) r.run();
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            post(gatt, () -> {
                Log.d(TAG, "connection " + mMac + ": status " + status + ", state " + newState);
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    mHandler.removeCallbacks(mConnectTimeout);
                    if (mProfile == null) discover();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (mProfile == null) {
                        retryConnect();
                    } else {
                        close();
                        status(mMac, STATUS_DISCONNECTED);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            post(gatt, () -> {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    discover();
                    return;
                }
                mHandler.removeCallbacks(mDiscoverTimeout);
                List<BleGattService> services = new ArrayList<>();
                for (BluetoothGattService s : gatt.getServices()) {
                    List<BleGattCharacter> characters = new ArrayList<>();
                    for (BluetoothGattCharacteristic c : s.getCharacteristics()) characters.add(new BleGattCharacter(c.getUuid()));
                    services.add(new BleGattService(s.getUuid(), characters));
                }
                mProfile = new BleGattProfile(services);
                status(mMac, STATUS_CONNECTED);
                BleConnectResponse response = mConnectResponse;
                mConnectResponse = null;
                if (response != null) response.onResponse(CODE_SUCCESS, mProfile);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            post(gatt, () -> finish(mRequests.peek(), status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            post(gatt, () -> finish(mRequests.peek(), status));
        }

        /** Up to Android 12 the value sent is on the characteristic. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            byte[] copy = value == null ? new byte[0] : value.clone();
            post(gatt, () -> {
                BleNotifyResponse response = mNotifyResponses.get(characteristic);
                if (response != null) response.onNotify(characteristic.getService().getUuid(), characteristic.getUuid(), copy);
            });
        }
    }
}
