// Stand-in for Flutter's ActivityPluginBinding (io.flutter is on no registry here).
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();

    /** The activity's androidx Lifecycle, as FlutterActivity hands it on. */
    Object getLifecycle();
}
