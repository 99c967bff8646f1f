/*
 * Connection lifecycle states, each carrying a numeric code that rises from 0 to 5 in declaration
 * order and is read through getCode.
 */
package com.jalrilio.moza.ble.common;

public enum ConnectState {
    CONNECT_INIT(0x00),
    CONNECT_CONNECTING(0x01),
    CONNECT_FAILURE(0x02),
    CONNECT_SUCCESS(0x03),
    CONNECT_DISCONNECTING(0x04),
    CONNECT_DISCONNECT(0x05);

    private int code;

    ConnectState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
