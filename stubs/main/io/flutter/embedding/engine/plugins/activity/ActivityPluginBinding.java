// Stand-in for Flutter's ActivityPluginBinding (io.flutter is on no registry here).
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {
    Activity getActivity();

    /** The activity's androidx Lifecycle, as FlutterActivity hands it on. */
    Object getLifecycle();

    /** The activity hands its onRequestPermissionsResult to each listener. */
    void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);
}
