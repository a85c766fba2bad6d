/*
 * Shows an introduction screen ahead of user-info entry. On creation it loads the layout, calls
 * setToInstruction(false) on AppInfo, locks phones to portrait, binds two buttons and initialises
 * Firebase. onStart logs a phone or tablet screen name. On phones (device type 1), the info button
 * opens UserInfoActivity, while the back button and the Back key open MobileSettingActivity, and
 * each then finishes this screen. On other device types all three simply finish.
 */
package com.garvebex.tarch.setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvebex.tarch.R;
import com.garvebex.tarch.activity.BaseActivity;
import com.garvebex.tarch.entity.AppInfo;
import com.garvebex.tarch.setting.mobile.MobileSettingActivity;
import com.garvebex.tarch.setting.mobile.UserInfoActivity;
import com.garvebex.tarch.util.FirebaseUtils;
import com.dalvivo.cocoarsdk.util.DeviceUtil;

/**
 * ユーザー情報収集画面新しく入る時に、遷移表示する画面です。
 */
public class UserInfoInstructionActivity extends BaseActivity {

    // Views
    // MoveUserInfoButton
    private TextView toUserInfo;
    // backButton
    private RelativeLayout backRL;

    // app information
    private AppInfo appInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set main resource
        setContentView(R.layout.user_info_instruction_setting);

        // Views are looked up only after setContentView, and listeners are attached only after
        // initViews has found them, so this order must be kept.
        initParams();
        initViews();
        initEventListeners();
        FirebaseUtils.initFireBase(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // device type 1: phone
        if(DeviceUtil.getDeviceType(this) == 1) {
            FirebaseUtils.sendFireBase(this, "PhoneStartInputInfoActivity");
        } else {
            FirebaseUtils.sendFireBase(this, "TabletStartInputInfoActivity");
        }
    }

    private void initParams() {
        appInfo = new AppInfo(this);
        // Tablets keep whatever orientation the system gives them.
        if(DeviceUtil.getDeviceType(this) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs on every creation of this screen, before the user presses anything.
        appInfo.setToInstruction(false);
    }

    private void initViews() {
        toUserInfo = (TextView) findViewById(R.id.tv_user_info);
        backRL = (RelativeLayout) findViewById(R.id.rl_back);
    }

    private void initEventListeners() {
        //set information button action
        toUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On tablets, closing returns to whatever started this screen. On phones, the next
                // screen is started and this one finished, so it does not stay in the back stack.
                if(DeviceUtil.getDeviceType(mContext) != 1) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(UserInfoInstructionActivity.this, UserInfoActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        backRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone path returns to the settings menu by starting it anew rather than
                // relying on the back stack.
                if(DeviceUtil.getDeviceType(mContext) != 1) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(UserInfoInstructionActivity.this, MobileSettingActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Mirrors the back button's branching, so the key and the on-screen button lead to the
        // same place.
        if(DeviceUtil.getDeviceType(mContext) != 1) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MobileSettingActivity.class);
            startActivity(intent);
            finish();
        }

        super.onBackPressed();
    }
}
