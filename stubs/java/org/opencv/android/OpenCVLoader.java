// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader of the OpenCV Android SDK,
// which no registry here serves): only the member the app calls. Like the real one, it reports
// whether the native library could be loaded; on a host without it, false.
package org.opencv.android;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            System.loadLibrary("opencv_java4");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
