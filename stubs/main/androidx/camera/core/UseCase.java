// Stand-in for CameraX (androidx.camera is on no registry here): called members only.
package androidx.camera.core;

public abstract class UseCase {
}
