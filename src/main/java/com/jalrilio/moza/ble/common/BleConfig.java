/*
 * Holds one process-wide set of Bluetooth timing and limit values. Code reaches it through
 * getInstance and changes it with setters that return the same object, so calls can be chained.
 * Setters store each value as given, with no range check. Readers fetch a value at the moment they
 * need it, so a change affects only later reads.
 */
package com.jalrilio.moza.ble.common;

/**
 * Scan and connection settings shared by the Bluetooth classes; the defaults are BleConstants'.
 */
public class BleConfig {

    private static final BleConfig instance = new BleConfig();

    private int scanTimeout = BleConstants.DEFAULT_SCAN_TIME;
    /**
     * In BleDevice, connectTimeout and connectRetryInterval are Handler delays in milliseconds:
     * the first arms each attempt's timeout, and the second spaces a retry after a timeout.
     */
    private int connectTimeout = BleConstants.DEFAULT_CONN_TIME;
    private int operateTimeout = BleConstants.DEFAULT_OPERATE_TIME;
    /**
     * BleDevice copies this once per connectBluetooth call: with 2, a device makes at most three
     * attempts before it reports failure.
     */
    private int connectRetryCount = BleConstants.DEFAULT_RETRY_COUNT;
    private int connectRetryInterval = BleConstants.DEFAULT_RETRY_INTERVAL;
    private int maxConnectCount = BleConstants.DEFAULT_MAX_CONNECT_COUNT;

    public static BleConfig getInstance() {
        return instance;
    }

    public BleConfig setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    public BleConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public BleConfig setOperateTimeout(int operateTimeout) {
        this.operateTimeout = operateTimeout;
        return this;
    }

    public BleConfig setConnectRetryCount(int connectRetryCount) {
        this.connectRetryCount = connectRetryCount;
        return this;
    }

    public BleConfig setConnectRetryInterval(int connectRetryInterval) {
        this.connectRetryInterval = connectRetryInterval;
        return this;
    }

    public BleConfig setMaxConnectCount(int maxConnectCount) {
        this.maxConnectCount = maxConnectCount;
        return this;
    }

    public int getScanTimeout() {
        return scanTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getOperateTimeout() {
        return operateTimeout;
    }

    public int getConnectRetryCount() {
        return connectRetryCount;
    }

    public int getConnectRetryInterval() {
        return connectRetryInterval;
    }

    public int getMaxConnectCount() {
        return maxConnectCount;
    }
}
