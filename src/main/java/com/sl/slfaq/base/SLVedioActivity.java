/*
 * Plays one video in a VideoView with standard playback controls, starting as soon as the activity
 * is created. The path or address comes from the launching intent under PATH_KEY.
 */
package com.sl.slfaq.base;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sl.slfaq.R;

public class SLVedioActivity extends BaseCompatActivity {
    public static final String PATH_KEY = "vedio_path";
    public VideoView videoView;
    String vedioPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slvedio);
        vedioPath = getIntent().getStringExtra(PATH_KEY);
        initViews();
    }

    public void initViews() {
        videoView = findViewById(R.id.vedio_view);
        // Any value containing "http" goes through Uri.parse and setVideoURI. Everything else is
        // handed to setVideoPath as a local file path.
        if(vedioPath.contains("http")){
            Log.d("", "initViews: "+vedioPath);
            Uri uri = Uri.parse(vedioPath);
            videoView.setVideoURI(uri);
        }else{
            videoView.setVideoPath(vedioPath);
        }
        //create a media controller
        MediaController mediaController = new MediaController(this);
        // The controller is attached before start so pause and seek controls are ready once
        // playback begins.
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.start();
    }
}
