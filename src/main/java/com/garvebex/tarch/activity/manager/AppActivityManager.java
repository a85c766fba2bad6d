/*
 * A process-wide registry of open activities, reached through a lazily created singleton.
 * Activities add and remove themselves, and finishAllActivity finishes everything still listed and
 * then forgets it.
 */
package com.garvebex.tarch.activity.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities that registered themselves (BaseActivity and BaseFragmentActivity do
 * so in onCreate and leave in onDestroy), so that a whole flow can be closed at once.
 */
public class AppActivityManager {

    private static AppActivityManager instance;

    private final List<Activity> activityList = new ArrayList<>();

    private AppActivityManager() {
    }

    /**
     * Synchronized so that two first callers can't each create an instance.
     */
    public static synchronized AppActivityManager getInstance() {
        if (instance == null) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        // ArrayList.remove drops only the first matching entry, so an activity added twice would
        // stay listed once.
        activityList.remove(activity);
    }

    /**
     * Finishes every registered activity and empties the list. Activities that are not registered,
     * ArActivity among them, stay open.
     */
    public void finishAllActivity() {
        // Loops over a copy, so a removeActivity reached during the loop can't change the list
        // being iterated.
        for (Activity activity : new ArrayList<>(activityList)) {
            // Skips activities already finishing, so none gets a second finish call.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
