/*
 * Downloads only the link image of an AR object into its folder on a background thread, reporting
 * the downloader's fraction as 0–100 progress. It ends with onSuccess, or with onError when the
 * downloader left a nonzero errCode. A TaskManager drives it through executeAction() and cancel()
 * and gets started() and completed() around the work.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.task.callback.HttpCallback;
import com.dalvivo.cocoarsdk.scan.task.manager.ITaskController;
import com.dalvivo.cocoarsdk.scan.task.manager.TaskManager;
import com.dalvivo.cocoarsdk.util.AppFileUtil;
import com.dalvivo.cocoarsdk.util.FileDownloader;
import com.dalvivo.cocoarsdk.util.FileUtil;

public class DownloadLinkImageTask extends AsyncTask<Void,Integer,Boolean> implements ITaskController{
    private Context mContext;

    private TaskManager taskManager;

    private AroInfo aroInfo;

    private HttpCallback<AroInfo> aroInfoHttpCallback;

    private String aroFoldPath;


    private static  int PROGRESS_MAX=100;


    private FileDownloader fileDownloader;

    private boolean isCancel;

    //错误代码
    private int errorCode;
    public DownloadLinkImageTask(Context mContext, TaskManager taskManager, AroInfo aroInfo, HttpCallback<AroInfo> aroInfoHttpCallback) {
        super();
        this.mContext = mContext;
        this.taskManager = taskManager;
        this.aroInfo = aroInfo;
        this.aroInfoHttpCallback = aroInfoHttpCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        taskManager.started();
        // Unlike DownloadImagesTask, the folder is created on the background thread and an
        // existing file is not removed first.
        aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        FileUtil.createFold(aroFoldPath);
        fileDownloader = new FileDownloader(mContext);
        fileDownloader.progress =new FileDownloader.Callbacks() {
            @Override
            public void updateProgress(float progress) {
                // A fraction of 0.37 maps to 37.
                publishProgress((int) (progress * PROGRESS_MAX));
            }
        };
        String aroFilePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.linkImage);
        // The task result is the download result; a failed download leaves its errCode.
        boolean res = fileDownloader.download(aroInfo.linkImage, aroFilePath);
        errorCode = fileDownloader.errCode;
        return res;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        aroInfoHttpCallback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // completed() runs even after cancel(), which does not cancel the AsyncTask itself, so the
        // manager always hears the end.
        taskManager.completed();
        if(isCancel)return;
        if (aBoolean) {
            onDownloadSucceed();
        } else {

            onDownloadFailed();
        }

    }

    private void onDownloadSucceed(){
        aroInfoHttpCallback.onSuccess(aroInfo);
    }

    private void onDownloadFailed(){
        // A failed download with errCode 0 ends with no callback.
        if(errorCode!=0){
            aroInfoHttpCallback.onError("",errorCode);
        }
    }

    @Override
    public void executeAction() {
        // AsyncTask.execute may run only once per instance, so a second executeAction throws
        // IllegalStateException.
        execute();
    }

    @Override
    public void cancel() {
        isCancel=true;
        if(fileDownloader!=null){
            fileDownloader.cancel();
        }
        onCancelled();
    }
}
