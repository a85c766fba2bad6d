/*
 * Shows a seek bar that sets screen brightness inside PadSettingActivity, mapping bar progress to
 * a brightness value offset by the device's minimum brightness setting. onCreateView reads that
 * minimum and sizes the bar, and onResume loads the stored brightness into the bar. While the user
 * drags, the listener writes each new value to SettingInfo and passes it to DeviceUtil. On API 23
 * and later without permission to write system settings, a touch on the bar is consumed and a
 * confirm dialog offers to open the system's write-settings screen instead. The host activity
 * pushes outside brightness changes in through updateProgressBar.
 */
package com.garvebex.tarch.setting.pad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.garvebex.tarch.R;
import com.garvebex.tarch.entity.SettingInfo;
import com.garvebex.tarch.util.FirebaseUtils;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DialogUtil;

/**
 * 明るさ設定
 *
 */
public class BrightnessFragment extends Fragment {

    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    private SettingInfo settingInfo;
    /**
     * Host activity, cast in initParams, so the fragment throws ClassCastException if attached to
     * any other activity.
     */
    private PadSettingActivity activity;
    private Context context;
    private SeekBar seekBar;  // スクロールバー
    /**
     * Progress 0 maps to this brightness, so every conversion between bar and brightness adds or
     * subtracts it.
     */
    private int minimumScreenBrightness; // 端末のディスプレイ設定値の最小値
    /**
     * Non-null only while the permission dialog is showing; it stops a second dialog from opening
     * on repeated touches.
     */
    private Dialog dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        View rootView = inflater.inflate(R.layout.brightness_fragment, container, false);

        // Order matters: initViews sizes the bar from minimumScreenBrightness set here, and
        // initEventListners needs the seekBar found by initViews.
        initParams();
        initViews(rootView);
        initEventListners();

        FirebaseUtils.initFireBase(getActivity());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FirebaseUtils.sendFireBase(getActivity(), "AndroidTabBrightnessSettingActivity");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the bar is reloaded from the stored value after returning from
        // the system settings screen.
        setViews();
    }

    private void initParams() {
        activity = (PadSettingActivity) getActivity();
        context = getActivity().getApplicationContext();
        minimumScreenBrightness = DeviceUtil.getMinimumScreenBrightnessSetting(context);
        settingInfo = new SettingInfo(context);
    }

    private void initViews(View rootView) {
        seekBar = (SeekBar) rootView.findViewById(R.id.sb_brightness);
        // Example: a minimum of 10 gives a max of 245, so progress 0 to 245 spans brightness 10 to
        // 255.
        seekBar.setMax(255 - minimumScreenBrightness);
    }

    private void setViews() {
        int brightness = settingInfo.getBrightness();
        // Example: stored brightness 138 with minimum 10 gives progress 128.
        seekBar.setProgress(brightness - minimumScreenBrightness);
    }

    /**
     * イベントリスナー設定
     */
    private void initEventListners() {
        // ブライナステスナー
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // True only between the start and end of a user drag, so setProgress calls from
            // setViews and updateProgressBar never write a value back.
            private boolean isChangeProgress = false ;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                this.isChangeProgress = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { this.isChangeProgress = true;}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(this.isChangeProgress){
                    // Without write permission the value is not stored, and the system's
                    // write-settings screen for this package is opened instead, once for each
                    // progress step of the drag.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // Example: progress 100 with minimum 10 stores and applies brightness 110.
                        int distance = seekBar.getProgress();
                        settingInfo.updateBrightness(minimumScreenBrightness + distance);

                        FragmentActivity activity = getActivity();
                        // getActivity returns null once the fragment is detached; the stored value
                        // is still updated, but the window update is skipped.
                        if(activity != null) {
                            DeviceUtil.updateBrightness(activity, minimumScreenBrightness + distance);
                        }
                    }
                }
            }

        });

        // ブライナスタッチリスナー
        seekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch so the bar does not move and the dialog is
                // shown; false lets the SeekBar handle the touch normally.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
                    showSystemSettingDialog();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called by PadSettingActivity's brightness observer, using the same mapping as setViews; it
     * does not store anything because isChangeProgress is false outside a drag.
     */
    public void updateProgressBar(int brightness) {
        seekBar.setProgress(brightness - minimumScreenBrightness);
    }

    /**
     * システム設定ダイアログ
     */
    private void showSystemSettingDialog() {
        // Only one dialog at a time; the field is cleared by each way of closing it.
        if(dialog != null) return;

        // The first listener opens the write-settings screen and the second only closes the
        // dialog; both clear the field so a later touch can show a new dialog.
        dialog = DialogUtil.createConfirmDialog(activity, null, getString(R.string.system_setting), getString(R.string.permission_ok),
                getString(R.string.permission_cancel),
                new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(BrightnessFragment.this.dialog != null) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);

                            BrightnessFragment.this.dialog.dismiss();
                            BrightnessFragment.this.dialog = null;
                        }
                    }
                },
                new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(BrightnessFragment.this.dialog != null) {
                            BrightnessFragment.this.dialog.dismiss();
                            BrightnessFragment.this.dialog = null;
                        }
                    }
                },
                -1);
        // 戻るキーでダイアログを閉じる
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog, clears the field and consumes the key; other keys pass
                // through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(BrightnessFragment.this.dialog != null) {
                        BrightnessFragment.this.dialog.dismiss();
                        BrightnessFragment.this.dialog = null;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        // ダイアログ外タッチしてもダイアログが閉じないように
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

}
