/*
 * Fetches a version JSON from a fixed server in the background and compares its version field with
 * the built-in 1.1.1. The result goes into ArActivity's static isUpdate and updateMessage fields
 * for the activity to read later. The background result is true only when a newer version was
 * found; onPostExecute does nothing with it.
 */
package com.garvebex.tarch.scan;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garvebex.tarch.ArActivity;
import com.garvebex.tarch.entity.AppInfo;
import com.dalvivo.cocoarsdk.util.JSONLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTask extends AsyncTask<Void,Void,Boolean> {
    public AppInfo appInfo;
    public String message;
    public Activity activity;
    public ScanHandler mHandler;

    public UpdateTask(Activity activity) {
        this.appInfo = new AppInfo(activity);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // An empty or null response skips the parse and returns false at the end, leaving the
        // ArActivity flags unchanged.
        String jasonString = new JSONLoader().getJasonString("https://version-server.example/version/apps/sample/sample_version.json");
        try {
            if (!TextUtils.isEmpty(jasonString)) {

                JSONObject jsonObject = new JSONObject(jasonString);
                // getString throws JSONException if the version or message key is missing, and
                // that path also returns false without touching the flags.
                String version = jsonObject.getString("version");
                message = jsonObject.getString("message");
                // Versions are compared as integers after their dots are stripped. For example,
                // 1.2.0 becomes 120, which is greater than 111 from 1.1.1, so an update is
                // flagged. 1.1.1 gives 111 = 111, so no update is flagged.
                String newVersion = version.replace(".", "");
                String currentVersion = "1.1.1".replace(".", "");
                if (Integer.parseInt(newVersion) > Integer.parseInt(currentVersion)) {
                    ArActivity.isUpdate = true;
                    ArActivity.updateMessage = message;
                    return true;
                } else {
                    // A version that is equal or lower clears both static fields, so a stale
                    // update notice from an earlier check is removed.
                    ArActivity.isUpdate = false;
                    ArActivity.updateMessage = "";
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {

    }
}
