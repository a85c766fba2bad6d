/*
 * Hosts a Unity AR player inside an Android activity and turns the player's callbacks into
 * abstract hooks that a subclass implements. When Unity reports a recognized target, ARO details
 * are fetched through tasks queued on a shared TaskManager. Web links are opened directly or after
 * a confirm dialog, and other content types are downloaded and then shown as text or sound
 * overlays. Snapshots and screen recording (through a bound RecordService and a MediaProjection)
 * add analytics broadcasts sent over LocalBroadcastManager. The field aroInfo is the shared state:
 * each successful fetch replaces it, and logging, the download callback, snapshots and device
 * saving all read it, so those run only after a fetch.
 */
package com.dalvivo.cocoarsdk.scan;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.R;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.entity.KinesisInfo;
import com.dalvivo.cocoarsdk.entity.UserInfo;
import com.dalvivo.cocoarsdk.scan.task.Download3DAroTask;
import com.dalvivo.cocoarsdk.scan.task.DownloadAroTask;
import com.dalvivo.cocoarsdk.scan.task.DownloadImagesTask;
import com.dalvivo.cocoarsdk.scan.task.DownloadLinkImageTask;
import com.dalvivo.cocoarsdk.scan.task.DownloadSoundThumbnailTask;
import com.dalvivo.cocoarsdk.scan.task.GetAroInfoTask;
import com.dalvivo.cocoarsdk.scan.task.GetCameraOnAroInfoTask;
import com.dalvivo.cocoarsdk.scan.task.GetServerTimeTask;
import com.dalvivo.cocoarsdk.scan.task.GetVuforiaJsonTask;
import com.dalvivo.cocoarsdk.scan.task.SaveDeviceAroTask;
import com.dalvivo.cocoarsdk.scan.task.SaveSnapshotTask;
import com.dalvivo.cocoarsdk.scan.task.callback.HttpCallback;
import com.dalvivo.cocoarsdk.scan.task.callback.RecordCallBack;
import com.dalvivo.cocoarsdk.scan.task.callback.TakeSnapshotCallback;
import com.dalvivo.cocoarsdk.scan.task.callback.checkCallBack;
import com.dalvivo.cocoarsdk.scan.task.manager.TaskManager;
import com.dalvivo.cocoarsdk.scan.task.stanlly.StanllyOpenTask;
import com.dalvivo.cocoarsdk.scan.view.SoundLayout;
import com.dalvivo.cocoarsdk.scan.view.TextLayout;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DialogUtil;
import com.dalvivo.cocoarsdk.util.FileUtil;
import com.dalvivo.cocoarsdk.util.LogUtil;
import com.dalvivo.cocoarsdk.util.StorageUtil;
import com.dalvivo.cocoarsdk.util.StringUtil;
import com.dalvivo.cocoarsdk.util.TimeUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The Unity player, text overlay and sound overlay are created only in setContentView(int), and
 * onResume, onPause, the input handlers and the orientation listener use them, so a subclass has
 * to call setContentView with its own layout during onCreate.
 */
public abstract class COCOARActivity extends Activity {
    /**
     * Request code that onActivityResult matches to recognize the result of the screen-capture
     * consent screen started by startRecorder.
     */
    private static final int RECORD_REQUEST_CODE = 101;

    /**
     * Values of currentCamera; isBackCamera only compares against CAMERA_BACK.
     */
    private static final String CAMERA_FRONT = "0";
    private static final String CAMERA_BACK = "1";
    /**
     * Weak reference to the most recently created instance, so that a new onCreate can finish the
     * previous screen without keeping it alive.
     */
    private static WeakReference<Activity> arActivityRef;
    /**
     * Name reported by the latest onUnityLoadFinished call, stored whether or not the load
     * succeeded.
     */
    public static String loadedModelName = "";

    /**
     * Static, so setWebViewNavigateBarColor changes it for every instance in the process.
     */
    public static int bottom_bar_color = Color.argb(0xff, 0x51, 0x51, 0x51);

    /**
     * When true, onFARGetAroInfo passes today's date, formatted by TimeUtil.formatDataDay, as the
     * update-check value; otherwise it passes an empty string.
     */
    public boolean isEffectiveDate;
    /**
     * Set true on the UI thread by onUnityInitCloudRecoDone and false by
     * onUnityInitCloudRecoError; onPause and isCOCOARInitDone read it.
     */
    public boolean isCloudRecoInited;
    public boolean isArInited;
    /**
     * isRecord is set before the capture consent screen opens, so onPause and onResume skip their
     * pause and reload work while recording. isUnCloudInitedOnpause marks a pause that happened
     * before cloud recognition was ready, and onResume uses it to reload the scene.
     */
    protected boolean isShareVideoPause, isUnCloudInitedOnpause, isRecord;
    /**
     * Set true by showCameraOnAro, even when that call returns early because the activity is
     * paused.
     */
    public boolean isCameraOn;
    /**
     * True from a non-recording onPause until the next non-recording onResume; ARO fetches and
     * downloads are dropped while it is set, and the init-done hook is withheld.
     */
    public boolean isOnPause;
    /**
     * Last external-link confirm dialog; onStart dismisses it so it is gone when the user returns
     * from the browser.
     */
    private Dialog webLinkDialog;
    private String currentCamera = CAMERA_BACK;

    private UnityPlayer mUnityPlayer;
    protected Context mContext;
    protected SoundLayout soundLayout;
    protected TextLayout textLayout;
    /**
     * Shared queue for every fetch and download task started here; stopDownload stops it.
     */
    public TaskManager taskManager;
    /**
     * Current content; replaced by each successful info fetch and read by the logs,
     * loadModelCallback, snapshots and saveDeviceAro.
     */
    public AroInfo aroInfo;

    /**
     * Its orientation and toDegrees fields supply the angles used for overlays, snapshots and
     * recordings.
     */
    private ScanOrientationEventListener scanOrientationEventListener;
    private LocalBroadcastManager localBroadcastManager;
    private LocalBroadcastManager localBroadcastManager_adjust;
    /**
     * Obtained in onActivityResult from the user's consent and handed to recordService.
     */
    private MediaProjection mediaProjection;
    private MediaProjectionManager projectionManager;
    /**
     * Null until the service connection reports it, so the state checks guard against null.
     */
    private RecordService recordService;

    /**
     * Rotation captured in takeSnapshot before the listener is disabled, then passed to
     * SaveSnapshotTask.
     */
    private float snapshotDegree;
    private int SnapshotRecordOrientation;
    /**
     * Callback from the latest takeSnapshot; onUnitySaveSnapshot reports to it on success or
     * failure.
     */
    private TakeSnapshotCallback saveSnapshotCallback;

    /**
     * Rotation captured in startRecorder before the consent screen opens, then used when recording
     * starts.
     */
    private float recordDegree;
    private RecordCallBack recordCallBack;
    /**
     * Stored by startRecorder and passed to RecordService.startRecord after consent.
     */
    private int videoCutHeight;

    /**
     * Kept so onDestroy can unbind the same connection it bound.
     */
    private ServiceConnection connection;

    /**
     * Playback position in milliseconds from the latest sendVideoPlayingPositionToAndroid; added
     * to video-position logs only when nonzero.
     */
    public int currentTime;

    /**
     * Finishes any earlier instance first, so only one scan screen stays live. It then sets up the
     * broadcast managers, orientation listener and record service binding, requests server time
     * and sends the start log. The reference is stored last, so the check at the top always sees
     * the previous instance.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (arActivityRef != null && arActivityRef.get() != null) {
            Activity activity = arActivityRef.get();
            activity.finish();
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        // LocalBroadcastManager.getInstance returns one manager per process, so both fields refer
        // to the same object.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager_adjust = LocalBroadcastManager.getInstance(this);
        initParams();
        initRecordService();
        getServerTime();
        sendAdjustLog(FARConstants.COCOAR_ADJUST_LOG_TYPE_START);
        arActivityRef = new WeakReference<>(this);
    }

    /**
     * Builds one or more JSON records from a KinesisInfo and broadcasts them in the "adjustLog"
     * extra. Every event except START reads aroInfo, so those events need a fetched ARO. An event
     * name matching no case leaves the string null, and nothing is sent.
     */
    public void sendAdjustLog(final String event_name) {
        Intent intent = new Intent(FARConstants.COCOAR_ADJUST_LOG_ACTION);
        KinesisInfo kinesisInfo = new KinesisInfo(COCOARSDK.getDeviceId(),COCOARSDK.app_name,COCOARSDK.app_id,COCOARSDK.app_version);
        kinesisInfo.event_name = event_name;
        String adjustJsonStr = null;
        UserInfo userInfo = UserInfo.getInstance();
        switch (event_name){
            case FARConstants.COCOAR_ADJUST_LOG_TYPE_START: {
                adjustJsonStr = kinesisInfo.makeAdjustJsonStr(kinesisInfo);
                break;
            }
            // Four records are joined into one string: the download itself, then gender, birth
            // year and permission. The same KinesisInfo is reused, so each later record also
            // carries the flags and values set for the earlier ones.
            case FARConstants.COCOAR_ADJUST_LOG_TYPE_DOWNLOAD: {
                kinesisInfo.aroId = aroInfo.aroId;
                kinesisInfo.parentAroId = aroInfo.parentAroId;
                kinesisInfo.aroName = aroInfo.aroName;
                adjustJsonStr = kinesisInfo.makeAdjustJsonStr(kinesisInfo);
                //性別
                kinesisInfo.event_name = "user_info_sex_android";
                // Sex 0 maps to "male" and 1 to "female"; any other value sends an empty gender.
                if(userInfo.getSex() == 0){
                    kinesisInfo.gender = "male";
                }else if(userInfo.getSex() == 1){
                    kinesisInfo.gender = "female";
                }else{
                    kinesisInfo.gender = "";
                }
                kinesisInfo.isSendGender = true;
                adjustJsonStr += kinesisInfo.makeAdjustJsonStr(kinesisInfo);
                //生年月日
                kinesisInfo.event_name = "user_info_year_android";
                if(!StringUtil.isEmpty(userInfo.getBirth())){
                    kinesisInfo.year = userInfo.getBirth();
                }else{
                    kinesisInfo.year = "";
                }
                kinesisInfo.isSendYear = true;
                adjustJsonStr += kinesisInfo.makeAdjustJsonStr(kinesisInfo);
                //編集許可を取っているか
                kinesisInfo.event_name = "user_info_admit_android";
                kinesisInfo.allow = UserInfo.getInstance().isAllowUserInfo() ? "on" : "off";
                kinesisInfo.isSendAllow = true;
                adjustJsonStr += kinesisInfo.makeAdjustJsonStr(kinesisInfo);
                break;
            }
            // The event name is chosen from the ARO type; a type outside this list keeps the
            // generic content event name given by the caller. Link types also carry the URL.
            case FARConstants.COCOAR_ADJUST_LOG_TYPE_CONTENT: {
                if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)) {
                    kinesisInfo.event_name = "aro_image_android";
                }else if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_STATIC_3D)) {
                    kinesisInfo.event_name = "aro_3d_android";
                }else if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND)) {
                    kinesisInfo.event_name = "aro_mp3_android";
                }else if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_TEXT)) {
                    kinesisInfo.event_name = "aro_text_android";
                }else if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_WEB_LINK)) {
                    kinesisInfo.event_name = "aro_link_android";
                    kinesisInfo.url = aroInfo.linkAddress;
                }else if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF)) {
                    kinesisInfo.event_name = "aro_gif_android";
                }else if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_WEB_LINK_CLICK)) {
                    kinesisInfo.event_name = "move_weblink_android";
                    kinesisInfo.url = aroInfo.linkAddress;
                }
                kinesisInfo.aroId = aroInfo.aroId;
                kinesisInfo.parentAroId = aroInfo.parentAroId;
                kinesisInfo.aroName = aroInfo.aroName;
                adjustJsonStr = kinesisInfo.makeAdjustJsonStr(kinesisInfo);
                break;
            }
            case FARConstants.COCOAR_ADJUST_LOG_TYPE_SNAPSHOT: {
                kinesisInfo.aroId = aroInfo.aroId;
                kinesisInfo.parentAroId = aroInfo.parentAroId;
                kinesisInfo.aroName = aroInfo.aroName;
                adjustJsonStr = kinesisInfo.makeAdjustJsonStr(kinesisInfo);
                break;
            }
            case FARConstants.COCOAR_ADJUST_LOG_TYPE_VIDEO: {
                kinesisInfo.aroId = aroInfo.aroId;
                kinesisInfo.parentAroId = aroInfo.parentAroId;
                kinesisInfo.aroName = aroInfo.aroName;
                adjustJsonStr = kinesisInfo.makeAdjustJsonStr(kinesisInfo);
                break;
            }
            // All six playback milestones share one record shape; currentTime is formatted by
            // TimeUtil.msec2HMS, so 12500 ms is sent as that formatted time.
            case FARConstants.COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_0:
            case FARConstants.COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_20:
            case FARConstants.COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_40:
            case FARConstants.COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_60:
            case FARConstants.COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_80:
            case FARConstants.COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_100: {
                kinesisInfo.aroId = aroInfo.aroId;
                kinesisInfo.parentAroId = aroInfo.parentAroId;
                kinesisInfo.aroName = aroInfo.aroName;
                if (currentTime != 0) {
                    kinesisInfo.vedioTime = TimeUtil.msec2HMS(currentTime);
                }
                adjustJsonStr = kinesisInfo.makeAdjustJsonStr(kinesisInfo);
                break;
            }
        }

        if(TextUtils.isEmpty(adjustJsonStr)){
            return;
        }
        intent.putExtra("adjustLog", adjustJsonStr);
        localBroadcastManager_adjust.sendBroadcast(intent);
    }

    /**
     * Runs without a callback; this activity does not read its result.
     */
    private void getServerTime() {
        new GetServerTimeTask().execute();
    }

    /**
     * Sets portrait first, then allows full-sensor rotation unless DeviceUtil reports device type
     * 1. Screen size and density are captured now and handed to the record service once it
     * connects.
     */
    private void initRecordService() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final int height = DeviceUtil.getScreenHeight(this);
        final int width = DeviceUtil.getScreenWidth(this);
        final int densityDpi = DeviceUtil.getDensityDpi(this);
        if (DeviceUtil.getDeviceType(this) != 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The projection manager exists only on Lollipop and later; startRecorder returns before
        // using it on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            projectionManager = (MediaProjectionManager)getSystemService(MEDIA_PROJECTION_SERVICE);
        }

        // On connection the service receives the screen width, height and density captured above,
        // which it needs before recording can start.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                RecordService.RecordBinder binder = (RecordService.RecordBinder)service;
                recordService = binder.getRecordService();
                recordService.setConfig(width, height, densityDpi);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE starts the service if needed; recordService stays null until
        // onServiceConnected runs.
        bindService(new Intent(this, RecordService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void initParams() {
        taskManager = new TaskManager();
        // Orientation changes are passed on to the text and sound overlays, and only while they
        // are visible, so hidden overlays are not laid out again.
        scanOrientationEventListener = new ScanOrientationEventListener(this);
        scanOrientationEventListener.enable();
        scanOrientationEventListener.setOnOrientationChangedListener(new ScanOrientationEventListener.OnOrientationChangedListener() {
            @Override
            public void OnOrientationChanged(int mOrientation) {
                if (textLayout.getVisibility() == View.VISIBLE) {
                    textLayout.showView(mOrientation);
                }
                if (soundLayout.getVisibility() == View.VISIBLE) {
                    soundLayout.showView(mOrientation);
                }
            }
        });
    }

    /**
     * Wraps the subclass layout. The core layout is inflated, the Unity player is placed in its
     * unity container, and the subclass layout is inflated into the overlay container above it.
     * The last call takes a View, so it resolves to the framework overload and does not recurse
     * into this method.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Setup UnityPlayer
        getWindow().setFormat(PixelFormat.RGBX_8888);

        // Setup Layout
        RelativeLayout relayout_root = (RelativeLayout)getLayoutInflater().inflate(R.layout.cocoar_unity_core, null);

        FrameLayout frameLayout_unity = relayout_root.findViewById(R.id.unity_container);
        textLayout = relayout_root.findViewById(R.id.text_layout);
        soundLayout = relayout_root.findViewById(R.id.sound_layout);
        FrameLayout frameLayout_custom = relayout_root.findViewById(R.id.overlay_container);

        // Setup Unity Player
        mUnityPlayer = new UnityPlayer(this);
        RelativeLayout.LayoutParams LayoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        frameLayout_unity.addView(mUnityPlayer, LayoutParameters);
        addContentView(relayout_root, LayoutParameters);

        getLayoutInflater().inflate(layoutResID, frameLayout_custom);
        setContentView(relayout_root);
    }

    /**
     * While recording, which includes returning from the consent screen, only Unity is resumed.
     * Otherwise the scene is reloaded if the pause came before cloud recognition was ready, 3D
     * audio restarts, and focus is requested after a 1000 ms delay posted on soundLayout.
     */
    @Override protected void onResume()
    {
        super.onResume();

        if (isRecord) {
            mUnityPlayer.resume();
            return;
        }
        mUnityPlayer.resume();
        isOnPause = false;
        if (isUnCloudInitedOnpause) {
            Log.d("dev", "reloadScene");
            FARUnityPlayerUtils.reloadScene();
        }
        FARUnityPlayerUtils.play3DAudio();
        //Vuforiaの復帰処理
        soundLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                FARUnityPlayerUtils.setFocus();
            }
        }, 1000);
    }
    public void unityResume() {
        mUnityPlayer.resume();
    }
    public void unityPause() {
        mUnityPlayer.pause();
    }

    /**
     * During recording nothing is paused, so capture keeps running. Otherwise video and 3D audio
     * are paused first, and the Unity player itself 100 ms later.
     */
    @Override protected void onPause()
    {
        super.onPause();

        if(isRecord) {
            return;
        }
        FARUnityPlayerUtils.pauseVideo();
        FARUnityPlayerUtils.pause3DAudio();
        //Vuforiaの停止
        isOnPause = true;
        // Remembers that cloud recognition was still not ready at this pause; onResume reloads the
        // scene for this case, and onUnityInitCloudRecoDone clears the flag.
        if (!isCloudRecoInited) {
            isUnCloudInitedOnpause = true;
        }
        soundLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mUnityPlayer.pause();
            }
        }, 100);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (webLinkDialog != null) {
            webLinkDialog.dismiss();
        }
    }

    /**
     * Any running recording is stopped when the screen leaves the foreground, and the sound
     * overlay is hidden if its player controller exists.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (recordService != null && recordService.isRecording()) {
            stopRecorder();
        }
        if(soundLayout != null && soundLayout.controller != null){
            soundLayout.hide();
        }
    }

    /**
     * Unbinds the record service, shuts down Unity and stops orientation callbacks.
     */
    @Override protected void onDestroy()
    {
        super.onDestroy();
        unbindService(connection);
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
        }
        if (scanOrientationEventListener != null) {
            scanOrientationEventListener.disable();
        }
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * Only ACTION_MULTIPLE key events go straight to Unity; other key events go through the normal
     * dispatch to the key handlers below.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        return event.getAction() == KeyEvent.ACTION_MULTIPLE ? mUnityPlayer.injectEvent(event):super.dispatchKeyEvent(event);
    }

    /**
     * Back is handled on key up through onBackPressed, which quits Unity; other keys and all
     * motion events are injected into the Unity player.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    /**
     * Unity calls this from its own thread, so the flag is set on the UI thread.
     */
    public void onUnityInitVuforiaDone() {
        LogUtil.d("COCOARSDK", "onUnityInitVuforiaDone");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isArInited = true;
            }
        });
    }

    /**
     * Maps the reported status to an error code for onCOCOARInitError. The default is 2002;
     * "INIT_ERROR" while camera permission is not granted gives 2001. The hook is run on the UI
     * thread.
     */
    public void onUnityInitVuforiaError(String status) {
        LogUtil.e("COCOARSDK", "onUnityInitVuforiaError->" + status);
        int errorCode = 2002;
        if (TextUtils.equals(status, "INIT_ERROR")) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                errorCode = 2001;
            } else {
                errorCode = 2002;
            }
        }
        Log.e("COCOAR-SDK", status);
        final int finalErrorCode = errorCode;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCOCOARInitError(finalErrorCode);
            }
        });
    }

    /**
     * Unity is shut down before the activity's own back handling.
     */
    public void onBackPressed()
    {
        mUnityPlayer.quit();
        super.onBackPressed();
    }

    /**
     * Shuts down Unity on every finish, including the one onCreate triggers on an earlier
     * instance.
     */
    public void finish()
    {
        mUnityPlayer.quit();
        super.finish();
    }

    // CocoarCloudRecoguinition

    public void onUnityInitCloudRecoDone() {
        // If the activity is paused, only the ready flag is set and onCOCOARInitDone is withheld,
        // which leaves isUnCloudInitedOnpause as onPause set it.
        LogUtil.d("COCOARSDK", "onInitARDone");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isCloudRecoInited = true;
                if (!isOnPause) {
                    isUnCloudInitedOnpause = false;
                    onCOCOARInitDone();
                }
            }
        });
    }

    /**
     * Reports error code 2003 to the subclass on the UI thread.
     */
    public void onUnityInitCloudRecoError(String status) {
        isCloudRecoInited = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCOCOARInitError(2003);
            }
        });
    }

    /**
     * Forwards Unity's scanning state to the subclass on the UI thread.
     */
    public void onUnityScanRequestStateChange(final boolean isScanning) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCOCOARScanning(isScanning);
            }
        });
    }

    public void onUnityUpdateCloudRecoError(String status) {
        LogUtil.e("COCOARSDK", "updateError:" + status);
    }

    /**
     * The target's metadata and name go to GetVuforiaJsonTask.
     */
    public void onUnityTargetFound(String targetName, final String metadata) {
        LogUtil.d("COCOARSDK", "onUnityTargetFound:" + targetName);
        new GetVuforiaJsonTask(this).execute(metadata, targetName);
    }

    /**
     * After a successful load the screen is forced to portrait before rendering starts at
     * aroInfo.magnification. If the listener already reports portrait, the overlays are notified
     * and rendering starts at once; otherwise both wait 500 ms. A status other than "success" only
     * records the name.
     */
    public void onUnityLoadFinished(String completeStatus, String loadName) {
        loadedModelName = loadName;
        if ("success".equals(completeStatus)) {
            if (scanOrientationEventListener.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                FARUnityPlayerUtils.setScreenOrientation("Portrait");
                scanOrientationEventListener.notifyOrientationChanged();
                FARUnityPlayerUtils.startRenderARO(aroInfo.magnification);
            } else {
                FARUnityPlayerUtils.setScreenOrientation("Portrait");
                soundLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanOrientationEventListener.notifyOrientationChanged();
                        FARUnityPlayerUtils.startRenderARO(aroInfo.magnification);
                    }
                }, 500);
            }
        }
    }

    /**
     * Unity sends "key&seconds", where key is the playback fraction. For example "0.4&12.5" sets
     * currentTime to 12500, reports ("0.4", 12500) to onCOCOARPlayingProgress, and sends the 40%
     * log. A time that does not parse returns before the hook, and a key other than the six listed
     * sends no log.
     */
    public void sendVideoPlayingPositionToAndroid(String info) {
        String key = info.split("&")[0];
        String timeString = info.split("&")[1];
        float videoTime = 0;
        try {
            videoTime = Float.parseFloat(timeString);
            currentTime = (int) (videoTime * 1000);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        onCOCOARPlayingProgress(key, currentTime);

        int logid = -1;
        switch (key) {
            case "1": logid = 5; break;
            case "0.8": logid = 4; break;
            case "0.6": logid = 3; break;
            case "0.4": logid = 2; break;
            case "0.2": logid = 1; break;
            case "0": logid = 0; break;
        }

        switch(logid) {
            case 5:
                sendAdjustLog(FARConstants.COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_100);
                break;
            case 4:
                sendAdjustLog(FARConstants.COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_80);
                break;
            case 3:
                sendAdjustLog(FARConstants.COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_60);
                break;
            case 2:
                sendAdjustLog(FARConstants.COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_40);
                break;
            case 1:
                sendAdjustLog(FARConstants.COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_20);
                break;
            case 0:
                sendAdjustLog(FARConstants.COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_0);
                break;
        }
    }

    /**
     * Only "PLAYING" is handled: Unity is sent status "0" and isShareVideoPause is set; other
     * values are ignored.
     */
    public void sendVideoPlayingStatus(String param) {
        if(param.equals("PLAYING")) {
            FARUnityPlayerUtils.changeVideoStatus("0");
            isShareVideoPause = true;
        }

    }

    // 共通
    public void onFARGetAroInfo(final String aroId, final String markerId, final String targetId, final String parentAroId, final String optionId) {
        // Fires the scan-success hook even when paused; the fetch itself is skipped while paused.
        onCOCOARScanAroSuccess();
        LogUtil.d("FindARSdk", "aroId = " + aroId + ";markerId = " + markerId + ";targetId = " + targetId);
        if (isOnPause) {
            return;
        }
        String checkUpdateTime = "";
        if (isEffectiveDate) {
            checkUpdateTime = TimeUtil.formatDataDay(System.currentTimeMillis());
        }
        // On success the ids known here are copied onto the result before it becomes aroInfo. Web
        // links need no download, so they report download success at once after opening; other
        // types go to startLoadAroTask. Every success then sends the access log and content log
        // and records the ARO for the device.
        GetAroInfoTask getAroInfoTask = new GetAroInfoTask(this, aroId, markerId, targetId, optionId, checkUpdateTime, taskManager, new HttpCallback<AroInfo>() {
            @Override
            public void onSuccess(AroInfo info) {
                info.targetId = targetId;
                info.parentAroId = parentAroId;
                info.optionId = optionId;
                aroInfo = info;
                onCOCOARGetAroSuccess(info);
                // 外部リンク
                if (TextUtils.equals(info.aroType, FARConstants.ARO_WEB_LINK)) {
                    String linkAddress = info.linkAddress;
                    // A link flagged stanlly "1" and pointing at the expected host is checked
                    // asynchronously. The URL that checkUrl returns opens in WebViewActivity,
                    // falling back to ACTION_VIEW if starting it throws; a failed check opens
                    // nothing.
                    if (TextUtils.equals(info.stanlly, "1") && linkAddress.contains("view.cloud-stamp.com")) {
                        COCOARActivity.checkUrl(linkAddress, new checkCallBack() {
                            @Override
                            public void onSuccess(String url) {
                                try {
                                    FARUnityPlayerUtils.setScreenOrientation("Portrait");
                                    Intent intent = new Intent(COCOARActivity.this, WebViewActivity.class);
                                    intent.putExtra(FARConstants.LINK_ADDRESS, url);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(linkAddress));
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onFailed() {
                            }
                        });
                        onCOCOARStanllyAro();
                    } else if (!linkAddress.startsWith("http")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(linkAddress));
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    } else if(TextUtils.equals(FARConstants.IS_OPEN_LINK_BY_WEBVIEW, info.openLinkMode)) {
                        FARUnityPlayerUtils.setScreenOrientation("Portrait");
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra(FARConstants.LINK_ADDRESS, linkAddress);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }else {
                        showWebLinkDialog(linkAddress);
                    }
                    onCOCOARDownloadAroSuccess(info);
                } else {
                    startLoadAroTask(info);
                }

                sendAccessLog(info);
                sendAdjustLog(FARConstants.COCOAR_ADJUST_LOG_TYPE_CONTENT);
                saveDeviceAro();
            }

            @Override
            public void onError(String info, int ErrorCode) {
                onCOCOARGetAroError(ErrorCode);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        taskManager.addTask(getAroInfoTask);
    }

    /**
     * Child AROs, whose id starts with "C", are saved under their parent id; for example "C12"
     * saves aroInfo.parentAroId, while "12" saves "12".
     */
    private void saveDeviceAro() {
        String deviceAroId = "";
        String aroId = aroInfo.aroId;
        if(aroId.startsWith("C")){
            deviceAroId = aroInfo.parentAroId;
        }else{
            deviceAroId = aroId;
        }
        new SaveDeviceAroTask().execute(deviceAroId);
    }

    // アクセスログの送信
    private void sendAccessLog(AroInfo aroInfo)
    {
        // Broadcasts two JSON objects, user details and ARO ids. Age is the current calendar year
        // minus the stored birth value, and 0 when no birth value is stored. A JSON error returns
        // without broadcasting.
        Intent intent = new Intent(FARConstants.COCOAR_ACCESS_LOG_ACTION);
        UserInfo userInfo = UserInfo.getInstance();
        int age = 0;
        if (!StringUtil.isEmpty(userInfo.getBirth())) {
            age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(userInfo.getBirth());
        }
        String userInfoStr;
        String aroInfoStr;
        try {
            userInfoStr = new JSONStringer()
                .object()
                .key("age").value(age)
                .key("sex").value(userInfo.getSex())
                .key("timeDifference").value(userInfo.getTimeDifference())
                .key("country").value(userInfo.getCountry())
                .key("province").value(userInfo.getProvince())
                .key("city").value(userInfo.getCity())
                .key("address").value(userInfo.getAddress())
                .key("allow").value(userInfo.isAllowUserInfo())
                .endObject()
                .toString();
            aroInfoStr = new JSONStringer().object()
                .key("aroId").value(aroInfo.aroId)
                .key("markerId").value(aroInfo.markerId)
                .key("parentAroId").value(aroInfo.parentAroId)
                .endObject()
                .toString();
        } catch (JSONException e) {
             return;
        }
        intent.putExtra("userInfo", userInfoStr);
        intent.putExtra("aroInfo", aroInfoStr);
        localBroadcastManager.sendBroadcast(intent);
    }

    // 外部リンクダイアログの表示
    private void showWebLinkDialog(final String linkAddress) {
        // "Yes" opens the link with ACTION_VIEW, ignoring any failure to start it, and reports
        // true to onCOCOARExternalLinkAroClicked; "No" reports false. Back and touches outside do
        // not report either choice, because back only dismisses and outside touches are disabled.
        webLinkDialog = DialogUtil.createConfirmDialog(
            mContext, null, getString(R.string.scan_weblink),
            getString(R.string.yes), getString(R.string.no),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(linkAddress));
                        mContext.startActivity(intent);
                    } catch (Exception e) {

                    }
                    onCOCOARExternalLinkAroClicked(true);
                }
            },
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onCOCOARExternalLinkAroClicked(false);
                }
            },
            -1);
        webLinkDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    if(webLinkDialog != null) webLinkDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        webLinkDialog.setCanceledOnTouchOutside(false);
        webLinkDialog.show();
    }

    /**
     * Picks a download task by ARO type and queues it on taskManager with loadModelCallback. Text
     * and sound without a link image skip downloading and call the callback directly, returning
     * before the download log. A type outside these lists queues nothing but still sends the
     * download log.
     */
    public void startLoadAroTask(AroInfo aroInfo) {
        if (isOnPause) {
            return;
        }
        if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_TEXT)
            || TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND)) {
            if (TextUtils.isEmpty(aroInfo.linkImage)) {
                loadModelCallback.onSuccess(aroInfo);
                return;
            } else {
                taskManager.addTask(new DownloadLinkImageTask(this, taskManager, aroInfo, loadModelCallback));
            }
        } else if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_STATIC_3D)
            || TextUtils.equals(aroInfo.aroType, FARConstants.ARO_DYNAMIC_3D)
            || TextUtils.equals(aroInfo.aroType, FARConstants.ARO_3DHVR)) {
            taskManager.addTask(new Download3DAroTask(this, taskManager, aroInfo, loadModelCallback));
        } else if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO)
            || TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)
            || TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF)) {
            // Video, image and GIF use DownloadImagesTask when a list of image names is present
            // and DownloadAroTask otherwise.
            if (TextUtils.isEmpty(aroInfo.imageNames)) {
                taskManager.addTask(new DownloadAroTask(this, taskManager, aroInfo, loadModelCallback));
            } else {
                taskManager.addTask(new DownloadImagesTask(this, taskManager, aroInfo, loadModelCallback));
            }
        }
        sendAdjustLog(FARConstants.COCOAR_ADJUST_LOG_TYPE_DOWNLOAD);
    }

    /**
     * Shared by every download task. On success the overlay type is taken from the field aroInfo
     * rather than from the info argument. Text is shown after a 700 ms delay; sound shows its
     * player at once, then queues a thumbnail download or falls back to the sound-only image.
     * Every success then reports download success.
     */
    private HttpCallback<AroInfo> loadModelCallback = new HttpCallback<AroInfo>() {
        @Override
        public void onSuccess(AroInfo info) {

            FARUnityPlayerUtils.setScreenOrientation("Portrait");
            if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_TEXT)) {
                textLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textLayout.show(aroInfo.displayText, scanOrientationEventListener.orientation);
                    }
                }, 700);
            } else if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND)) {
                soundLayout.show(aroInfo.aroURL, scanOrientationEventListener.orientation);
                if (!TextUtils.isEmpty(aroInfo.thumbnailURL)) {
                    DownloadSoundThumbnailTask task = new DownloadSoundThumbnailTask();
                    task.context = mContext;
                    task.aroInfo = aroInfo;
                    task.soundLayout = soundLayout;
                    task.taskManager = taskManager;
                    taskManager.addTask(task);
                } else {
                    soundLayout.showSoundOnlyImage();
                }
            }
            onCOCOARDownloadAroSuccess(info);
        }

        @Override
        public void onError(String info, int errorCode) {
            onCOCOARDownloadAroError(errorCode);
        }

        @Override
        public void onProgress(int progress) {
            onCOCOARDownloadProgress(progress);
        }
    };


    public String getModel() {
        return Build.MODEL;
    }

    /**
     * Builds the save task with the angle captured in takeSnapshot and a flag telling it whether
     * the current ARO is text, so that textLayout is passed for it to read.
     */
    public void onUnitySaveSnapshot(final String imagePath) {
        SnapshotRecordOrientation = scanOrientationEventListener.orientation;
        if (SnapshotRecordOrientation == -1) {
            SnapshotRecordOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        final SaveSnapshotTask task = new SaveSnapshotTask(imagePath, TextUtils.equals(aroInfo.aroType, FARConstants.ARO_TEXT),
            snapshotDegree, textLayout, new TakeSnapshotCallback() {
            @Override
            public void onSuccess(String path) {
                // The orientation listener was disabled in takeSnapshot, and it is enabled again
                // here, on success or failure.
                scanOrientationEventListener.enable();
                saveSnapshotCallback.onSuccess(path);
            }

            @Override
            public void onFailure() {
                scanOrientationEventListener.enable();
                saveSnapshotCallback.onFailure();
            }
        });
        // Unity calls from its own thread, and the task reads the text view before it starts, so
        // it is started on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }

    /**
     * Captures the current rotation and then disables the listener, so the saved image uses the
     * angle at the time of the tap. The callback is stored for onUnitySaveSnapshot and Unity is
     * asked to take the photo.
     */
    public void takeSnapshot(TakeSnapshotCallback callback) {
        snapshotDegree = scanOrientationEventListener.toDegrees;
        scanOrientationEventListener.disable();
        saveSnapshotCallback = callback;
        FARUnityPlayerUtils.takePhoto();
        sendAdjustLog(FARConstants.COCOAR_ADJUST_LOG_TYPE_SNAPSHOT);
    }

    /**
     * The callback and cut height are stored before any check, even when a recording is already
     * running. The checks then run in order: free storage of at least 20971520 bytes (20 × 1024 ×
     * 1024), Lollipop or later, and audio permission on Marshmallow or later. The rotation and
     * isRecord are set before the consent screen so that onPause leaves playback running.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startRecorder(RecordCallBack callBack, int videoCutHeight) {
        recordCallBack = callBack;
        this.videoCutHeight = videoCutHeight;
        if (recordService.isRecording()) return;
        // 20 MB
        if (!StorageUtil.isSDCardEnough(20971520L)){
            if (callBack != null) callBack.onStorageNotEnough();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (callBack != null) callBack.onDeviceNotSupported();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (callBack != null) callBack.hasNoRecordingAudioPermission();
                return;
            }
        }

        recordDegree = scanOrientationEventListener.toDegrees;
        isRecord = true;
        startActivityForResult(
            projectionManager.createScreenCaptureIntent(),
            RECORD_REQUEST_CODE);
    }

    /**
     * Only an accepted consent starts recording. The projection and callback go to the service,
     * and recording starts 200 ms later with the rotation captured in startRecorder.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RECORD_REQUEST_CODE && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                recordService.setMediaProjection(mediaProjection);
                recordService.setRecordCallBack(recordCallBack);
                textLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordService.startRecord(recordDegree, videoCutHeight);
                    }
                }, 200);
                sendAdjustLog(FARConstants.COCOAR_ADJUST_LOG_TYPE_VIDEO);
            }
        }
    }

    /**
     * Does nothing when the service is not yet connected or not recording.
     */
    public void stopRecorder() {
        if (recordService != null && isRecording()) {
            recordService.stopRecord();
        }
    }

    public boolean isRecording() {
        return recordService != null && recordService.isRecording();
    }

    /**
     * Switches Unity's camera and records the choice that isBackCamera reports.
     */
    public void setCameraDir(boolean isBackCamera) {
        if (isBackCamera) {
            FARUnityPlayerUtils.setConvertCameraBack();
            currentCamera = CAMERA_BACK;
        } else {
            FARUnityPlayerUtils.setConvertCameraFront();
            currentCamera = CAMERA_FRONT;
        }
    }

    public boolean isBackCamera() {
        return currentCamera.equals(CAMERA_BACK);
    }

    /**
     * clear runs before Unity stops or restarts scanning, so overlays and downloaded ARO files
     * from the previous result are removed.
     */
    public void stopScan() {
        clear();
        FARUnityPlayerUtils.stopScan();
    }

    public void startScan() {
        clear();
        FARUnityPlayerUtils.restartScan();
    }

    /**
     * Fetches an ARO by id for camera-on display and follows the same flow as onFARGetAroInfo. The
     * result is stored as returned, without adding target, parent or option ids, and the confirm
     * dialog is shown only for links not pointing at the checked host.
     */
    public void showCameraOnAro(String aroId, String markerId) {
        isCameraOn = true;
        if(isOnPause){
            return;
        }
        GetCameraOnAroInfoTask getAroInfoTask = new GetCameraOnAroInfoTask(aroId, markerId, taskManager, this, new HttpCallback<AroInfo>() {
            @Override
            public void onSuccess(AroInfo info) {
                aroInfo = info;
                onCOCOARGetAroSuccess(aroInfo);
                // 外部リンク
                if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_WEB_LINK)) {
                    String linkAddress = aroInfo.linkAddress;
                    if (TextUtils.equals(aroInfo.stanlly, "1") && linkAddress.contains("view.cloud-stamp.com")) {

                        COCOARActivity.checkUrl(linkAddress, new checkCallBack() {
                            @Override
                            public void onSuccess(String url) {
                                try {
                                    FARUnityPlayerUtils.setScreenOrientation("Portrait");
                                    Intent intent = new Intent(COCOARActivity.this, WebViewActivity.class);
                                    intent.putExtra(FARConstants.LINK_ADDRESS, url);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(linkAddress));
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                        onCOCOARStanllyAro();
                    } else if (!linkAddress.startsWith("http")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(linkAddress));
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    } else if(TextUtils.equals(FARConstants.IS_OPEN_LINK_BY_WEBVIEW, aroInfo.openLinkMode)) {
                        FARUnityPlayerUtils.setScreenOrientation("Portrait");
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra(FARConstants.LINK_ADDRESS, linkAddress);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }else if (!linkAddress.contains("view.cloud-stamp.com")) {
                        showWebLinkDialog(linkAddress);
                    }
                    onCOCOARDownloadAroSuccess(aroInfo);
                } else {
                    startLoadAroTask(aroInfo);
                }
                sendAccessLog(aroInfo);
                sendAdjustLog(FARConstants.COCOAR_ADJUST_LOG_TYPE_CONTENT);
                saveDeviceAro();
            }

            @Override
            public void onError(String info, int ErrorCode) {
                onCOCOARGetAroError(ErrorCode);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        taskManager.addTask(getAroInfoTask);
    }

    /**
     * Asks Unity for the current video status.
     */
    protected void getShareVideoState() {
        FARUnityPlayerUtils.getVideoCurrentStatus();
    }

    /**
     * Hides visible overlays, lets Unity rotate again with "AutoRotation", and deletes the
     * downloaded ARO files.
     */
    private void clear() {
        if (textLayout.getVisibility() == View.VISIBLE) {
            textLayout.hide(true);
        }
        if (soundLayout.getVisibility() == View.VISIBLE) {
            soundLayout.hide();
        }
        FARUnityPlayerUtils.setScreenOrientation("AutoRotation");
        deleteAroFile();
    }

    protected void deleteAroFile() {
        FileUtil.deleteFilesInFolder(COCOARSDK.getAroPath());
    }

    /**
     * Stops the shared task queue, which holds both info fetches and downloads.
     */
    protected void stopDownload() {
        taskManager.stop();
    }

    /**
     * Static, so the same host check serves both fetch flows; the outcome arrives only through
     * callBack.
     */
    public static void checkUrl(String url, checkCallBack callBack) {
        new StanllyOpenTask(url, callBack).execute();
    }

    public static void setWebViewNavigateBarColor(int color) {
        bottom_bar_color = color;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    // Core Method
    protected abstract void onCOCOARInitDone();

    /**
     * Called on the UI thread with 2001 or 2002 from onUnityInitVuforiaError and 2003 from
     * onUnityInitCloudRecoError.
     */
    protected abstract void onCOCOARInitError(int errorCode);

    /**
     * Called on the UI thread whenever Unity's scan request state changes.
     */
    protected abstract void onCOCOARScanning(boolean isScanning);

    /**
     * Called at the start of every onFARGetAroInfo, before the pause check.
     */
    protected abstract void onCOCOARScanAroSuccess();

    /**
     * Called right after a link check starts, before its result arrives.
     */
    protected abstract void onCOCOARStanllyAro();

    public abstract void onCOCOARScanAroFail(int failType, String aroId);

    /**
     * Receives the fetched ARO before any link handling or download begins.
     */
    protected abstract void onCOCOARGetAroSuccess(AroInfo aroInfo);

    protected abstract void onCOCOARGetAroError(int errorCode);

    /**
     * Called after a link is handled, or after loadModelCallback shows the overlay for downloaded
     * content.
     */
    protected abstract void onCOCOARDownloadAroSuccess(AroInfo object);

    /**
     * Receives the error code from a download task through loadModelCallback.
     */
    protected abstract void onCOCOARDownloadAroError(int errorCode);

    protected abstract void onCOCOARDownloadProgress(int progress);

    /**
     * Receives the playback fraction key and the position in milliseconds.
     */
    protected abstract void onCOCOARPlayingProgress(String key, int time);

    /**
     * Receives true after "Yes" and false after "No" in the external-link dialog.
     */
    protected abstract void onCOCOARExternalLinkAroClicked(boolean isOpenWeb);
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    public boolean isCOCOARInitDone() {
        // Reports only the cloud recognition state, not isArInited.
        return isCloudRecoInited;
    }
    public boolean isCameraOn() {
        return false;
    }

}
