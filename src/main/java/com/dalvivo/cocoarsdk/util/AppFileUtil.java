/*
 * Builds paths under COCOARSDK.getAroPath() and getSnapshotPath() from a package id and download
 * URLs, and a downloaded file keeps the last path segment of its URL as its name. Every method
 * except getAroMusicPath returns null when its last argument is empty or null.
 */
package com.dalvivo.cocoarsdk.util;

import android.text.TextUtils;

import com.dalvivo.cocoarsdk.COCOARSDK;

import java.io.File;

public class AppFileUtil {

    public static String getAroFoldPath(String packageId) {
        if(TextUtils.isEmpty(packageId))
            return null;
        else
            return COCOARSDK.getAroPath() + File.separator + packageId;
    }

    /**
     * label from aroUrl
     */
    public static String getAroName(String aroUrl) {
        if (TextUtils.isEmpty(aroUrl))
            return null;

        // With no slash, lastIndexOf gives -1 and the whole string is returned. For example,
        // "a/b/c.aro" gives "c.aro", and a trailing slash gives an empty name.
        return aroUrl.substring(aroUrl.lastIndexOf('/') + 1);
    }

    /**
     * Only aroUrl is checked. An empty packageId yields two adjacent separators, and a null
     * packageId is concatenated as the text "null".
     */
    public static String getAroPath(String packageId, String aroUrl) {
        if (TextUtils.isEmpty(aroUrl))
            return null;

        String label = getAroName(aroUrl);
        return COCOARSDK.getAroPath() + File.separator + packageId + File.separator + label ;
    }

    /**
     * Unlike the other builders, this one has no empty check.
     */
    public static String getAroMusicPath(String packageId) {
        return COCOARSDK.getAroPath() + File.separator + packageId + File.separator + "Audio";
    }

    public static String getThumnailName(String thumnailUrl) {
        if (TextUtils.isEmpty(thumnailUrl))
            return null;

        return thumnailUrl.substring(thumnailUrl.lastIndexOf('/') + 1);
    }

    public static String getThumnailPath(String packageId, String thumnailUrl) {
        if (TextUtils.isEmpty(thumnailUrl))
            return null;

        String thumnailName =  getThumnailName(thumnailUrl);
        // This uses the same layout as getAroPath, so the thumbnail sits in the package folder
        // beside the aro file.
        return COCOARSDK.getAroPath() + File.separator + packageId + File.separator + thumnailName ;
    }

    public static String getThumnailPathByVideoUrl(String videoUrl){
        if (TextUtils.isEmpty(videoUrl))
            return null;

        // e.g. "x/y/clip.mp4" gives "clip", and "x.y/clip" gives "clip". The result sits directly
        // in the aro root, not in a package folder.
        String videoName = videoUrl.substring(videoUrl.lastIndexOf('/') + 1);
        if (videoName.lastIndexOf('.') != -1) {
            videoName = videoName.substring(0, videoName.lastIndexOf('.'));
        }
        return COCOARSDK.getAroPath() + File.separator + videoName + ".jpeg" ;
    }

    public static String getSnapshotPath(String name) {
        if(TextUtils.isEmpty(name))
            return null;
        else
            return COCOARSDK.getSnapshotPath() + File.separator + name;
    }

}
