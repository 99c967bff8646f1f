/*
 * Listener for scan outcomes: accepted devices, rejected devices with the filter reason, scanner
 * error codes, and the end of a scan by timeout or explicit stop.
 */
package com.jalrilio.moza.ble.callback;

import com.jalrilio.moza.ble.core.BleDevice;
import com.jalrilio.moza.ble.exception.ScanFilterException;

public interface IScanCallback {
    /**
     * 已发现设备
     *
     * @param bleDevice
     */
    void onDeviceFound(BleDevice bleDevice);
    void onScanFailed(int errorCode);
    void onStopScan();
    void onScanFinish();
    void onScanFilterFail(BleDevice bleDevice, ScanFilterException failedException);
}
