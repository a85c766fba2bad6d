/*
 * Displays a photo file named by the launching intent and lets the user share it. onCreate reads
 * the two extras first, then builds the views from them, then wires the share button, so the click
 * handler uses the path and message read at creation.
 */
package com.garvebex.tarch.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garvebex.tarch.R;
import com.dalvivo.cocoarsdk.util.BitmapUtil;

/**
 * Shows the photo just taken (extra "snapshotFilePath") and shares it with the content's share
 * text (extra "snsMessage"). Once it has been shared, ArActivity is told to reset to scanning.
 */
public class SnapshotActivity extends BaseActivity {

    /**
     * Path of the JPEG to show and share; getStringExtra gives null when the extra is missing.
     */
    private String filePath;
    private String snsMessage;
    private ImageView snapshotIV;
    private Button shareBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapshot);

        initParams();
        initViews();
        initEventListeners();
    }

    private void initParams() {
        filePath = getIntent().getStringExtra("snapshotFilePath");
        snsMessage = getIntent().getStringExtra("snsMessage");
    }

    private void initViews() {
        snapshotIV = (ImageView) findViewById(R.id.snapshot_image);
        shareBtn = (Button) findViewById(R.id.snapshot_share);
        Bitmap bitmap = BitmapUtil.getLoacalBitmap(filePath);
        // When the file can't be decoded, the image view keeps what the layout gives it, and the
        // share button is still wired.
        if (bitmap != null) {
            snapshotIV.setImageBitmap(bitmap);
        }
    }

    private void initEventListeners() {
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to BaseActivity.shareFile with the external image content URI and the
                // JPEG MIME type, passing the share text read in onCreate.
                shareFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePath, "image/jpeg", snsMessage);
            }
        });
    }
}
