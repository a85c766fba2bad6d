/*
 * Static helpers that the screen tests import. next and target read the intent a screen started,
 * and idle runs the main looper's due tasks. swipe, tap and tapBottomBar act as a user would, and
 * swipe sends real touch events through the window's root view.
 */
package com.garvebex.tarch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** What the screen tests do as a user: touches through the window, and where a screen went. */
final class Screens {

    private Screens() {
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down on the view at fromX (a share of its width), moved to toX and lifted. */
    static void swipe(View view, float fromX, float toX) {
        // Idles first, so layout has run and the view has a size and a place in the window before
        // it is touched.
        idle();
        touch(view, MotionEvent.ACTION_DOWN, fromX);
        touch(view, MotionEvent.ACTION_MOVE, toX);
        touch(view, MotionEvent.ACTION_UP, toX);
        idle();
    }

    static void tap(View view) {
        swipe(view, 0.5f, 0.5f);
    }

    /** The bottom bar drops a tap within 500 ms of the one before (ClickUtil, on the wall clock). */
    static void tapBottomBar(Activity activity, int buttonId) throws InterruptedException {
        // Sleeps on the wall clock, since that is the clock the bottom bar's throttle reads. Each
        // call therefore costs half a second of real test time.
        Thread.sleep(500);
        activity.findViewById(buttonId).performClick();
    }

    private static void touch(View view, int action, float x) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // x is a share of the width from the view's left edge in window coordinates, and y is the
        // view's vertical middle. For example, a view 200 px wide at window x 10 gets x 110 for
        // 0.5.
        MotionEvent event = MotionEvent.obtain(now, now, action,
                at[0] + view.getWidth() * x, at[1] + view.getHeight() / 2f, 0);
        // Dispatching from the root view lets the window's own hit-testing pick the target, as a
        // real touch would, so an overlapping view would take the event.
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }
}
