/*
 * Holds app-wide constants: the gallery folder and the id and key handed to COCOARSDK.init. The
 * folder is resolved once, when the class loads. With DCIM at /storage/emulated/0/DCIM,
 * SNAPSHOT_DIR is /storage/emulated/0/DCIM/Tarch.
 */
package com.garvebex.tarch.global;

import android.os.Environment;

import java.io.File;

public class AppConstants {

    /**
     * Public gallery folder (DCIM/Tarch) that MoveSnapShotTask and MoveVideoTask move the taken
     * photos and screen recordings into. MoveSnapShotTask creates it when it is missing.
     */
    public static final String SNAPSHOT_DIR = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Tarch";

    /**
     * The app's keys for COCOARSDK.init. These are placeholders, not issued keys: replace them
     * with the access id and secret key issued for the app.
     */
    public static final String ACCESS_ID = "PLACEHOLDER_ACCESS_ID";
    public static final String SECRET_KEY = "PLACEHOLDER_SECRET_KEY";
}
