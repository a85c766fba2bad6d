/*
 * Static reads of the current display and configuration, plus a brightness setter for one window.
 * Sizes come from the resources' display metrics, which follow the current orientation.
 * getFullHeight and getPortraitDegree ask the default display through the WindowManager instead.
 * Nothing is cached, so every call reads live values.
 */
package com.dalvivo.cocoarsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Screen and device facts. Sizes are in pixels of the current orientation.
 */
public class DeviceUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Point getScreenSize(Context context) {
        return new Point(getScreenWidth(context), getScreenHeight(context));
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Height of the whole display, the status and navigation bars included.
     */
    public static int getFullHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the whole panel, so the result can be larger than getScreenHeight,
        // whose metrics may leave out the system bars.
        getWindowManager(context).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 1 phone, 2 large tablet screen, 3 extra-large tablet screen.
     */
    public static int getDeviceType(Context context) {
        // The mask keeps only the size bits of screenLayout; SMALL, NORMAL and UNDEFINED all fall
        // through to 1.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return 3;
        } else if (size == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return 2;
        }
        return 1;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The orientation-sensor angle at which the device stands in portrait: 0 when its natural
     * orientation is portrait, 90 when it is landscape (a tablet).
     */
    public static int getPortraitDegree(Context context) {
        int rotation = getWindowManager(context).getDefaultDisplay().getRotation();
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        // The result does not depend on how the device is held. A phone in portrait has rotation 0
        // with isPortrait true, and a phone turned to landscape has rotation 90 with isPortrait
        // false; both give 0. A tablet at rotation 0 is landscape, so false equals false and gives
        // 90.
        return turned == isPortrait(context) ? 90 : 0;
    }

    public static boolean isNexus5X() {
        return "Nexus 5X".equals(Build.MODEL);
    }

    /**
     * Devices whose video view shows nothing until played: the Nexus 5X, whose camera sensor is
     * mounted upside down.
     */
    public static boolean isCameraSpecial() {
        return isNexus5X();
    }

    /**
     * The lowest brightness, 0-255, that the system settings allow.
     */
    public static int getMinimumScreenBrightnessSetting(Context context) {
        Resources system = Resources.getSystem();
        // getIdentifier returns 0 when the framework has no such resource, and the method then
        // returns 0.
        int id = system.getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android");
        return id == 0 ? 0 : system.getInteger(id);
    }

    /**
     * Sets this window's brightness from a level of 0-255 (at least 1, so it never goes black).
     */
    public static void updateBrightness(Activity activity, int level) {
        if (level < 1) level = 1;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // screenBrightness takes 0 to 1: level 255 gives 1.0, level 128 about 0.5, and the floor
        // of 1 about 0.004.
        params.screenBrightness = level / 255.0f;
        activity.getWindow().setAttributes(params);
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
