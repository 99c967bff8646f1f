/*
 * Singleton that bridges a Flutter method channel to Android Bluetooth. init configures BleConfig,
 * builds the connected-device store, reads the adapter and registers a broadcast receiver, so it
 * must run before any other call. onMethodCall answers queries and commands by looking devices up
 * in the connected store, in the scan map of devices found since the last scan start, or in both.
 * A scan request passes through checkPermission, then authorizedBluetoothScan, then startScan;
 * devices then arrive from the ScanCallback or from classic discovery broadcasts and go through
 * addDevice. addDevice drops duplicates and posts each new symbol. Adapter state and scan state
 * are cached here and posted to Flutter through MozaPlugin only when they change.
 */
package com.jalrilio.moza.ble.core;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalrilio.moza.MozaPlugin;
import com.jalrilio.moza.ble.callback.IScanCallback;
import com.jalrilio.moza.ble.callback.ScanCallback;
import com.jalrilio.moza.ble.common.BleConfig;
import com.jalrilio.moza.ble.common.BluetoothState;
import com.jalrilio.moza.ble.common.ConnectState;
import com.jalrilio.moza.ble.exception.ScanFilterException;
import com.jalrilio.moza.ble.permission.OnPermissionCallback;
import com.jalrilio.moza.ble.permission.PermissionTools;
import com.jalrilio.moza.ble.util.BleLog;
import com.jalrilio.moza.ble.util.BleUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CentralManager {

    private static CentralManager mBleCentralManager = null;

    private BluetoothReceiver mBluetoothReceiver;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Last adapter state posted or answered to Flutter; it stays UNKNOWN only until init sets ON
     * or OFF.
     */
    private int mBluetoothState = BluetoothState.UNKNOWN;
    /**
     * Mirrors the last scan state posted to Flutter and is changed only through setScanState.
     */
    private boolean isScanning = false;
    private BleDeviceStore mBleDeviceStore;
    /**
     * Devices found since the last startScan, keyed by unique symbol; startScan empties it, and
     * the sacnResult command prunes it except for devices still connecting.
     */
    private HashMap<String, BleDevice> mScanMap = new HashMap<>();
    /**
     * Routes scan events into this manager: found devices go to addDevice, and a failure or stop
     * clears the scan state.
     */
    private ScanCallback mScanCallback = new ScanCallback(new IScanCallback() {
        @Override
        public void onDeviceFound(BleDevice device) {
            addDevice(device);
        }

        @Override
        public void onScanFailed(int errorCode) {
            BleLog.e("ScanCallback", "onScanFailed -> error: " + errorCode);
            setScanState(false);
        }

        @Override
        public void onScanFinish() {
            BleLog.e("ScanCallback", "onScanFinish");
            // When the BLE scan finishes, classic discovery starts, and its results come back as
            // ACTION_FOUND broadcasts to BluetoothReceiver.
            mBluetoothAdapter.startDiscovery();
        }

        @Override
        public void onStopScan() {
            BleLog.e("ScanCallback", "onStopScan");
            setScanState(false);
        }

        @Override
        public void onScanFilterFail(BleDevice device, ScanFilterException exception) {
            // Devices rejected by the scan filter are only logged and never reach the scan map.
            BleLog.e("ScanCallback", "onScanFilterFail -> [device]" + device.getBluetoothDevice().getName() + "   /  [exception]" + exception);
        }
    });

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from each creating an instance.
     */
    public static CentralManager getInstance() {
        if (mBleCentralManager == null) {
            synchronized (CentralManager.class) {
                if (mBleCentralManager == null) {
                    mBleCentralManager = new CentralManager();
                }
            }
        }
        return mBleCentralManager;
    }

    public void init(Context context) {
        // With a null context nothing is set up, so the store, adapter and receiver stay null.
        if (context == null) {
            return;
        }
        this.mContext = context;
        // This configuration must come before the BleDeviceStore is constructed, because the store
        // reads the max connect count in its constructor.
        BleConfig.getInstance()
                .setScanTimeout(3000)
                .setConnectTimeout(30000)
                .setConnectRetryCount(0)
                .setOperateTimeout(5000)
                .setConnectRetryInterval(500)
                .setMaxConnectCount(10);

        mBleDeviceStore = new BleDeviceStore();
        // If the system returns no BluetoothManager, mBluetoothAdapter stays null.
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        // The initial state comes from BleUtil, so a Flutter query made right after init gets ON
        // or OFF rather than UNKNOWN.
        if (BleUtil.isBleEnable(context)) {
            mBluetoothState = BluetoothState.ON;
        } else {
            mBluetoothState = BluetoothState.OFF;
        }
        // The receiver handles these four actions until release unregisters it with the same
        // context.
        mBluetoothReceiver = new BluetoothReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        context.registerReceiver(mBluetoothReceiver, intentFilter);
    }

    public BleDeviceStore getBleDeviceStore() {
        return mBleDeviceStore;
    }

    /**
     * Package-private access to the live scan map itself, not a copy.
     */
    HashMap<String, BleDevice> getScanDevicesMap() {
        return mScanMap;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public Context getContext() {
        return mContext;
    }

    private MozaPlugin getPlugin() {
        return MozaPlugin.getInstance();
    }

    /**
     * The checks run in order and only the first failing one acts: no BLE support reports
     * UNAVAILABLE, and Bluetooth off asks the user to enable it and starts no scan. Missing
     * permissions on Android M and above trigger a location request. Only when everything passes
     * does the flow go on to authorizedBluetoothScan.
     */
    private void checkPermission() {
        if (!BleUtil.isSupportBle(mContext)) {
            setBluetoothState(BluetoothState.UNAVAILABLE);
            Toast.makeText(mContext, "Bluetooth is not supported!", Toast.LENGTH_SHORT).show();
        } else if (!BleUtil.isBleEnable(mContext)) {
            // No scan is started on this path; Flutter has to request scanning again after
            // Bluetooth is on.
            BleUtil.enableBluetooth(MozaPlugin.getInstance().mActivity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionTools.lacksPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN)) {
            // The check includes BLUETOOTH_SCAN, but only the two location permissions are
            // requested here; BLUETOOTH_SCAN is requested in authorizedBluetoothScan on Android S
            // and above.
            PermissionTools.authorizedOperation(MozaPlugin.getInstance().mActivity, new OnPermissionCallback() {
                @Override
                public void onRequestAllow(String permissionName) {
                    authorizedBluetoothScan();
                }

                @Override
                public void onRequestRefuse(String permissionName) {
                    // A refusal and a "don't ask again" both report UNAUTHORIZED, and
                    // setBluetoothState posts it only if the state differs.
                    setBluetoothState(BluetoothState.UNAUTHORIZED);
                }

                @Override
                public void onRequestNoAsk(String permissionName) {
                    setBluetoothState(BluetoothState.UNAUTHORIZED);
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            authorizedBluetoothScan();
        }
    }

    private void authorizedBluetoothScan() {
        // On Android S and above the scan and connect permissions are both needed before scanning;
        // below S the scan starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PermissionTools.lacksPermissions(mContext, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)) {
            PermissionTools.authorizedOperation(MozaPlugin.getInstance().mActivity, new OnPermissionCallback() {
                @Override
                public void onRequestAllow(String permissionName) {
                    startScan();
                }

                @Override
                public void onRequestRefuse(String permissionName) {
                    setBluetoothState(BluetoothState.UNAUTHORIZED);
                }

                @Override
                public void onRequestNoAsk(String permissionName) {
                    setBluetoothState(BluetoothState.UNAUTHORIZED);
                }
            }, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            startScan();
        }
    }

    // 扫描（内部扫描逻辑统一执行外部回调）
    private void startScan() {
        if (mScanCallback == null)
            throw new IllegalArgumentException("this ScanCallback is Null!");
        // The scan state is posted first, and the map is cleared so devices seen in an earlier
        // scan can be reported again through addDevice.
        setScanState(true);
        mScanMap.clear();
        // The same scan() call starts or stops the scan depending on the flag set just before it,
        // as stopScan also uses.
        mScanCallback.setScan(true).scan();
    }

    // 停止扫描
    private void stopScan() {
        // Stopping when not scanning does nothing; this method does not itself change isScanning,
        // and cancelDiscovery ends the classic discovery started in onScanFinish.
        if (isScanning) {
            mScanCallback.setScan(false).scan();
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    // 添加设备
    private void addDevice(BleDevice device) {
        // Null devices and devices already connected are ignored, so a connected device never
        // reappears as a scan result.
        if (device == null) {
            return;
        }
        if (mBleDeviceStore.getConnectedDevice(device.getUniqueSymbol()) != null) {
            return;
        }
        // Matching by symbol here means that if BLE scanning and classic discovery yield the same
        // symbol, only the first find is stored and posted.
        for (String uniqueSymbol : mScanMap.keySet()) {
            if (TextUtils.equals(device.getUniqueSymbol(), uniqueSymbol)) {
                return;
            }
        }
        BleLog.i("addDevice => " + device.getUniqueSymbol());
        mScanMap.put(device.getUniqueSymbol(), device);
        // Only the symbol is posted; Flutter then asks for name, state or ad data by that symbol
        // through onMethodCall.
        setScanResult(device.getUniqueSymbol());
    }

    /**
     * Requires init to have run, since it uses the context and store set there; every connected
     * device is cleaned through the store.
     */
    public void release() {
        mContext.unregisterReceiver(mBluetoothReceiver);
        mBleDeviceStore.clear();
    }

    /**
     * Most methods take a device unique symbol as a String argument. An argument of the wrong type
     * is answered with notImplemented, and an unknown device is answered with success(null).
     */
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "bluetooth/query/bluetoothState":
                result.success(mBluetoothState);
                break;
            case "motion_control/query":
                if (call.arguments instanceof String) {
                    // Angles and RSSI are answered only for connected devices, never for devices
                    // known only from the scan map.
                    BleDevice bleDevice = mBleDeviceStore.getConnectedDevice((String) call.arguments);
                    if (bleDevice == null) {
                        result.success(null);
                        return;
                    }
                    result.success(bleDevice.getAngles());
                } else {
                    result.notImplemented();
                }
                break;
            case "bluetooth/query/scanState":
                result.success(isScanning);
                break;
            case "bluetooth/query/bluetoothDeviceSingal":
                if (call.arguments instanceof String) {
                    BleDevice bleDevice = mBleDeviceStore.getConnectedDevice((String) call.arguments);
                    if (bleDevice == null) {
                        result.success(null);
                        return;
                    }
                    result.success(bleDevice.getRssi());
                } else {
                    result.notImplemented();
                }
                break;
            case "bluetooth/query/bluetoothDeviceName":
                if (call.arguments instanceof String) {
                    // The name lookup tries the scan map first, then the connected store, and
                    // answers null if neither holds the symbol.
                    BleDevice scanDevice = mScanMap.get(call.arguments);
                    if (scanDevice != null) {
                        result.success(scanDevice.getBluetoothDevice().getName());
                        return;
                    }
                    BleDevice bleDevice = mBleDeviceStore.getConnectedDevice((String) call.arguments);
                    if (bleDevice != null) {
                        result.success(bleDevice.getBluetoothDevice().getName());
                        return;
                    }
                    result.success(null);
                } else {
                    result.notImplemented();
                }
                break;
            case "bluetooth/query/bluetoothDeviceState":
                if (call.arguments instanceof String) {
                    // The connected store wins and reports CONNECT_SUCCESS; otherwise a scanned
                    // device reports its own state, and an unknown symbol reports CONNECT_INIT.
                    BleDevice bleDevice = mBleDeviceStore.getConnectedDevice((String) call.arguments);
                    if (bleDevice != null) {
                        result.success(ConnectState.CONNECT_SUCCESS.getCode());
                    } else {
                        BleDevice device = mScanMap.get(call.arguments);
                        if (device != null) {
                            result.success(device.getConnectState().getCode());
                        } else {
                            result.success(ConnectState.CONNECT_INIT.getCode());
                        }
                    }
                } else {
                    result.notImplemented();
                }
                break;
            case "bluetooth/modify/scanState":
                if (call.arguments instanceof Boolean) {
                    // True goes through the permission chain, so the scan may start later or not
                    // at all, while the reply is sent at once with null in either case.
                    if ((boolean) call.arguments) {
                        checkPermission();
                    } else {
                        stopScan();
                    }
                    result.success(null);
                } else {
                    result.notImplemented();
                }
                break;
            case "bluetooth/modify/sacnResult":
                // Symbols are collected first and removed in a second loop, because removing from
                // the map while iterating its keySet would throw ConcurrentModificationException;
                // devices in CONNECT_CONNECTING are kept so their connection can go on.
                List<String> removable = new ArrayList<>();
                for (String uniqueSymbol : mScanMap.keySet()) {
                    BleDevice device = mScanMap.get(uniqueSymbol);
                    if (device != null && device.getConnectState() != ConnectState.CONNECT_CONNECTING) {
                        removable.add(uniqueSymbol);
                    }
                }
                for (String uniqueSymbol : removable) {
                    mScanMap.remove(uniqueSymbol);
                }
                result.success("");
                break;
            case "bluetooth/modify/connect":
                if (call.arguments instanceof String) {
                    // An already connected device is left alone, and only a device in the current
                    // scan map can be connected.
                    BleDevice connectedDevice = mBleDeviceStore.getConnectedDevice((String) call.arguments);
                    if (connectedDevice != null) {
                        result.success(null);
                        return;
                    }
                    BleDevice scanDevice = mScanMap.get(call.arguments);
                    if (scanDevice == null) {
                        result.success(null);
                        return;
                    }
                    scanDevice.connectBluetooth();
                    result.success(null);
                } else {
                    result.notImplemented();
                }
                break;
            case "bluetooth/modify/disconnect":
                if (call.arguments instanceof String) {
                    // Only devices in the connected store can be disconnected; any other symbol is
                    // answered with null.
                    BleDevice bleDevice = mBleDeviceStore.getConnectedDevice((String) call.arguments);
                    if (bleDevice == null) {
                        result.success(null);
                        return;
                    }
                    bleDevice.disconnect();
                    result.success(null);
                } else {
                    result.notImplemented();
                }
                break;
            case "motion_control/start":
                if (call.arguments instanceof String) {
                    BleDevice bleDevice = mBleDeviceStore.getConnectedDevice((String) call.arguments);
                    if (bleDevice == null) {
                        result.success(null);
                        return;
                    }
                    // Motion control is given the context stored by init.
                    bleDevice.startControl(this.mContext);
                    result.success(null);
                } else {
                    result.notImplemented();
                }
                break;
            case "motion_control/stop":
                if (call.arguments instanceof String) {
                    BleDevice bleDevice = mBleDeviceStore.getConnectedDevice((String) call.arguments);
                    if (bleDevice == null) {
                        result.success(null);
                        return;
                    }
                    bleDevice.stopControl();
                    result.success(null);
                } else {
                    result.notImplemented();
                }
                break;
            case "bluetooth/modify/bluetoothDeviceData":
                // Expects a map whose "id" entry is the symbol and whose "value" entry is a byte
                // array; a value of another type makes the byte[] cast throw ClassCastException.
                if (call.arguments instanceof HashMap) {
                    String id = (String) ((HashMap<?, ?>) call.arguments).get("id");
                    byte[] data = (byte[]) ((HashMap<?, ?>) call.arguments).get("value");
                    BleDevice bleDevice = mBleDeviceStore.getConnectedDevice(id);
                    if (bleDevice == null) {
                        result.success(null);
                        return;
                    }
                    bleDevice.writeData(data);
                    result.success(null);
                } else {
                    result.notImplemented();
                }
                break;
            case "bluetooth/modify/bluetoothRssi":
                if (call.arguments instanceof HashMap) {
                    String id = (String) ((HashMap<?, ?>) call.arguments).get("id");
                    // Here "value" is read as a Boolean that turns the device's RSSI reporting on
                    // or off.
                    Boolean isOpen = (Boolean) ((HashMap<?, ?>) call.arguments).get("value");
                    BleDevice bleDevice = mBleDeviceStore.getConnectedDevice(id);
                    if (bleDevice == null) {
                        result.success(null);
                        return;
                    }
                    Log.i("BLUETOOTH_RSSI_MODIFY", "切换获取蓝牙信号开关: isOpen:" + isOpen);
                    bleDevice.switchRssi(isOpen);
                    result.success(null);
                } else {
                    result.notImplemented();
                }
                break;
            case "bluetooth/query/ad_data":
                if (call.arguments instanceof String) {
                    // Both lookups run first; the answer is the device's unique symbol, taken from
                    // the scan map when present, otherwise from the connected store, otherwise
                    // null.
                    BleDevice scanDevice = mScanMap.get(call.arguments);
                    BleDevice bleDevice = mBleDeviceStore.getConnectedDevice((String) call.arguments);
                    if (scanDevice != null) {
                        result.success(scanDevice.getUniqueSymbol());
                    } else {
                        if (bleDevice == null) {
                            result.success(null);
                            return;
                        }
                        result.success(bleDevice.getUniqueSymbol());
                    }
                } else {
                    result.notImplemented();
                }
                break;
        }
    }

    private void setBluetoothState(int state) {
        // Posting only on change means that, for example, a second permission refusal does not
        // post UNAUTHORIZED again.
        if (state != mBluetoothState) {
            mBluetoothState = state;
            getPlugin().post("bluetooth/notice/bluetoothState", mBluetoothState);
        }
    }

    private void setScanState(boolean isScan) {
        // Same change-only rule: calling startScan while already scanning posts nothing new.
        if (isScan != isScanning) {
            this.isScanning = isScan;
            getPlugin().post("bluetooth/notice/scanState", isScan);
        }
    }
    private void setScanResult(String uniqueSymbol) {
        getPlugin().post("bluetooth/notice/sacnResult", uniqueSymbol);
    }

    /**
     * These package-private hooks post every call with no change check, unlike the adapter and
     * scan state setters.
     */
    void setConnectState(HashMap<String, Object> resMap){
        getPlugin().post("bluetooth/notice/bluetoothDeviceState", resMap);
    }

    void setRssi(HashMap<String, Object> rssiMap) {
        getPlugin().post("bluetooth/notice/bluetoothDeviceSingal", rssiMap);
    }

    /**
     * Synchronized so that concurrent data notices are posted one at a time.
     */
    synchronized void setBleData(HashMap<String, Object> resMap){
        getPlugin().post("bluetooth/notice/bluetoothDeviceData", resMap);
    }

    /**
     * Classic discovery results and adapter state changes reach the manager through this receiver;
     * ACL connect and disconnect events are only logged.
     */
    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only names accepted by BleUtil.isJalrilioDevice are wrapped in a new BleDevice,
                // which addDevice then dedupes against the connected store and the scan map.
                if (BleUtil.isJalrilioDevice(bluetoothDevice.getName())) {
                    addDevice(new BleDevice(bluetoothDevice));
                }
            } else if (TextUtils.equals(action, BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BleLog.e("onReceive", "蓝牙断开:" + bluetoothDevice.getName());
            } else if (TextUtils.equals(action, BluetoothDevice.ACTION_ACL_CONNECTED)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BleLog.e("onReceive", "蓝牙连接成功:" + bluetoothDevice.getName());
            } else if (TextUtils.equals(action, BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra defaults to 0, which matches none of the adapter state
                // constants, so nothing changes.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        BleLog.i("onReceive", "STATE_TURNING_ON");
                        setBluetoothState(BluetoothState.TURNING_ON);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        BleLog.i("onReceive", "STATE_ON");
                        setBluetoothState(BluetoothState.ON);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        BleLog.i("onReceive", "STATE_TURNING_OFF");
                        setBluetoothState(BluetoothState.TURNING_OFF);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        BleLog.i("onReceive", "STATE_OFF");
                        // On STATE_OFF the scan state is cleared before OFF is posted, so Flutter
                        // sees scanning stop first.
                        setScanState(false);
                        setBluetoothState(BluetoothState.OFF);
                        break;
                }
            } else if (TextUtils.equals(action, BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                setScanState(false);
                BleLog.e("onReceive", "传统蓝牙扫描完成");
            } else if (TextUtils.equals(action, BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                BleLog.e("onReceive", "传统蓝牙扫描开始");
            }
        }
    }
}
