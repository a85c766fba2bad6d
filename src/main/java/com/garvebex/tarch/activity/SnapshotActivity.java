package com.garvebex.tarch.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garvebex.tarch.R;
import com.dalvivo.cocoarsdk.util.BitmapUtil;

import java.io.File;

/**
 * Shows the photo just taken (extra "snapshotFilePath") and shares it with the content's share
 * text (extra "snsMessage"). Once it has been shared, ArActivity is told to reset to scanning.
 */
public class SnapshotActivity extends BaseActivity {

    /**
     * The result ArActivity tests for: it then starts scanning afresh instead of going back to the
     * content.
     */
    private static final int RESULT_RECORD_SUCCESS = 106;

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
        if (bitmap != null) {
            snapshotIV.setImageBitmap(bitmap);
        }
    }

    private void initEventListeners() {
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                intent.putExtra(Intent.EXTRA_TEXT, snsMessage);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));
                setResult(RESULT_RECORD_SUCCESS);
            }
        });
    }

    /**
     * The photo's media store entry, which the gallery scan made for it; its file Uri while it has
     * none.
     */
    private Uri getShareUri() {
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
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
