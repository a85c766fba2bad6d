/*
 * Offers a choice between entering user info and skipping straight to the AR screen, and reports a
 * phone or tablet screen view to Firebase on each start. The info button clears the instruction
 * flag and opens the tablet or phone input form according to device type. Skip sets the flag and
 * setFormFirstDB, clears the managed activities and opens ArActivity. On devices that are not
 * phones it follows the full sensor orientation, and after a configuration change it inflates the
 * layout again and rebinds its views and listeners.
 */
package com.garvebex.tarch.userinfo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvebex.tarch.ArActivity;
import com.garvebex.tarch.R;
import com.garvebex.tarch.activity.BaseActivity;
import com.garvebex.tarch.activity.manager.AppActivityManager;
import com.garvebex.tarch.entity.AppInfo;
import com.garvebex.tarch.entity.SettingInfo;
import com.garvebex.tarch.util.FirebaseUtils;
import com.dalvivo.cocoarsdk.util.DeviceUtil;

public class UserInfoInstructionActivity extends BaseActivity {

    private TextView toUserInfo;
    private TextView toScan;

    private AppInfo appInfo;
    private boolean isFirstOpenApp;

    private SettingInfo settingInfo;

    private String deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_instruction);

        initParams();
        initViews();
        initEventListeners();

        FirebaseUtils.initFireBase(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Calling setContentView again replaces every view, so initViews and initEventListeners
        // must run after it or the new buttons would have no listeners.
        setContentView(R.layout.user_info_instruction);
        initParams();
        initViews();
        initEventListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // device type 1 is a phone
        if (DeviceUtil.getDeviceType(this) == 1) {
            deviceType = "phone";
            FirebaseUtils.sendFireBase(this,"PhoneStartInputInfoActivity");
        } else {
            deviceType = "pad";
            FirebaseUtils.sendFireBase(this,"TabletStartInputInfoActivity");
        }
    }

    private void initParams() {
        appInfo = new AppInfo(this);
        settingInfo = new SettingInfo(this);
        isFirstOpenApp = appInfo.isFirstInstall();
        // Only devices that are not phones get full-sensor rotation; phones keep their default
        // orientation.
        if (DeviceUtil.getDeviceType(this) != 1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    private void initViews() {
        toUserInfo = (TextView) findViewById(R.id.tv_to_user_info);
        toScan = (TextView) findViewById(R.id.tv_skip);
    }

    private void initEventListeners() {
        toUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInfo.setToInstruction(false);
                Intent intent = new Intent();
                // Any device type other than 1 goes to the tablet form.
                if (DeviceUtil.getDeviceType(mContext) != 1)
                    intent.setClass(UserInfoInstructionActivity.this, PadUserInfoFirstTimeActivity.class);
                else
                    intent.setClass(UserInfoInstructionActivity.this, MobileUserInfoFirstTimeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        toScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInfo.setToInstruction(true);
                settingInfo.setFormFirstDB(true);
                AppActivityManager.getInstance().finishAllActivity();
                startActivity(new Intent(mContext, ArActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back finishes all managed activities and then ends the process with System.exit, so it
        // leaves the app instead of returning to an earlier screen.
        AppActivityManager.getInstance().finishAllActivity();
        System.exit(0);
    }

}
