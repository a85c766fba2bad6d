/*
 * Registers the two log receivers with the app's LocalBroadcastManager, so in-process broadcasts
 * carrying the access or adjust action reach them. init must run before such broadcasts are sent,
 * and deInit unregisters both receivers. The receivers live in static fields: they are created on
 * the first init and kept after deInit, so a later init reuses the same instances.
 */
package com.dalvivo.cocoarsdk.log.kinesis;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public final class COCOARKinesis {

    /**
     * Senders must use exactly these action strings for their intents to match the filters.
     */
    private static final String COCOAR_ACCESS_LOG_ACTION = "com.dalvivo.cocoarsdk.COCOAR_ACCESS_LOG_ACTION";
    private static final String COCOAR_ADJUST_LOG_ACTION = "com.dalvivo.cocoarsdk.COCOAR_ADJUST_LOG_ACTION";
    private static COCOARAccessLogReceiver accessLogReceiver;
    private static COCOARAdjustLogReceiver adjustLogReceiver;

    public static void init(Context context) {
        Log.i("COCOARSDK_KENISIS ", "version " + BuildConfig.VERSION_NAME + " Environment " + BuildConfig.FLAVOR);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter accessFilter = new IntentFilter(COCOAR_ACCESS_LOG_ACTION);
        IntentFilter adjustFilter = new IntentFilter(COCOAR_ADJUST_LOG_ACTION);

        // Creates each receiver only once, because the static fields are never reset.
        if(null == accessLogReceiver) {
            accessLogReceiver = new COCOARAccessLogReceiver();
        }

        if(null == adjustLogReceiver) {
            adjustLogReceiver = new COCOARAdjustLogReceiver();
        }

        broadcastManager.registerReceiver(accessLogReceiver, accessFilter);
        broadcastManager.registerReceiver(adjustLogReceiver, adjustFilter);
    }

    public static void deInit(Context context) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

        // The null checks skip receivers that init never created, so calling deInit before init
        // does nothing.
        if(null != accessLogReceiver) {
            broadcastManager.unregisterReceiver(accessLogReceiver);
        }

        if (null != adjustLogReceiver) {
            broadcastManager.unregisterReceiver(adjustLogReceiver);
        }
    }

}
