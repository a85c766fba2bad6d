/*
 * Runs the tutorial entry screen, which makes sure of a network connection and of runtime
 * permissions before it moves on to UserInfoInstructionActivity. onCreate builds the location
 * tracker and settings, binds the permission overlay, and shows an exit-only dialog when offline.
 * onStart either shows the overlay or requests the five permissions directly, and the overlay
 * button requests the same five; both use request code 1001, and that result hides the overlay,
 * starts the tracker in Japanese and opens the next screen. onStop saves an area code derived from
 * the stored user country, and onDestroy stops the tracker that the permission result started.
 */
package com.garvebex.tarch.tutorial;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvebex.tarch.R;
import com.garvebex.tarch.activity.BaseActivity;
import com.garvebex.tarch.entity.SettingInfo;
import com.garvebex.tarch.entity.UserInfo;
import com.garvebex.tarch.global.LocationTracker;
import com.garvebex.tarch.userinfo.UserInfoInstructionActivity;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DialogUtil;
import com.dalvivo.cocoarsdk.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class TutorialActivity extends BaseActivity {

    /**
     * Settings store that receives the derived area code each time the activity stops.
     */
    private SettingInfo settingInfo;
    /**
     * The no-network dialog while it is showing; it is null otherwise, which lets
     * showNoNetworkExit refuse to build a second one.
     */
    private Dialog dialog;
    /**
     * Overlay asking for permissions; getPermissions shows it and the code-1001 result hides it.
     */
    private RelativeLayout permissionsDialog;
    private Button permissionsSubmit;
    private RelativeLayout permissionsMask;

    private LocationTracker locationTracker;
    private String currentArea;
    /**
     * Compared against the URL-encoded country; letters-only text like "Taiwan" is left unchanged
     * by the encoding, so the comparison still matches.
     */
    private static String TAIWAN = "Taiwan";
    private ImageView tutorialImage;
    private RelativeLayout loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorial);

        // initParams must run first because the permission result uses locationTracker, and
        // initViews must precede initListeners, which attaches to permissionsSubmit.
        initParams();
        initViews();
        initListeners();

        //--------ネットワークチェック-------
        if(!NetworkUtil.isConnected(this)){
            // The OK button and the back key on this dialog both end the process, so when offline
            // the app cannot go further.
            showNoNetworkExit();
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs on every start, including a return from the next screen; with all permissions
        // granted, the result handler then opens UserInfoInstructionActivity again.
        getPermissions();
    }

    private void getPermissions() {

        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        // The overlay is only made visible here; it is hidden again only from
        // onRequestPermissionsResult. With every permission already granted, the request is
        // answered at once with no prompt, and its result moves on as from the overlay.
        if (!checkPermissionAllGranted(permissions)) {
            permissionsDialog.setVisibility(View.VISIBLE);
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1001);
        }
    }


    //すべての権限が許可されたか確認
    private boolean checkPermissionAllGranted(String[] permissions) {

        // Stops at the first permission that is not granted; an empty array would count as all
        // granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults is not inspected, so the next screen opens whether the user granted or
        // denied.
        switch (requestCode) {
            case 1001: {
                permissionsDialog.setVisibility(View.GONE);
                // The tracker's language must be set before onStart, which begins tracking.
                locationTracker.language = Locale.JAPANESE.getLanguage();
                locationTracker.onStart();

                Intent intent = new Intent();
                intent.setClass(TutorialActivity.this, UserInfoInstructionActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
        UserInfo userInfo = new UserInfo(this);
        String country = "";
        try {
            // Encodes the stored country as UTF-8; if that throws, country stays "" and the area
            // becomes "".
            country = URLEncoder.encode(userInfo.country, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Maps country to area: "Taiwan" gives "en", "" gives "", and any other value, for example
        // "Japan", gives "ja".
        if (TextUtils.equals(TAIWAN, country)) {
            currentArea = Locale.ENGLISH.getLanguage();
        } else if (TextUtils.equals("", country)) {
            currentArea = "";
        } else {
            currentArea = Locale.JAPANESE.getLanguage();
        }
        settingInfo.setCurrentArea(currentArea);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with locationTracker.onStart in the permission result.
        locationTracker.onStop();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen, then finishes and ends the process, so there is
        // no previous screen to return to.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
        System.exit(0);
    }

    //--------初期化関数--------

    private void initParams(){

        locationTracker = new LocationTracker(this);
        settingInfo = new SettingInfo(this);

        // Locks portrait only when the device type reported is 1; other types keep the default
        // orientation.
        if (DeviceUtil.getDeviceType(this) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        permissionsDialog = (RelativeLayout) findViewById(R.id.permissions_dialog);
        permissionsSubmit = (Button) findViewById(R.id.submit_btn);
        permissionsMask = (RelativeLayout) findViewById(R.id.permissions_mask);
        tutorialImage = (ImageView) findViewById(R.id.tutorial_webview);

    }

    private void initListeners() {
        permissionsSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same five permissions as getPermissions in a different order, under request code
                // 1001, so onRequestPermissionsResult handles the reply.
                ActivityCompat.requestPermissions(TutorialActivity.this,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        1001);
            }
        });
    }

    private void showNoNetworkExit() {
        // Keeps the dialog from being built twice while one is already showing.
        if(dialog != null)
            return;

        String title = getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_TITLE);
        String message = getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_DESC);
        String btnText = getString(R.string.ok);

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Clears the field before leaving so the guard at the top no longer sees a dialog.
                if(TutorialActivity.this.dialog != null){
                    TutorialActivity.this.dialog.dismiss();
                    TutorialActivity.this.dialog = null;
                }
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                finish();
                System.exit(0);
            }
        };

        dialog = DialogUtil.createMessageDialog(TutorialActivity.this,
                title,
                message,
                btnText,
                clickListener,
                -1);

        // Back on the dialog leaves the app just as the OK button does; other keys return false
        // and get default handling.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (TutorialActivity.this.dialog != null) {
                        TutorialActivity.this.dialog.dismiss();
                        TutorialActivity.this.dialog = null;
                    }

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    finish();
                    System.exit(0);
                    return true;
                } else {
                    return false;
                }
            }
        });

        dialog.show();
    }
}
