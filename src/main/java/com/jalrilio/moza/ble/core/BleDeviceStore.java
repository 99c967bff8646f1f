/*
 * Keeps the currently connected devices in one LruHashMap keyed by each device's unique symbol,
 * with the capacity read from BleConfig's max connect count when the store is built. All public
 * methods are synchronized on the store, so adds, removals, lookups, clearing and list snapshots
 * from different threads take turns on the same map.
 */
package com.jalrilio.moza.ble.core;

import com.jalrilio.moza.ble.common.BleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BleDeviceStore {

    private final LruHashMap<String, BleDevice> mDeviceLruHashMap;

    public BleDeviceStore() {
        // The capacity is read once here, so BleConfig must already hold the wanted max connect
        // count; CentralManager.init sets it to 10 before creating this store.
        mDeviceLruHashMap = new LruHashMap<>(BleConfig.getInstance().getMaxConnectCount());
    }

    /**
     * 将设备加入已连接的集合中。
     *
     * @param device 已连接设备
     */
    public synchronized void addConnectedDevice(BleDevice device) {
        if (device == null)
            return;

        String uniqueSymbol = device.getUniqueSymbol();
        // A duplicate add is ignored, so the first instance stored for a symbol stays until it is
        // removed.
        if (!mDeviceLruHashMap.containsKey(uniqueSymbol))
            mDeviceLruHashMap.put(uniqueSymbol, device);

    }

    /**
     * 移除已连接的设备。
     *
     * @param device 已连接设备
     */
    public synchronized void removeConnectedDevice(BleDevice device) {
        if (device == null)
            return;
        String uniqueSymbol = device.getUniqueSymbol();
        mDeviceLruHashMap.remove(uniqueSymbol);

    }

    /**
     * 获取已连接的设备。
     *
     * @param uniqueSymbol 已连接设备唯一标志
     * @return 已连接的设备，没有已连接的返回null
     */
    public synchronized BleDevice getConnectedDevice(String uniqueSymbol) {
        // An unknown or absent symbol yields null, which callers treat as "not connected".
        if (mDeviceLruHashMap.containsKey(uniqueSymbol))
            return mDeviceLruHashMap.get(uniqueSymbol);
        return null;
    }

    /**
     * 清空所有已连接的设备
     */
    public synchronized void clear() {
        for (Map.Entry<String, BleDevice> entry : mDeviceLruHashMap.entrySet()) {
            // Each device is cleaned before the map is emptied, so no connected device is dropped
            // without its clean() call.
            entry.getValue().clean();
        }
        mDeviceLruHashMap.clear();
    }

    /**
     * 获取所有已连接设备集合。
     *
     * @return 已连接设备集合
     */
    public synchronized List<BleDevice> getConnectedDeviceList() {
        // The returned list is a new ArrayList, so later adds or removals in the store do not
        // change a list already handed out.
        List<BleDevice> list = new ArrayList<>();
        for (String uniqueSymbol : mDeviceLruHashMap.keySet()) {
            list.add(mDeviceLruHashMap.get(uniqueSymbol));
        }
        return list;
    }
}
