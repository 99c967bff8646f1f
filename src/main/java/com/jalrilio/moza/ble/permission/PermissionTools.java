/*
 * Runs Android runtime-permission requests in two steps: authorizedOperation answers the callback
 * at once when all permissions are granted, or else stores the activity and callback under a fresh
 * request code and asks the system. The activity must forward its result to
 * onRequestPermissionsResult here, which takes the request out of the map and reports allow,
 * refuse or no-ask. The static map and the counter are guarded by the class lock.
 */
package com.jalrilio.moza.ble.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionTools {

    private static final Map<Integer, Request> pending = new HashMap<>();
    /**
     * Counts up by one for each request sent to the system, so requests that are still open get
     * distinct codes.
     */
    private static int nextRequestCode = 0x4D00;

    private static final class Request {
        final Activity activity;
        final OnPermissionCallback callback;

        Request(Activity activity, OnPermissionCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }
    }

    /**
     * True when at least one of the permissions is not granted yet, so it has to be asked for.
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the user for the permissions that are not granted yet; the callback hears once.
     */
    public static synchronized void authorizedOperation(Activity activity, OnPermissionCallback callback, String... permissions) {
        if (!lacksPermissions(activity, permissions)) {
            callback.onRequestAllow(permissions[0]);
            return;
        }
        int requestCode = nextRequestCode++;
        pending.put(requestCode, new Request(activity, callback));
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * The activity's answer to a request made by authorizedOperation; false for other requests.
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Request request;
        synchronized (PermissionTools.class) {
            request = pending.remove(requestCode);
        }
        if (request == null) {
            return false;
        }
        for (int i = 0; i < permissions.length; i++) {
            // A missing result counts as denied, so with an empty grantResults the first
            // permission is reported. Only the first denied permission is reported; the loop
            // returns there.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // True means the user can still be asked again, which is reported as refuse; false
                // after a denial is reported as no-ask.
                if (ActivityCompat.shouldShowRequestPermissionRationale(request.activity, permissions[i])) {
                    request.callback.onRequestRefuse(permissions[i]);
                } else {
                    request.callback.onRequestNoAsk(permissions[i]);
                }
                return true;
            }
        }
        request.callback.onRequestAllow(permissions.length > 0 ? permissions[0] : "");
        return true;
    }
}
