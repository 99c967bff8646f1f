// Stand-in for CameraX (androidx.camera is on no registry here): called members only.
package androidx.camera.core;

/**
 * Keeps only the minimum logging level; CameraX's config also carries camera and executor
 * settings.
 */
public final class CameraXConfig {
    public final int minimumLoggingLevel;

    CameraXConfig(int minimumLoggingLevel) {
        this.minimumLoggingLevel = minimumLoggingLevel;
    }

    public static final class Builder {
        private int level = 3;

        public static Builder fromConfig(CameraXConfig config) {
            return new Builder().setMinimumLoggingLevel(config.minimumLoggingLevel);
        }

        public Builder setMinimumLoggingLevel(int level) {
            this.level = level;
            return this;
        }

        public CameraXConfig build() {
            return new CameraXConfig(level);
        }
    }
}
