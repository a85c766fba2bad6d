package com.garvebex.tarch.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.garvebex.tarch.R;
import com.garvebex.tarch.ui.ScreenRecodVideoView;

import java.io.File;

/**
 * Plays the screen recording just saved (extra "screenRecordFilePath") and shares it with the
 * content's share text (extra "snsMessage"). Once it has been shared, ArActivity is told to reset
 * to scanning.
 */
public class ScreenRecordActivity extends BaseActivity {

    /**
     * The result ArActivity tests for: it then starts scanning afresh instead of going back to the
     * content.
     */
    private static final int RESULT_RECORD_SUCCESS = 106;

    private String filePath;
    private String snsMessage;
    private ScreenRecodVideoView videoView;
    private Button shareBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_record);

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
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                intent.putExtra(Intent.EXTRA_TEXT, snsMessage);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));
                setResult(RESULT_RECORD_SUCCESS);
            }
        });
    }

    /**
     * The video's media store entry, which the gallery scan made for it; its file Uri while it has
     * none.
     */
    private Uri getShareUri() {
        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(collection, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return Uri.fromFile(new File(filePath));
    }
}
