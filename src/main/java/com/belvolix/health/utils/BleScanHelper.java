/*
 * Runs one timed Bluetooth LE scan at a time and forwards each advertisement to a single listener.
 * mScanning is the shared flag: startScanBle sets it only after the scanner accepts the request,
 * the scan callback drops results once it is false, and both the timeout runnable and onScanFailed
 * clear it before reporting onFinish. A scan that cannot start (no adapter, Bluetooth off, no
 * scanner, or a SecurityException) returns quietly with no callback. Callers waiting for onFinish
 * should therefore check getScanState() after starting.
 */
package com.belvolix.health.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belvolix.health.entity.BleDevice;

/**
 * 低功耗蓝牙扫描：startScanBle(time) 扫描 time 毫秒，每发现一个广播回调 onNext，
 * 到时结束后回调 onFinish。stopScanBle() 主动停止时不回调 onFinish。
 */
public class BleScanHelper {

    private static final String TAG = "BleScanHelper";

    private final BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    /**
     * Uses the main looper, so the timeout, and with it the timeout's onFinish, runs on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private onScanListener mOnScanListener;
    private boolean mScanning = false;

    public interface onScanListener {
        void onNext(BleDevice bleDevice);

        void onFinish();
    }

    public BleScanHelper(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the device has no Bluetooth service; startScanBle then returns early.
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    public void setOnScanListener(onScanListener listener) {
        mOnScanListener = listener;
    }

    public boolean getScanState() {
        return mScanning;
    }

    public void startScanBle(int time) {
        // A second start replaces the running scan and its timer, so two scans never run at once.
        if (mScanning) {
            stopScanBle();
        }
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Log.d(TAG, "startScanBle: bluetooth not enabled");
            return;
        }
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (mBluetoothLeScanner == null) {
            Log.d(TAG, "startScanBle: no le scanner");
            return;
        }
        try {
            mBluetoothLeScanner.startScan(mScanCallback);
        } catch (SecurityException e) {
            Log.d(TAG, "startScanBle:" + e.getMessage());
            return;
        }
        // Set only after startScan succeeds, so a failed start leaves getScanState() false.
        mScanning = true;
        // Example: time 10000 stops the scan and calls onFinish after 10 seconds.
        mHandler.postDelayed(mScanTimeout, time);
    }

    public void stopScanBle() {
        // Removes the pending timeout even when not scanning, so a manual stop never triggers
        // onFinish later.
        mHandler.removeCallbacks(mScanTimeout);
        if (!mScanning) {
            return;
        }
        mScanning = false;
        try {
            // stopScan is skipped when Bluetooth is already off, but the flag has already been
            // cleared either way.
            if (mBluetoothLeScanner != null && mBluetoothAdapter.isEnabled()) {
                mBluetoothLeScanner.stopScan(mScanCallback);
            }
        } catch (SecurityException e) {
            Log.d(TAG, "stopScanBle:" + e.getMessage());
        }
    }

    //扫描时间到
    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            // Stops first, so mScanning is false before onFinish runs and the listener can start a
            // new scan from inside it.
            stopScanBle();
            if (mOnScanListener != null) {
                mOnScanListener.onFinish();
            }
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results that arrive after a stop are dropped here.
            if (!mScanning || mOnScanListener == null) {
                return;
            }
            ScanRecord record = result.getScanRecord();
            // A result without a scan record gives the BleDevice null raw advertising bytes.
            mOnScanListener.onNext(new BleDevice(result.getDevice(), result.getRssi(),
                    record == null ? null : record.getBytes()));
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.d(TAG, "onScanFailed:" + errorCode);
            // Acts only if this helper still counts the scan as running, and removes the timer so
            // onFinish is not reported a second time.
            if (mScanning) {
                mHandler.removeCallbacks(mScanTimeout);
                mScanning = false;
                if (mOnScanListener != null) {
                    mOnScanListener.onFinish();
                }
            }
        }
    };
}
