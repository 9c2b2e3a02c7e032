/*
 * Full-screen video screen for the URL in the "vedio_path" extra; the player's own back button
 * closes it.
 */
package com.sl.slfaq.base;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.sl.slfaq.R;

/**
 * Plays the "vedio_path" URL full screen; its back button closes the screen.
 */
public class SimplePlayer extends BaseCompatActivity {
    StandardGSYVideoPlayer videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window goes full screen and the action bar is hidden, so the player layout gets the
        // whole display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_simple_player);

        videoPlayer = findViewById(R.id.simple_player_video);
        videoPlayer.setUp(getIntent().getStringExtra("vedio_path"), true, "");
        videoPlayer.onPrepared();
        // The fullscreen toggle is hidden because the screen is already full screen.
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
