// Stand-in for RecorderManager's RecorderManagerConstants, written from this app's calls; not the library.
package com.mingyuechunqiu.recordermanager.data.constants;

public final class RecorderManagerConstants {
    private RecorderManagerConstants() {
    }

    public enum CameraType {
        CAMERA_BACK
    }
}
