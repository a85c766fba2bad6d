/*
 * Tests for an installed package by asking PackageManager for its info; the NameNotFoundException
 * thrown for an unknown name becomes false.
 */
package com.dalvivo.cocoarsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {
    /**
     * True when the package is installed on the device.
     */
    public static boolean isAvailable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
