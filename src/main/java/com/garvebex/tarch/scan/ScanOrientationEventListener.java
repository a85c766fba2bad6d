/*
 * Turns raw sensor angles into one of four screen orientations. On each change it rotates the scan
 * UI controls to stay upright, repositions the camera-switch button, and notifies a listener. All
 * the control setters and setOnOrientationChangedListener must be called before the listener is
 * enabled. showViews and onOrientationChanged use those references without null checks.
 */
package com.garvebex.tarch.scan;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;
import android.view.ViewPropertyAnimator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvebex.tarch.entity.SettingInfo;
import com.garvebex.tarch.ui.TimeProgressBar;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DisplayUtil;

public class ScanOrientationEventListener extends OrientationEventListener {

    /**
     * Starts as ORIENTATION_UNKNOWN, which matches none of the four screen orientations, so the
     * first reading that falls in a band always fires a change.
     */
    public int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * Last target rotation applied to the controls: 0, 90, 180 or -90. It is public so other code
     * can read the current angle.
     */
    public float toDegrees;
    private ImageButton switchCameraBtn;
    private ImageButton recordBtn;
    private ImageButton snapshotBtn;
    private TimeProgressBar timeProgressBar;
    private ImageButton shutterBtn;
    private ImageButton closeContentButton;
    private ImageButton closeRecordBtn;
    private TextView timeTV;
    private Context context;
    /**
     * Time of the last accepted orientation change, used for the 200 ms throttle.
     */
    private long lastChangedTimeMills;
    private ViewPropertyAnimator shutterViewPropertyAnimator;
    private ViewPropertyAnimator closeViewPropertyAnimator;
    private ViewPropertyAnimator recordViewPropertyAnimator;
    private ViewPropertyAnimator switchViewPropertyAnimator;
    private ViewPropertyAnimator snapshoViewPropertyAnimator;
    private ViewPropertyAnimator timeProgressBarPropertyAnimator;
    private ViewPropertyAnimator timeTVPropertyAnimator;
    private ViewPropertyAnimator closeRecordPropertyAnimator;
    private ViewPropertyAnimator infoViewPropertyAnimator;
    private ImageButton infoButton;
    private OnOrientationChangedListener onOrientationChangedListener;
    /**
     * A value of 1 selects a 10 dp side margin for the switch button in landscape; any other value
     * gives 20 dp.
     */
    private int deviceType;

    public ScanOrientationEventListener(Context context) {
        super(context);
        this.context = context;
    }

    public ScanOrientationEventListener(Context context, int rate) {
        super(context, rate);
        this.context = context;
    }

    public void setDeviceType(int type) {
        this.deviceType = type;
    }

    public void setInfoButton(ImageButton infoButton) {
        this.infoButton = infoButton;
    }

    public void setSwitchCameraBtn(ImageButton switchCameraBtn) {
        this.switchCameraBtn = switchCameraBtn;
    }

    public void setRecordBtn(ImageButton recordBtn) {
        this.recordBtn = recordBtn;
    }

    public void setSnapshotBtn(ImageButton snapshotBtn) {
        this.snapshotBtn = snapshotBtn;
    }

    public void setTimeProgressBar(TimeProgressBar timeProgressBar, TextView timeTV) {
        this.timeProgressBar = timeProgressBar;
        this.timeTV = timeTV;
    }

    public void setShutterBtn(ImageButton shutterBtn) {
        this.shutterBtn = shutterBtn;
    }

    public void setCloseContentButton(ImageButton closeContentButton) {
        this.closeContentButton = closeContentButton;
    }

    public void setCloseRecordBtn(ImageButton closeRecordBtn) {
        this.closeRecordBtn = closeRecordBtn;
    }


    public void setOnOrientationChangedListener(OnOrientationChangedListener onOrientationChangedListener) {
        this.onOrientationChangedListener = onOrientationChangedListener;
    }

    @Override
    public void onOrientationChanged(int value) {
        // The sensor reports ORIENTATION_UNKNOWN when the device is near flat; the last
        // orientation is kept.
        if (value == OrientationEventListener.ORIENTATION_UNKNOWN) return;

        //Callback too frequently ,Don't need to executed to frequently
        if (System.currentTimeMillis() - lastChangedTimeMills < 200) {
            // The clock is reset only when an orientation actually changes, so readings are
            // dropped for 200 ms after each change, and not after readings that change nothing.
            return;
        }

        // Removes the device's portrait offset and wraps into 0..359. For example, value 5 with an
        // offset of 90 gives (5 - 90 + 360) % 360 = 275, which is landscape; with offset 0, value
        // 95 gives 95, which is reverse landscape.
        int currentDegree = (value - DeviceUtil.getPortraitDegree(context) + 360) % 360;

        // Each band is 40 degrees wide around 0, 90, 180 and 270. Angles in the gaps between bands
        // (20–70, 110–160, 200–250, 290–340) keep the current orientation, so the result does not
        // flicker near a boundary.
        if ((currentDegree >= 0 && currentDegree < 20) || (currentDegree >= 340)) {
            if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT != orientation) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                showViews();
                // The listener is called only after showViews has updated toDegrees, so it can
                // read the new angle.
                onOrientationChangedListener.OnOrientationChanged(orientation);
                lastChangedTimeMills = System.currentTimeMillis();
            }
        } else if (currentDegree >= 160 && currentDegree < 200) {
            if (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT != orientation) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                showViews();
                onOrientationChangedListener.OnOrientationChanged(orientation);
                lastChangedTimeMills = System.currentTimeMillis();
            }
        } else if (currentDegree >= 70 && currentDegree < 110) {
            if (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE != orientation) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                showViews();
                onOrientationChangedListener.OnOrientationChanged(orientation);
                lastChangedTimeMills = System.currentTimeMillis();
            }
        } else if (currentDegree >= 250 && currentDegree < 290) {
            if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE != orientation) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                showViews();
                onOrientationChangedListener.OnOrientationChanged(orientation);
                lastChangedTimeMills = System.currentTimeMillis();
            }
        }


    }


    private void showViews() {

        // Builds a SettingInfo and calls updateLanguage on each orientation change, before any
        // views are touched.
        SettingInfo settingInfo = new SettingInfo(context);
        settingInfo.updateLanguage();

        // A new 40×40 dp params object is made on each call because addRule adds up rules. Reusing
        // one object would carry, for example, ALIGN_PARENT_TOP from portrait into a landscape
        // layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 40), DisplayUtil.dip2px(context, 40));

        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                toDegrees = 0;

                switchBtnPortrait(params);

                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                toDegrees = 90;

                switchBtnLandscape(params);
                break;
            // Reverse portrait rotates the icons by 180 degrees but keeps the portrait placement
            // of the switch button.
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                toDegrees = 180;

                switchBtnPortrait(params);

                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                toDegrees = -90;

                switchBtnReverseLandscape(params);
                break;

            default:
                toDegrees = 0;
                switchBtnPortrait(params);
                break;
        }

        // Cancelling first stops any half-finished rotation. Because rotation() targets an
        // absolute angle, each control ends at toDegrees after 500 ms, however many changes came
        // before.
        if (shutterViewPropertyAnimator != null) shutterViewPropertyAnimator.cancel();
        shutterViewPropertyAnimator = shutterBtn.animate();
        shutterViewPropertyAnimator.setDuration(500);
        shutterViewPropertyAnimator.rotation(toDegrees);

        if (snapshoViewPropertyAnimator != null) snapshoViewPropertyAnimator.cancel();
        snapshoViewPropertyAnimator = snapshotBtn.animate();
        snapshoViewPropertyAnimator.setDuration(500);
        snapshoViewPropertyAnimator.rotation(toDegrees);

        if (recordViewPropertyAnimator != null) recordViewPropertyAnimator.cancel();
        recordViewPropertyAnimator = recordBtn.animate();
        recordViewPropertyAnimator.setDuration(500);
        recordViewPropertyAnimator.rotation(toDegrees);

        if (timeProgressBarPropertyAnimator != null) timeProgressBarPropertyAnimator.cancel();
        timeProgressBarPropertyAnimator = timeProgressBar.animate();
        timeProgressBarPropertyAnimator.setDuration(500);
        timeProgressBarPropertyAnimator.rotation(toDegrees);

        if (timeTVPropertyAnimator != null) timeTVPropertyAnimator.cancel();
        timeTVPropertyAnimator = timeTV.animate();
        timeTVPropertyAnimator.setDuration(500);
        timeTVPropertyAnimator.rotation(toDegrees);

        if (closeViewPropertyAnimator != null) closeViewPropertyAnimator.cancel();
        closeViewPropertyAnimator = closeContentButton.animate();
        closeViewPropertyAnimator.setDuration(500);
        closeViewPropertyAnimator.rotation(toDegrees);

        if (closeRecordPropertyAnimator != null) closeRecordPropertyAnimator.cancel();
        closeRecordPropertyAnimator = closeRecordBtn.animate();
        closeRecordPropertyAnimator.setDuration(500);
        closeRecordPropertyAnimator.rotation(toDegrees);

        if (switchViewPropertyAnimator != null) switchViewPropertyAnimator.cancel();
        switchViewPropertyAnimator = switchCameraBtn.animate();
        switchViewPropertyAnimator.setDuration(500);
        switchViewPropertyAnimator.rotation(toDegrees);

    }

    private void switchBtnPortrait(RelativeLayout.LayoutParams params) {
        // In portrait the switch button sits in the top-right corner, 15 dp from the top and 12 dp
        // from the right.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 12), 0);

        switchCameraBtn.setLayoutParams(params);
    }


    private void switchBtnLandscape(RelativeLayout.LayoutParams params) {
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        if (deviceType != 1) {
            // In landscape the button moves to the bottom-right corner, 92 dp up from the bottom.
            params.setMargins(0, 0, DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 92));
        } else {
            params.setMargins(0, 0, DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 92));
        }


        switchCameraBtn.setLayoutParams(params);
    }

    private void switchBtnReverseLandscape(RelativeLayout.LayoutParams params) {
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This mirrors the landscape placement onto the left edge, with the same 92 dp bottom
        // margin.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        if (deviceType != 1) {
            params.setMargins(DisplayUtil.dip2px(context, 20), 0, 0, DisplayUtil.dip2px(context, 92));
        } else {
            params.setMargins(DisplayUtil.dip2px(context, 10), 0, 0, DisplayUtil.dip2px(context, 92));
        }


        switchCameraBtn.setLayoutParams(params);
    }

    /**
     * Receives the ActivityInfo SCREEN_ORIENTATION constant chosen by onOrientationChanged, once
     * per change.
     */
    public interface OnOrientationChangedListener {
        void OnOrientationChanged(int orientation);
    }


}
