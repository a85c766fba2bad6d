// Stand-in for Firebase Analytics, which needs a registered Firebase project and Google's servers.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google's Firebase Analytics. The served library needs a registered Firebase
 * project and Google's servers, which can't be had here, so this one keeps each event, in order,
 * as "name{key=value, ...}" for a test or a run to read, and logs it. getInstance takes a null
 * context: LinkBar and ImageLinkBar call it with a null activity while they inflate.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final List<String> events = new ArrayList<>();

    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Events are only kept and logged here, whereas Firebase Analytics also checks event names and
     * parameters and uploads events to Google's servers.
     */
    public synchronized void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name).append("{");
        if (params != null) {
            String separator = "";
            for (String key : params.keySet()) {
                event.append(separator).append(key).append("=").append(params.get(key));
                separator = ", ";
            }
        }
        event.append("}");
        events.add(event.toString());
        Log.i(TAG, "logEvent " + event);
    }

    /**
     * The events logged so far, oldest first.
     */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized void clearLoggedEvents() {
        events.clear();
    }
}
