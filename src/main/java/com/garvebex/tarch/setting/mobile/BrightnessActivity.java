/*
 * Lets the user set screen brightness with a SeekBar whose range is shifted by the device's
 * minimum brightness. On resume the bar shows the stored brightness minus that minimum and a
 * ContentObserver on the system SCREEN_BRIGHTNESS setting is registered; onPause removes it. A
 * drag writes progress plus minimum through SettingInfo.updateBrightness and applies it to this
 * window. On Android M and later, touching the bar without write-settings permission instead shows
 * a single confirm dialog leading to the system permission page. Leaving goes back to
 * MobileSettingActivity or just closes.
 */
package com.garvebex.tarch.setting.mobile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.garvebex.tarch.R;
import com.garvebex.tarch.activity.BaseActivity;
import com.garvebex.tarch.entity.SettingInfo;
import com.garvebex.tarch.ui.BottomBar;
import com.garvebex.tarch.util.FirebaseUtils;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DialogUtil;

/**
 * スマホの輝度調整を行う画面
 */
public class BrightnessActivity extends BaseActivity implements BottomBar.OnBottonBarClickListener {

    // views
    private BottomBar bottomBar;
    private SeekBar seekBar;
    private RelativeLayout backRL;

    /**
     * Non-null exactly while the permission dialog is open; every close path sets it back to null
     * so a later touch can show it again.
     */
    private Dialog dialog;

    // settings
    private SettingInfo settingInfo;
    /**
     * Offset between bar progress and real brightness; progress = brightness -
     * minimumScreenBrightness.
     */
    private int minimumScreenBrightness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.brightness);

        initParams();
        initViews();
        initEventListners();
        FirebaseUtils.initFireBase(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FirebaseUtils.sendFireBase(this, "AndroidBrightnessSettingActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setViews runs on every resume and re-registers the observer that onPause removed.
        bottomBar.setSettingBtnLight();
        setViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // setViews registers the observer again on the next resume.
        getApplicationContext().getContentResolver().unregisterContentObserver(brightnessObserver);
    }

    private void initParams() {
        settingInfo = new SettingInfo(this);
        minimumScreenBrightness = DeviceUtil.getMinimumScreenBrightnessSetting(this);
    }

    private void initViews() {
        backRL = (RelativeLayout) findViewById(R.id.rl_back);
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        bottomBar.onBottonBarClickListener = this;
        seekBar = (SeekBar)findViewById(R.id.sb_brightness);
        // Example: a minimum of 10 gives a max of 245, so progress 0..245 maps to brightness
        // 10..255.
        seekBar.setMax(255 - minimumScreenBrightness);
    }

    /**
     * Called from onResume. It moves the bar to the stored brightness minus the offset, then
     * observes SCREEN_BRIGHTNESS, including descendant URIs, through the application context
     * until onPause.
     */
    private void setViews() {
        int brightness = settingInfo.getBrightness();
        // A stored value below the minimum gives a negative progress, which SeekBar clamps to 0.
        seekBar.setProgress(brightness - minimumScreenBrightness);
        //注册动作监听器，监听亮度的改变
        getApplicationContext().getContentResolver()
                .registerContentObserver(
                        android.provider.Settings.System
                                .getUriFor(Settings.System.SCREEN_BRIGHTNESS), true,
                        brightnessObserver);}

    private void initEventListners() {
        backRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BrightnessActivity.this, MobileSettingActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch so the bar does not move while permission is
                // missing. Below M, or with permission, false lets the SeekBar handle the touch
                // normally.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(mContext)) {
                        showSystemSettingDialog();
                        return true;
                    }
                }

                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // True only between start and stop of a user drag. setProgress calls from setViews and
            // the observer also fire onProgressChanged, and this flag keeps them from writing
            // brightness back.
            private boolean isChangeProgress;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isChangeProgress = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isChangeProgress = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!isChangeProgress) {
                    return;
                }
                // Example: with a minimum of 10, progress 100 stores and applies 110.
                int brightness = seekBar.getProgress();
                settingInfo.updateBrightness(brightness + minimumScreenBrightness);
                setBrightness(brightness + minimumScreenBrightness);
            }
        });
    }

    private void showSystemSettingDialog() {
        // Keeps repeated touches from stacking dialogs.
        if (dialog != null) return;

        dialog = DialogUtil.createConfirmDialog(this,
                null,
                getString(R.string.system_setting),
                getString(R.string.permission_ok),
                getString(R.string.permission_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (BrightnessActivity.this.dialog != null) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                            // Needed because the system settings screen is opened as a new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            BrightnessActivity.this.dialog.dismiss();
                            BrightnessActivity.this.dialog = null;
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (BrightnessActivity.this.dialog != null) {
                            BrightnessActivity.this.dialog.dismiss();
                            BrightnessActivity.this.dialog = null;
                        }
                    }
                }, -1);
        // Back dismisses the dialog and clears the field; returning true stops the dialog's own
        // Back handling. Outside taps are disabled, so the buttons and Back are the only ways to
        // close it shown here.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if ( BrightnessActivity.this.dialog != null) {
                        BrightnessActivity.this.dialog.dismiss();
                        BrightnessActivity.this.dialog = null;
                    }
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The Handler is created when the activity is built, so onChange runs on that thread.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        /**
         * 当值发生改变的时候调用的方法
         */
        @Override
        public void onChange(boolean selfChange) {
            // The bar is updated from the stored value; during a drag the flag is set, so
            // onProgressChanged writes this value back too.
            int brightness = settingInfo.getBrightness();
            seekBar.setProgress(brightness - minimumScreenBrightness);
            // Passes the full brightness, not the offset progress.
            setBrightness(brightness);
        }
    };
    /**
     * 调节屏幕亮度
     * @param level 0-255 0代表最暗，255代表最亮
     */
    private void setBrightness(int level) {
        // Keeps the window from going fully dark. Example: 255 becomes 1.0f, 128 about 0.502f, and
        // 0 is raised to 1, giving about 0.004f.
        if (level < 1 ) level = 1;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = level / 255.0f;
        getWindow().setAttributes(params);
    }

    @Override
    public void onBackPressed() {
        // Opens a fresh settings menu and closes this screen without a transition animation.
        Intent intent = new Intent();
        intent.setClass(this, MobileSettingActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickScanBtn() {
        // Only closes this screen, returning to whatever is below it.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickSettingBtn() {
        // Does the same as Back.
        Intent intent = new Intent();
        intent.setClass(this, MobileSettingActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}
