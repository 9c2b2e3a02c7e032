// Stand-in for RecorderManager's recorder, written from this app's calls; not the library.
// Does the work with android.media.MediaRecorder and android.hardware.Camera.
package com.mingyuechunqiu.recordermanager.feature.record;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.mingyuechunqiu.recordermanager.data.bean.RecorderOption;
import com.mingyuechunqiu.recordermanager.data.constants.RecorderManagerConstants;

class RecorderManager implements RecorderManagerable {
    private MediaRecorder recorder;
    private Camera camera;
    private boolean recording;

    @Override
    public Camera initCamera(RecorderManagerConstants.CameraType cameraType, SurfaceHolder holder) {
        // The cameraType argument is ignored in this stub, unlike the library, which opens the
        // camera that the type names.
        try {
            // Camera.open() is the first back-facing camera
            camera = Camera.open();
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
            return camera;
        } catch (Exception e) {
            release();
            return null;
        }
    }

    @Override
    public boolean recordVideo(Camera camera, Surface surface, RecorderOption option) {
        if (camera == null) {
            return false;
        }
        this.camera = camera;
        try {
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(option.getAudioSource());
            recorder.setVideoSource(option.getVideoSource());
            recorder.setOutputFormat(option.getOutputFormat());
            recorder.setAudioEncoder(option.getAudioEncoder());
            recorder.setVideoEncoder(option.getVideoEncoder());
            if (option.getVideoWidth() > 0 && option.getVideoHeight() > 0) {
                recorder.setVideoSize(option.getVideoWidth(), option.getVideoHeight());
            }
            if (option.getBitRate() > 0) {
                recorder.setVideoEncodingBitRate(option.getBitRate());
            }
            if (option.getFrameRate() > 0) {
                recorder.setVideoFrameRate(option.getFrameRate());
            }
            recorder.setOrientationHint(option.getOrientationHint());
            recorder.setPreviewDisplay(surface);
            return start(option);
        } catch (Exception e) {
            release();
            return false;
        }
    }

    @Override
    public boolean recordAudio(RecorderOption option) {
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(option.getAudioSource());
            recorder.setOutputFormat(option.getOutputFormat());
            recorder.setAudioEncoder(option.getAudioEncoder());
            if (option.getAudioSamplingRate() > 0) {
                recorder.setAudioSamplingRate(option.getAudioSamplingRate());
            }
            if (option.getBitRate() > 0) {
                recorder.setAudioEncodingBitRate(option.getBitRate());
            }
            return start(option);
        } catch (Exception e) {
            release();
            return false;
        }
    }

    private boolean start(RecorderOption option) throws Exception {
        if (option.getMaxDuration() > 0) {
            recorder.setMaxDuration(option.getMaxDuration() * 1000);
        }
        recorder.setOutputFile(option.getFilePath());
        recorder.prepare();
        recorder.start();
        recording = true;
        return true;
    }

    @Override
    public void release() {
        if (recorder != null) {
            if (recording) {
                try {
                    recorder.stop();
                } catch (RuntimeException ignored) {
                    // stopped before any data was recorded
                }
            }
            recorder.reset();
            recorder.release();
            recorder = null;
            recording = false;
        }
        if (camera != null) {
            try {
                camera.lock();
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException ignored) {
            }
            camera = null;
        }
    }
}
