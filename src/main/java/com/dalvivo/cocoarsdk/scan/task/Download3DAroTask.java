/*
 * Prepares a 3D ARO in the background and waits until it has loaded. The zip is downloaded into a
 * per-aroId folder, along with an optional link image and a thumbnail. The zip is then unzipped,
 * an .obj or .manifest entry is handed to FARUnityPlayerUtils, and the worker thread polls the
 * static COCOARActivity.loadedModelName until the load is reported. Progress moves from 0 to 70
 * during the download, 70 to 80 for the thumbnail, reaches 90 after unzipping and 100 when loaded.
 * The TaskManager is told started() on the worker thread and completed() in onPostExecute. A
 * cancel() flag is checked between steps and stops all callbacks.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.COCOARActivity;
import com.dalvivo.cocoarsdk.scan.FARUnityPlayerUtils;
import com.dalvivo.cocoarsdk.scan.task.callback.HttpCallback;
import com.dalvivo.cocoarsdk.scan.task.manager.ITaskController;
import com.dalvivo.cocoarsdk.scan.task.manager.TaskManager;
import com.dalvivo.cocoarsdk.util.AppFileUtil;
import com.dalvivo.cocoarsdk.util.FileDownloader;
import com.dalvivo.cocoarsdk.util.FileUtil;
import com.dalvivo.cocoarsdk.util.UnzipFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The TaskManager starts this task through executeAction and stops it through cancel. errorCode
 * stays 0 unless a step records one, and only a nonzero code reaches onError.
 */
public class Download3DAroTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController {

    private AroInfo aroInfo;
    private Context mContext;
    private String aroFilePath;
    private String aroFoldPath;

    private FileDownloader aroFileDownloader;
    private FileDownloader linkImageDownloader;
    private FileDownloader thumnailFileDownloader;

    private String thumnailPath;
    private String linkImagePath;
    private UnzipFile unzipFile;

    private HttpCallback<AroInfo> aroInfoHttpCallback;
    private TaskManager taskManager;
    /**
     * Set by cancel() and read on the worker thread after each long step. Once it is set,
     * onPostExecute reports neither success nor error.
     */
    private boolean isCancel;
    /**
     * A value of 0 means no code was recorded. A failure without a code, such as an empty aroURL,
     * ends silently.
     */
    private int errorCode;

    private int aroDownloadProgress;
    /**
     * Fractions of PROGRESS_MAX. A half-done zip download gives (int)(0.5*100*0.7) = 35, and after
     * the thumbnail the bar shows (int)(100*0.8) = 80.
     */
    private final float DOWNOAD_PERCENT = 0.7F; //zip download total 70%
    private final float DOWNLOAD_THUMNAIL_PERCENT = 0.1F; //thumnai download 10%
    private final float UNZIP_PERCENT = 0.9F; //unzip done at 90%
    private static int PROGRESS_MAX = 100;

    public Download3DAroTask(Context context, TaskManager taskManager, AroInfo aroInfo, HttpCallback<AroInfo> callback){
        this.mContext = context;
        this.taskManager = taskManager;
        this.aroInfo = aroInfo;
        this.aroInfoHttpCallback = callback;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the per-aroId folder exists before any
        // download writes into it.
        aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        FileUtil.createFold(aroFoldPath);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        taskManager.started();
        // An empty URL fails with errorCode still 0, so onDownloadFailed makes no callback.
        if(TextUtils.isEmpty(aroInfo.aroURL)){
            return false;
        }
        boolean res = download3DModel();
        // A cancelled task keeps the zip and its folder for reuse.
        if(!res && !isCancel){
            FileUtil.deleteFile(aroFilePath);
            FileUtil.deleteFile(AppFileUtil.getAroFoldPath(aroInfo.aroId));
        }
        return res;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread for each publishProgress call, and values[0] is the 0–100 percent.
        aroInfoHttpCallback.onProgress(values[0]);
    }

    private void updateAroProgress(){
        publishProgress(aroDownloadProgress);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Called before the cancel check, so the manager learns the task ended even when it was
        // cancelled.
        taskManager.completed();
        if(isCancel){
            return;
        }
        if(result){
            onDownloadSucceed();
        }else{
            onDownloadFailed();
        }
    }

    private void onDownloadSucceed() {
        aroInfoHttpCallback.onSuccess(aroInfo);
    }

    private void onDownloadFailed() {
        if(errorCode != 0){
            aroInfoHttpCallback.onError("", errorCode);
        }
    }

    private boolean download3DModel(){
        // Dynamic 3D zips are swapped for their platform variant, for example "a/model.zip"
        // becomes "a/model_android.zip". The rewritten aroURL stays in aroInfo, which is later
        // passed to onSuccess.
        if(aroInfo.aroType.equals(FARConstants.ARO_DYNAMIC_3D)) {
            int index = aroInfo.aroURL.lastIndexOf(".zip");
            if (index > 0) {
                aroInfo.aroURL = aroInfo.aroURL.substring(0, index) + "_android.zip";
            }
        }
        URL url = null;
        try{
            url = new URL(aroInfo.aroURL);
        }catch (MalformedURLException e){
            e.printStackTrace();
        }
        // A MalformedURLException leaves url null and the task fails with 5001.
        if(null == url){
            errorCode = 5001;
            return false;
        }
        // getFile keeps the path, and getName takes its last segment, so "/res/model_android.zip"
        // gives "model_android.zip".
        String filePath = url.getFile();
        String fileName = new File(filePath).getName();
        aroFilePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
        // A name with no extension cannot yield an unzip folder name, so the task fails with 5005.
        if(-1 == fileName.lastIndexOf('.')){
            errorCode = 5005;
            return false;
        }
        // The unzip target is the SDK ARO path plus the name minus its extension, for example
        // ".../model_android".
        String unzipFilePath = COCOARSDK.getAroPath() + File.separator + fileName.substring(0, fileName.lastIndexOf('.'));

        // A zip already on disk, including one kept from a cancelled run, is reused without
        // downloading.
        if(!FileUtil.isExists(aroFilePath)){
            aroFileDownloader = new FileDownloader(mContext);
            aroFileDownloader.progress = new FileDownloader.Callbacks(){
                @Override
                public void updateProgress(float precent) {
                    aroDownloadProgress = (int)(precent * PROGRESS_MAX * DOWNOAD_PERCENT);
                    updateAroProgress();
                }
            };
            boolean res = aroFileDownloader.download(aroInfo.aroURL, aroFilePath);
            if(!res){
                // The partial zip is removed so the existence check above will not reuse it next
                // time.
                FileUtil.deleteFile(aroFilePath);
                errorCode = aroFileDownloader.errCode;
                return false;
            }
            if(isCancel){
                return false;
            }
        }

        // The link image and thumbnail are extras: their failures only remove partial files and do
        // not stop the 3D load.
        if(!TextUtils.isEmpty(aroInfo.linkAddress) && !TextUtils.isEmpty(aroInfo.linkImage)){
            if(!downloadLinkImage()){
                FileUtil.deleteFile(linkImagePath);
            }
        }
        if(!downloadThumnail()){
            FileUtil.deleteFile(thumnailPath);
        }
        if(isCancel){
            return false;
        }
        aroDownloadProgress = (int)(PROGRESS_MAX * (DOWNOAD_PERCENT + DOWNLOAD_THUMNAIL_PERCENT));
        updateAroProgress();
        // An existing unzip folder is taken as complete, and unzipping is skipped.
        if(!FileUtil.isExists(unzipFilePath)){
            unzipFile = new UnzipFile();
            // The unzip folder is always removed on failure, because a partial extraction would
            // otherwise pass the existence check above on the next run. The zip and ARO folder are
            // kept when the failure came from a cancel.
            if(!unzipFile.unzipFiles(aroFilePath, unzipFilePath)){
                if(!isCancel) {
                    FileUtil.deleteFile(aroFilePath);
                    FileUtil.deleteFold(aroFoldPath);
                }
                FileUtil.deleteFold(unzipFilePath);
                errorCode = unzipFile.errorCode;
                return false;
            }
        }
        if(isCancel){
            return false;
        }
        aroDownloadProgress = (int)(PROGRESS_MAX * UNZIP_PERCENT);
        updateAroProgress();

        String objName = null;
        String unityName = null;
        // Takes the first entry in listFiles order whose name contains ".obj" or ".manifest" after
        // its first character. For example, "bundle.manifest" sets unityName to "bundle".
        for(File file : new File(unzipFilePath).listFiles()){
            if(file.getName().lastIndexOf(".obj") > 0 ){
                objName = file.getName();
                break;
            }else if(file.getName().lastIndexOf(".manifest") > 0 ){
                unityName = file.getName().substring(0, file.getName().lastIndexOf(".manifest"));
                break;
            }
        }
        // Cleared before loading so that a name left by an earlier model cannot end the wait below
        // at once.
        COCOARActivity.loadedModelName = "";
        if(!TextUtils.isEmpty(objName)){
            FARUnityPlayerUtils.onLoadObj(unzipFilePath + File.separator + objName);
        }else if(!TextUtils.isEmpty(unityName)) {
            String loadPath = unzipFilePath + File.separator + unityName;
            // HVR 3D content goes to its own loader, and every other type with a manifest goes to
            // onLoad3D.
            if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_3DHVR)){
                FARUnityPlayerUtils.onLoadHvr3D(loadPath);
                Log.e("dev_assets", loadPath);
            }else {
                FARUnityPlayerUtils.onLoad3D(loadPath);
            }
        }else{
            // Neither an .obj nor a .manifest was found, so there is nothing to load.
            errorCode = 5007;
            return false;
        }
        // wait for Unity to report the loaded model
        int loadFailCount = 0;
        // Polls every 200 ms until Unity sets COCOARActivity.loadedModelName to a loaded-model name.
        // After 301 tries, about 60 s, it fails with 5007. A cancel ends the wait at the next
        // pass.
        do{
            loadFailCount++;
            try {
                Thread.sleep(200);
            }catch (InterruptedException e){
                // An interrupt is only logged, and the loop keeps polling.
                e.printStackTrace();
            }
            // Any of these three markers in the reported name counts as a loaded model. The bar
            // jumps to 100 and aroFilePath is then deleted.
            if(COCOARActivity.loadedModelName.contains("Static3D")||COCOARActivity.loadedModelName.contains("Dynamic3D")||COCOARActivity.loadedModelName.contains("Hvr3D(Clone)")){
                aroDownloadProgress = PROGRESS_MAX;
                updateAroProgress();
                FileUtil.deleteFold(aroFilePath);
                return true;
            }
            if(isCancel){
                return false;
            }
            if(loadFailCount > 300){
                errorCode = 5007;
                return false;
            }
        }while (true);
    }

    @Override
    public void executeAction() {
        // AsyncTask.execute must be called on the UI thread and only once per instance, so each
        // download needs a new task object.
        execute();
    }

    @Override
    public void cancel() {
        // AsyncTask.cancel is never called, so doInBackground runs on until its next isCancel
        // check, and onPostExecute still runs but returns early. The active downloader and
        // unzipper are asked to stop.
        isCancel = true;
        if(null != aroFileDownloader){
            aroFileDownloader.cancel();
        }
        if(null != unzipFile){
            unzipFile.cancel();
        }
        onCancelled();
    }

    /**
     * Always fetches a fresh copy: an existing image at the target path is deleted first. A
     * failure stores the downloader's errCode.
     */
    private boolean downloadLinkImage(){
        String aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        if(!FileUtil.isExists(aroFoldPath)){
            FileUtil.createFold(aroFoldPath);
        }
        linkImagePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.linkImage);
        if(FileUtil.isExists(linkImagePath)){
            FileUtil.deleteFile(linkImagePath);
        }

        FileUtil.createFile(linkImagePath);
        linkImageDownloader = new FileDownloader(mContext);
        boolean res = linkImageDownloader.download(aroInfo.linkImage, linkImagePath);
        if(!res){
            errorCode = linkImageDownloader.errCode;
            return false;
        }
        return true;
    }

    /**
     * Returns false when there is no thumbnail URL, and the caller ignores it. Progress spans 70
     * to 80: half done gives (int)(100*0.5*0.1) + 70 = 75.
     */
    private boolean downloadThumnail() {
        if(TextUtils.isEmpty(aroInfo.thumbnailURL)) {
            return false;
        }

        aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        FileUtil.createFold(aroFoldPath);

        thumnailPath = AppFileUtil.getThumnailPath(aroInfo.aroId, aroInfo.thumbnailURL);
        FileUtil.deleteFile(thumnailPath);

        FileUtil.createFile(thumnailPath);
        thumnailFileDownloader = new FileDownloader(mContext);
        thumnailFileDownloader.progress = new FileDownloader.Callbacks() {
            @Override
            public void updateProgress(float precent) {
                int curProgress = (int) (PROGRESS_MAX * precent * DOWNLOAD_THUMNAIL_PERCENT) + (int) (PROGRESS_MAX * DOWNOAD_PERCENT);
                publishProgress(curProgress);
            }
        };
        boolean res = thumnailFileDownloader.download(aroInfo.thumbnailURL, thumnailPath);
        if (!res) {
            errorCode = thumnailFileDownloader.errCode;
            return false;
        }
        return true;
    }
}
