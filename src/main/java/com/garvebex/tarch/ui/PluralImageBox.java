/*
 * Rotates a centered message panel to match a screen orientation. setContext must be called after
 * the child views exist, since it caches the context and looks up the plural_image_message child.
 * showView then uses both to rotate the whole box and to give that child a centered, wrap-content
 * layout with equal side margins taken as a share of screen width. Landscape cases use 15% margins
 * and portrait cases use 10%.
 */
package com.garvebex.tarch.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garvebex.tarch.R;
import com.dalvivo.cocoarsdk.util.DeviceUtil;

public class PluralImageBox extends RelativeLayout {

    private RelativeLayout messageRL;
    private Context context;

    public PluralImageBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PluralImageBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PluralImageBox(Context context) {
        super(context);
    }

    public void setContext() {
        context = getContext();
        messageRL = findViewById(R.id.plural_image_message);
    }

    /**
     * The orientation picks the box rotation: landscape gives 90°, portrait or -1 gives 0°, reverse
     * landscape gives 270° and reverse portrait gives 180°.
     * Any other value leaves rotation and message layout unchanged.
     */
    public void showView(int orientation) {
        // A fresh LayoutParams is built on each call, so any rules or margins the message child
        // had from XML are replaced whenever a known orientation is passed.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                this.setRotation(90);
                layoutParams.addRule(CENTER_IN_PARENT);
                // Example: on a 1080-pixel-wide screen, 0.15F gives 162 pixels on each side, cast
                // down to int.
                layoutParams.setMargins((int) (DeviceUtil.getScreenWidth(context) * 0.15F), 0, (int) (DeviceUtil.getScreenWidth(context) * 0.15F), 0);
                messageRL.setLayoutParams(layoutParams);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            // In ActivityInfo, -1 is SCREEN_ORIENTATION_UNSPECIFIED, which is handled the same as
            // portrait here.
            case -1:
                this.setRotation(0);
                layoutParams.addRule(CENTER_IN_PARENT);
                // Example: on a 1080-pixel-wide screen, 0.1F gives 108 pixels on each side.
                layoutParams.setMargins((int) (DeviceUtil.getScreenWidth(context) * 0.1F), 0, (int) (DeviceUtil.getScreenWidth(context) * 0.1F), 0);
                messageRL.setLayoutParams(layoutParams);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                this.setRotation(270);
                layoutParams.addRule(CENTER_IN_PARENT);
                layoutParams.setMargins((int) (DeviceUtil.getScreenWidth(context) * 0.15F), 0, (int) (DeviceUtil.getScreenWidth(context) * 0.15F), 0);
                messageRL.setLayoutParams(layoutParams);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                setRotation(180);
                layoutParams.addRule(CENTER_IN_PARENT);
                layoutParams.setMargins((int) (DeviceUtil.getScreenWidth(context) * 0.1F), 0, (int) (DeviceUtil.getScreenWidth(context) * 0.1F), 0);
                messageRL.setLayoutParams(layoutParams);
                break;
            default:
                break;
        }
    }
}
