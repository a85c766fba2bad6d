/*
 * Phone settings menu with entries for user info, brightness adjustment and an external help page.
 * On creation it loads the layout, creates SettingInfo and AppInfo, binds the views and registers
 * itself as the BottomBar listener, then attaches the click handlers. Language data is applied
 * when the views are bound and again on each configuration change. The brightness and user-info
 * entries start their screen and finish this one without animation. The help entry opens a URL
 * from resources and keeps this screen open. onResume highlights the bar's setting button.
 */
package com.garvebex.tarch.setting.mobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvebex.tarch.R;
import com.garvebex.tarch.activity.BaseActivity;
import com.garvebex.tarch.entity.AppInfo;
import com.garvebex.tarch.entity.SettingInfo;
import com.garvebex.tarch.setting.UserInfoInstructionActivity;
import com.garvebex.tarch.ui.BottomBar;
import com.garvebex.tarch.util.FirebaseUtils;

/**
 * Phone version [SettingActivity]
 */
public class MobileSettingActivity extends BaseActivity implements BottomBar.OnBottonBarClickListener {

    // Views
    //user information(User input information activity)
    private TextView userInfoTV;
    //brightness adjustment (Brightness Activity)
    private TextView brightnessTV;
    //help(get to help center)
    private TextView helpTV;
    // bottom bar
    private BottomBar bottomBar;

    // app information
    private SettingInfo settingInfo;
    // app base information
    private AppInfo appInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        initParams();
        initViews();
        initEventListners();
        FirebaseUtils.initFireBase(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FirebaseUtils.sendFireBase(this, "AndroidSettingActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        bottomBar.setSettingBtnLight();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies language data whenever onConfigurationChanged is delivered to this activity.
        super.onConfigurationChanged(newConfig);
        // change setting ui language
        settingInfo.updateLanguage();
    }

    @Override
    public void onBackPressed() {
        // Closes the menu without a transition animation rather than using the default Back
        // handling.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Must run before initViews, which calls settingInfo.updateLanguage.
     */
    private void initParams() {
        settingInfo = new SettingInfo(this);
        appInfo = new AppInfo(this);
    }

    private void initViews() {

        userInfoTV = (TextView) findViewById(R.id.info_set);
        brightnessTV = (TextView) findViewById(R.id.brightness);
        helpTV = (TextView) findViewById(R.id.help);
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        // This activity receives the bar's scan and setting clicks.
        bottomBar.onBottonBarClickListener = this;

        // set language data
        settingInfo.updateLanguage();
    }

    private void initEventListners() {

        /*
         * BUTTON CLICK EVENT
         */
        //to brightness adjustment (Brightness Activity)
        brightnessTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MobileSettingActivity.this, BrightnessActivity.class);
                startActivity(intent);
                // Finishing here pairs with BrightnessActivity, whose Back key and setting button
                // start a fresh MobileSettingActivity, so only one menu stays in the stack.
                finish();
                overridePendingTransition(0, 0);
            }
        });

        //to help center (Help Center)
        helpTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The URL comes from a string resource and is handled by whichever app resolves
                // ACTION_VIEW for it.
                intent.setData(Uri.parse(getResources().getString(R.string.help_url)));
                startActivity(intent);
                // Logged right after the viewer is launched; this screen is not finished.
                FirebaseUtils.sendFireBase(null, "HelpViewActivity");
            }
        });

        //input / change user information (User input information activity)
        userInfoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The flag picks the introduction screen first or the input screen directly.
                // UserInfoInstructionActivity calls setToInstruction(false) when it is created.
                if(appInfo.isShowInstruction()) {
                    intent.setClass(MobileSettingActivity.this, UserInfoInstructionActivity.class);
                } else {
                    intent.setClass(MobileSettingActivity.this, UserInfoActivity.class);
                }
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onClickScanBtn() {
        // The scan button closes the menu and returns to whatever is below it.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * No action is taken, since this is already the settings screen.
     */
    @Override
    public void onClickSettingBtn() {
    }
}
