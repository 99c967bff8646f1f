// Stand-in for the OpenCV Android SDK loader classes (none that loads on Linux is served): the
// natives come from bytedeco's OpenCV.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    /** Loads the bundled OpenCV natives; false if they can't be loaded. */
    public static boolean initDebug() {
        try {
            org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.opencv_java.class);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** There is no OpenCV Manager app to load from: the callback is told so. */
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        callback.onManagerConnected(LoaderCallbackInterface.INIT_FAILED);
        return false;
    }
}
