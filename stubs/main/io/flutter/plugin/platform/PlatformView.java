// Stand-in for Flutter's PlatformView (io.flutter is on no registry here).
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
