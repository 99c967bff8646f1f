/*
 * Static helpers that check for and switch the device Bluetooth adapter through the system
 * BluetoothManager, and match device names against a fixed set of substrings. Each method looks
 * the manager up itself, so no state is kept between calls.
 */
package com.jalrilio.moza.ble.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BleUtil {

    public static void enableBluetooth(Activity context) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The request code 1001 comes back to this activity's onActivityResult, where it
        // identifies the user's answer to this request.
        context.startActivityForResult(enableBtIntent, 1001);
    }

    public static void disableBluetooth(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null && bluetoothManager.getAdapter() != null) {
            // Disabling is only tried when the adapter exists and is on; a missing manager or
            // adapter makes the call a no-op.
            if (bluetoothManager.getAdapter().isEnabled()) {
                bluetoothManager.getAdapter().disable();
            }
        }
    }


    /**
     * 判断手机是否支持蓝牙
     *
     * @param context 上下文
     * @return 是否支持蓝牙，true：支持；false：不支持
     */
    public static boolean isSupportBle(Context context) {
        // A null context gives false here, while isBleEnable below has no such check and needs a
        // non-null context.
        if (context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // 获得蓝牙适配器
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            // True needs both the LE system feature and a reachable adapter; a device that reports
            // the feature but yields no adapter still gives false.
            if (bluetoothManager == null || bluetoothManager.getAdapter() == null) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断蓝牙是否打开
     *
     * @param context 上下文
     * @return 是否蓝牙打开，true：打开；false：没有打开
     */
    public static boolean isBleEnable(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter;
        if (bluetoothManager == null) {
            return false;
        } else {
            // 获取系统蓝牙适配器
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                return false;
            }
            return bluetoothAdapter.isEnabled();
        }
    }


    public static boolean isJalrilioDevice(String name) {
        try {
            // Upper-casing makes the match ignore letter case; a null name throws here, is caught
            // below and gives false.
            name = name.toUpperCase();
            if (    name.contains("MOZA") //手柄
                    ||name.contains("ROLLEI")  //手柄
                    || name.contains("HI-NANOSE-") //相机
            ) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

}
