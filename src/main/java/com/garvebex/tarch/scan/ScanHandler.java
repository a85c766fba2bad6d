/*
 * Turns messages posted to the main looper into scan-mode switches on ArActivity. A message whose
 * what is not one of the two constants is ignored.
 */
package com.garvebex.tarch.scan;

import android.os.Handler;
import android.os.Message;

import com.garvebex.tarch.ArActivity;

import java.lang.ref.WeakReference;

public class ScanHandler extends Handler {

    public static final int WHAT_BEFORE_SCAN = 100;
    public static final int WHAT_SCANNING = 101;

    /**
     * Held weakly so pending messages do not keep a finished activity alive. Messages that arrive
     * after it has been collected are dropped.
     */
    private final WeakReference<ArActivity> activityRef;

    public ScanHandler(ArActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ArActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case WHAT_BEFORE_SCAN: {
                activity.enterBeforeScanMode();
                break;
            }
            case WHAT_SCANNING: {
                activity.enterScanningMode();
                break;
            }

        }
    }
}
