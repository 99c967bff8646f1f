package com.jalrilio.moza.ble.adrecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits a raw advertisement into its [length][type][data] structures.
 */
public class AdRecordUtil {

    public static final int TYPE_SERVICE_DATA_16_BIT = 0x16;
    public static final int TYPE_SERVICE_DATA_32_BIT = 0x20;
    public static final int TYPE_SERVICE_DATA_128_BIT = 0x21;

    /**
     * Parsing ends at the first zero length (the padding) or at a structure that runs past the end.
     */
    public static List<AdRecord> parseScanRecordAsList(byte[] scanRecord) {
        List<AdRecord> records = new ArrayList<>();
        if (scanRecord == null) {
            return records;
        }
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            records.add(new AdRecord(type, Arrays.copyOfRange(scanRecord, index + 2, index + 1 + length)));
            index += length + 1;
        }
        return records;
    }

    /**
     * The data of a service-data structure (the service UUID, little-endian, then its payload), or
     * null for any other type.
     */
    public static byte[] getServiceData(AdRecord record) {
        switch (record.getType()) {
            case TYPE_SERVICE_DATA_16_BIT:
            case TYPE_SERVICE_DATA_32_BIT:
            case TYPE_SERVICE_DATA_128_BIT:
                return record.getData();
            default:
                return null;
        }
    }
}
