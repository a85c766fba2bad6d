/*
 * An image view that restarts its scan-line animation when the orientation changes.
 */
package com.garvebex.tarch.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garvebex.tarch.ArActivity;
import com.garvebex.tarch.R;

@SuppressLint("AppCompatCustomView")
public class ScanLine extends ImageView {
    public ScanLine(Context context) {
        super(context);
    }

    public ScanLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onOrientationChanged(ArActivity.State state) {
        // The view is always redrawn, but the animation restarts only in the SCANNING state;
        // clearAnimation stops any running copy first, so the loaded anim_scan_line starts from
        // its beginning.
        invalidate();
        if (state == ArActivity.State.SCANNING) {
            clearAnimation();
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_scan_line));
        }
    }
}
