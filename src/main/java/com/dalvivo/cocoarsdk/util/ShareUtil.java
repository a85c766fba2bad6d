/*
 * Wraps a plain-text ACTION_SEND intent in the system chooser, so the user picks the target app
 * every time.
 */
package com.dalvivo.cocoarsdk.util;

import android.app.Activity;
import android.content.Intent;

import com.dalvivo.cocoarsdk.constants.FARConstants;

public class ShareUtil {
    /**
     * Opens the system chooser to send the text. The activity gets onActivityResult with
     * FARConstants.REQUEST_CODE_SHARE when the user comes back.
     */
    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null chooser title leaves the platform's default heading.
        activity.startActivityForResult(Intent.createChooser(intent, null), FARConstants.REQUEST_CODE_SHARE);
    }
}
