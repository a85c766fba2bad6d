/*
 * Converts density units using the context's display metrics.
 */
package com.dalvivo.cocoarsdk.util;

import android.content.Context;

public class DisplayUtil {
    /**
     * dp to px, rounded: 10 dp at density 3 gives 30 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values half up.
        return (int) (dpValue * scale + 0.5f);
    }
}
