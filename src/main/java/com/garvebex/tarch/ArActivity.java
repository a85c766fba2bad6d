/*
 * Runs the AR scanning screen on top of the SDK base activity and moves a small State machine
 * through before-scan, scanning, downloading and showing stages. SDK callbacks drive the moves:
 * init-done enters before-scan, a content hit moves to downloading, and a finished download shows
 * the content with snapshot, record and link controls chosen by content type. Delayed ScanHandler
 * messages (WHAT_BEFORE_SCAN, WHAT_SCANNING) schedule later stages, and onPause removes them. The
 * lifecycle methods share the flags isShare, isRecord, isOnPause, isAppOnForeground and
 * isSplashFromPreview. They use these flags to decide whether a return from sharing, recording or
 * the background keeps the current content or restarts at before-scan, possibly behind a splash.
 */
package com.garvebex.tarch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvebex.tarch.activity.ScreenRecordActivity;
import com.garvebex.tarch.activity.SnapshotActivity;
import com.garvebex.tarch.entity.AppInfo;
import com.garvebex.tarch.entity.SettingInfo;
import com.garvebex.tarch.entity.UserInfo;
import com.garvebex.tarch.global.LocationTracker;
import com.garvebex.tarch.scan.MoveSnapShotTask;
import com.garvebex.tarch.scan.PermissionDialogSession;
import com.garvebex.tarch.scan.ScanDialogSession;
import com.garvebex.tarch.scan.ScanHandler;
import com.garvebex.tarch.scan.ScanOrientationEventListener;
import com.garvebex.tarch.setting.mobile.MobileSettingActivity;
import com.garvebex.tarch.setting.pad.PadSettingActivity;
import com.garvebex.tarch.ui.BottomBar;
import com.garvebex.tarch.ui.GpsImageLayout;
import com.garvebex.tarch.ui.GpsOutSideLayout;
import com.garvebex.tarch.ui.ImageLinkBar;
import com.garvebex.tarch.ui.LinkBar;
import com.garvebex.tarch.ui.LoadBar;
import com.garvebex.tarch.ui.PluralImageBox;
import com.garvebex.tarch.ui.ScanBox;
import com.garvebex.tarch.ui.ScanLine;
import com.garvebex.tarch.ui.ScanMessageBox;
import com.garvebex.tarch.ui.ShutterFlashView;
import com.garvebex.tarch.ui.StatusBar;
import com.garvebex.tarch.ui.TimeProgressBar;
import com.garvebex.tarch.util.FirebaseUtils;
import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.log.kinesis.COCOARKinesis;
import com.dalvivo.cocoarsdk.scan.COCOARActivity;
import com.dalvivo.cocoarsdk.scan.FARUnityPlayerUtils;
import com.dalvivo.cocoarsdk.scan.task.callback.RecordCallBack;
import com.dalvivo.cocoarsdk.scan.task.callback.TakeSnapshotCallback;
import com.dalvivo.cocoarsdk.scan.view.SoundLayout;
import com.dalvivo.cocoarsdk.scan.view.TextLayout;
import com.dalvivo.cocoarsdk.util.AppUtil;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DisplayUtil;
import com.dalvivo.cocoarsdk.util.FileUtil;
import com.dalvivo.cocoarsdk.util.TimeUtil;

import java.io.File;

/**
 * Most of the mutable state lives in the fields at the bottom of the class. The fields state,
 * isShare, isRecord and isOnPause are read across several lifecycle methods, so any new transition
 * must leave them consistent with what onPause and onResume expect.
 */
public class ArActivity extends COCOARActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Kinesis receivers must be registered before super.onCreate sends the app-start log.
        COCOARKinesis.init(this);
        super.onCreate(savedInstanceState);

        // Relaunched from the launcher while a task already exists: close this duplicate
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            // Only a MAIN plus LAUNCHER intent counts as a duplicate launch. Any other non-root
            // start, such as one from another app, still builds the screen.
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // The state is set before any view exists, so the delayed runnable in
        // onConfigurationChanged always reads a non-null state.
        state = State.INIT;
        setContentView(R.layout.activity_ar);
        // initParams must come before initViews, because initViews uses soundPool, settingInfo,
        // scanDialogSession, permissionDialogSession, locationTracker and arUiOrientationListener
        // created there.
        initParams();
        initViews();

        // The analytics setup runs only after the views exist.
        FirebaseUtils.initFireBase(this);
    }

    private void initParams() {
        arActivity = this;
        mHandle = new ScanHandler(this);
        appInfo = new AppInfo(this);
        settingInfo = new SettingInfo(this);
        userInfo = new UserInfo(this);
        // The first-install flag is read once and then persisted as false, so only the very first
        // launch shows the GPS image and holds back the scan hint.
        isFirstInstall = appInfo.isFirstInstall();
        appInfo.setFirstInstall(false);

        scanDialogSession = new ScanDialogSession();
        scanDialogSession.setActivity(this);
        permissionDialogSession = new PermissionDialogSession(this);
        // The pool allows up to 5 simultaneous streams on the music stream. It is shared with
        // shutterFlash in initViews and released in onDestroy.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        // soundID is played by onCOCOARScanAroSuccess when the music volume is not zero.
        soundID = soundPool.load(this, R.raw.detect, 1);
        arUiOrientationListener = new ScanOrientationEventListener(this);
        locationTracker = new LocationTracker(this);
        // The cut is 0 on the one device DeviceUtil singles out, and 50 dp converted to pixels
        // everywhere else. The next line rounds an odd result up: 131 becomes 132, while 132 stays
        // 132. The value is passed to startRecorder in doRecord.
        videoCutHeight = DeviceUtil.isNexus5X() ? 0 : DisplayUtil.dip2px(mContext, 50.0F);
        videoCutHeight = videoCutHeight % 2 == 1 ? videoCutHeight + 1 : videoCutHeight;

    }

    private void initViews() {
        splashOverLay = (RelativeLayout) findViewById(R.id.splash_overlay);
        scanningOverlay = (RelativeLayout) findViewById(R.id.scanning_overlay);
        downloadOverlay = (RelativeLayout) findViewById(R.id.download_overlay);
        showOverlay = (RelativeLayout) findViewById(R.id.show_overlay);
        closeContentBtn = (ImageButton) findViewById(R.id.close_content_btn);
        closeContentBtnBack = (ImageButton) findViewById(R.id.close_content_btn_back);
        shutterBtn = (ImageButton) findViewById(R.id.snapshot_btn);
        shutterBtnBack = (ImageButton) findViewById(R.id.snapshot_btn_back);
        recordBtn = (ImageButton) findViewById(R.id.record_btn);
        snapshotBtn = (ImageButton) findViewById(R.id.new_snapshot_btn);
        recordBtnBack = (ImageButton) findViewById(R.id.record_back);
        closeRecordBtn = (ImageButton) findViewById(R.id.close_record_btn);
        closeRecordBtnBack = (ImageButton) findViewById(R.id.close_record_btn_back);
        timeProgressBar = (TimeProgressBar) findViewById(R.id.time_progress);
        saveMovProgressBar = (ProgressBar) findViewById(R.id.save_record_mov_pb);
        timeTV = (TextView) findViewById(R.id.tv_time);
        snapshotBtnBack = (ImageButton) findViewById(R.id.new_snapshot_back);
        switchCameraBtn = (ImageButton) findViewById(R.id.switch_camera_btn);
        scanBox = (ScanBox) findViewById(R.id.scan_box);
        scanBoxDownloading = (ScanBox) findViewById(R.id.scan_box_downloading);
        // This box stays in its loading look for its whole life. onConfigurationChanged therefore
        // always passes it State.DOWNLOADING, and it passes scanBoxCameraOn State.SCANNED, rather
        // than the current state.
        scanBoxDownloading.showLoadingView();
        scanBoxCameraOn = (ScanBox) findViewById(R.id.scan_box_camera_on);
        scanBoxCameraOn.showScanedView();
        scanLine = (ScanLine) findViewById(R.id.iv_scan_line);
        shutterFlash = (ShutterFlashView) findViewById(R.id.shutter_flash);
        saveMovMask = findViewById(R.id.save_record_mask);
        //Set Shutter Sound
        shutterFlash.createSound(soundPool);
        //Set splash loading animation
        loadingIV = (ImageView) findViewById(R.id.splash_loading);
        loadingIV.setImageResource(R.drawable.loading_animation);
        AnimationDrawable anim = (AnimationDrawable) loadingIV.getDrawable();
        // The splash spinner runs until onCOCOARInitDone hides loadingIV.
        anim.start();
        pluralImageBox = (PluralImageBox) findViewById(R.id.plural_image_box);
        pluralImageBox.setContext();
        linkBar = (LinkBar) findViewById(R.id.aro_link_bar);
        linkBar.activity = this;
        imageLinkBar = (ImageLinkBar) findViewById(R.id.gif_link_bar);
        imageLinkBar.context = this;
        imageLinkBar.activity = this;
        scanHintText = (ScanMessageBox) findViewById(R.id.scan_start_layout);
        scanHintText.setDeviceType(DeviceUtil.getDeviceType(this));
        statusBar = (StatusBar) findViewById(R.id.scan_status_bar);
        statusBarDownloading = (StatusBar) findViewById(R.id.scan_status_bar_downloading);
        statusBar.setDeviceType(DeviceUtil.getDeviceType(this));
        statusBarDownloading.setDeviceType(DeviceUtil.getDeviceType(this));
        // GPS layout outside click
        gpsOutSideLayout = (GpsOutSideLayout) findViewById(R.id.gps_outside);
        // A tap outside the GPS message hides the message and restarts before-scan. A tap on the
        // link opens gps_url through ACTION_VIEW and leaves the layout visible, and onStop hides
        // it when the browser covers this screen.
        gpsOutSideLayout.gpsMsgOutsideClickListener = new GpsOutSideLayout.GpsMsgOutsideClickListener() {

            @Override
            public void onClickGpsMsgOutside() {
                gpsOutSideLayout.setVisibility(View.GONE);
                enterBeforeScanMode();
            }

            @Override
            public void onClickGpsLink() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.gps_url)));
                startActivity(intent);

            }
        };
        closeDownloadButton = (ImageButton) findViewById(R.id.close_download_btn);
        closeDownloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadBar = (LoadBar) findViewById(R.id.downloadBar);
        loadBar.setDeviceType(DeviceUtil.getDeviceType(this));
        loadBar.onOrientationChanged();
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        // The bottom bar is laid out for the current orientation here. onConfigurationChanged lays
        // it out again for each later rotation.
        bottomBar.setScanBtnLight();
        if (DeviceUtil.isPortrait(this)) {
            bottomBar.setBottomBarLayout(Configuration.ORIENTATION_PORTRAIT);
        } else {
            bottomBar.setBottomBarLayout(Configuration.ORIENTATION_LANDSCAPE);
        }
        bottomBar.onBottonBarClickListener = new BottomBar.OnBottonBarClickListener() {
            @Override
            public void onClickSettingBtn() {
                Intent intent = new Intent();
                // A device type of 1 opens the mobile settings screen, and every other value opens
                // the pad screen.
                if (DeviceUtil.getDeviceType(mContext) != 1) {
                    intent.setClass(mContext, PadSettingActivity.class);
                } else {
                    intent.setClass(mContext, MobileSettingActivity.class);
                }
                // MENU_CHECK is only a request code. onActivityResult looks only at the result
                // code, so nothing extra happens when settings close apart from the normal
                // onResume path.
                startActivityForResult(intent, MENU_CHECK);
                overridePendingTransition(0, 0);
            }

            @Override
            public void onClickScanBtn() {
            }
        };
        // The mask swallows every touch while a recorded movie is being saved, so nothing under it
        // can be pressed until onRecorderPath hides it again.
        saveMovMask.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });
        gpsOffBtn = (ImageView) findViewById(R.id.gps_btn_off);
        gpsOnBtn = (ImageView) findViewById(R.id.gps_btn_on);
        gpsHelpBtn = (ImageView) findViewById(R.id.gps_help);
        gpsHelpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.gps_url)));
                startActivity(intent);
            }
        });
        // The SDK GPS flag is reloaded from saved settings on every creation, and the on and off
        // icons always mirror it: exactly one of them is visible.
        COCOARSDK.setMobileGpsOn(settingInfo.isMobileGpsOn());
        if (COCOARSDK.isMobileGpsOn()) {
            gpsOnBtn.setVisibility(View.VISIBLE);
            gpsOffBtn.setVisibility(View.INVISIBLE);
        } else {
            gpsOffBtn.setVisibility(View.VISIBLE);
            gpsOnBtn.setVisibility(View.INVISIBLE);
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Switching GPS off needs no checks. The flag changes in both the SDK and settings, and
        // the icons swap.
        gpsOnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                COCOARSDK.setMobileGpsOn(false);
                settingInfo.setMobileGps(false);
                gpsOffBtn.setVisibility(View.VISIBLE);
                gpsOnBtn.setVisibility(View.INVISIBLE);
            }
        });
        gpsOffBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a LocationManager the off button does nothing at all.
                if (locationManager == null)
                    return;
                // Turning on requires at least one of the GPS or network providers to be enabled.
                if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {

                    // On API 23 and later, a missing fine-location grant shows a dialog and leaves
                    // GPS off. Below API 23 the check is skipped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        permissionDialogSession.showPermissionDialog(getString(R.string.permission_gps));
                        return;
                    }
                    COCOARSDK.setMobileGpsOn(true);
                    settingInfo.setMobileGps(true);
                    gpsOnBtn.setVisibility(View.VISIBLE);
                    gpsOffBtn.setVisibility(View.INVISIBLE);
                } else {
                    // When both providers are off, a pending scan start is cancelled in
                    // BEFORE_SCAN and a running scan is stopped in SCANNING. Other states are left
                    // as they are, and then the dialog asks the user to enable location.
                    switch (state) {
                        case BEFORE_SCAN:
                            mHandle.removeMessages(ScanHandler.WHAT_SCANNING);
                            break;
                        case SCANNING:
                            stopScan();
                            break;
                    }
                    scanDialogSession.showMobileGpsOffDialog(getString(R.string.turn_on_mobile_gps));
                }
            }
        });

        gpsImageLayout = (GpsImageLayout) findViewById(R.id.gps_image_layout);
        // On first install the GPS explanation image is shown sized for the current orientation.
        // The scan hint and the scanning timer wait in enterBeforeScanMode until isShownGpsInfo
        // becomes true.
        if(isFirstInstall) {
            if (DeviceUtil.isPortrait(this)) {
                gpsImageLayout.showGpsImage(Configuration.ORIENTATION_PORTRAIT);
            } else {
                gpsImageLayout.showGpsImage(Configuration.ORIENTATION_LANDSCAPE);
            }
            gpsImageLayout.setVisibility(View.VISIBLE);
        }

        // Both callbacks set isShownGpsInfo, which releases the hint in enterBeforeScanMode. Only
        // the outside tap restarts before-scan here, while the inside tap leaves this screen for
        // the browser.
        gpsImageLayout.gpsImageClickListener = new GpsImageLayout.GpsImageClickListener() {

            @Override
            public void onClickGpsImageOutside() {
                gpsImageLayout.setVisibility(View.INVISIBLE);
                scanHintText.setVisibility(View.VISIBLE);
                isShownGpsInfo = true;
                enterBeforeScanMode();
            }

            @Override
            public void onClickGpsImageInside() {
                gpsImageLayout.setVisibility(View.INVISIBLE);
                scanHintText.setVisibility(View.VISIBLE);
                isShownGpsInfo = true;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.gps_url)));
                startActivity(intent);
            }
        };
        closeContentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        switchCameraBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between front and back camera. onResume and onBackPressed force
                // the back camera again.
                setCameraDir(!isBackCamera());
            }
        });

        shutterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takeSnapshot();
            }
        });
        snapshotBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takeSnapshot();
            }
        });
        recordBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both starts and stops recording, chosen by the current recorder
                // state.
                if (isRecording()) {
                    doStopRecord();
                } else {
                    doRecord();
                }

            }
        });
        closeRecordBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doStopRecord();
            }
        });

        soundLayout.setCallbacks(new SoundLayout.Callbacks() {
            @Override
            public void showSoundView(int orientation) {
                // Landscape and reverse landscape hide the close buttons and both link bars.
                // Unspecified, portrait and reverse portrait show them. Other values do nothing.
                switch (orientation) {
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                        closeContentBtn.setVisibility(View.GONE);
                        closeContentBtnBack.setVisibility(View.GONE);
                        linkBar.setVisibility(View.GONE);
                        imageLinkBar.setVisibility(View.GONE);
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                        closeContentBtn.setVisibility(View.VISIBLE);
                        closeContentBtnBack.setVisibility(View.VISIBLE);
                        // A non-empty linkImage selects the image link bar, and otherwise the text
                        // link bar is used. This is the same rule showLinkBarOrLinkImage applies.
                        if(!TextUtils.isEmpty(aroInfo.linkImage)) {
                            imageLinkBar.show(aroInfo, orientation);
                        } else {
                            linkBar.show(orientation, aroInfo);
                        }
                        break;
                }
            }

            @Override
            public void onError() {
                scanDialogSession.showPlaySoundErrorDialog();
            }

        });
        textLayout.setCallbacks(new TextLayout.Callbacks() {

            @Override
            public void onTextViewClicked(boolean willHide) {
                // willHide true hides the whole content overlay, and false brings it back.
                showOverlay.setVisibility(willHide ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onExitAnimationFinished() {
            }

        });
        // The listener is given these views so it can reorient them on rotation. Its orientation
        // field is read by the link bars, pluralImageBox and the record flow.
        arUiOrientationListener.setShutterBtn(shutterBtn);
        arUiOrientationListener.setRecordBtn(recordBtn);
        arUiOrientationListener.setSnapshotBtn(snapshotBtn);
        arUiOrientationListener.setTimeProgressBar(timeProgressBar, timeTV);
        arUiOrientationListener.setCloseContentButton(closeContentBtn);
        arUiOrientationListener.setSwitchCameraBtn(switchCameraBtn);
        arUiOrientationListener.setCloseRecordBtn(closeRecordBtn);
        arUiOrientationListener.setDeviceType(DeviceUtil.getDeviceType(this));
        arUiOrientationListener.setOnOrientationChangedListener(new ScanOrientationEventListener.OnOrientationChangedListener() {
            @Override
            public void OnOrientationChanged(int orientationChanged) {
                // Link bars are redrawn on rotation only when not recording, when content has
                // arrived, and when that content is not sound. Sound content handles its links in
                // the soundLayout callback instead.
                if (!isRecording() && aroInfo != null && !TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND)) {
                    if (!TextUtils.isEmpty(aroInfo.linkImage)) {
                        imageLinkBar.showView(orientationChanged);
                    } else {
                        linkBar.show(orientationChanged, aroInfo);
                    }
                }
            }
        });
        // The listener is enabled for the activity's whole life and disabled in onDestroy.
        arUiOrientationListener.enable();

        // The timer counts down 30 000 ms in 100 ms ticks to drive the recording countdown and its
        // circular progress.
        countDownTimer = new CountDownTimer(MAX_RECODE_TIME_MS, 100) {
            @Override
            public void onTick(long timeMilis) {
                // The label rounds up to whole seconds. With 29 500 ms left, 29 500 / 1000 = 29,
                // so it shows "30".
                timeTV.setText("" + (timeMilis / 1000 + 1));
                // The record button is enabled again on every tick whose remaining time lies from
                // 28 000 to 28 999 ms, about one second into recording.
                if (timeMilis / 1000 == 28) {
                    recordBtn.setEnabled(true);
                }
                // The progress is in degrees, at 12 per elapsed second: 29 s left gives 0, 15 s
                // left gives 168, 0 s left gives 348. onFinish then completes the circle at 360.
                timeProgressBar.updateProgress((29 - timeMilis / 1000) * 12);
            }

            @Override
            public void onFinish() {
                // onFinish is also called by doStopRecord after cancel, so a manual stop leaves
                // the same final display as a timeout.
                timeTV.setText("1");
                timeProgressBar.updateProgress(360.0F);
            }
        };
    }

    private void takeSnapshot() {
        // The flash is shown before capture, and every success or failure path below hides it.
        shutterFlash.show();
        takeSnapshot(new TakeSnapshotCallback() {

            @Override
            public void onSuccess(final String srcPath) {
                // The captured file at srcPath is moved by MoveSnapShotTask. Its two callbacks
                // decide between opening the share screen and just hiding the flash.
                new MoveSnapShotTask(new MoveSnapShotTask.MoveSnapShotCallBack() {
                    @Override
                    public void onSuccess(String pngPath) {
                        shutterFlash.hide();
                        String fileName = new File(pngPath).getName();
                        // substring(3, 20) takes 17 characters, the length of the
                        // yyyyMMddHHmmssSSS pattern, so the file name must be at least 20
                        // characters long or substring throws.
                        TimeUtil.translate(fileName.substring(3, 20), "yyyyMMddHHmmssSSS", "yyyy/MM/dd HH:mm:ss SSS");
                        // The moved PNG is announced to the DCIM gallery before the share screen
                        // opens.
                        FileUtil.notifyDCIM(mContext, pngPath, true);
                        // isShare is set before the share screen starts, so the onPause that
                        // follows keeps the content instead of tearing it down, and onResume later
                        // clears it.
                        isShare = true;
                        Intent intent = new Intent(mContext, SnapshotActivity.class);
                        intent.putExtra("snapshotFilePath", pngPath);
                        // This reads aroInfo.snsMessage, so a snapshot is only expected while
                        // content is loaded.
                        intent.putExtra("snsMessage", aroInfo.snsMessage);
                        startActivityForResult(intent, SHARE_CHECK);
                        Toast.makeText(mContext, R.string.save_file_success, Toast.LENGTH_LONG).show();
                        getShareVideoState();
                    }

                    @Override
                    public void onFail() {
                        shutterFlash.hide();
                    }
                }).execute(srcPath);
            }

            @Override
            public void onFailure() {
                shutterFlash.hide();
            }

        });
    }

    @Override
    protected void onPause() {
        // A pending permission dialog is cleared on every pause, whatever branch follows.
        if (permissionDialogSession != null) {
            permissionDialogSession.clearPermissionDialog();
        }
        // While sharing, only 3D audio is paused. The scan state, overlays and content stay as
        // they are for onResume to keep.
        if (isShare) {
            FARUnityPlayerUtils.pause3DAudio();
            super.onPause();
            return;
        }
        // While a recording is in progress, the pause leaves everything running.
        if (isRecord) {
            super.onPause();
            return;
        }
        // Pending before-scan and scanning messages are dropped so they cannot fire after the
        // state becomes STOP.
        mHandle.removeMessages(ScanHandler.WHAT_BEFORE_SCAN);
        mHandle.removeMessages(ScanHandler.WHAT_SCANNING);
        stopRecorder();
        stopDownload();
        textLayout.setVisibility(View.GONE);
        stopScan();
        state = State.STOP;
        downloadOverlay.setVisibility(View.INVISIBLE);
        showOverlay.setVisibility(View.INVISIBLE);
        // isOnPause lets onResume choose the splash path and lets the record share step skip
        // opening a screen. unityPause runs only after super.onPause.
        isOnPause = true;
        super.onPause();
        super.unityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 23 and later, a missing camera or storage grant stops the resume at an exit
        // dialog, checked in that order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermissionCamera = checkSelfPermission(Manifest.permission.CAMERA);
            if (hasPermissionCamera != PackageManager.PERMISSION_GRANTED) {
                permissionDialogSession.showCameraPermissionExit();
                return;
            }
            int hasPermissionSDCard = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasPermissionSDCard != PackageManager.PERMISSION_GRANTED) {
                permissionDialogSession.showSDCardPermissionExit();
                return;
            }
        }
        // The language is read again on each resume, so a change made in settings applies when
        // tracking restarts.
        locationTracker.language = settingInfo.getLanguage();
        locationTracker.onStart();
        // Until the SDK reports init, nothing else resumes. onCOCOARInitDone enters before-scan
        // itself.
        if (!isCloudRecoInited) {
            return;
        }
        // On a plain return from sharing, the shown content is kept. A video that was paused for
        // sharing is resumed by sending "1" to changeVideoStatus.
        if (!isSplashFromPreview) {
            if (isShare) {
                isShare = false;
                if (isShareVideoPause) {
                    isShareVideoPause = false;
                    FARUnityPlayerUtils.changeVideoStatus("1");
                }
                return;
            }
        } else {
            // A return from a preview that reported RESULT_RECORD_SUCCESS skips the keep-content
            // branch and clears isShare, so the screen restarts from before-scan below.
            isSplashFromPreview = false;
            isShare = false;
        }
        // A resume during or right after recording keeps the current view and only clears
        // isRecord.
        if (isRecording() || isRecord) {
            isRecord = false;
            return;
        }
        hideAll();
        if (!isBackCamera()) {
            setCameraDir(true);
        }
        // A splash is shown only after a pause while onStop saw the app leave the foreground. The
        // before-scan message then fires after SPLASH_TIME (2000 ms). Every other resume goes
        // straight to before-scan.
        if (isOnPause && !isAppOnForeground) {
            splashOverLay.setVisibility(View.VISIBLE);
            mHandle.sendEmptyMessageDelayed(ScanHandler.WHAT_BEFORE_SCAN, SPLASH_TIME);
        } else {
            enterBeforeScanMode();
        }
        bottomBar.setScanBtnLight();
        isAppOnForeground = true;
        isOnPause = false;
    }

    /**
     * Switches the status area into its camera-on look: the status bar and the moving scan line
     * are removed, and the scanned box is shown over the camera.
     */
    private void showCameraOnView() {
        statusBar.setVisibility(View.GONE);
        scanBox.showScanedView();
        scanLine.clearAnimation();
        scanLine.setVisibility(View.GONE);
        scanBoxCameraOn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This stores whether AppUtil still reports the app in the foreground after stopping.
        // onResume treats false as a return from the background.
        isAppOnForeground = AppUtil.isAppOnForeground(this);
        locationTracker.onStop();
        // Open scan dialogs and the GPS message are dropped when the screen stops, so they do not
        // reappear stale on return.
        scanDialogSession.clear();
        if (gpsOutSideLayout.getVisibility() == View.VISIBLE) {
            gpsOutSideLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration config) {
        super.onConfigurationChanged(config);
        // The new layouts are applied 200 ms later on the handler. config is final so the runnable
        // can read its orientation.
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                gpsImageLayout.showGpsImage(config.orientation);
                // Only scanBox and scanLine follow the live state. The other two boxes always use
                // their fixed looks.
                scanBox.onOrientationChanged(state);
                scanBoxDownloading.onOrientationChanged(State.DOWNLOADING);
                scanBoxCameraOn.onOrientationChanged(State.SCANNED);
                scanHintText.onOrientationChanged();
                statusBar.onOrientationChanged();
                statusBarDownloading.onOrientationChanged();
                bottomBar.setBottomBarLayout(config.orientation);
                loadBar.onOrientationChanged();
                scanLine.onOrientationChanged(state);
                gpsOutSideLayout.showOutRl(config.orientation);
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        // The Kinesis teardown runs before super.onDestroy, mirroring onCreate, where init runs
        // before super.onCreate.
        COCOARKinesis.deInit(this);
        super.onDestroy();
        // taskManager is stopped and cleared after super.onDestroy, then the sound pool is
        // released and the orientation listener disabled.
        if (taskManager != null) {
            taskManager.stop();
            taskManager = null;
        }
        if (soundPool != null) {
            soundPool.release();
        }
        if (arUiOrientationListener != null) {
            arUiOrientationListener.disable();
        }
    }

    private void doRecord() {
        // Recording starts with videoCutHeight. The callback flips the controls into recording
        // mode and later saves and shares the file.
        startRecorder(new RecordCallBack() {

            @Override
            public void onRecorderStarted() {
                switchCameraBtn.setVisibility(View.GONE);
                recordBtnBack.setVisibility(View.GONE);
                snapshotBtn.setVisibility(View.GONE);
                snapshotBtnBack.setVisibility(View.GONE);
                closeContentBtn.setVisibility(View.GONE);
                closeContentBtnBack.setVisibility(View.GONE);
                closeRecordBtn.setVisibility(View.VISIBLE);
                closeRecordBtnBack.setVisibility(View.VISIBLE);
                timeProgressBar.setVisibility(View.VISIBLE);
                timeTV.setVisibility(View.VISIBLE);
                // The stop icon, the label reset to "30" and progress 0 are set before
                // countDownTimer.start, so the first tick continues from a clean display.
                recordBtn.setBackgroundResource(R.drawable.stoprecord);
                timeTV.setText("30");
                timeProgressBar.updateProgress(0.0F);
                countDownTimer.start();
                linkBar.hide();
                imageLinkBar.hide();
            }

            @Override
            public void onRecordTimeOut() {
            }

            @Override
            public void onRecorderPath(final String pathSrc) {
                // The spinner and the touch-blocking mask stay up until the move finishes, and for
                // 2000 ms more on success.
                saveMovProgressBar.setVisibility(View.VISIBLE);
                saveMovMask.setVisibility(View.VISIBLE);
                // Link bars, hidden when recording started, return for the current listener
                // orientation.
                if(!TextUtils.isEmpty(aroInfo.linkImage)) {
                    imageLinkBar.show(aroInfo, arUiOrientationListener.orientation);
                } else {
                    linkBar.show(arUiOrientationListener.orientation, aroInfo);
                }
                new MoveSnapShotTask(new MoveSnapShotTask.MoveSnapShotCallBack() {
                    @Override
                    public void onSuccess(final String pathMoved) {
                        // Controls reset as soon as the file is moved. The gallery update and
                        // share screen follow after 2000 ms.
                        setStopRecordView();
                        mHandle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                saveMovProgressBar.setVisibility(View.GONE);
                                saveMovMask.setVisibility(View.GONE);
                                FileUtil.notifyDCIM(mContext, pathMoved, true);
                                String fileName = new File(pathMoved).getName();
                                // substring(2, 19) takes 17 characters, matching the pattern
                                // length, one position earlier than the snapshot name, so the name
                                // needs at least 19 characters.
                                TimeUtil.translate(fileName.substring(2, 19), "yyyyMMddHHmmssSSS", "yyyy/MM/dd HH:mm:ss SSS");
                                // The share screen opens only if the activity has not paused or
                                // stopped during the delay. Otherwise the file is still saved and
                                // announced.
                                if (!isOnPause && state != State.STOP) {
                                    isShare = true;
                                    Intent intent = new Intent(mContext, ScreenRecordActivity.class);
                                    intent.putExtra("screenRecordFilePath", pathMoved);
                                    intent.putExtra("snsMessage", aroInfo.snsMessage);
                                    startActivityForResult(intent, SHARE_CHECK);
                                    overridePendingTransition(0, 0);
                                    getShareVideoState();
                                }
                            }
                        }, 2000);

                    }

                    @Override
                    public void onFail() {
                        // On a failed move, the controls, spinner and mask are reset at once and
                        // nothing is shared.
                        setStopRecordView();
                        saveMovProgressBar.setVisibility(View.GONE);
                        saveMovMask.setVisibility(View.GONE);
                    }
                }).execute(pathSrc);

            }

            @Override
            public void hasNoRecordingAudioPermission() {
                // A missing audio grant shows the permission dialog, and no recording starts.
                permissionDialogSession.showPermissionDialog(getString(R.string.permission_audio));
            }

            @Override
            public void onDeviceNotSupported() {
                showToast(getString(R.string.record_device_not_supported));
            }

            @Override
            public void onStorageNotEnough() {
                showToast(getString(R.string.storage_not_enough));
            }
        }, videoCutHeight);
    }

    private void doStopRecord() {
        // The view resets first, then the recorder stops. The timer is cancelled and its onFinish
        // called by hand, because cancel alone does not call it.
        setStopRecordView();
        stopRecorder();
        countDownTimer.cancel();
        countDownTimer.onFinish();
    }

    private void setStopRecordView() {
        recordBtn.setBackgroundResource(R.drawable.btn_record_inside);
        recordBtnBack.setVisibility(View.VISIBLE);
        snapshotBtn.setVisibility(View.VISIBLE);
        snapshotBtnBack.setVisibility(View.VISIBLE);
        switchCameraBtn.setVisibility(View.VISIBLE);
        closeRecordBtn.setVisibility(View.GONE);
        closeRecordBtnBack.setVisibility(View.GONE);
        closeContentBtn.setVisibility(View.VISIBLE);
        closeContentBtnBack.setVisibility(View.VISIBLE);
        timeProgressBar.setVisibility(View.GONE);
        timeTV.setVisibility(View.GONE);
        // aroInfo may still be null here, and then no link bar is shown.
        if (aroInfo != null) {
            showLinkBarOrLinkImage(aroInfo);
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts inside the app only while content is downloading or showing. In every other
        // state it falls through to the default back handling.
        if (state == State.SHOWING || state == State.DOWNLOADING) {
            // During recording, back only stops the recording and keeps the content.
            if (isRecording()) {
                doStopRecord();
                return;
            }
            // Leaving content always restores the back camera before scanning restarts.
            if (!isBackCamera()) {
                setCameraDir(true);
            }
            stopDownload();
            stopScan();
            // 3DHVR content needs a full player reset. Scan, audio and video are stopped and
            // cleared, tracking stops, and dialogs close behind a splash.
            if (aroInfo.aroType.equals(FARConstants.ARO_3DHVR)) {
                FARUnityPlayerUtils.stopScan();
                FARUnityPlayerUtils.pause3DAudio();
                FARUnityPlayerUtils.pauseVideo();
                FARUnityPlayerUtils.clear();
                locationTracker.onStop();
                scanDialogSession.clear();
                hideAll();
                // The player is paused now and resumed after 1500 ms. Before-scan follows after
                // SPLASH_TIME_SCAN (2500 ms), so the splash covers both steps.
                super.unityPause();
                splashOverLay.setVisibility(View.VISIBLE);
                mHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArActivity.super.unityResume();
                    }
                }, 1500);

                mHandle.sendEmptyMessageDelayed(ScanHandler.WHAT_BEFORE_SCAN, SPLASH_TIME_SCAN);
            } else {
                // Every other content type hides its overlays and goes straight back to
                // before-scan.
                closeContentBtn.setVisibility(View.VISIBLE);
                closeContentBtnBack.setVisibility(View.VISIBLE);
                showOverlay.setVisibility(View.INVISIBLE);
                downloadOverlay.setVisibility(View.INVISIBLE);
                enterBeforeScanMode();
            }
        } else {
            super.onBackPressed();
        }
        // A garbage collection is requested after every back press, whichever branch ran.
        System.gc();
    }

    @Override
    protected void onCOCOARInitDone() {
        // This is the first point where scanning can begin. onResume returns early until
        // isCloudRecoInited is set.
        loadingIV.setVisibility(View.INVISIBLE);
        enterBeforeScanMode();
    }

    @Override
    protected void onCOCOARPlayingProgress(String path, int progress) {

    }

    @Override
    protected void onCOCOARInitError(int initState) {
    }

    @Override
    protected void onCOCOARScanning(boolean shouldScanning) {
        // true shows the scanning text, colours and background. false only hides the bar, so its
        // last text stays for the next show.
        if (shouldScanning) {
            statusBar.setText(R.string.scanning);
            int resColor = R.color.scanning_text;
            int colorScanning = getResources().getColor(resColor);
            statusBar.setTextColor(colorScanning);
            statusBar.setBackgroundResource(R.drawable.scanning);
            statusBar.setVisibility(View.VISIBLE);
        } else {
            statusBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCOCOARScanAroSuccess() {
        statusBar.setText(R.string.scan_success);
        int resColor = R.color.scan_success_text;
        int colorScanSuccess = getResources().getColor(resColor);
        statusBar.setTextColor(colorScanSuccess);
        statusBar.setBackgroundResource(R.drawable.scan_success);
        statusBar.setVisibility(View.VISIBLE);
        scanBox.showScanedView();
        scanLine.clearAnimation();
        scanLine.setVisibility(View.GONE);
        // With the music volume at 0, a scan hit vibrates for 600 ms instead of playing the detect
        // sound.
        if (((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(600);
        } else {
            // The sound plays at full left and right volume, with priority 0, no loop and a rate
            // of 1.
            soundPool.play(soundID, 1, 1, 0, 0, 1);
        }
        FirebaseUtils.sendFireBase(this, "ScanCompleteActivity");
    }

    @Override
    protected void onCOCOARGetAroSuccess(AroInfo aroInfo) {
        scanningOverlay.setVisibility(View.INVISIBLE);
        scanBoxCameraOn.setVisibility(View.INVISIBLE);
        loadBar.setDownLoadBarText(getResources().getString(R.string.downloading));
        loadBar.updateProgress(0.0F);
        downloadOverlay.setVisibility(View.VISIBLE);
        // The downloading status bar shows only when isCameraOn is false. The flag is then
        // cleared, so each content item starts with it off.
        statusBarDownloading.setVisibility(!isCameraOn ? View.VISIBLE : View.INVISIBLE);
        isCameraOn = false;
        // The state becomes DOWNLOADING, which makes back cancel the download through
        // onBackPressed.
        state = State.DOWNLOADING;
        FirebaseUtils.sendFireBase(this, "AroDownloadActivity");
    }

    @Override
    public void onCOCOARScanAroFail(int errorCode, String message) {
        scanLine.clearAnimation();
        scanLine.setVisibility(View.GONE);
        // The scan line always stops. Code 3001 shows the GPS message with the given text, 3002
        // and 3003 open dialogs, 3004 starts scanning again, and any other code does nothing more.
        switch (errorCode) {
            case 3001:
                showGpsOutSideView(message);
                break;
            case 3002:
                scanDialogSession.showMobileGpsOffDialog(getString(R.string.turn_on_app_gps));
                break;
            case 3003:
                scanDialogSession.showAroTimeWrongDialog(getString(R.string.time_is_wrong));
                break;
            case 3004:
                enterScanningMode();
                break;
            default:
                break;
        }
    }

    /**
     * The status bar gives way to the GPS message, which is laid out for the current orientation
     * and carries the message text.
     */
    private void showGpsOutSideView(String gpsMsg) {
        statusBar.setVisibility(View.GONE);
        gpsOutSideLayout.gpsMessage = gpsMsg;
        if (DeviceUtil.isPortrait(this)) {
            gpsOutSideLayout.showOutRl(Configuration.ORIENTATION_PORTRAIT);
        } else {
            gpsOutSideLayout.showOutRl(Configuration.ORIENTATION_LANDSCAPE);
        }
        gpsOutSideLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCOCOARGetAroError(int errorCode) {
        // 4003 and 4001 have their own dialogs. Any other code falls back to the same dialog a
        // download error shows.
        if (errorCode == 4003) {
            scanDialogSession.showScanTimesError();
        } else if (errorCode == 4001) {
            scanDialogSession.showGetAroNoNetwork();
        } else {
            scanDialogSession.showGetVideoUrlError();
        }
    }

    @Override
    protected void onCOCOARDownloadAroError(int errorCode) {
        scanDialogSession.showGetVideoUrlError();
    }

    @Override
    protected void onCOCOARDownloadProgress(int progress) {
        // Download progress becomes degrees for the circular bar: 50 gives 180, and 100 gives 360.
        loadBar.updateProgress((int) (progress * 3.6F));
    }

    @Override
    protected void onCOCOARDownloadAroSuccess(final AroInfo aroInfo) {
        downloadOverlay.setVisibility(View.INVISIBLE);
        FirebaseUtils.sendFireBase(this, "AroPlayActivity");
        // Shown content gets its overlay and buttons 500 ms after the download overlay hides.
        if (!aroInfo.aroType.equals(FARConstants.ARO_WEB_LINK)) {
            mHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showOverlay.setVisibility(View.VISIBLE);
                    setSnapshotAndVideoButton(aroInfo);
                    showLinkBarOrLinkImage(aroInfo);
                    setSwitchCamera(aroInfo);
                    setPluralImageBox(aroInfo);
                }
            }, 500);
            // The state is SHOWING at once, ahead of the delayed UI, so back pressed within those
            // 500 ms already takes the SHOWING branch.
            state = State.SHOWING;
        } else {
            // A web-link item only logs after 200 ms. The state stays DOWNLOADING and no overlay
            // is shown.
            mHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FirebaseUtils.sendFireBase(arActivity, "webViewActivity");
                }
            }, 200);

        }
    }

    @Override
    protected void onCOCOARExternalLinkAroClicked(boolean willHide) {
        // When the external link view closes (willHide false), the screen leaves content and
        // returns to before-scan.
        if (!willHide) {
            stopScan();
            showOverlay.setVisibility(View.INVISIBLE);
            downloadOverlay.setVisibility(View.INVISIBLE);
            enterBeforeScanMode();
        }
    }

    @Override
    protected void onCOCOARStanllyAro() {
    }

    private void setPluralImageBox(final AroInfo aroInfo) {
        // Only image content with a non-empty imageNames shows the plural-image hint, and it is
        // hidden again after 5000 ms.
        if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE) && !TextUtils.isEmpty(aroInfo.imageNames)) {
            pluralImageBox.showView(arUiOrientationListener.orientation);
            pluralImageBox.setVisibility(View.VISIBLE);
            mHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pluralImageBox.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    private void setSwitchCamera(final AroInfo aroInfo) {
        // Sound content hides the camera switch, and every other type shows it.
        if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND)) {
            switchCameraBtn.setVisibility(View.GONE);
        } else {
            switchCameraBtn.setVisibility(View.VISIBLE);
        }
    }

    private void showLinkBarOrLinkImage(final AroInfo aroInfo) {
        // Both bars are hidden first, so at most one of them is visible afterwards.
        linkBar.hide();
        imageLinkBar.hide();
        // Sound content in landscape or reverse landscape shows no link bar, as in the soundLayout
        // callback.
        if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND)) {
            int orientation = arUiOrientationListener.orientation;
            if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                return;
            }
        }
        if (!TextUtils.isEmpty(aroInfo.linkImage)) {
            imageLinkBar.show(aroInfo, arUiOrientationListener.orientation);
        } else {
            linkBar.show(arUiOrientationListener.orientation, aroInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_RECORD_SUCCESS has the same value, 106, as SHARE_CHECK, but it is compared with
        // the result code, not the request code. Setting isSplashFromPreview makes the coming
        // onResume restart from before-scan.
        if (resultCode == RESULT_RECORD_SUCCESS) {
            isSplashFromPreview = true;
        }
    }

    private void setSnapshotAndVideoButton(final AroInfo aroInfo) {
        shutterBtn.setVisibility(View.GONE);
        shutterBtnBack.setVisibility(View.GONE);
        snapshotBtn.setVisibility(View.GONE);
        recordBtn.setVisibility(View.GONE);
        recordBtnBack.setVisibility(View.GONE);
        snapshotBtnBack.setVisibility(View.GONE);
        // All capture buttons are hidden first, then enabled by type. Video, image or GIF content
        // with isPublic "1" gets snapshot and record, and any other isPublic value gets the
        // shutter only.
        if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO)
                || TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)
                || TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF)) {
            if (TextUtils.equals(aroInfo.isPublic, "1")) {
                snapshotBtn.setVisibility(View.VISIBLE);
                recordBtn.setVisibility(View.VISIBLE);
                recordBtnBack.setVisibility(View.VISIBLE);
                snapshotBtnBack.setVisibility(View.VISIBLE);
            } else {
                shutterBtn.setVisibility(View.VISIBLE);
                shutterBtnBack.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_STATIC_3D)
                || TextUtils.equals(aroInfo.aroType, FARConstants.ARO_DYNAMIC_3D)
                || TextUtils.equals(aroInfo.aroType, FARConstants.ARO_3DHVR)) {
            // 3D content always gets snapshot and record. Text gets the shutter only, and any
            // other type gets no capture button.
            snapshotBtn.setVisibility(View.VISIBLE);
            recordBtn.setVisibility(View.VISIBLE);
            recordBtnBack.setVisibility(View.VISIBLE);
            snapshotBtnBack.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_TEXT)) {
            shutterBtn.setVisibility(View.VISIBLE);
            shutterBtnBack.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(String msg) {
        // A new toast replaces the previous one. An empty message only cancels the old toast.
        if (mToast != null) {
            mToast.cancel();
        }
        if (!TextUtils.isEmpty(msg)) {
            // Messages longer than 12 characters stay longer on screen: 12 characters use
            // LENGTH_SHORT, and 13 use LENGTH_LONG.
            mToast = Toast.makeText(this, msg, msg.length() > 12 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * This is the common reset path into before-scan. It stops any scan, hides every overlay,
     * shows the scan box in its idle look and stops the scan line.
     */
    public void enterBeforeScanMode() {
        stopScan();
        state = State.BEFORE_SCAN;
        hideAll();
        scanningOverlay.setVisibility(View.VISIBLE);
        scanBox.showScanView();
        scanLine.clearAnimation();
        scanLine.setVisibility(View.GONE);
        statusBar.setVisibility(View.INVISIBLE);
        // On first install, the hint and the scanning timer wait until the GPS image is dismissed.
        // Until then nothing schedules scanning.
        if (!isFirstInstall || isShownGpsInfo) {
            scanHintText.setVisibility(View.VISIBLE);
            // A pending update message replaces the 2000 ms scanning hint. Both updateMessage and
            // isUpdate are static, so they are shared by every instance.
            if (isUpdate) {
                scanDialogSession.showUpdateDialog(updateMessage);
            } else {
                mHandle.sendEmptyMessageDelayed(ScanHandler.WHAT_SCANNING, 2000);
            }
            FirebaseUtils.sendFireBase(this, "ScanStartActivity");
        }
    }

    public void enterScanningMode() {
        // The state becomes SCANNING before startScan, so the GPS off button and other state
        // checks see scanning at once.
        state = State.SCANNING;
        startScan();
        scanBox.showScanningView();
        scanLine.setVisibility(View.VISIBLE);
        Animation scanLineAnim = AnimationUtils.loadAnimation(this, R.anim.anim_scan_line);
        scanLine.startAnimation(scanLineAnim);
        scanHintText.setVisibility(View.INVISIBLE);
        FirebaseUtils.sendFireBase(this, "ScanDuringActivity");
    }

    /**
     * Clears every stage overlay and the camera-on box. Callers then show the one they need.
     */
    private void hideAll() {
        scanningOverlay.setVisibility(View.INVISIBLE);
        downloadOverlay.setVisibility(View.INVISIBLE);
        showOverlay.setVisibility(View.INVISIBLE);
        splashOverLay.setVisibility(View.INVISIBLE);
        scanBoxCameraOn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void sendAdjustLog(String type) {
        super.sendAdjustLog(type);
    }

    /**
     * The stage of the scan screen. SCANNED is only passed to scanBoxCameraOn and never stored in
     * state.
     */
    public enum State {
        INIT, BEFORE_SCAN, SCANNING, SCANNED, DOWNLOADING, SHOWING, STOP
    }

    /**
     * SPLASH_TIME delays before-scan in onResume, and SPLASH_TIME_SCAN delays it after leaving
     * 3DHVR content.
     */
    private final static int SPLASH_TIME = 2000;
    private final static int SPLASH_TIME_SCAN = 2500;
    private static final int MENU_CHECK = 6;//widget menu/setting
    private static final int SHARE_CHECK = 106;//widget sharing
    private static final int RESULT_RECORD_SUCCESS = 106;
    /**
     * The recording length of 30 000 ms that the countdown label and progress arithmetic assume.
     */
    private static final long MAX_RECODE_TIME_MS = 30 * 1000;
    public static String updateMessage = "";
    /**
     * isUpdate makes enterBeforeScanMode show updateMessage instead of scheduling the scanning
     * hint.
     */
    public static boolean isUpdate;
    /**
     * True while a snapshot or recording share screen is on top, so onPause keeps the content and
     * onResume restores it.
     */
    public boolean isShare;
    private boolean isFirstInstall;
    ImageView loadingIV;
    LocationManager locationManager;
    RelativeLayout splashOverLay, scanningOverlay, downloadOverlay, showOverlay;
    private CountDownTimer countDownTimer;
    private int currentTime;
    private boolean isShownGpsInfo;
    private boolean isOnPause;
    private boolean isAppOnForeground;
    private boolean isSplashFromPreview;
    /**
     * The even pixel height passed to the recorder. It is 0 on the device DeviceUtil singles out.
     */
    private int videoCutHeight;
    private ImageButton shutterBtnBack;
    private ImageButton closeContentBtnBack;
    private ImageButton recordBtnBack;
    private ImageButton closeRecordBtnBack;
    private ImageButton snapshotBtnBack;
    private ImageButton switchCameraBtn;
    private ProgressBar saveMovProgressBar;
    private View saveMovMask;
    private StatusBar statusBar;
    private StatusBar statusBarDownloading;
    private SoundPool soundPool;
    private int soundID;
    private ImageLinkBar imageLinkBar;
    private ImageButton closeDownloadButton;
    private ImageButton closeRecordBtn;
    private ImageButton shutterBtn;
    private ImageButton recordBtn;
    private LinkBar linkBar;
    private ImageButton snapshotBtn;
    private GpsImageLayout gpsImageLayout;
    private LoadBar loadBar;
    /**
     * The handler carries the delayed before-scan and scanning messages and the delayed UI
     * runnables of this screen.
     */
    private ScanHandler mHandle;
    private ScanBox scanBox;
    private ImageButton closeContentBtn;
    private ShutterFlashView shutterFlash;
    private ScanBox scanBoxDownloading;
    private ScanBox scanBoxCameraOn;
    public PermissionDialogSession permissionDialogSession;
    ScanLine scanLine;
    private GpsOutSideLayout gpsOutSideLayout;
    private ScanMessageBox scanHintText;
    public ScanDialogSession scanDialogSession;
    private BottomBar bottomBar;
    private PluralImageBox pluralImageBox;
    private LocationTracker locationTracker;
    private SettingInfo settingInfo;
    private UserInfo userInfo;
    private AppInfo appInfo;
    private TextView timeTV;
    private TimeProgressBar timeProgressBar;
    private ImageView gpsOffBtn;
    private ImageView gpsOnBtn;
    private ImageView gpsHelpBtn;
    public ScanOrientationEventListener arUiOrientationListener;
    private Toast mToast;
    /**
     * The current stage. It is read by back handling, the GPS off button, rotation and the record
     * share step.
     */
    private State state;
    /**
     * It holds this activity for the delayed analytics runnable in onCOCOARDownloadAroSuccess.
     */
    private ArActivity arActivity;
}
