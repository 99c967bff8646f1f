package com.jalrilio.moza.ble.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that holds at most maxSize entries; past that the one put first is dropped. It keeps
 * insertion order, so that get does not change the order while BleDeviceStore iterates its keys.
 */
public class LruHashMap<K, V> extends LinkedHashMap<K, V> {

    private final int maxSize;

    public LruHashMap(int maxSize) {
        super(maxSize, 0.75f, false);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
