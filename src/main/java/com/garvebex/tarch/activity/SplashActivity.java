/*
 * Starts an UpdateTask each time the screen resumes, then picks the next screen. A returning user,
 * whose first-install flag is off and whose stored version name matches the SDK's, goes straight
 * to ArActivity with no delay. Otherwise the current SDK version name is saved, and after 1.5 s
 * the user is sent to UserInfoInstructionActivity if all five runtime permissions are granted, or
 * to TutorialActivity if not. onPause cancels that pending launch, so it only fires if the splash
 * stays in the foreground for the full delay.
 */
package com.garvebex.tarch.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import com.garvebex.tarch.ArActivity;
import com.garvebex.tarch.R;
import com.garvebex.tarch.entity.AppInfo;
import com.garvebex.tarch.scan.UpdateTask;
import com.garvebex.tarch.tutorial.TutorialActivity;
import com.garvebex.tarch.userinfo.UserInfoInstructionActivity;
import com.dalvivo.cocoarsdk.COCOARSDK;

public class SplashActivity extends BaseActivity {

    private AppInfo appInfo;
    private UpdateTask updateTask;
    private Dialog dialog;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        appInfo = new AppInfo(this);
        appInfo.isFirstInstall();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a new UpdateTask is created and executed each time the screen
        // comes back.
        initTask();
        // Checked once per resume; the delayed runnable uses this captured value, not the
        // permission state when it fires.
        final boolean isAllGranted = checkPermissionAllGranted(
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                });
        // Zero-argument overridePendingTransition suppresses the transition animation so the skip
        // looks instant.
        if (!appInfo.isFirstInstall() && !appInfo.isUpdate()) {
            Intent intent = new Intent(mContext, ArActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            // Saving the SDK version name here makes isUpdate() false on later launches until the
            // SDK reports a different name.
            appInfo.setVersionName(COCOARSDK.getVersionName(this));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAllGranted) {
                        startActivity(new Intent(mContext, UserInfoInstructionActivity.class));
                    } else {
                        startActivity(new Intent(mContext, TutorialActivity.class));
                    }
                    finish();
                }
            }, 1500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the splash drops the pending next screen; onResume posts it again.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns false at the first permission that is not granted; an empty array yields true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    private void initTask() {
        updateTask = new UpdateTask(this);
        updateTask.execute();
    }

}
