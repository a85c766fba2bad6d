/*
 * Downloads a non-3D ARO (video, image or gif) in the background, then hands it to the player on
 * the UI thread. The main file goes into a per-aroId folder and is reused when present. An image
 * is also checked for decodability and scaled to fit the screen height. The link image and, for
 * video or gif, the thumbnail are fetched afterwards without affecting the result. onPostExecute
 * then loads the file through FARUnityPlayerUtils by type, rejecting audio-only video files,
 * before calling onSuccess. Progress runs from 0 to 90 for the main file and 90 to 100 for the
 * thumbnail.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.FARUnityPlayerUtils;
import com.dalvivo.cocoarsdk.scan.task.callback.HttpCallback;
import com.dalvivo.cocoarsdk.scan.task.manager.ITaskController;
import com.dalvivo.cocoarsdk.scan.task.manager.TaskManager;
import com.dalvivo.cocoarsdk.util.AppFileUtil;
import com.dalvivo.cocoarsdk.util.BitmapUtil;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.FileDownloader;
import com.dalvivo.cocoarsdk.util.FileUtil;
import com.dalvivo.cocoarsdk.util.UnzipFile;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The TaskManager starts this task through executeAction and stops it through cancel. Only a
 * nonzero errorCode reaches onError.
 */
public class DownloadAroTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController {

    private AroInfo aroInfo;
    private Context mContext;
    private String aroFilePath;
    private String aroFoldPath;

    private FileDownloader aroFileDownloader;
    private FileDownloader linkImageDownloader;
    private FileDownloader thumnailFileDownloader;

    private String thumnailPath;
    private String thumnailDownloadPath;
    private String linkImagePath;
    private UnzipFile unzipFile;

    private HttpCallback<AroInfo> aroInfoHttpCallback;
    private TaskManager taskManager;
    private boolean isCancel;
    private int errorCode;

    /**
     * Set from the main file download only, as (int)(p*100*0.9) for a fraction p, so half done
     * gives 45.
     */
    private int aroDownloadProgress; //0-90
    private int linkImageDownloadProgress;
    private final float DOWNOAD_PERCENT = 0.7F;
    private final float DOWNLOAD_ARO_PERCENT = 0.9F; //aro download total 90%
    private final float DOWNLOAD_THUMNAIL_PERCENT = 0.1F; //thumnai download 10%
    private final float UNZIP_PERCENT = 0.9F;
    private static int PROGRESS_MAX = 100;

    public DownloadAroTask(Context context, TaskManager taskManager, AroInfo aroInfo, HttpCallback<AroInfo> callback){
        this.mContext = context;
        this.taskManager = taskManager;
        this.aroInfo = aroInfo;
        this.aroInfoHttpCallback = callback;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the per-aroId folder exists before
        // downloadAro writes into it.
        aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        FileUtil.createFold(aroFoldPath);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        taskManager.started();
        // An empty URL fails with errorCode still 0, so no error callback is made.
        if(TextUtils.isEmpty(aroInfo.aroURL)){
            return false;
        }
        boolean res = downloadAro();
        // A failed main file is always removed. For video type the folder is kept, and for other
        // types it is removed.
        if(!res){
            FileUtil.deleteFile(aroFilePath);
            // ar100类型资源，下载失败时不删除整个文件夹
            if (!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO)) {
                FileUtil.deleteFile(AppFileUtil.getAroFoldPath(aroInfo.aroId));
            }
        } else if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)) {
            // Also covers a cached image that downloadAro returned early for without scaling.
            getScalBitmap(aroFilePath);
        }

        // These run whatever the main result was. Their failures only delete partial files and
        // leave res unchanged.
        if(!TextUtils.isEmpty(aroInfo.linkAddress) && !TextUtils.isEmpty(aroInfo.linkImage)){
            if(!downloadLinkImage()){
                FileUtil.deleteFile(linkImagePath);
            }
        }
        // Only video and gif AROs get a thumbnail.
        if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO) || TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF)){
            if(!downloadThumnail()){
                FileUtil.deleteFile(thumnailPath);
                FileUtil.deleteFile(thumnailDownloadPath);
            }
        }

        return res;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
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

    /**
     * Runs on the UI thread from onPostExecute. Video, image and gif files are loaded by type
     * before onSuccess, and any other type goes straight to onSuccess.
     */
    private void onDownloadSucceed() {
        // A type "100" file must not be audio before Unity loads it. Otherwise it fails with 5008
        // and onSuccess below does not run.
        if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO)){
            // The same path downloadAro wrote, rebuilt from aroId and aroURL.
            String filePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
            if(isNotAudio(filePath)) {
                FARUnityPlayerUtils.onLoadVideo(filePath, aroInfo.isTransparent, aroInfo.videoLoop);
            }else{
                errorCode = 5008;
                onDownloadFailed();
                return;
            }
        }else if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)){
            // A non-empty imageNames loads several images from the ARO folder. Otherwise the
            // single downloaded file is loaded.
            if(!TextUtils.isEmpty(aroInfo.imageNames)){
                FARUnityPlayerUtils.onLoadMultipleImage(AppFileUtil.getAroFoldPath(aroInfo.aroId), aroInfo.imageNames);
            }else {
                FARUnityPlayerUtils.onLoadPicture(AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL));
            }
        }else if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF)){
            FARUnityPlayerUtils.onLoadGif(AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL));
        }
        aroInfoHttpCallback.onSuccess(aroInfo);
    }

    private void onDownloadFailed() {
        // Failures without a code, such as an empty URL, make no callback.
        if(errorCode != 0){
            aroInfoHttpCallback.onError("", errorCode);
        }
    }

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

    private boolean downloadThumnail() {
        // An empty thumbnail URL counts as success here, so nothing is deleted by the caller.
        if(TextUtils.isEmpty(aroInfo.thumbnailURL)) {
            return true;
        }

        thumnailPath = AppFileUtil.getThumnailPath(aroInfo.aroId, aroInfo.thumbnailURL);
        if(FileUtil.isExists(thumnailPath)){
            FileUtil.deleteFile(thumnailPath);
        }

        FileUtil.createFile(thumnailPath);
        thumnailFileDownloader = new FileDownloader(mContext);
        thumnailFileDownloader.progress = new FileDownloader.Callbacks() {
            @Override
            public void updateProgress(float precent) {
                // Thumbnail progress spans 90 to 100: half done gives (int)(100*0.5*0.1) + 90 =
                // 95.
                int curProgress = (int) (PROGRESS_MAX * precent * DOWNLOAD_THUMNAIL_PERCENT) + (int) (PROGRESS_MAX * DOWNLOAD_ARO_PERCENT);
                publishProgress(curProgress);
            }
        };
        boolean res = thumnailFileDownloader.download(aroInfo.thumbnailURL, thumnailPath);
        if(!res){
            errorCode = thumnailFileDownloader.errCode;
            return false;
        }
        return true;
    }

    private boolean downloadAro(){
        // The folder is recreated if it has gone missing since onPreExecute.
        if(!FileUtil.isExists(aroFoldPath)){
            FileUtil.createFold(aroFoldPath);
        }

        aroFilePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
        // An existing file is returned without downloading or publishing progress, and any later
        // scaling is left to the caller.
        if(FileUtil.isExists(aroFilePath)){
            return true;
        }

        // The target file is created empty before the download writes into it.
        FileUtil.createFile(aroFilePath);

        aroFileDownloader = new FileDownloader(mContext);
        aroFileDownloader.progress = new FileDownloader.Callbacks(){
            @Override
            public void updateProgress(float precent) {
                aroDownloadProgress = (int)(precent * PROGRESS_MAX * DOWNLOAD_ARO_PERCENT);
                updateAroProgress();
            }
        };
        boolean res = aroFileDownloader.download(aroInfo.aroURL, aroFilePath);
        if(!res){
            errorCode = aroFileDownloader.errCode;
            return false;
        }
        if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)){
            getScalBitmap(aroFilePath);
        }
        // getScalBitmap sets 5008 for a file that is no image.
        return errorCode == 0;
    }

    /**
     * AsyncTask.execute must be called on the UI thread and only once per instance.
     */
    @Override
    public void executeAction() {
        execute();
    }

    @Override
    public void cancel() {
        // AsyncTask.cancel is not called, and doInBackground never reads isCancel, so the
        // background steps run to their end. Stopping the main downloader cuts that download
        // short, and onPostExecute then skips all callbacks.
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
     * Decodes the whole file and records 5008 if it is no bitmap. An image whose longer side
     * exceeds the screen height is scaled so that side equals the screen height and is saved back
     * as PNG at the same path. For example, 2000x1000 on a 1600 screen uses scale 0.8 and gives
     * 1600x800. Square images are never scaled, because both branches need width and height to
     * differ.
     */
    private void getScalBitmap(String filePathName) {
        /**# 获取一个bitmap的实例 #**/
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePathName);
            Bitmap source = BitmapFactory.decodeStream(inputStream);
            if (source == null) {
                errorCode = 5008;
                return;
            }
            // 获取手机屏幕的高像素
            int screenHeight = DeviceUtil.getScreenHeight(mContext);
            // 获取bitmap的宽、高
            int width = source.getWidth();
            int height = source.getHeight();

            float scaleTem = 0; // 变换的比例
            // 开始进行判断缩放
            if (width > height && width > screenHeight) {
                scaleTem = (float) screenHeight / (float) width;
            } else if (width < height && height > screenHeight) {
                scaleTem = (float) screenHeight / (float) height;
            } else {
                // 不需要缩放
                BitmapUtil.free(source);
                return;
            }

            // Guards against a screen height of zero or less, which would give no usable scale.
            if (scaleTem <= 0) {
                BitmapUtil.free(source);
                return;
            }
            //定义矩阵对象
            Matrix matrix = new Matrix();
            //缩放原图
            matrix.postScale(scaleTem, scaleTem);
            //创建缩放后的bitmap
            Bitmap changeBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

            // Overwrites the downloaded file in place, so later loads read the scaled PNG.
            BitmapUtil.savePngImage(filePathName, changeBitmap);
            BitmapUtil.free(changeBitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including the early returns above.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                inputStream = null;
            }
        }
    }

    /**
     * Reads the container MIME type and rejects only the "audio" major type: "video/mp4" gives
     * true and "audio/mpeg" gives false. Any exception, such as an unreadable file, a null MIME
     * type or one without a slash, is caught and gives false, which onDownloadSucceed reports as
     * 5008.
     */
    private boolean isNotAudio(String filePath) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);//获取MIME类型
            retriever.release();

            String[] type = mimeType.split("/");
            Log.e("dev_type[0] ", type[0] + "//");
            Log.e("dev_type[1] ", type[1] + "//");
            return !type[0].equals("audio");
        } catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }
}
