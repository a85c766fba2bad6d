/*
 * Reads the profile through the app's own UserInfo, a class other than the SDK's singleton, whose
 * birth and sex come back as strings. It maps them to the int age and sex codes that
 * COCOARSDK.init takes, and passes them with the app's access keys.
 */
package com.garvebex.tarch;

import android.app.Application;
import android.util.Log;

import com.garvebex.tarch.entity.UserInfo;
import com.garvebex.tarch.global.AppConstants;
import com.dalvivo.cocoarsdk.COCOARSDK;

import java.util.Calendar;

/**
 * Starts the SDK once per process, before any screen opens, with the app's keys and the stored
 * profile.
 */
public class TarchApplication extends Application {

    private static final String TAG = "TarchApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        UserInfo userInfo = new UserInfo(this);
        // The same conversions as the profile screens: an unset or non-numeric birth year gives
        // age 0, and a sex other than "0" or "1" gives 9.
        int age = 0;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-digits, so
            // both keep age 0. A birth year 30 below the current year gives 30.
            age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(userInfo.getBirth());
        } catch (NumberFormatException e) {
        }
        int sex;
        if ("0".equals(userInfo.getSex())) {
            sex = 0;
        } else if ("1".equals(userInfo.getSex())) {
            sex = 1;
        } else {
            sex = 9;
        }
        // An empty folder makes the SDK keep its files under filesDir.
        COCOARSDK.init(this, AppConstants.ACCESS_ID, AppConstants.SECRET_KEY, age, sex, "",
                new COCOARSDK.COCOARSDKInitCallback() {
                    @Override
                    public void onFailure(int msgResId) {
                        // A failed init is only logged with its message resource id; startup goes
                        // on either way.
                        Log.e(TAG, "COCOARSDK init failed: " + msgResId);
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
    }
}
