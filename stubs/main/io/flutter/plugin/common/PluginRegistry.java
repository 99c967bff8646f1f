// Stand-in for Flutter's PluginRegistry (io.flutter is on no registry here).
package io.flutter.plugin.common;

import android.app.Activity;
import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
    interface Registrar {
        Activity activity();

        PlatformViewRegistry platformViewRegistry();
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
