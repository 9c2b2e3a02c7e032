// Stand-in for RecorderManager's RecorderOption, written from this app's calls; not the library.
// The MediaRecorder settings of one recording; 0 (-1 for the video source) means not set.
package com.mingyuechunqiu.recordermanager.data.bean;

public class RecorderOption {
    private int audioSource;
    private int videoSource = -1;
    private int outputFormat;
    private int audioEncoder;
    private int videoEncoder;
    private int videoWidth;
    private int videoHeight;
    private int bitRate;
    private int frameRate;
    private int maxDuration;
    private int orientationHint;
    private int audioSamplingRate;
    private String filePath;

    public int getAudioSource() { return audioSource; }
    public int getVideoSource() { return videoSource; }
    public int getOutputFormat() { return outputFormat; }
    public int getAudioEncoder() { return audioEncoder; }
    public int getVideoEncoder() { return videoEncoder; }
    public int getVideoWidth() { return videoWidth; }
    public int getVideoHeight() { return videoHeight; }
    public int getBitRate() { return bitRate; }
    public int getFrameRate() { return frameRate; }
    /** In seconds, as the callers count their time limits. */
    public int getMaxDuration() { return maxDuration; }
    public int getOrientationHint() { return orientationHint; }
    public int getAudioSamplingRate() { return audioSamplingRate; }
    public String getFilePath() { return filePath; }

    public static class Builder {
        private final RecorderOption o = new RecorderOption();

        public Builder setAudioSource(int v) { o.audioSource = v; return this; }
        public Builder setVideoSource(int v) { o.videoSource = v; return this; }
        public Builder setOutputFormat(int v) { o.outputFormat = v; return this; }
        public Builder setAudioEncoder(int v) { o.audioEncoder = v; return this; }
        public Builder setVideoEncoder(int v) { o.videoEncoder = v; return this; }
        public Builder setVideoWidth(int v) { o.videoWidth = v; return this; }
        public Builder setVideoHeight(int v) { o.videoHeight = v; return this; }
        public Builder setBitRate(int v) { o.bitRate = v; return this; }
        public Builder setFrameRate(int v) { o.frameRate = v; return this; }
        public Builder setMaxDuration(int seconds) { o.maxDuration = seconds; return this; }
        public Builder setOrientationHint(int v) { o.orientationHint = v; return this; }
        public Builder setAudioSamplingRate(int v) { o.audioSamplingRate = v; return this; }
        public Builder setFilePath(String v) { o.filePath = v; return this; }

        public RecorderOption build() {
            return o;
        }
    }
}
