// Stand-in for RecorderManager's RecorderManagerable, written from this app's calls; not the library.
package com.mingyuechunqiu.recordermanager.feature.record;

import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.mingyuechunqiu.recordermanager.data.bean.RecorderOption;
import com.mingyuechunqiu.recordermanager.data.constants.RecorderManagerConstants;

public interface RecorderManagerable {
    /** Opens the camera and starts its preview on holder; null when it cannot be opened. */
    Camera initCamera(RecorderManagerConstants.CameraType cameraType, SurfaceHolder holder);

    /** Starts recording camera and sound into option's file path; false when it cannot start. */
    boolean recordVideo(Camera camera, Surface surface, RecorderOption option);

    /** Starts recording sound into option's file path; false when it cannot start. */
    boolean recordAudio(RecorderOption option);

    /** Stops any recording and frees the recorder and the camera. */
    void release();
}
