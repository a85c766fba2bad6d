/*
 * Loads six profile strings from the default SharedPreferences when constructed and copies them,
 * along with the consent flag, into the SDK's singleton UserInfo. The sex, birth and consent
 * setters commit to preferences and then push the same value to the singleton, keeping the two in
 * step. clearLocation empties the four location keys in preferences only. This object's public
 * fields and the singleton keep their old values until a new instance is constructed.
 */
package com.garvebex.tarch.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserInfo {

    private Context context;
    public SharedPreferences defaultSharedPreferences;

    public String country;
    public String province;
    public String city;
    public String address;
    public String sex;
    public String birth;

    public UserInfo(Context context) {
        this.context = context;
        this.defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        country = defaultSharedPreferences.getString("country", "");
        province = defaultSharedPreferences.getString("province", "");
        city = defaultSharedPreferences.getString("city", "");
        address = defaultSharedPreferences.getString("address", "");
        sex = defaultSharedPreferences.getString("sex", "");
        birth = defaultSharedPreferences.getString("birth", "");

        // Maps stored codes to SDK values: "0" becomes 0 and "1" becomes 1. Anything else,
        // including the empty default, becomes 9. saveSex repeats this mapping, so both places
        // must change together.
        if ("0".equals(sex)) {
            com.dalvivo.cocoarsdk.entity.UserInfo.getInstance().setSex(0);
        } else if ("1".equals(sex)) {
            com.dalvivo.cocoarsdk.entity.UserInfo.getInstance().setSex(1);
        } else {
            com.dalvivo.cocoarsdk.entity.UserInfo.getInstance().setSex(9);
        }
        com.dalvivo.cocoarsdk.entity.UserInfo.getInstance().setBirth(birth);
        com.dalvivo.cocoarsdk.entity.UserInfo.getInstance().setAddress(address);
        com.dalvivo.cocoarsdk.entity.UserInfo.getInstance().setCity(city);
        com.dalvivo.cocoarsdk.entity.UserInfo.getInstance().setCountry(country);
        com.dalvivo.cocoarsdk.entity.UserInfo.getInstance().setProvince(province);
        com.dalvivo.cocoarsdk.entity.UserInfo.getInstance().setAllowUserInfo(isUserInfoAllow());
    }

    public void saveSex(String sex) {
        defaultSharedPreferences.edit().putString("sex", sex).commit();
        if ("0".equals(sex)) {
            com.dalvivo.cocoarsdk.entity.UserInfo.getInstance().setSex(0);
        } else if ("1".equals(sex)) {
            com.dalvivo.cocoarsdk.entity.UserInfo.getInstance().setSex(1);
        } else {
            com.dalvivo.cocoarsdk.entity.UserInfo.getInstance().setSex(9);
        }
    }

    public String getSex() {
        return defaultSharedPreferences.getString("sex", "");
    }

    /**
     * Updates preferences and the singleton but leaves this object's public birth field unchanged.
     */
    public void saveBirth(String birth) {
        defaultSharedPreferences.edit().putString("birth", birth).commit();
        com.dalvivo.cocoarsdk.entity.UserInfo.getInstance().setBirth(birth);
    }

    public String getBirth() {
        return defaultSharedPreferences.getString("birth", "");
    }

    public boolean isUserInfoAllow() {
        return defaultSharedPreferences.getBoolean("isUserInfoAllow", false);
    }

    public void setUserInfoAllow(boolean allow) {
        defaultSharedPreferences.edit().putBoolean("isUserInfoAllow", allow).commit();
        com.dalvivo.cocoarsdk.entity.UserInfo.getInstance().setAllowUserInfo(allow);
    }

    /**
     * Commits each key separately, so there are four writes. The SDK singleton's location values
     * are not cleared here.
     */
    public void clearLocation() {
        defaultSharedPreferences.edit().putString("country", "").commit();
        defaultSharedPreferences.edit().putString("province", "").commit();
        defaultSharedPreferences.edit().putString("city", "").commit();
        defaultSharedPreferences.edit().putString("address", "").commit();
    }
}
