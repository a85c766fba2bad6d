/*
 * Measures a two-finger gesture from pointer indices 0 and 1, so each event must carry at least
 * two pointers. It gives their distance, the angle of the line between them and that line's
 * midpoint.
 */
package com.garvebex.tarch.util;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MotionEventUtil {

    public static float getDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public static float getRotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // Angle in degrees of the vector from pointer 1 to pointer 0, in the range -180 to 180;
        // pointer 0 at (0,1) and pointer 1 at (0,0) give 90.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public static PointF getMidPoint(MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);
    }

}
