// Stand-in for the OpenCV Android SDK loader classes (none that loads on Linux is served): the
// natives come from bytedeco's OpenCV.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context appContext) {
        mAppContext = appContext;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) Log.e("OpenCVLoader", "OpenCV could not be loaded: " + status);
    }
}
