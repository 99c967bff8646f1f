// Stand-in for the OpenCV Android SDK loader classes (none that loads on Linux is served): the
// natives come from bytedeco's OpenCV.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
