// Stand-in for flutter_plugin_android_lifecycle's FlutterLifecycleAdapter (not on a registry here).
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class FlutterLifecycleAdapter {
    public static Lifecycle getActivityLifecycle(ActivityPluginBinding activityPluginBinding) {
        return (Lifecycle) activityPluginBinding.getLifecycle();
    }
}
