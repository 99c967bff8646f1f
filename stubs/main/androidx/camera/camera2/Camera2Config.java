// Stand-in for CameraX (androidx.camera is on no registry here): called members only.
package androidx.camera.camera2;

import androidx.camera.core.CameraXConfig;

public final class Camera2Config {
    public static CameraXConfig defaultConfig() {
        return new CameraXConfig.Builder().build();
    }
}
