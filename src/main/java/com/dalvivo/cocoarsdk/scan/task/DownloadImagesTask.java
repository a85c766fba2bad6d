/*
 * Downloads a comma-separated set of AR object images, plus an optional link image, into the
 * object's folder on a background thread, then tells the Unity player and a callback which asset
 * to load. onPreExecute creates the folder. doInBackground fetches each image from the directory
 * of aroURL and skips files already on disk. The first downloaded image is shrunk to fit the
 * screen height and sets the canvas size; each later downloaded image is scaled and merged onto a
 * canvas of that size. Progress runs 0–90 for the images and 90–100 for the link image. Failures
 * store a downloader errCode or 5008 in errorCode, which onPostExecute turns into onError unless
 * cancel() ran first.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.text.TextUtils;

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
import java.util.Arrays;
import java.util.List;

/**
 * Implements ITaskController so a TaskManager can start it through executeAction() and stop it
 * through cancel(); it reports started() when background work begins and completed() once it ends,
 * cancelled or not.
 */
public class DownloadImagesTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController {
    private Context mContext;
    private TaskManager taskManager;

    private AroInfo aroInfo;
    private HttpCallback<AroInfo> aroInfoHttpCallback;

    /**
     * Set in onPreExecute; downloadPluralImage recreates the folder if it has gone missing in
     * between.
     */
    private String aroFoldPath;
    /**
     * Path of the image the loop is on; after a failure it still names the failing file, which
     * doInBackground deletes, while earlier images stay on disk and are skipped on the next run.
     */
    private String aroFilePath;

    private String linkImagePath;

    private static int PROGRESS_MAX = 100;
    /**
     * The images take 90 of the 100 progress points and the link image the last 10, so a run with
     * both ends near 100.
     */
    private final float DOWNLOAD_ARO_PERCENT = 0.9f;
    private final float DOWNLOAD_LINK_IMAGE_PERCENT = 0.1f;

    private FileDownloader aroFileDownloader;

    private UnzipFile unzipFile;

    private FileDownloader linkImageDownloader;

    private boolean isCancel;

    private int linkImageDownloadProgress;
    /**
     * Progress of the image stage, from 0 to about 90, recomputed after each skipped image and on
     * each download callback.
     */
    private int aroDownloadProgress;

    //错误代码
    private int errorCode;

    public DownloadImagesTask(Context mContext, TaskManager taskManager, AroInfo aroInfo, HttpCallback<AroInfo> aroInfoHttpCallback) {
        super();
        this.mContext = mContext;
        this.taskManager = taskManager;
        this.aroInfo = aroInfo;
        this.aroInfoHttpCallback = aroInfoHttpCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so aroFoldPath is set before
        // downloadPluralImage reads it.
        aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        FileUtil.createFold(aroFoldPath);
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        taskManager.started();
        // An empty aroURL fails with errorCode still 0, so onDownloadFailed sends no callback.
        if(TextUtils.isEmpty(aroInfo.aroURL))return false;
        boolean adImage =downloadPluralImage();
        if(!adImage){
            FileUtil.deleteFile(aroFilePath);
        }
        //如果link不为空 且link图片不为空
        if(!TextUtils.isEmpty(aroInfo.linkAddress)&&!TextUtils.isEmpty(aroInfo.linkImage)) {
            // Runs even when the images failed. A link failure overwrites errorCode but never
            // changes the returned result, so a missing link image alone doesn't fail the task.
            boolean linkImage = downloadLinkImage();
            if(!linkImage){
                FileUtil.deleteFile(linkImagePath);
            }
        }
        return adImage;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread; values[0] is the single percentage passed to publishProgress.
        aroInfoHttpCallback.onProgress(values[0]);
    }


    private void updateAroProgress() {
        publishProgress(aroDownloadProgress);

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // completed() is reported before the cancel check, so the manager hears the task ended
        // even when no result callback follows.
        taskManager.completed();
        if(isCancel)return;
        if (aBoolean) {
            onDownloadSucceed();
        } else {
            onDownloadFailed();
        }
    }

    /**
     * 下载成功
     */
    private void onDownloadSucceed() {
        // The asset path is chosen by aroType; a type matching none of the three branches loads
        // nothing but still reaches onSuccess.
        if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO)) {
            FARUnityPlayerUtils.onLoadVideo(AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL),aroInfo.isTransparent,aroInfo.videoLoop);
        } else if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)) {
            if(!TextUtils.isEmpty(aroInfo.imageNames)){
                // With imageNames set, the folder and the name list are handed over, so Unity
                // reads the files as scaled and merged by downloadPluralImage.
                FARUnityPlayerUtils.onLoadMultipleImage(AppFileUtil.getAroFoldPath(aroInfo.aroId), aroInfo.imageNames);
            }else {
                FARUnityPlayerUtils.onLoadPicture(AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL));
            }
        } else if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF)) {
            FARUnityPlayerUtils.onLoadGif(AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL));
        }

        aroInfoHttpCallback.onSuccess(aroInfo);
    }



    /**
     * 下载失败
     */
    private void onDownloadFailed() {
        // Only a nonzero errorCode (from a downloader, or 5008 for an image that can't be decoded)
        // reaches onError. Failures where no errorCode was set end with no callback at all.
        if(errorCode!=0){
            aroInfoHttpCallback.onError("",errorCode);
        }
    }


    /**
     * 下载连接的图片
     */
    private boolean downloadLinkImage() {
        String aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        if (!FileUtil.isExists(aroFoldPath)) {
            FileUtil.createFold(aroFoldPath);
        }
        // linkImage serves as both the download URL and the key for the local file name; any old
        // file is deleted and an empty one created before downloading.
        linkImagePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.linkImage);
        if (FileUtil.isExists(linkImagePath)) {
            FileUtil.deleteFile(linkImagePath);
        }
        FileUtil.createFile(linkImagePath);
        linkImageDownloader = new FileDownloader(mContext);
        linkImageDownloader.progress =new FileDownloader.Callbacks() {
            @Override
            public void updateProgress(float progress) {
                // Maps the downloader's 0–1 fraction onto 90–100: at 0.5 this gives 5 plus 90, so
                // 95.
                publishProgress((int) (progress * PROGRESS_MAX * DOWNLOAD_LINK_IMAGE_PERCENT) + (int) (PROGRESS_MAX*DOWNLOAD_ARO_PERCENT));
            }
        };
        if (!linkImageDownloader.download(aroInfo.linkImage, linkImagePath)) {
            errorCode=linkImageDownloader.errCode;
            return false;
        }
        return true;
    }


    private boolean downloadPluralImage() {
        // imageNames must be non-null here; each comma-separated entry is a file name relative to
        // aroURL's directory.
        List<String> imageStr = Arrays.asList(aroInfo.imageNames.split(","));
        // Keeps aroURL up to and including its last slash, e.g. a/b/c.png gives a/b/; with no
        // slash lastIndexOf returns -1 and the base is empty.
        String aroBaseUrl = aroInfo.aroURL.substring(0, aroInfo.aroURL.lastIndexOf("/") + 1);
        final int imageNum=imageStr.size();
        if(!FileUtil.isExists(aroFoldPath)){
            FileUtil.createFold(aroFoldPath);
        }
        // Size of the first image, used as the canvas for every later downloaded image; stays 0
        // until the first image is read.
        int width =0,height =0;
        for ( int i = 0; i< imageNum; i++){
            String downLoadUrl = aroBaseUrl+imageStr.get(i);
            aroFilePath = AppFileUtil.getAroPath(aroInfo.aroId,downLoadUrl);
            if(FileUtil.isExists(aroFilePath)){
                // A first image kept from an earlier run still gives the size later images fit.
                if(i==0){
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(aroFilePath, bounds);
                    width = bounds.outWidth;
                    height = bounds.outHeight;
                }
                // A skipped file counts as finished: with 3 images, skipping the first gives
                // 1*100*0.9/3, i.e. 30.
                aroDownloadProgress = (int) ((i+1)*PROGRESS_MAX*DOWNLOAD_ARO_PERCENT/imageNum);
                updateAroProgress();
                continue;
            };
            if(FileUtil.isExists(aroFilePath)){
                FileUtil.deleteFile(aroFilePath);
            }
            FileUtil.createFile(aroFilePath);
            aroFileDownloader = new FileDownloader(mContext);
            // Copied into a final local so the anonymous callback can use the loop index.
            final int currentNum =i;
            aroFileDownloader.progress =new FileDownloader.Callbacks() {
                @Override
                public void updateProgress(float progress) {
                    // Adds the current image's fraction to the images already done: index 1 of 3
                    // at 0.5 gives 1.5*100*0.9/3, i.e. 45.
                    aroDownloadProgress = (int) ((currentNum+progress)*PROGRESS_MAX*DOWNLOAD_ARO_PERCENT/imageNum);
                    updateAroProgress();
                }
            };
            if (!aroFileDownloader.download(downLoadUrl, aroFilePath)) {
                errorCode=aroFileDownloader.errCode;
                // Stops at the first failed download; later images are not attempted.
                return false;
            }
            if(i==0){//对第一张图片等比缩放
                // Must run before the first image's size is read below, so width and height
                // describe the scaled file.
                getScalBitmap(aroFilePath);
            }
            if( i!=0){
                InputStream ins = null;
                try {
                    ins = new FileInputStream(aroFilePath);
                    Bitmap dst = BitmapFactory.decodeStream(ins);
                    if(dst !=null){
                        // A transparent canvas of the first image's size. The scaled image is
                        // combined with it by BitmapUtil.getAddBitmap, and the result replaces the
                        // downloaded file as PNG, so later images match the first image's size.
                        Bitmap blankBitmap = Bitmap.createBitmap(width,height ,
                                Bitmap.Config.ARGB_8888);
                        Bitmap scaledDst = BitmapUtil.getScaledBitmapByScreen(dst,blankBitmap.getWidth(),blankBitmap.getHeight());
                        Bitmap mergedBitmap = BitmapUtil.getAddBitmap(blankBitmap,scaledDst);
                        BitmapUtil.savePngImage(aroFilePath,mergedBitmap);
                        BitmapUtil.free(dst);
                        BitmapUtil.free(scaledDst);
                        BitmapUtil.free(blankBitmap);
                        BitmapUtil.free(mergedBitmap);
                    }else{
                        // An undecodable image stops the loop with 5008.
                        errorCode = 5008;
                        return false;
                    }
                } catch (FileNotFoundException e) {
                    // A missing file is only logged; the loop goes on to the next image without
                    // setting errorCode.
                    e.printStackTrace();
                } finally{
                    try {
                        if(ins != null){
                            ins.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                InputStream ins = null;
                try {
                    ins = new FileInputStream(aroFilePath);
                    //拿到图片的宽和高
                    Bitmap dst = BitmapFactory.decodeStream(ins);
                    if(dst != null){
                        height = dst.getHeight();
                        width = dst.getWidth();
                    }else {
                        errorCode = 5008;
                        return false;
                    }
                    BitmapUtil.free(dst);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally{
                    try {
                        if(ins != null){
                            ins.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void executeAction() {
        // AsyncTask.execute may run only once per instance, so a second executeAction throws
        // IllegalStateException.
        execute();
    }

    @Override
    public void cancel() {
        // Only flags the task and stops the current image download. The AsyncTask itself is not
        // cancelled, so onPostExecute still runs, calls completed() and then returns at the
        // isCancel check.
        isCancel=true;
        if(aroFileDownloader!=null){
            aroFileDownloader.cancel();
        }
        if(unzipFile!=null){
            unzipFile.cancel();
        }
        onCancelled();
    }

    /**
     * Shrinks the image at path in place so its longer side equals the screen height; square
     * images and images already within the screen height are left untouched.
     */
    private void getScalBitmap(String path){
        InputStream ins = null;
        try {
            ins = new FileInputStream(path);
            //拿到图片的宽和高
            Bitmap dst = BitmapFactory.decodeStream(ins);
            // A file that is no image is left for the caller to reject.
            if(dst == null){
                return;
            }
            int screenHeight = DeviceUtil.getScreenHeight(mContext);
            int bitmapWidth = dst.getWidth();
            int bitmapHeight = dst.getHeight();
            float scaleX = -1f;
            //如果宽大于高，并且宽大于屏幕高
            if(bitmapWidth>bitmapHeight&&bitmapWidth>screenHeight){
                scaleX = screenHeight/(float)bitmapWidth;
            }else if(bitmapWidth<bitmapHeight&&bitmapHeight>screenHeight){
                scaleX = screenHeight/(float)bitmapHeight;
            }else{
                BitmapUtil.free(dst);
                return ;
            }
            //缩放比例无效时直接返回
            if(scaleX<=0){
                BitmapUtil.free(dst);
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX,scaleX);
            // The matrix applies the same scale to both axes and filtering smooths it; the result
            // overwrites the source file as PNG.
            Bitmap scaledBitmap = Bitmap.createBitmap(dst, 0, 0, dst.getWidth(), dst.getHeight(), matrix, true);
            BitmapUtil.savePngImage(path,scaledBitmap);
            BitmapUtil.free(scaledBitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally{
            try {
                if(ins != null){
                    ins.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
