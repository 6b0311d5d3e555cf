/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth.library) BleConnectOptions: not the real library, only what
 * this project calls.
 */
package com.inuker.bluetooth.library.connect.options;

/** Retries and timeouts (ms) of a connect and of its service discovery. */
public class BleConnectOptions {
    private final int mConnectRetry;
    private final int mConnectTimeout;
    private final int mServiceDiscoverRetry;
    private final int mServiceDiscoverTimeout;

    private BleConnectOptions(Builder b) {
        mConnectRetry = b.mConnectRetry;
        mConnectTimeout = b.mConnectTimeout;
        mServiceDiscoverRetry = b.mServiceDiscoverRetry;
        mServiceDiscoverTimeout = b.mServiceDiscoverTimeout;
    }

    public int getConnectRetry() {
        return mConnectRetry;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public int getServiceDiscoverRetry() {
        return mServiceDiscoverRetry;
    }

    public int getServiceDiscoverTimeout() {
        return mServiceDiscoverTimeout;
    }

    public static class Builder {
        private int mConnectRetry;
        private int mConnectTimeout = 30000;
        private int mServiceDiscoverRetry;
        private int mServiceDiscoverTimeout = 30000;

        public Builder setConnectRetry(int retry) {
            mConnectRetry = retry;
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            mConnectTimeout = timeout;
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            mServiceDiscoverRetry = retry;
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeout) {
            mServiceDiscoverTimeout = timeout;
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
