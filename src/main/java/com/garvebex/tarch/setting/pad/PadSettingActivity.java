/*
 * Hosts the tablet settings screen: a side menu of text items that swap a detail fragment into
 * item_detail_container, plus a bottom bar. Tapping an item resets every item to a white
 * background and grey text, highlights the tapped one, and sets isDefaultSetting to decide whether
 * onResume reopens the brightness pane. A ContentObserver registered in setViews on the system
 * brightness setting pushes changes into the visible BrightnessFragment and passes them to
 * DeviceUtil, until onDestroy unregisters it. Content width follows orientation: 73% of screen
 * width in landscape and full width in portrait, set at creation and again on configuration
 * changes.
 */
package com.garvebex.tarch.setting.pad;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garvebex.tarch.R;
import com.garvebex.tarch.activity.BaseFragmentActivity;
import com.garvebex.tarch.entity.AppInfo;
import com.garvebex.tarch.entity.SettingInfo;
import com.garvebex.tarch.setting.AppOrientationEventListener;
import com.garvebex.tarch.setting.UserInfoInstructionActivity;
import com.garvebex.tarch.ui.BottomBar;
import com.garvebex.tarch.util.FirebaseUtils;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DisplayUtil;

/**
 * タブレット設定
 */
public class PadSettingActivity extends BaseFragmentActivity implements BottomBar.OnBottonBarClickListener{
    private TextView languageTV;
    private TextView brightnessTV;
    private RelativeLayout content;
    private SettingInfo settingInfo;
    private AppInfo appInfo;
    /**
     * The pane currently in the detail container; the brightness observer casts it only when
     * shownPane says it is a BrightnessFragment.
     */
    private Fragment fragment;
    private boolean isDefaultSetting; // true:onResumeで明るさ設定を表示しない
    private TextView helpTV;
    private Switch allPushSwitch;
    private BottomBar bottomBar;
    /**
     * Set to "brightness" or "userinfo" by the show methods, and null until one of them runs.
     */
    private String shownPane;
    private TextView userInfoTV;
    private TextView databaseTV;

    // システムの設定変更を監視
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Reads the value through SettingInfo rather than from the change notification itself.
            int brightness = settingInfo.getBrightness();

            // The cast is safe only because shownPane is set together with fragment in
            // showBrightness.
            if(TextUtils.equals(shownPane, "brightness")) {
                ((BrightnessFragment)fragment).updateProgressBar(brightness);
            }

            DeviceUtil.updateBrightness(PadSettingActivity.this, brightness);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pad_setting);

        settingInfo = new SettingInfo(this);
        appInfo = new AppInfo(this);

        initViews();
        setViews();
        initEventListners();

        FirebaseUtils.initFireBase(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        settingInfo.updateLanguage();
        bottomBar.setSettingBtnLight();
        // Enabled while resumed and disabled in onPause, so orientation events are only handled
        // while the screen is visible.
        AppOrientationEventListener.getInstance(this).enable();

        // isDefaultSetting starts false, so the first resume opens the brightness pane; after the
        // user info pane is chosen, resuming keeps that pane in place.
        if(!isDefaultSetting) {
            showBrightness();
            clearBackgroundColor();
            setTextdefaultColor();
            brightnessTV.setBackgroundColor(Color.rgb(47, 169, 210));
            brightnessTV.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppOrientationEventListener.getInstance(this).disable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registration in setViews; without it the observer keeps calling into a
        // destroyed activity.
        getApplicationContext().getContentResolver().unregisterContentObserver(brightnessObserver);
    }

    private void initViews(){
        content = (RelativeLayout) findViewById(R.id.rl_content);
        languageTV = (TextView) findViewById(R.id.tv_language);
        databaseTV = (TextView) findViewById(R.id.tv_database);
        brightnessTV = (TextView) findViewById(R.id.tv_brightness);
        userInfoTV = (TextView) findViewById(R.id.tv_info_set);
        helpTV = (TextView) findViewById(R.id.tv_help);
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        // These two items stay hidden; their click handlers only change the highlight, because
        // showDataBase and showLanguage are empty.
        databaseTV.setVisibility(View.GONE);
        languageTV.setVisibility(View.GONE);
    }

    private void setViews() {
        // The observer is registered on the application context with descendants included. Changes
        // are seen until onDestroy unregisters it.
        bottomBar.onBottonBarClickListener = this;
        // The initial width comes from the current orientation; later rotations go through
        // onConfigurationChanged.
        if(DeviceUtil.isPortrait(this)){
            setContentWidth(Configuration.ORIENTATION_PORTRAIT);
        }else{
            setContentWidth(Configuration.ORIENTATION_LANDSCAPE);
        }

        // ブライトネス変更を監視
        getApplicationContext().getContentResolver().registerContentObserver(
                android.provider.Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true,
                brightnessObserver);
    }

    private void initEventListners(){
        languageTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting true stops onResume from replacing this pane with the brightness pane.
                isDefaultSetting = true;
                showLanguage();
                clearBackgroundColor();
                setTextdefaultColor();
                languageTV.setBackgroundColor(Color.rgb(47, 169, 210));
                languageTV.setTextColor(Color.WHITE);
            }
        });

        databaseTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDefaultSetting = true;
                showDataBase();
                clearBackgroundColor();
                setTextdefaultColor();
                databaseTV.setBackgroundColor(Color.rgb(47, 169, 210));
                databaseTV.setTextColor(Color.WHITE);
            }
        });

        brightnessTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDefaultSetting = false;
                showBrightness();
                clearBackgroundColor();
                setTextdefaultColor();
                brightnessTV.setBackgroundColor(Color.rgb(47, 169, 210));
                brightnessTV.setTextColor(Color.WHITE);
            }
        });

        userInfoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDefaultSetting = true;

                // When the instruction is due, device type 3 shows the instruction pane inline;
                // other types show the user info pane and open UserInfoInstructionActivity on top
                // with no transition animation.
                if(appInfo.isShowInstruction()) {
                    int type = DeviceUtil.getDeviceType(mContext);
                    if(type == 3) {
                        showUserInfoInstruction();

                    } else {
                        showUserInfo();

                        Intent intent = new Intent();
                        // 別画面を開く
                        intent.setClass(PadSettingActivity.this, UserInfoInstructionActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }

                } else {
                    showUserInfo();
                }

                clearBackgroundColor();
                setTextdefaultColor();
                userInfoTV.setBackgroundColor(Color.rgb(47, 169, 210));
                userInfoTV.setTextColor(Color.WHITE);
            }
        });


        helpTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help opens a browser rather than a pane, so leaving this false means that on
                // return onResume reopens brightness and moves the highlight back to it.
                isDefaultSetting = false;
                showHelp();

                clearBackgroundColor();
                setTextdefaultColor();
                helpTV.setBackgroundColor(Color.rgb(47, 169, 210));
                helpTV.setTextColor(Color.WHITE);

                FirebaseUtils.sendFireBase(null, "HelpViewActivity");
            }
        });

    }

    /**
     * Resets all five items, including the hidden ones, before the caller highlights one.
     */
    private void clearBackgroundColor(){
        helpTV.setBackgroundColor(Color.WHITE);
        brightnessTV.setBackgroundColor(Color.WHITE);
        userInfoTV.setBackgroundColor(Color.WHITE);
        databaseTV.setBackgroundColor(Color.WHITE);
        languageTV.setBackgroundColor(Color.WHITE);
    }

    private void setTextdefaultColor(){
        helpTV.setTextColor(Color.rgb(102, 102, 102));
        brightnessTV.setTextColor(Color.rgb(102, 102, 102));
        userInfoTV.setTextColor(Color.rgb(102, 102, 102));
        databaseTV.setTextColor(Color.rgb(102, 102, 102));
        languageTV.setTextColor(Color.rgb(102, 102, 102));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingInfo.updateLanguage();
        // 縦横切り替え時に再セット
        setContentWidth(newConfig.orientation);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without a transition animation, the same as the scan button.
        finish();
        overridePendingTransition(0, 0);
    }

    private void showDataBase() {
    }

    private void showLanguage() {
    }

    /**
     * Builds a new fragment on every call; commitAllowingStateLoss does not throw when called
     * after the state is saved, unlike commit in the user info methods.
     */
    private void showBrightness() {
        shownPane = "brightness";
        fragment = new BrightnessFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.item_detail_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * ユーザー情報時
     */
    public void showUserInfo() {
        shownPane = "userinfo";
        fragment = new UserInfoFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.item_detail_container, fragment)
                .commit();
    }

    /**
     * ユーザー情報時(説明表示)
     */
    private void showUserInfoInstruction() {
        shownPane = "userinfo";
        fragment = new UserInfoInstructionFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.item_detail_container, fragment)
                .commit();
    }

    private void showHelp(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The help URL comes from resources and is opened by whichever app handles ACTION_VIEW.
        intent.setData(Uri.parse(getResources().getString(R.string.help_url)));
        startActivity(intent);
    }

    /**
     * コンテンツ幅をセット
     * @param orientation 縦横
     */
    private void setContentWidth(int orientation) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)content.getLayoutParams();
        switch (orientation){
            case Configuration.ORIENTATION_LANDSCAPE:
                // Example: a screen 1280 px wide gives (int)(934.4) = 934 px.
                layoutParams.width = (int)(DeviceUtil.getScreenWidth(this) * 0.73f);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                layoutParams.width = DeviceUtil.getScreenWidth(this);
                break;
            // Other orientation values leave the width as it was, though the params are still
            // reapplied.
            default:
                break;
        }
        content.setLayoutParams(layoutParams);
    }

    @Override
    public void onClickScanBtn() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Nothing to do, since this screen is already the settings screen.
     */
    @Override
    public void onClickSettingBtn() {

    }

    /**
     * 全てのプッシュ通知の設定スイッチレイアウト設定
     */
    private void setSwitch(){

        // Below API 20 the switch gets a 16 dp left margin and an 8 dp right margin, converted to
        // pixels by DisplayUtil.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) allPushSwitch.getLayoutParams();
            layoutParams.setMargins(DisplayUtil.dip2px(mContext, 16), 0, DisplayUtil.dip2px(mContext, 8), 0);
            allPushSwitch.setLayoutParams(layoutParams);
        }
    }
}
