/*
 * Turns each access-log broadcast into one comma-separated line, stores it in an on-disk Kinesis
 * queue and sends the queue in the background. onReceive reads JSON from the "userInfo" and
 * "aroInfo" extras. It adds the device ID and app name from the "COCOARSDK" shared preferences and
 * the app version, then saves the line to the access stream. Each broadcast builds a new Cognito
 * credentials provider and recorder over the cacheDir/access_log directory, and a KinesisTask then
 * submits every record saved there.
 */
package com.dalvivo.cocoarsdk.log.kinesis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class COCOARAccessLogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // アプリーションコンテキストを利用して認証情報を取得
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                BuildConfig.IDENTITY_POOL_ID,
                Regions.AP_NORTHEAST_1
        );
        // 指定コテンツをKinesisにアクセスする
        KinesisRecorder recorder = new KinesisRecorder(
                new File(context.getCacheDir() + File.separator + "access_log"),
                Regions.AP_NORTHEAST_1,
                credentialsProvider
        );

        // If either extra does not parse as JSON, the broadcast is dropped and nothing is saved.
        String userInfoStr = intent.getStringExtra("userInfo");
        String aroInfoStr = intent.getStringExtra("aroInfo");
        JSONObject userInfo = null;
        JSONObject aroInfo;
        try {
            userInfo = new JSONObject(userInfoStr);
            aroInfo = new JSONObject(aroInfoStr);
        } catch (JSONException e) {
            return;
        }
        String aroId = aroInfo.optString("aroId");
        String parentAroId = aroInfo.optString("parentAroId");
        String subId = "";
        // Child ids start with "C". The child id moves to the subId column near the end of the
        // line, and the parent id takes the aro id column.
        if (aroId.startsWith("C")) {
            subId = aroId;
            aroId = parentAroId;
        }
        String logStr = "";
        Log.e("dev_aro",aroId+" : "+aroInfo.optString("markerId"));
        SharedPreferences sp = context.getSharedPreferences("COCOARSDK", Context.MODE_PRIVATE);
        String deviceID = sp.getString("KEY_DEVICE_ID", "");
        String appName = sp.getString("appNameForLog", "arsdksample");
        PackageManager pm = context.getPackageManager();
        // Dots are stripped from the version, so "1.2.0" becomes "120". The build's version is
        // used if the package lookup fails.
        String appVersion = BuildConfig.VERSION_NAME.replace(".", "");
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName.replace(".", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Sex, age, age band and location are sent only when the user allowed attribute use.
        // Otherwise fixed placeholders take their place (sex 9, age 0, band 0, empty location), so
        // both branches produce the same 16 columns.
        if (userInfo.optBoolean("allow", false)) {
            logStr = "jp," +
                    getRealTime(userInfo.optLong("timeDifference")) + "," +
                    "\"" + aroId + "\"," +
                    "\"" + aroInfo.optString("markerId") + "\"," +
                    "\"android\"," +
                    "\"" + userInfo.optInt("sex", 9) + "\"," +
                    "\"" + userInfo.optInt("age", 0) +  "\"," +
                    "\"" + getPeriod(userInfo) + "\"," +
                    "\"" + userInfo.optString("country") + "\"," +
                    "\"" + userInfo.optString("province") + "\"," +
                    "\"" + userInfo.optString("city") + "\"," +
                    "\"" + userInfo.optString("address") + "\"," +
                    "\"" + appVersion + "\"," +
                    "\"" + appName + "\"," +
                    "\"" + subId + "\"," +
                    "\"" + deviceID + "\"\n";
        } else {
            logStr = "jp," +
                    getRealTime(userInfo.optLong("timeDifference")) + "," +
                    "\"" + aroId + "\"," +
                    "\"" + aroInfo.optString("markerId") + "\"," +
                    "\"android\",\"9\",\"0\",\"0\",\"\",\"\",\"\",\"\"," +
                    "\"" + appVersion + "\"," +
                    "\"" + appName + "\"," +
                    "\"" + subId + "\"," +
                    "\"" + deviceID + "\"\n";
        }
        // アクセスログデータ保存処理 JpAccessLog
        recorder.saveRecord(logStr, BuildConfig.ACCESS_STREAM_NAME);
        // Writes the saved line and the allow flag to the error log.
        Log.e("dev_access",logStr+"//"+userInfo.optBoolean("allow"));

        // 送信処理がバックグランドで実行します
        new KinesisTask().execute(recorder);
    }

    /**
     * Subtracts timeDifference in milliseconds from the device clock and formats the result in the
     * default time zone. A difference of 60000, for example, moves the stamp one minute earlier.
     */
    private String getRealTime(long timeDifference){
        // 保存仕様に合わせる (yyyy-MM-dd HH:mm:ss)
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long curTime = new Date().getTime() - timeDifference;
        Date date = new Date(curTime);
        return format.format(date);
    }

    /**
     * Rounds age down to its decade and caps it at 100: 37 gives 30, 9 gives 0 and 123 gives 100.
     */
    private int getPeriod(JSONObject userInfo) {
        int age = userInfo.optInt("age", 0);
        int period = age / 10 * 10;
        if (period > 100) {
            period = 100;
        }
        return period;
    }

    /**
     * Runs off the main thread because submitAllRecords does network I/O. Any exception is only
     * printed, so the sender of the broadcast never learns of a failed send.
     */
    static class KinesisTask extends AsyncTask<KinesisRecorder, Void, Void> {
        @Override
        protected Void doInBackground(KinesisRecorder... params) {
            try {
                // デバイスに保存されていたアクセスログIDをKinesisにアクセスする
                params[0].submitAllRecords();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
