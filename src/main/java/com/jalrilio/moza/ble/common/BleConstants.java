/*
 * Fixed values for the BLE layer: default timings and retry counts, GATT service and
 * characteristic UUIDs, device type codes, mode values, handler message codes, storage paths and
 * firmware download addresses.
 */
package com.jalrilio.moza.ble.common;

import android.os.Environment;

public class BleConstants {

    /**
     * These defaults are package-private, so only classes in this package can read them.
     */
    static final int DEFAULT_SCAN_TIME = 5000;

    static final int DEFAULT_CONN_TIME = 10000;

    static final int DEFAULT_OPERATE_TIME = 5000;

    static final int DEFAULT_MAX_CONNECT_COUNT = 10;

    static final int DEFAULT_RETRY_COUNT = 3;
    static final int DEFAULT_RETRY_INTERVAL = 1000;

    /**
     * Standard Client Characteristic Configuration descriptor UUID, the descriptor written to turn
     * notifications or indications on or off.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * 16-bit UUIDs expanded with the Bluetooth base UUID, so only the 0000xxxx prefix differs
     * between them.
     */
    public static final String UUID_SERVICE_DEFAULT = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_SERVICE_V3_DEFAULT = "0000ffe2-0000-1000-8000-00805f9b34fb";
    public static final String UUID_CHARACTERISTIC_DEFAULT = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String UUID_CHARACTERISTIC_WRITE = "0000ffe9-0000-1000-8000-00805f9b34fb";
    public static final String UUID_SERVICE_WRITE = "0000ffe5-0000-1000-8000-00805f9b34fb";

    /**
     * Device type codes run consecutively from 1000 to 1008, and UNKNOWN stands apart at 1099.
     */
    public final static int DEVICE_TYPE_L10 = 1000;
    public final static int DEVICE_TYPE_M00 = 1001;
    public final static int DEVICE_TYPE_M10 = 1002;
    public final static int DEVICE_TYPE_MA0 = 1003;
    public final static int DEVICE_TYPE_MC1 = 1004;
    public final static int DEVICE_TYPE_MF0 = 1005;
    public final static int DEVICE_TYPE_MOIN = 1006;
    public final static int DEVICE_TYPE_MU0 = 1007;
    public final static int DEVICE_TYPE_MC0 = 1008;
    public final static int DEVICE_TYPE_UNKNOWN = 1099;

    public static final int MODE_BOOT = 0x6F;
    public static final int MODE_APP = 0xDE;
    public static final int TYPE_RETURN_ONE_HUNDRED_BYTES = 2001;
    /**
     * Message codes 0x0A to 0x0E are distinct, so one Handler can tell them apart by the message's
     * what field.
     */
    public static final int MESSAGE_WHAT_CONNECT_TIMEOUT = 0x0A;
    public static final int MESSAGE_WHAT_CONNECT_RETRY = 0x0B;
    public static final int MESSAGE_WHAT_WRITE_TIMEOUT = 0x0C;
    public static final int MESSAGE_WHAT_WRITE_FAILED = 0x0D;
    public static final int MESSAGE_WHAT_CONNECT_DEVICE_TIMEOUT = 0x0E;
    public static final int SPECIAL_BOOT_MODE = 0x07D2;

    /**
     * Computed once at class initialisation from the external storage root; this path relies on
     * File.toString through string concatenation, while the MC0 path uses getAbsolutePath.
     */
    public static final String MOZA_MC1_FILE = Environment.getExternalStorageDirectory() + "/MC1";
    public static final String APK_NAME = "MOZA-Master.apk";
    private static final String MOZA_MC0_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MC0";

    public static final String APK_DOWNLOAD_FILE = MOZA_MC1_FILE + "/apk_download";
    public static final String FILE_MC0_FW_DOWNLOAD = MOZA_MC0_FILE + "/fw_download";
    public static final String FILE_NAME_MC0_FW = "MC0_FW";

    /**
     * Current firmware and checksum endpoints; the _OLD group below points at a different host.
     */
    public static final String URL_FIRMWARE = "https://firmware.example:8010/download/product_mc1.git/dev/app.moza";
    public static final String URL_MD5 =  "https://firmware.example:8010/download/product_mc1.git/dev/app_md5.txt";

    public static final String URL_FIRMWARE_OLD = "https://203.0.113.10:8007/download_firmware";
    public static final String URL_MD5_OLD = "https://203.0.113.10:8007/get_md5";
    public static final String URL_VERSION_OLD = "https://203.0.113.10:8007/get_newest_version";


}
