/*
 * Integer codes for the Bluetooth adapter's availability and power states, from UNKNOWN (0) to OFF
 * (6).
 */
package com.jalrilio.moza.ble.common;

public class BluetoothState {
    public static final int UNKNOWN = 0;
    public static final int UNAVAILABLE = 1;
    public static final int UNAUTHORIZED = 2;
    public static final int TURNING_ON = 3;
    public static final int ON = 4;
    public static final int TURNING_OFF = 5;
    public static final int OFF = 6;
}
