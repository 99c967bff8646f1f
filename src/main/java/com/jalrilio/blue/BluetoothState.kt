package com.jalrilio.blue

import android.bluetooth.BluetoothAdapter

enum class BluetoothState {

    /**
     * Also returned by form for STATE_OFF and for any adapter value it does not recognize.
     */
    OFF,

    /**
     * Indicates the local Bluetooth adapter is turning on. However local
     * clients should wait for [ON] before attempting to
     * use the adapter.
     */
    TURNING_ON,

    /**
     * Indicates the local Bluetooth adapter is on, and ready for use.
     */
    ON,

    /**
     * Indicates the local Bluetooth adapter is turning off. Local clients
     * should immediately attempt graceful disconnection of any remote links.
     */
    TURNING_OFF;

    companion object {

        /**
         * Converts a BluetoothAdapter state int; this never fails and falls back to OFF.
         */
        internal fun form(state: Int): BluetoothState = when (state) {
            BluetoothAdapter.STATE_TURNING_ON -> TURNING_ON
            BluetoothAdapter.STATE_ON -> ON
            BluetoothAdapter.STATE_TURNING_OFF -> TURNING_OFF
            else -> OFF
        }
    }

}
