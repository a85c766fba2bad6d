/*
 * Null-tolerant string checks; text made only of whitespace does not count as empty.
 */
package com.dalvivo.cocoarsdk.util;

public class StringUtil {
    /**
     * True for null and "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null becomes "", any other value is returned as is.
     */
    public static String nullStrToEmpty(String str) {
        return str == null ? "" : str;
    }
}
