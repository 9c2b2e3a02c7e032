/*
 * A full-screen screen that records one back-camera clip through the recorder manager library into
 * a file path kept in SLCache, plays it back on the same SurfaceView, and returns the path to the
 * caller. The record button toggles isRecording through startRecord and stopRecord. stateChanged
 * then starts or cancels the 60-second TimeCount and hides or shows the preview and done buttons.
 * When the countdown ends, TimeCount stops recording itself. The back key and onDestroy release
 * the player, timer and camera.
 */
package com.sl.slfaq.base;

import android.content.Intent;
import android.hardware.Camera;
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
import com.mingyuechunqiu.recordermanager.data.constants.RecorderManagerConstants;
import com.mingyuechunqiu.recordermanager.feature.record.RecorderManagerFactory;
import com.mingyuechunqiu.recordermanager.feature.record.RecorderManagerable;
import com.sl.slfaq.R;
import com.sl.slfaq.Utils.SLUtils;
import com.sl.slfaq.cach.SLCache;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

public class SLVideoActivity extends AppCompatActivity {

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private Boolean noPlay = true;
    SurfaceView surfaceView;
    Button mBtn;//开始 暂停
    Button mYulanBtn;//预览视频 停止
    Button mOkBtn;//完成返回

    Boolean isRecording = false;
    /**
     * maxTime goes to setMaxDuration and is also the base from which onTick derives elapsed
     * seconds. The countdown itself uses a fixed 60000 ms.
     */
    int maxTime = 60;
    TextView mTimeTextView;

    RecorderManagerable mManager;
    RecorderOption mOption;
    Camera mCamera;

    String mFilepath;

    /**
     * The formatter writes into this shared builder. onTick empties the builder before each format
     * so the times don't pile up.
     */
    StringBuilder mFormatBuilder = new StringBuilder();
    Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    TimeCount mTimeCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setContentView comes after the window feature and flags because requestWindowFeature
        // must be called before any content is added.
        setContentView(R.layout.activity_slvideo);
        surfaceView = findViewById(R.id.sl_video_surface_view);
        mBtn = findViewById(R.id.sl_video_btn);
        mYulanBtn = findViewById(R.id.sl_video_yulan_btn);
        mOkBtn = findViewById(R.id.sl_video_ok_btn);
        mTimeTextView = findViewById(R.id.sl_video_time_textview);

        surfaceHolder = surfaceView.getHolder();
        // initPath must run before initVideoRecord, because the option built there captures
        // mFilepath.
        initPath();
        initBtn();
        initVideoRecord();
    }


    /**
     * A stored value of "0" is taken to mean no saved path. In that case a new media file is
     * created and its path saved, so later recordings reuse the same path.
     */
    public void  initPath(){
        String path  =SLCache.getVideoPath(this);
        if(path.equals("0")){
            File file = SLUtils.createMediaFile();
            String filepath = file.getPath();
            SLCache.saveUserVideoPath(this,filepath);
            mFilepath = filepath;
        }else{
            mFilepath = path;
        }
    }

    public void initBtn() {
        isRecording = false;
        mBtn.setText("开始");
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of startRecord becomes isRecording, so a failed start leaves the
                // button in its idle state.
                if (!isRecording) {
                    isRecording = startRecord();
                } else {
                    stopRecord();
                    isRecording = false;
                }
                // Runs after every tap so the timer, label and extra buttons match the new
                // isRecording value.
                stateChanged();
            }
        });

        mYulanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is created on the first preview tap and reused afterwards. Its
                // completion listener resets it and restores the play label.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopPlay();
                        }
                    });
                }
                if (mediaPlayer.isPlaying()) {
                    stopPlay();
                } else {
                    play();
                }
            }
        });
        // Preview and done stay hidden until a recording stops; stateChanged reveals them.
        mYulanBtn.setVisibility(View.GONE);

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null path sets RESULT_CANCELED without finishing. Otherwise the path goes back
                // under the "path" extra and the activity closes.
                if(mFilepath == null){
                    setResult(RESULT_CANCELED);
                }else{
                    Intent intent  =  new Intent();
                    intent.putExtra("path",mFilepath);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
        mOkBtn.setVisibility(View.GONE);
    }

    public void play() {
        // reset returns the player to idle so setDataSource can be called again on every preview.
        // The display is the same surface the camera records onto.
        mediaPlayer.reset();
        mediaPlayer.setDisplay(surfaceHolder);
        try {
            mediaPlayer.setDataSource(mFilepath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing to play: the button keeps offering the preview.
            return;
        }
        // Only reached after setDataSource and prepare both succeed.
        mediaPlayer.start();
        mYulanBtn.setText("停止");
    }


    /**
     * Works even if the player was never created. reset leaves it ready for the next play call.
     */
    public void stopPlay() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
        mYulanBtn.setText("播放");

    }


    /**
     * Builds the options once with mFilepath, so every recording targets the same file: 640x480
     * H.264 video with AAC audio in MPEG-4, bit rate 1*1024*1024 = 1048576, 30 fps and a 90-degree
     * orientation hint.
     */
    public void initVideoRecord() {
        mOption = new RecorderOption.Builder()//建造者模式
                .setAudioSource(MediaRecorder.AudioSource.CAMCORDER)//音频来源设备
                .setVideoSource(MediaRecorder.VideoSource.CAMERA)//视频来源设备
                .setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)//输出文件类型
                .setAudioEncoder(MediaRecorder.AudioEncoder.AAC)//音频编码方式
                .setVideoEncoder(MediaRecorder.VideoEncoder.H264)//视频编码方式
                .setVideoWidth(640)//视频宽度
                .setVideoHeight(480)//视频高度
                .setBitRate(1*1024*1024)//编码比率，即视频码流
                .setFrameRate(30)//视频采集帧率
                .setMaxDuration(maxTime)//视频录制最大时长
                .setOrientationHint(90)
                .setFilePath(mFilepath)
                .build();
    }

    /**
     * Clears any playback, timer and previous recorder first. Because stopRecord nulls mManager
     * and mCamera, each start builds a fresh manager and re-initialises the back camera. Returns
     * the library's result for recordVideo.
     */
    public boolean startRecord() {
        stopPlay();
        stopTime();
        stopRecord();
        if (mManager == null) {
            mManager = RecorderManagerFactory.newInstance();//使用工厂方法创建RecordManager的实例
        }
        if (mCamera == null) {
            mCamera = mManager.initCamera(RecorderManagerConstants.CameraType.CAMERA_BACK, surfaceView.getHolder());//预先初始化Camera
        }
        return mManager.recordVideo(mCamera, surfaceView.getHolder().getSurface(), mOption);
    }

    /**
     * Releasing and then nulling both fields makes the next startRecord rebuild them. It does
     * nothing when no manager exists, so repeated calls are harmless.
     */
    public void stopRecord() {
        if (mManager != null) {
            mManager.release();//释放资源，不再使用摄像头时需调用
            mManager = null;
            mCamera = null;
        }
    }

    /**
     * The timer is built once: 60000 ms in total, ticking every 1000 ms. Calling start after an
     * earlier cancel counts down again from the full minute.
     */
    public void startTime() {
        if(mTimeCount == null){
            mTimeCount = new TimeCount(60000,1000);
        }
        mTimeCount.start();
    }

    public  void stopTime(){
        if(mTimeCount != null){
            mTimeCount.cancel();
        }
    }

    private class TimeCount extends CountDownTimer {
        public TimeCount(long  millisInFuture, long countDownInterval) {
            super(millisInFuture,countDownInterval);//参数依次为总时长, 和计时的时间间隔
        }

        @Override
        public void onTick(long  millisUntilFinished) {//计时过程显示
            // Elapsed seconds are maxTime minus the whole seconds left. For example, 45000 ms left
            // gives 45, so crttm is 15, m is 0 and s is 15, shown as "00:15".
            long crttm = maxTime - millisUntilFinished/1000;
            long m = crttm / 60L;
            long s = crttm - m * 60L;
            mFormatBuilder.delete(0, mFormatBuilder.length());
            mTimeTextView.setText(mFormatter.format("%02d:%02d", m, s).toString());
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // The minute is up: recording ends as if stop were tapped, and stateChanged then
            // cancels the timer and shows the preview and done buttons.
            stopRecord();
            isRecording = false;
            stateChanged();
        }
    }

    /**
     * While recording it starts the timer and hides preview and done. When idle it cancels the
     * timer and shows both.
     */
    public void stateChanged(){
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
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        // On back, the player, timer and recorder are freed before the default handling closes the
        // screen.
        if (keyCode ==  KeyEvent.KEYCODE_BACK) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
                // a released player must not be touched again in onDestroy
                mediaPlayer = null;
            }
            stopTime();
            stopRecord();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // After a back press mediaPlayer is already null, so only stopTime and stopRecord run
        // again, and both tolerate repeated calls.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
        }
        stopTime();
        stopRecord();
        super.onDestroy();
    }


}
