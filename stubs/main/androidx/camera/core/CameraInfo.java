// Stand-in for CameraX (androidx.camera is on no registry here): called members only.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    int getSensorRotationDegrees();

    LiveData<CameraState> getCameraState();
}
