// Stand-in for Unity's UnityPlayer, which no registry serves: a plain view that keeps the messages sent to Unity.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's com.unity3d.player.UnityPlayer. No registry serves Unity and its engine is
 * not rebuilt here, so this is an empty view with the members COCOARActivity and
 * FARUnityPlayerUtils call. UnitySendMessage keeps each message, in order, as
 * "object.method(argument)" for a test or a run to read, and logs it. Nothing answers by itself:
 * whoever plays Unity's part calls the activity's onUnity... methods.
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    private static final List<String> sentMessages = new ArrayList<>();

    private String state = "created";

    public UnityPlayer(Context context) {
        super(context);
    }

    public static synchronized void UnitySendMessage(String gameObject, String method, String argument) {
        String message = gameObject + "." + method + "(" + argument + ")";
        sentMessages.add(message);
        Log.i(TAG, "UnitySendMessage " + message);
    }

    /**
     * The messages sent so far, oldest first.
     */
    public static synchronized List<String> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    public static synchronized void clearSentMessages() {
        sentMessages.clear();
    }

    /**
     * Only a state name changes here, whereas Unity's player resumes or pauses its engine.
     */
    public void resume() {
        setState("resumed");
    }

    public void pause() {
        setState("paused");
    }

    /**
     * The activity calls this up to three times on one exit; only the first one stops the player.
     */
    public void quit() {
        setState("quit");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    /**
     * No engine runs here to consume input, so every event is left unhandled.
     */
    public boolean injectEvent(InputEvent event) {
        return false;
    }

    /**
     * Only logs the orientation, whereas Unity's player passes the new configuration on to its
     * engine.
     */
    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged orientation " + newConfig.orientation);
    }

    private void setState(String next) {
        if ("quit".equals(state)) {
            return;
        }
        state = next;
        Log.i(TAG, next);
    }
}
