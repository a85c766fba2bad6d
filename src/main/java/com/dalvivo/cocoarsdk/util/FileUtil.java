/*
 * Thin wrappers over java.io.File. All three delete entry points end in the recursive delete,
 * which removes children before their parent. Failures are not reported: the results of mkdirs,
 * createNewFile and delete are dropped, and exceptions are only printed. notifyDCIM adds saved
 * captures to the media store or removes them from it.
 */
package com.dalvivo.cocoarsdk.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. Every path may be null, which does nothing (or gives false).
 */
public class FileUtil {

    /**
     * Creates the folder and any missing parents.
     */
    public static void createFold(String path) {
        if (path != null) {
            new File(path).mkdirs();
        }
    }

    /**
     * Creates an empty file unless one is already there.
     */
    public static void createFile(String path) {
        if (path == null) {
            return;
        }
        try {
            new File(path).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    /**
     * Same as deleteFile: a folder goes with its content, a plain file is deleted too.
     */
    public static void deleteFold(String path) {
        deleteFile(path);
    }

    /**
     * Empties the folder and keeps the folder itself.
     */
    public static void deleteFilesInFolder(String path) {
        // listFiles returns null for a missing path, a plain file or an unreadable folder, so
        // those do nothing.
        File[] files = path == null ? null : new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static void delete(File file) {
        // A plain file lists as null, which ends the recursion. Children go first because
        // File.delete fails on a non-empty folder; if one child stays, its parent stays too, with
        // no error.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Copies src to dst, overwriting dst. False when src cannot be read or dst written.
     */
    public static boolean copyFile(String src, String dst) {
        if (src == null || dst == null) {
            return false;
        }
        // src is opened first, so a missing source throws before dst is created or truncated. A
        // failure partway through leaves dst partly written.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Tells the media store about a photo or video file so the gallery shows it (isAdd true), or
     * drops its entry (isAdd false).
     */
    public static void notifyDCIM(Context context, String path, boolean isAdd) {
        if (path == null) {
            return;
        }
        if (isAdd) {
            // scanFile works in the background and no callback is passed, so the entry may appear
            // after this call returns.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        } else {
            // Matches the row on the external volume whose DATA column equals path exactly.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        }
    }
}
