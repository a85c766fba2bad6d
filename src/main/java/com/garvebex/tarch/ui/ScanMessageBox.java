/*
 * Repositions this box within its parent whenever onOrientationChanged is called, choosing layout
 * rules from the stored device type and the current orientation.
 */
package com.garvebex.tarch.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DisplayUtil;

public class ScanMessageBox extends RelativeLayout {
    private int deviceType;

    public ScanMessageBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScanMessageBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanMessageBox(Context context) {
        super(context);
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void onOrientationChanged() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only device type 1 in portrait gets a top-aligned, horizontally centered placement
        // pushed down by the dip2px value of 185; every other case is centered in the parent.
        // deviceType stays 0 until setDeviceType is called.
        if (deviceType == 1) {
            if (DeviceUtil.isPortrait(getContext())) {
                layoutParams.addRule(ALIGN_PARENT_TOP);
                layoutParams.addRule(CENTER_HORIZONTAL);
                layoutParams.setMargins(0, DisplayUtil.dip2px(getContext(), 185), 0, 0);
            } else {
                layoutParams.addRule(CENTER_IN_PARENT);
            }
        } else {
            layoutParams.addRule(CENTER_IN_PARENT);
        }
        // New params replace the old ones on each call, so rules from an earlier orientation do
        // not carry over.
        setLayoutParams(layoutParams);
    }
}
