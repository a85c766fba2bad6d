/*
 * Turns a camera frame written to a temporary file into a saved JPEG snapshot, optionally with the
 * text overlay drawn on top. onPreExecute captures the text view on the main thread.
 * doInBackground waits for the frame file, rotates it, merges the text bitmap, writes the result
 * and frees the intermediate bitmaps. onPostExecute reports the saved path or a failure to the
 * callback.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.scan.task.callback.TakeSnapshotCallback;
import com.dalvivo.cocoarsdk.scan.view.TextLayout;
import com.dalvivo.cocoarsdk.util.BitmapUtil;
import com.dalvivo.cocoarsdk.util.TimeUtil;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 保存快照图片
 */

public class SaveSnapshotTask extends AsyncTask<Void, Void, Boolean> {
    private String tempFilePath;
    private boolean isText;
    /**
     * A weak reference does not keep the text layout from being collected while the task waits.
     */
    private WeakReference<TextLayout> textLayoutRef;
    private TakeSnapshotCallback callback;
    private String shutterTime;
    private String snapshotFilePath;
    private String snapshotFileName;
    private float screenshotDegree;
    private Bitmap textBitmap;

    public SaveSnapshotTask(String tempFilePath, boolean isText, float screenshotDegree, TextLayout textLayout,
                            TakeSnapshotCallback callback) {
        this.tempFilePath = tempFilePath;
        this.isText = isText;
        this.textLayoutRef = new WeakReference<>(textLayout);

        // The file name is fixed at construction to millisecond precision: IMG, then 17 digits,
        // then .jpg.
        this.shutterTime = TimeUtil.getCurrentTime("yyyyMMddHHmmssSSS");
        this.snapshotFileName = "IMG" + shutterTime + ".jpg";
        this.screenshotDegree = screenshotDegree;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The drawing cache is enabled only to read the scroll view as a bitmap, on the main
        // thread. A copy is kept, because disabling the cache frees the view's own bitmap.
        TextLayout textLayout = textLayoutRef.get();
        if (isText && textLayout != null) {
            textLayout.scrollView.setDrawingCacheEnabled(true);
            textBitmap = textLayout.scrollView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
            /* 关闭绘制缓存 */
            textLayout.scrollView.setDrawingCacheEnabled(false);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        /* 获取快照 */
        Bitmap arBitmap = null;
        // Polls for the frame file with 51 decode attempts and a 100 ms sleep after each failure,
        // so it waits up to about 5.1 s before giving up. An interrupt stops the polling early.
        for (int i = 0; i <= 50; i++) {
            arBitmap = BitmapFactory.decodeFile(tempFilePath);
            if (arBitmap != null) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }

        /* 获取位图失败 */
        if (arBitmap == null) {
            return false;
        }

        /* 根据方向传感器，旋转位图 */
        Bitmap arBitmapAfterRotate = BitmapUtil.rotateBitmap(arBitmap, BitmapUtil.getRotatedDegree(screenshotDegree));
        BitmapUtil.free(arBitmap);

        /* 若是文本，合成快照 */
        if (isText) {
            // The layout is weakly held; if it was gone before the task started, the task fails
            // rather than saving a snapshot without the text.
            if (textBitmap == null) {
                return false;
            }

            // Both inputs are freed after merging, so the combined bitmap is the one that is
            // saved.
            Bitmap snapShot = BitmapUtil.getCombinedBitmap(arBitmapAfterRotate, textBitmap);
            BitmapUtil.free(arBitmapAfterRotate);
            BitmapUtil.free(textBitmap);

            arBitmapAfterRotate = snapShot;
        }

        // Written under the SDK's snapshot directory; the task's result is the return value of
        // saveJpegImage.
        snapshotFilePath = COCOARSDK.getSnapshotPath() + File.separator + snapshotFileName;
        boolean saved = BitmapUtil.saveJpegImage(snapshotFilePath, arBitmapAfterRotate);
        BitmapUtil.free(arBitmapAfterRotate);

        return saved;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback == null) {
            return;
        }
        // snapshotFilePath is set only when a bitmap reaches the save step, and it is passed to
        // the callback only on success.
        if (!result) {
            callback.onFailure();
        } else {
            callback.onSuccess(snapshotFilePath);
        }
    }
}
