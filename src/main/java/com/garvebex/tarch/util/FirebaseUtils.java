/*
 * Holds one static Firebase Analytics instance. initFireBase must run first, because sendFireBase
 * uses mFirebaseAnalytics directly and throws NullPointerException while it is null. Each send
 * logs an app_screen event whose screen-name parameter is the given text.
 */
package com.garvebex.tarch.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseUtils {
    public static FirebaseAnalytics mFirebaseAnalytics;

    public static void initFireBase(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void sendFireBase(Activity activity, String text) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, text);
        mFirebaseAnalytics.logEvent("app_screen", bundle);
    }
}
