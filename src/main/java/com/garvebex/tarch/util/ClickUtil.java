/*
 * Returns true for a call 1 to 499 ms after the last accepted one; only calls that return false
 * store their time.
 */
package com.garvebex.tarch.util;

public class ClickUtil {
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
