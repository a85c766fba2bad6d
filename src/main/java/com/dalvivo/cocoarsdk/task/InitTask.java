/*
 * Calls the SDK init web service off the main thread with an app id and secret key, then checks
 * the JSON reply step by step. On success it writes the three returned keys to keyFile and stores
 * the returned device id in the shared preferences under KEY_DEVICE_ID. doInBackground returns the
 * code of the first failing step, 0 to 5 in step order, or 6 when every step passes. onPostExecute
 * turns that code into a single callback.
 */
package com.dalvivo.cocoarsdk.task;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.util.JSONLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class InitTask extends AsyncTask<String, Void, Integer> {

    private static final String TAG = "COCOAR-SDK";
    private COCOARSDK.COCOARSDKInitCallback initCallback;
    private SharedPreferences sharedPreferences;
    private File keyFile;

    public InitTask(File keyFile, COCOARSDK.COCOARSDKInitCallback initCallback, SharedPreferences sharedPreferences) { this.initCallback = initCallback;
        this.sharedPreferences = sharedPreferences;
        this.keyFile = keyFile;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    protected Integer doInBackground(String... params) {
        // execute must be given at least two strings, the app id and then the app secret key,
        // which are appended to the query as given.
        String url = "https://sdk-api.example/webservice/"
                + "initWithSDK.htm?appId=" + params[0]
                + "&appSecretKey=" + params[1]
                + "&version=120"
                + "&deviceType=android";
        // request
        JSONLoader jsonLoader = new JSONLoader();
        String  jasonString = jsonLoader.getJasonString(url);
        if (TextUtils.isEmpty(jasonString)) {
            return 0; // request error
        }

        // json
        JSONObject json = null;
        try {
            json = new JSONObject(jasonString);
        } catch (JSONException ignored) {
        }
        if (null == json) {
            return 1; // json error
        }

        // business
        int resultCode = json.optInt("result_code");
        // optInt gives 0 for a missing or non-numeric result_code, so such a reply also counts as
        // a business error.
        if (resultCode != 1) {
            return 2; // business error
        }

        // license
        String licenseKey = null;
        String accessKey = null;
        String secretKey = null;
        try {
            licenseKey = json.getJSONObject("result_data").getJSONObject("app_info").getString("VFCLicenseKey");
            accessKey = json.getJSONObject("result_data").getJSONObject("app_info").getString("VFCAccessKey");
            secretKey = json.getJSONObject("result_data").getJSONObject("app_info").getString("VFCSecretKey");
        } catch (JSONException ignored) {
        }
        // getString throws on the first missing key, so the keys after it are never read; the
        // catch leaves those values null, so any missing or empty key returns 3.
        if (TextUtils.isEmpty(licenseKey) || TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)) {
            return 3; // license error
        }

        // save license
        OutputStreamWriter out = null;
        try {
            // The old file is deleted and recreated so no earlier contents remain; it ends up
            // holding the license, access and secret keys on three lines, with no trailing
            // newline.
            if (keyFile.exists()) {
                keyFile.delete();
            }
            keyFile.createNewFile();
            out = new OutputStreamWriter(new FileOutputStream(keyFile));
            out.append(licenseKey);
            out.append('\n');
            out.append(accessKey);
            out.append('\n');
            out.append(secretKey);
        } catch (Exception e) {
            // The finally block still flushes and closes the writer before 4 is returned.
            return 4;
        } finally {
            if (null != out) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException ignored) {
                }
            }

        }

        // save deviceId
        String deviceId = null;
        // deviceId is read only after the key file is written, so a result of 5 leaves the new
        // keys on disk.
        try {
            deviceId = json.getJSONObject("result_data").getJSONObject("app_info").getString("deviceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(deviceId)) {
            return 5; // deviceId error
        }

        // commit writes synchronously, which is acceptable here because doInBackground runs off
        // the main thread.
        sharedPreferences.edit().putString("KEY_DEVICE_ID", deviceId).commit();

        return 6; // success
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // onPostExecute runs on the main thread. Every code below 6 yields the same failure code
        // 1003, and the switch only logs which step failed.
        if (integer < 6) {
            initCallback.onFailure(1003);
        }

        switch (integer) {
            case 0:
                Log.e(TAG, "request error");
                break;
            case 1:
                Log.e(TAG, "JSON error");
                break;
            case 2:
                Log.e(TAG, "Business error");
                break;
            case 3:
                Log.e(TAG, "License error");
                break;
            case 4:
                Log.e(TAG, "Save error");
                break;
            case 5:
                Log.e(TAG, "DeviceId error");
                break;
            case 6:
                initCallback.onSuccess();
                break;
        }
    }
}
