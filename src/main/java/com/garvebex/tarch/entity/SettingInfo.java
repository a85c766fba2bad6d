/*
 * Keeps app settings in the default SharedPreferences, each written synchronously with commit():
 * language and country, database name, news URL, area code, and GPS, database-change and restart
 * flags. updateLanguage forces the resource configuration to Japanese and records that choice. The
 * Chinese checks come in two pairs: one reads the saved language and country, the other reads the
 * locale captured when the object was built. Brightness is read from and written to system
 * settings, not preferences.
 */
package com.garvebex.tarch.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;

public class SettingInfo {
    private AppInfo appInfo;
    private Context context;
    private SharedPreferences defaultSharedPreferences;
    /**
     * Captured once in the constructor; later configuration changes, including those made by
     * updateLanguage, are not seen by the isLocale checks.
     */
    private Locale locale;

    public SettingInfo(Context context) {
        this.context = context;
        appInfo = new AppInfo(context);
        this.defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        locale = context.getResources().getConfiguration().locale;
    }

    public String getLanguage() {
        return defaultSharedPreferences.getString("language", "");
    }

    public void saveLanguage(String language) {
        defaultSharedPreferences.edit().putString("language", language).commit();
    }

    private String getLanguageCountry() {
        return defaultSharedPreferences.getString("languagecountry", "");
    }

    public void saveLanguageCountry(String country) {
        defaultSharedPreferences.edit().putString("languagecountry", country).commit();
    }


    /**
     * Ignores any saved language and always applies Japanese. It stores the language code and
     * clears the saved country, so isSimplifiedChinese and isTraditionalChinese both return false
     * afterwards. Passing null for the display metrics keeps the current metrics.
     */
    public void updateLanguage() {
        //设置语言
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        setAppLocale(configuration, Locale.JAPANESE);
        String language = Locale.JAPANESE.getLanguage();
        resources.updateConfiguration(configuration, null);
        saveLanguage(language);
        saveLanguageCountry("");
    }

    public String getDataBase() {
        return defaultSharedPreferences.getString("database", "");
    }

    public void saveDataBase(String dataBase) {
        defaultSharedPreferences.edit().putString("database", dataBase).commit();
    }

    /**
     * Switches to manual mode first because automatic brightness would override the value. The
     * platform expects 0 to 255 and requires permission to write system settings.
     */
    public void updateBrightness(int brightness) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    public int getBrightness() {
        // Falls back to full brightness, 255, if the system has no brightness setting.
        int systemBrightness = 255;
        try {
            systemBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }


    public boolean isSimplifiedChinese() {
        // Both Chinese locales use language "zh", so the saved country decides. "zh" with "CN" or
        // an empty country counts as simplified; "zh" with any other country, such as "TW", counts
        // as traditional. This method and the next never both return true.
        return TextUtils.equals(getLanguage(), Locale.SIMPLIFIED_CHINESE.getLanguage()) && (TextUtils.equals(getLanguageCountry(), Locale.SIMPLIFIED_CHINESE.getCountry()) || TextUtils.equals(getLanguageCountry(), ""));
    }

    public boolean isTraditionalChinese() {
        return TextUtils.equals(getLanguage(), Locale.TRADITIONAL_CHINESE.getLanguage()) && !TextUtils.equals(getLanguageCountry(), Locale.SIMPLIFIED_CHINESE.getCountry()) && !TextUtils.equals(getLanguageCountry(), "");
    }

    public boolean isLocaleSimplifiedChinese() {
        // Stricter than the saved-setting check: only country "CN" counts as simplified. The
        // locale "zh" with an empty country is traditional here but simplified in
        // isSimplifiedChinese.
        return TextUtils.equals(locale.getLanguage(), Locale.SIMPLIFIED_CHINESE.getLanguage()) && TextUtils.equals(locale.getCountry(), Locale.SIMPLIFIED_CHINESE.getCountry());
    }

    public boolean isLocaleTraditionalChinese() {
        return TextUtils.equals(locale.getLanguage(), Locale.TRADITIONAL_CHINESE.getLanguage()) && !TextUtils.equals(locale.getCountry(), Locale.SIMPLIFIED_CHINESE.getCountry());
    }

    public boolean isChangeDB() {
        return defaultSharedPreferences.getBoolean("isChangeDB", false);
    }

    public void setIsChangeDB(boolean isChangeDB) {
        defaultSharedPreferences.edit().putBoolean("isChangeDB", isChangeDB).commit();
    }

    public String getNewsUrl() {
        return defaultSharedPreferences.getString("current_news_url", "");
    }

    public void setNewsUrl(String currentNewsUrl) {
        defaultSharedPreferences.edit().putString("current_news_url", currentNewsUrl).commit();
    }

    public boolean isMobileGpsOn() {
        return defaultSharedPreferences.getBoolean("mobile_gps", false);
    }

    public void setMobileGps(boolean isMobileGpsOn) {
        defaultSharedPreferences.edit().putBoolean("mobile_gps", isMobileGpsOn).commit();
    }

    public boolean isFormFirstDB() {
        return defaultSharedPreferences.getBoolean("isformfirstdb", false);
    }

    public void setFormFirstDB(boolean isFormFirstDB) {
        defaultSharedPreferences.edit().putBoolean("isformfirstdb", isFormFirstDB).commit();
    }

    public String getCurrentArea() {
        return defaultSharedPreferences.getString("current_area", "");
    }

    public void setCurrentArea(String code) {
        defaultSharedPreferences.edit().putString("current_area", code).commit();
    }

    public boolean isRestart() {
        return defaultSharedPreferences.getBoolean("isRestart", false);
    }

    public void setIsRestart(boolean isRestart) {
        defaultSharedPreferences.edit().putBoolean("isRestart", isRestart).commit();
    }


    /**
     * API 24 and later use setLocale; older releases assign the public locale field directly.
     */
    private void setAppLocale(Configuration config, Locale loc) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(loc);
        } else {
            config.locale = loc;
        }
    }

}
