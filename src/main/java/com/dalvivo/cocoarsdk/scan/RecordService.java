/*
 * Records the screen together with microphone audio by mirroring a MediaProjection into a virtual
 * display that draws onto the MediaRecorder's input surface. A client binds, gets the service
 * through RecordBinder, and calls startRecord, which names the file, configures and prepares the
 * recorder, creates the display and starts; stopRecord stops the recorder and the projection.
 * Results go to the optional RecordCallBack as started, finished path and time-out. The one
 * MediaRecorder made in onCreate is reused across recordings through reset and released in
 * onDestroy.
 */
package com.dalvivo.cocoarsdk.scan;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.scan.task.callback.RecordCallBack;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.FileUtil;
import com.dalvivo.cocoarsdk.util.TimeUtil;

import java.io.IOException;

/**
 * This is a bound service that callers reach through RecordBinder. setMediaProjection and setConfig
 * must be called before startRecord.
 */
public class RecordService extends Service {

    private MediaProjection mediaProjection;
    public  MediaRecorder   mediaRecorder;
    /**
     * setConfig keeps width no larger than height; width sizes both the video and the virtual
     * display, while height, less the status bar, sizes only the video.
     */
    private int             width;
    private int             height;
    private int             dpi;
    private boolean         isRecording;
    public String recordFilePath;       // 小视频全路径
    private String recordeFileName;     // 小视频文件名
    private String recordeTime;         // 小视频录制时间
    private RecordCallBack recordCallBack;
    private HandlerThread serviceThread;

    @Override public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override public void onCreate() {
        super.onCreate();
        serviceThread = new HandlerThread("service_thread",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        serviceThread.start();
        isRecording = false;
        mediaRecorder = new MediaRecorder();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        serviceThread.quit();
        mediaRecorder.release();
    }

    public void setMediaProjection(MediaProjection projection) {
        mediaProjection = projection;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setConfig(int width, int height, int dpi) {
        // Puts the values in portrait order, so 1920x1080 becomes width 1080, height 1920.
        if(width > height){
            int temp = height;
            height = width;
            width = temp;
        }
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    private void setVideoName() {
        recordeTime = TimeUtil.getCurrentTime("yyyyMMddHHmmssSSS");
        recordeFileName = "MV" + recordeTime + ".mp4";
        // recordFilePath must be set here before initRecorder hands it to setOutputFile and before
        // callbacks report or delete it.
        recordFilePath = COCOARSDK.getRecordVideoPath() + "/" + recordeFileName;
    }

    public void startRecord(float degree, int statusBarHeight) {
        // Returns silently, with no callback, when no projection is set or a recording is already
        // running.
        if (mediaProjection == null || isRecording) {
            return;
        }
        // The order matters. The file path must exist before initRecorder sets the output file,
        // and the recorder must be prepared before the virtual display draws into its surface, so
        // a recorder that could not be prepared starts nothing.
        setVideoName();
        if (!initRecorder(degree, statusBarHeight)) {
            return;
        }
        createVirtualDisplay();
        mediaRecorder.start();
        // Set only after start, so a failed prepare leaves isRecording false and startRecord can
        // be called again.
        isRecording = true;
        if(recordCallBack != null) {
            recordCallBack.onRecorderStarted();
        }
    }

    @SuppressLint("NewApi") public void stopRecord() {
        if (!isRecording) {
            return;
        }
        // Cleared before stopping so that a second call, such as the one from the onInfo listener,
        // returns early.
        isRecording = false;
        try {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaProjection.stop();
        } catch (Exception e) {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded; the
            // partial file is deleted, no path is reported, and mediaProjection.stop is skipped on
            // this path.
            e.printStackTrace();
            FileUtil.deleteFile(recordFilePath);
            return;
        }
        if(recordCallBack != null){
            recordCallBack.onRecorderPath(recordFilePath);
        }
    }

    @SuppressLint("NewApi") private void createVirtualDisplay() {
        // Height comes from DeviceUtil.getFullHeight rather than the stored height, while the
        // encoder size is set in initRecorder; AUTO_MIRROR makes the display show the screen's
        // content.
        mediaProjection.createVirtualDisplay("MainScreen", width, DeviceUtil.getFullHeight(this),
                dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null,
                null);
    }

    @SuppressLint("InlinedApi")private boolean initRecorder(float degree,int statusBarHeight) {
        // MediaRecorder requires sources before the output format and the format before the output
        // file and encoders, so these calls keep that order.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(recordFilePath);
        int videoWidth = width;
        int videoHeight = height - statusBarHeight;
        // Odd sizes are rounded down to even, e.g. height 1920 with a 75-pixel status bar gives
        // 1845, recorded as 1844.
        if (videoWidth % 2 == 1) {
            videoWidth = videoWidth - 1;
        }
        if (videoHeight % 2 == 1) {
            videoHeight = videoHeight - 1;
        }

        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        //设置比特率 5242880, 比特率越大视频越清晰,但是视频体积也会变大
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        //时长
        int maxDurationInMs = 30000;
        mediaRecorder.setMaxDuration(maxDurationInMs);
        // Exact float matches map 90 to hint 270, -90 to 90 and 180 to 180; anything else, such as
        // 45, gives 0.
        if (90.0F == degree) {
            mediaRecorder.setOrientationHint(270);
        } else if (-90.0F == degree) {
            mediaRecorder.setOrientationHint(90);
        } else if (180.0F == degree) {
            mediaRecorder.setOrientationHint(180);
        } else {
            mediaRecorder.setOrientationHint(0);
        }
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // Fires on the 30-second limit set above or a size limit; stopRecord runs first,
                // so on success onRecorderPath is delivered before onRecordTimeOut.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ||
                        what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    stopRecord();
                    if (recordCallBack != null) {
                        recordCallBack.onRecordTimeOut();
                    }
                }
            }
        });
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // Resetting returns the recorder to its initial state so the next startRecord can
            // configure it from scratch.
            mediaRecorder.reset();
            return false;
        }
        return true;
    }

    public void setRecordCallBack(RecordCallBack recordCallBack) {
        this.recordCallBack = recordCallBack;
    }

    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }
}
