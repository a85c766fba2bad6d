/*
 * Each screen registers itself with AppActivityManager in onCreate and unregisters in onDestroy.
 * shareFile is the shared send path for subclasses such as ScreenRecordActivity: it resolves a Uri
 * for the file, opens the chooser and sets the result code.
 */
package com.garvebex.tarch.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.garvebex.tarch.R;
import com.garvebex.tarch.activity.manager.AppActivityManager;

import java.io.File;

/**
 * Base of the app's screens: mContext is this activity from onCreate on, and the screen stays in
 * AppActivityManager until it is destroyed.
 */
public class BaseActivity extends Activity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AppActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getInstance().removeActivity(this);
    }

    /**
     * Sends the file with the text through the system chooser, then gives ArActivity the result it
     * tests for (106): it starts scanning afresh instead of going back to the content. The file goes
     * as its entry in the media store collection, which the gallery scan made for it, or as its file
     * Uri while it has none.
     */
    protected void shareFile(Uri collection, String filePath, String type, String text) {
        Uri uri = Uri.fromFile(new File(filePath));
        // Looks up the file's row by its absolute path in the DATA column; with no row, the file
        // Uri stays.
        Cursor cursor = getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                uri = ContentUris.withAppendedId(collection, cursor.getLong(0));
            }
            cursor.close();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Gives the chosen app temporary read access to the Uri in EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));
        // setResult only records the code. ArActivity gets 106 when this screen finishes, whether
        // or not the user completed the share.
        setResult(106);
    }
}
