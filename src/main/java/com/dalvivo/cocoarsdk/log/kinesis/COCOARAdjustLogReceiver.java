/*
 * Stores the text from the "adjustLog" extra of each broadcast as one record for the adjust
 * stream, then submits the queue in the background. A new credentials provider and recorder are
 * built for each broadcast.
 */
package com.dalvivo.cocoarsdk.log.kinesis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;

import java.io.File;

class COCOARAdjustLogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The cache directory path and "access_log" are joined with no separator. This queue is
        // therefore a sibling of the cache directory, not the access receiver's
        // cacheDir/access_log queue.
        File cacheDir = new File(context.getCacheDir() + "access_log");
        // アプリーションコンテキストを利用して認証情報を取得
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                BuildConfig.IDENTITY_POOL_ID,
                Regions.AP_NORTHEAST_1
        );
        // 指定コテンツをKinesisにアクセスする
        KinesisRecorder recorder = new KinesisRecorder(
                cacheDir,
                Regions.AP_NORTHEAST_1,
                credentialsProvider
        );
        // Saved exactly as received, with no parsing; the record text is whatever the sender put
        // in the extra.
        String data = intent.getStringExtra("adjustLog");

        // アクセスログデータ保存処理 JpAccessLog
        recorder.saveRecord(data, BuildConfig.ADJUST_STREAM_NAME);
        Log.e("dev_adjustLog",data+"//");
        // 送信処理がバックグランドで実行します
        new KinesisTask().execute(recorder);
    }

    /**
     * Like the access receiver's task: submits every record in this recorder's directory and only
     * prints failures.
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
