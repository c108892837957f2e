/*
 * Plays the video whose URL comes in the intent, with standard playback controls, and finishes the
 * activity when playback completes.
 */
package com.naver.glink.android.sdk.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.naver.glink.android.sdk.R;

/**
 * 동영상 전체 화면 재생. 끝나면 닫힌다.
 */
public class VideoPlayActivity extends Activity {

    /**
     * Intent extra key; onCreate reads it as a string and parses it into a Uri.
     */
    public static final String ARG_VIDEO_URL = "com.naver.glink.ARG_VIDEO_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glink_activity_video_play);

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(ARG_VIDEO_URL)));
        // Playback starts at once, with no user action needed.
        videoView.start();
    }
}
