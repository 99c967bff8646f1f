package com.jalrilio.moza.ble.exception;

/**
 * Why a scanned device was left out.
 */
public enum ScanFilterException {
    SCAN_FILTER_FAIL_RECORD_IS_NULL,
    SCAN_FILTER_FAIL_UUID_INCONFORMITY
}
