/*
 * Moves a recorded file given as the first execute argument into AppConstants.SNAPSHOT_DIR in the
 * background, by copy then delete. It reports the resulting path or a failure to a
 * MoveVideoCallBack on the UI thread.
 */
package com.garvebex.tarch.scan;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garvebex.tarch.global.AppConstants;
import com.dalvivo.cocoarsdk.util.FileUtil;

import java.io.File;

public class MoveVideoTask extends AsyncTask<String, Integer, String> {

    private MoveVideoCallBack callBack;

    public MoveVideoTask(MoveVideoCallBack callBack) {
        this.callBack = callBack;
        // Creates the same directory the snapshot task uses, since videos are moved there as well.
        File file = new File(AppConstants.SNAPSHOT_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        boolean successful = false;
        String tmpFilePath = strings[0];
        File tmpFile = new File(tmpFilePath);
        // The destination keeps the source's file name, so clip.mp4 becomes SNAPSHOT_DIR/clip.mp4.
        String destFilePath = AppConstants.SNAPSHOT_DIR + File.separator + tmpFile.getName();
        if (tmpFile.exists()) {
            successful = FileUtil.copyFile(tmpFilePath, destFilePath);
            if (successful) {
                // Deletes the source only after a reported successful copy.
                tmpFile.delete();
            }
        }
        if (successful) {
            return destFilePath;
        }else{
            return null;
        }
    }

    @Override
    protected void onPostExecute(String filePath) {
        // isEmpty also covers null, which doInBackground returns when the source is missing or the
        // copy fails.
        if (TextUtils.isEmpty(filePath)) {
            callBack.onFail();
        }else{
            callBack.onSuccess(filePath);
        }
    }

    public interface MoveVideoCallBack {
        void onSuccess(String file);

        void onFail();
    }
}
