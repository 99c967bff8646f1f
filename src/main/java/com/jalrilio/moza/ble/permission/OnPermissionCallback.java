package com.jalrilio.moza.ble.permission;

public interface OnPermissionCallback {
    /** Every permission asked for is granted; the name is the first of them. */
    void onRequestAllow(String permissionName);

    /** The user refused this permission. */
    void onRequestRefuse(String permissionName);

    /** The user refused this permission and asked not to be asked again. */
    void onRequestNoAsk(String permissionName);
}
