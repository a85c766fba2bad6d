/*
 * Downloads an AR object's thumbnail into its folder on a background thread, decodes it and shows
 * it in a SoundLayout on the UI thread. The caller must set the public context, soundLayout,
 * taskManager and aroInfo fields before executeAction(), since no constructor takes them. There is
 * no progress or error callback: the download result is ignored, the file at the thumbnail path is
 * decoded, and a null bitmap shows nothing.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.task.manager.ITaskController;
import com.dalvivo.cocoarsdk.scan.task.manager.TaskManager;
import com.dalvivo.cocoarsdk.scan.view.SoundLayout;
import com.dalvivo.cocoarsdk.util.AppFileUtil;
import com.dalvivo.cocoarsdk.util.FileDownloader;
import com.dalvivo.cocoarsdk.util.FileUtil;

public class DownloadSoundThumbnailTask extends AsyncTask<Void, Integer, Bitmap> implements ITaskController {
    public Context context;
    public SoundLayout soundLayout;
    public TaskManager taskManager;
    public AroInfo aroInfo;

    private FileDownloader fileDownloader;

    private boolean isCancel;


    @Override
    protected Bitmap doInBackground(Void... params) {
        taskManager.started();
        //特效文件夹路径
        String aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        if (!FileUtil.isExists(aroFoldPath)) {
            FileUtil.createFold(aroFoldPath);
        }
        // Kept in a local too: cancel() may clear the field while the download runs.
        FileDownloader downloader = fileDownloader = new FileDownloader(context);
        //缩略图路径
        String thumbnailPath = AppFileUtil.getThumnailPath(aroInfo.aroId, aroInfo.thumbnailURL);
        //开始下载缩略图
        downloader.download(aroInfo.thumbnailURL, thumbnailPath);
        //返回缩略图
        return BitmapFactory.decodeFile(thumbnailPath);
    }


    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        taskManager.completed();
        // cancel() does not cancel the AsyncTask, so this still runs; completed() is reported
        // first, then the thumbnail is skipped.
        if (isCancel) return;
        if (bitmap != null) {
            soundLayout.showThumnail(bitmap);
        }
    }


    @Override
    public void cancel() {
        // Nulling the field after cancelling makes a repeated cancel() skip the downloader.
        isCancel = true;
        if (fileDownloader != null) {
            fileDownloader.cancel();
            fileDownloader = null;
        }
    }

    @Override
    public void executeAction() {
        execute();
    }
}
