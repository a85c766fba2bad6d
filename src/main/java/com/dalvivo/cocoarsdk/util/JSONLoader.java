/*
 * getJasonString and cancel share the volatile connection and isCancel fields. The getter
 * publishes its open connection so that cancel on another thread can disconnect it, and it checks
 * the flag before reading and again after. isCancel is never reset, so once cancelled the instance
 * returns null for every later call.
 */
package com.dalvivo.cocoarsdk.util;

import com.dalvivo.cocoarsdk.constants.FARConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL with a blocking GET. Runs on a worker thread; cancel() may come from another one.
 */
public class JSONLoader {
    private volatile HttpURLConnection connection;
    private volatile boolean isCancel;

    /**
     * Returns the response body as UTF-8 text, or null when the request fails, the status is not
     * 200 or the request was cancelled.
     */
    public String getJasonString(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(FARConstants.CONNECT_TIMEOUT);
            conn.setReadTimeout(FARConstants.READ_TIMEOUT);
            connection = conn;
            // isCancel is tested first, so a request cancelled before this line never connects;
            // getResponseCode is what sends the request.
            if (isCancel || conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // A cancel that arrives after the last chunk still yields null, because the body is
            // dropped here.
            return isCancel ? null : out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            connection = null;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Aborts the request in flight: closing its connection makes the blocked read fail.
     */
    public void cancel() {
        isCancel = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
