/*
 * Records microphone audio to one file, lets the user play it back, and returns its path to the
 * calling activity. The path comes from SLCache, or from a new SLUtils media file that is then
 * cached, and it is fixed into a single RecorderOption in onCreate. The record button toggles
 * isRecording, and stateChanged then sets the countdown timer, the button label and whether the
 * preview and OK buttons show. A TimeCount ticks every second to show elapsed mm:ss and stops
 * recording when maxTime runs out. The MediaPlayer is created on first preview and released on
 * back or destroy.
 */
package com.sl.slfaq.base;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mingyuechunqiu.recordermanager.data.bean.RecorderOption;
import com.mingyuechunqiu.recordermanager.feature.record.RecorderManagerFactory;
import com.mingyuechunqiu.recordermanager.feature.record.RecorderManagerable;
import com.sl.slfaq.R;
import com.sl.slfaq.Utils.SLUtils;
import com.sl.slfaq.cach.SLCache;

import java.util.Formatter;
import java.util.Locale;

public class SLVoiceActivity extends AppCompatActivity {
    SurfaceView surfaceView;
    Button mBtn;
    Button mYulanBtn;
    Button mOkBtn;
    TextView mTimeTextView;

    RecorderManagerable mManager;
    RecorderOption mOption;
    String mFilepath;

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private Boolean noPlay = true;

    /**
     * Set only from startRecord's result, or to false on a stop or when the timer finishes;
     * stateChanged reads it to pick the UI state.
     */
    Boolean isRecording = false;

    TimeCount mTimeCount;

    /**
     * startTime multiplies this by 1000 for the timer, and onTick subtracts the remaining seconds
     * from it to get elapsed time.
     */
    int maxTime = 60*60;//最长录音60分钟（单位：秒）

    /**
     * The Formatter writes into this builder, so onTick must clear it before each format or the
     * text would keep growing.
     */
    StringBuilder mFormatBuilder = new StringBuilder();
    Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_slvideo);

        surfaceView = findViewById(R.id.sl_video_surface_view);
        mBtn = findViewById(R.id.sl_video_btn);
        mYulanBtn = findViewById(R.id.sl_video_yulan_btn);
        mOkBtn = findViewById(R.id.sl_video_ok_btn);
        mTimeTextView = findViewById(R.id.sl_video_time_textview);
        surfaceHolder = surfaceView.getHolder();

        // initPath must run before initVideoRecord, because the RecorderOption takes mFilepath
        // when it is built; a later change to the field would not reach the recorder.
        initPath();
        initBtn();
        initVideoRecord();
    }

    public void initPath(){
        String path = SLCache.getVoicePath(this);
        // A cached value of "0" makes a new media file whose path is cached, so later visits
        // record to that same path.
        if(path.equals("0")){
            String filepath = SLUtils.createMediaFile().getPath();
            SLCache.saveUserVoicePath(this,filepath);
            mFilepath = filepath;
        }else{
            mFilepath = path;
        }
    }

    public void initBtn(){
        isRecording = false;
        mBtn.setText("开始");
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If startRecord returns false, isRecording stays false and stateChanged shows the
                // preview and OK buttons just as after a stop.
                if(!isRecording){
                    isRecording = startRecord();
                }else{
                    stopRecord();
                    isRecording = false;
                }
                stateChanged();
            }
        });

        mYulanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built once and kept: stopPlay only resets it, so the same player serves every
                // preview until back or destroy releases it.
                if(mediaPlayer == null){
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    //设置回调，播放完毕时停止播放
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        public void onCompletion(MediaPlayer mp) {
                            stopPlay();    //播放结束
                        }
                    });
                }
                // A tap while audio plays stops it; otherwise play reloads the file from the
                // start.
                if(mediaPlayer.isPlaying()){
                    stopPlay();
                }else {
                    play();
                }
            }
        });
        // Preview and OK stay hidden until the first recording stops, when stateChanged shows
        // them.
        mYulanBtn.setVisibility(View.GONE);

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFilepath == null){
                    setResult(RESULT_CANCELED);
                }else{
                    // The recorded path goes back under the "path" extra with RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("path", mFilepath);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
        mOkBtn.setVisibility(View.GONE);
    }

    public void play(){
        // reset returns the player to the idle state that setDataSource needs, whether it last
        // played, completed or failed.
        mediaPlayer.reset();//重置为初始状态
        mediaPlayer.setDisplay(surfaceHolder);

        try {
            //设置播放的数据源
            mediaPlayer.setDataSource(mFilepath);

            //准备播放
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing to play: the button keeps offering the preview.
            return;
        }
        mediaPlayer.start();
        // The label changes only once start has run, so a failed prepare leaves it unchanged.
        mYulanBtn.setText("停止");
    }

    public void stopPlay(){
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            // Reset rather than release keeps the instance usable for the next play.
            mediaPlayer.reset();
        }
        mYulanBtn.setText("播放");
    }

    public void initVideoRecord(){
        mOption = new RecorderOption.Builder()
                .setAudioSource(MediaRecorder.AudioSource.MIC)//音频源
                .setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)//录制文件的输出格式
                .setAudioEncoder(MediaRecorder.AudioEncoder.AAC)//音频编码器
                .setAudioSamplingRate(44100)//音频采样率
                .setBitRate(96000)//比特率
                .setFilePath(mFilepath)//录音文件的存储路径
                .build();
    }

    public boolean startRecord(){
        // Playback and timer are stopped first. stopRecord nulls mManager, so the check below
        // always builds a fresh manager.
        stopPlay();
        stopTime();
        stopRecord();
        if (mManager == null) {
            mManager = RecorderManagerFactory.newInstance();//创建录音管理器
        }
        return mManager.recordAudio(mOption);
    }

    public void stopRecord(){
        if (mManager != null) {
            mManager.release();
            mManager = null;
        }
    }

    public void startTime(){
        // The timer is built once and reused; CountDownTimer.start after cancel runs the full
        // maxTime again, so each recording counts up from the beginning.
        if(mTimeCount == null){
            mTimeCount = new TimeCount(maxTime*1000,1000);
        }
        mTimeCount.start();
    }

    public void stopTime(){
        if(mTimeCount != null){
            mTimeCount.cancel();
        }
    }

    /*状态改变*/
    public void stateChanged(){
        // Runs after every toggle and when the timer finishes, keeping the label, the timer and
        // both buttons in step with isRecording.
        if(isRecording){
            startTime();
            mBtn.setText("停止");
            mYulanBtn.setVisibility(View.GONE);
            mOkBtn.setVisibility(View.GONE);
        }else{
            stopTime();
            mBtn.setText("开始");
            mYulanBtn.setVisibility(View.VISIBLE);
            mOkBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back releases and nulls the player and stops the timer and recorder; super then
            // handles the key as usual.
            if (mediaPlayer != null) {
                //如果MediaPlayer对象还在播放
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            stopTime();
            stopRecord();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // After back, mediaPlayer is already null, so only stopTime and stopRecord run again, and
        // both check their state first.
        if (mediaPlayer != null) {
            //如果MediaPlayer对象还在播放
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        stopTime();
        stopRecord();
        super.onDestroy();
    }

    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // With maxTime 3600 and 3,515,000 ms left, integer division gives 3515, so crttm is
            // 85, m is 1, s is 25, and the text reads 01:25.
            long crttm = maxTime - millisUntilFinished / 1000;
            long m = crttm / 60;
            long s = (crttm - m * 60);
            mFormatBuilder.delete(0, mFormatBuilder.length());
            mTimeTextView.setText(mFormatter.format("%02d:%02d", m, s).toString());
        }
        @Override
        public void onFinish() {
            // When the full period ends, recording stops the same way as a tap on stop.
            stopRecord();
            isRecording = false;
            stateChanged();
        }
    }

}
