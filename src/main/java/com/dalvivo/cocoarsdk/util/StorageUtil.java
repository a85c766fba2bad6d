/*
 * Reports on primary external storage: whether it is mounted, whether its free space can hold a
 * given size, and the paths of its root and public DCIM folders. Each method checks the mount
 * state first and returns false or an empty string when storage is not mounted.
 */
package com.dalvivo.cocoarsdk.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {
    public static boolean isSDCardExists() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isSDCardEnough(long videoSize) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sdStatFs = new StatFs(sdcardDir.getPath());
            long bs = sdStatFs.getBlockSize();
            long blocks = sdStatFs.getAvailableBlocks();
            // Free bytes are block size times available blocks, reduced by a fixed 500; a size
            // equal to that remainder still counts as enough.
            Long available = bs * blocks;
            available = available - 500;
            return videoSize <= available;
        }
        return false;
    }

    public static String getSDPath() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().toString() : "";
    }

    public static String getDCIMPath() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        } else {
            return "";
        }
    }
}
