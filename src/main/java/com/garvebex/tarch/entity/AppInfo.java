/*
 * Persists launch-related state in the default SharedPreferences: a first-install flag, an
 * instruction flag, the last seen version name and a string under key "100". Every setter writes
 * synchronously with commit(). isUpdate compares the stored version name with the name COCOARSDK
 * reports now, for example stored "1.2" against current "1.3" gives true.
 */
package com.garvebex.tarch.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dalvivo.cocoarsdk.COCOARSDK;

public class AppInfo {

    private static boolean isCameraOn;

    private Context context;
    private SharedPreferences defaultSharedPreferences;

    public AppInfo(Context context) {
        this.context = context;
        this.defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setFirstInstall(boolean isFirstIntall) {
        defaultSharedPreferences.edit().putBoolean("isFirsetOpen", isFirstIntall).commit();
    }

    public boolean isFirstInstall() {
        // Defaults to true, so this reports a first install until setFirstInstall(false) has been
        // committed.
        return defaultSharedPreferences.getBoolean("isFirsetOpen", true);
    }

    public boolean isShowInstruction() {
        return defaultSharedPreferences.getBoolean("isToInstruction", true);
    }

    public void setToInstruction(boolean isShow) {
        defaultSharedPreferences.edit().putBoolean("isToInstruction", isShow).commit();
    }

    public void setVersionName(String name) {
        defaultSharedPreferences.edit().putString("versionName", name).commit();
    }

    public String getVersionName() {
        return defaultSharedPreferences.getString("versionName", "");
    }

    public boolean isUpdate() {
        return !TextUtils.equals(getVersionName(), COCOARSDK.getVersionName(context));
    }

    public String getVersion() {
        // Defaults to "0" when nothing has been stored under this key.
        return defaultSharedPreferences.getString("100", "0");
    }

    public void setVersion(String version) {
        defaultSharedPreferences.edit().putString("100", version).commit();
    }

}
