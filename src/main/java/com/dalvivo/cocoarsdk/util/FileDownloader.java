/*
 * download runs the whole GET on the calling thread and reports through errCode and the optional
 * progress callback; cancel may come from another thread. The two share the volatile connection
 * and isCancel fields. download publishes its open connection so that cancel can disconnect it,
 * and the flag is checked before the body, between chunks and after cleanup. isCancel is never
 * cleared, so after one cancel every later download on the same instance ends cancelled.
 */
package com.dalvivo.cocoarsdk.util;

import android.content.Context;

import com.dalvivo.cocoarsdk.constants.FARConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file with a blocking GET, on the caller's thread. On failure
 * download returns false, errCode tells why and the partial file is removed.
 */
public class FileDownloader {
    /** The request failed: no connection, a broken transfer or a file that cannot be written. */
    private static final int ERROR_DOWNLOAD = 5002;
    /** The server answered with a status other than 200. */
    private static final int ERROR_HTTP_STATUS = 5003;
    /** cancel() stopped the download. */
    private static final int ERROR_CANCELLED = 5004;

    /**
     * Gets the downloaded fraction, 0 to 1, on the downloading thread.
     */
    public interface Callbacks {
        void updateProgress(float progress);
    }

    /** May stay null. */
    public Callbacks progress;
    /**
     * Reset to 0 at the start of each download; still 0 afterwards means success.
     */
    public int errCode;

    private volatile HttpURLConnection connection;
    private volatile boolean isCancel;

    public FileDownloader(Context context) {
    }

    /**
     * Writes the body of url into destPath, creating or overwriting the file.
     */
    public boolean download(String url, String destPath) {
        errCode = 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(FARConstants.CONNECT_TIMEOUT);
            conn.setReadTimeout(FARConstants.READ_TIMEOUT);
            connection = conn;
            if (!isCancel && conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errCode = ERROR_HTTP_STATUS;
            } else if (!isCancel) {
                // getContentLength is -1 when the server sends no length, and progress then stays
                // silent until the final 1. With a length of 4,000,000, after 1,000,000 bytes the
                // callback gets 0.25.
                long total = conn.getContentLength();
                long done = 0;
                InputStream in = conn.getInputStream();
                FileOutputStream out = new FileOutputStream(destPath);
                byte[] buffer = new byte[8192];
                int len;
                try {
                    // A disconnect from cancel makes a blocked read throw. The catch sets
                    // ERROR_DOWNLOAD, which the check below replaces with ERROR_CANCELLED.
                    while (!isCancel && (len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        if (progress != null && total > 0) {
                            progress.updateProgress((float) done / total);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errCode = ERROR_DOWNLOAD;
        } finally {
            connection = null;
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (isCancel) {
            errCode = ERROR_CANCELLED;
        }
        if (errCode != 0) {
            // This runs for every failure, a bad status included, so a file already at destPath is
            // removed even when nothing was written to it.
            FileUtil.deleteFile(destPath);
            return false;
        }
        if (progress != null) {
            progress.updateProgress(1f);
        }
        return true;
    }

    /**
     * Stops the download in flight; it then returns false with ERROR_CANCELLED.
     */
    public void cancel() {
        isCancel = true;
        // The field is read once into a local because download may clear it between the null check
        // and the disconnect.
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
