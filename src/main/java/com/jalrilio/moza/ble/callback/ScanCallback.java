/*
 * Wraps the platform LE scan callback so one object both drives a scan and filters its results
 * before passing them to an IScanCallback. scan() either starts scanning and posts a timeout, or,
 * after setScan(false), cancels that timeout and stops. Each result must pass a name check, a
 * non-null scan record check and a service-data check. Rejected devices go to onScanFilterFail
 * with a reason, and accepted ones go to onDeviceFound. The isScanning flag, set in scan and
 * cleared in stopScan, keeps a second start from overlapping a running scan.
 */
package com.jalrilio.moza.ble.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.jalrilio.moza.ble.adrecord.AdRecord;
import com.jalrilio.moza.ble.adrecord.AdRecordUtil;
import com.jalrilio.moza.ble.common.BleConfig;
import com.jalrilio.moza.ble.core.BleDevice;
import com.jalrilio.moza.ble.core.CentralManager;
import com.jalrilio.moza.ble.exception.ScanFilterException;
import com.jalrilio.moza.ble.util.BleLog;
import com.jalrilio.moza.ble.util.BleUtil;
import com.jalrilio.moza.ble.util.HexUtil;

import java.util.List;

public class ScanCallback extends android.bluetooth.le.ScanCallback {
    /**
     * Bound to the looper of the thread that constructs this object, so the scan timeout runs on
     * that thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    private IScanCallback mIScanCallback;
    /**
     * Selects what scan() does: true starts a scan, false stops one; it defaults to true.
     */
    private boolean isScan = true;
    private boolean isScanning = false;

    public ScanCallback(IScanCallback iScanCallback) {
        mIScanCallback = iScanCallback;
        if (mIScanCallback == null) {
            throw new NullPointerException("this IScanCallback is null!");
        }
    }

    public ScanCallback setScan(boolean scan) {
        isScan = scan;
        return this;
    }

    /**
     * 扫描设备
     *
     */
    public void scan() {
        // Only a repeated start is ignored; a stop request always proceeds, even when no scan is
        // running.
        if (isScanning && isScan) {
            return;
        }
        BluetoothLeScanner bluetoothLeScanner = CentralManager.getInstance().getBluetoothAdapter().getBluetoothLeScanner();
        if (isScan) {
            BleLog.i("ScanCallBack", "scan true");
            // When the configured timeout elapses, the scan is stopped and onScanFinish is
            // reported.
            mHandler.postDelayed(() -> {
                BleLog.i("ScanCallBack", "postDelayed scan true");
                stopScan(bluetoothLeScanner);
                mIScanCallback.onScanFinish();
            }, BleConfig.getInstance().getScanTimeout());
            isScanning = true;
            bluetoothLeScanner.startScan(this);
        } else {
            BleLog.i("ScanCallBack", "scan false");
            // Drops every pending message on this handler, including the timeout, so onScanFinish
            // cannot follow this onStopScan.
            mHandler.removeCallbacksAndMessages(null);
            stopScan(bluetoothLeScanner);
            mIScanCallback.onStopScan();
        }
    }


    private void stopScan(BluetoothLeScanner bluetoothLeScanner) {
        isScanning = false;

        bluetoothLeScanner.stopScan(this);
    }

    /**
     * Splits the raw advertisement into AD records and looks only at the first record that has
     * service data; its bytes are reversed, encoded with HexUtil and upper-cased, then accepted if
     * they contain FFE0 or 302D. No record with service data means rejection.
     */
    private boolean onUUIDFilter(byte[] scanRecord) {
        BleLog.i("onUUIDFilter", HexUtil.encodeHexStr(scanRecord));
        List<AdRecord> records = AdRecordUtil.parseScanRecordAsList(scanRecord);
        for (AdRecord record : records) {
            byte[] bytes = AdRecordUtil.getServiceData(record);
            if (bytes != null) {
                String bleManufacturer = HexUtil.encodeHexStr(HexUtil.reverse(bytes));
                bleManufacturer = bleManufacturer.toUpperCase();
                // only the first record carrying service data decides
                return bleManufacturer.contains("FFE0") || bleManufacturer.contains("302D");
            }
        }
        return false;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        BluetoothDevice device = result.getDevice();
        // Devices whose name fails this check are dropped silently, with no onScanFilterFail
        // report.
        if (!BleUtil.isJalrilioDevice(device.getName())) {
            return;
        }
        ScanRecord scanRecord = result.getScanRecord();
        BleDevice bleDevice = new BleDevice(device);
        if (scanRecord == null) {
            mIScanCallback.onScanFilterFail(bleDevice, ScanFilterException.SCAN_FILTER_FAIL_RECORD_IS_NULL);
            return;
        }
        if (!onUUIDFilter(scanRecord.getBytes())) {
            mIScanCallback.onScanFilterFail(bleDevice, ScanFilterException.SCAN_FILTER_FAIL_UUID_INCONFORMITY);
            return;
        }
        BleLog.i("ScanCallBack", "name/mac -> " + device.getName() + "/" + device.getAddress());
        mIScanCallback.onDeviceFound(bleDevice);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // Batch results are only logged and never reach the listener.
        super.onBatchScanResults(results);
        BleLog.i("ScanCallBack", "onBatchScanResults -> " + results.size());
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        mIScanCallback.onScanFailed(errorCode);
    }
}
