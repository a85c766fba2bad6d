/*
 * onCreate reads the extras, binds the player and the button, then wires the click. Each lifecycle
 * callback is passed on to ScreenRecodVideoView, so playback pauses, stops and releases with the
 * screen. Sharing goes through BaseActivity.shareFile, which also sets the 106 result.
 */
package com.garvebex.tarch.activity;

import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.garvebex.tarch.R;
import com.garvebex.tarch.ui.ScreenRecodVideoView;

/**
 * Plays the screen recording just saved (extra "screenRecordFilePath") and shares it with the
 * content's share text (extra "snsMessage"). Once it has been shared, ArActivity is told to reset
 * to scanning.
 */
public class ScreenRecordActivity extends BaseActivity {

    private String filePath;
    private String snsMessage;
    private ScreenRecodVideoView videoView;
    private Button shareBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_record);

        // The order matters: initViews hands filePath to the player, and initEventListeners needs
        // the shareBtn that initViews finds.
        initParams();
        initViews();
        initEventListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear runs after super.onDestroy, so this screen has already left AppActivityManager
        // when the player is released.
        videoView.clear();
    }

    private void initParams() {
        filePath = getIntent().getStringExtra("screenRecordFilePath");
        snsMessage = getIntent().getStringExtra("snsMessage");
    }

    private void initViews() {
        videoView = (ScreenRecodVideoView) findViewById(R.id.screen_record_video);
        shareBtn = (Button) findViewById(R.id.screen_record_share);
        // No duration is set, so the player's own length is shown.
        videoView.setActivity(this);
        videoView.setVideoUrl(filePath);
        videoView.load();
    }

    private void initEventListeners() {
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching the video collection lets shareFile send the recording's content Uri
                // once the media store has a row for it.
                shareFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, filePath, "video/mp4", snsMessage);
            }
        });
    }
}
