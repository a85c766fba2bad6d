/*
 * Maps raw sensor angles to one of four screen orientations and refreshes the language settings
 * whenever that orientation changes. getInstance hands out one listener per Context, held in
 * static fields. The angle callback subtracts the device's portrait offset and sorts the result
 * into 90-degree sectors. Only a change of sector reaches the private onOrientationChanged(),
 * which builds a SettingInfo on the stored context and calls updateLanguage. As with any
 * OrientationEventListener, callbacks start only after enable() is called on the returned
 * instance.
 */
package com.garvebex.tarch.setting;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.garvebex.tarch.entity.SettingInfo;
import com.dalvivo.cocoarsdk.util.DeviceUtil;

/**
 * デバイスの向きを取得するためのクラス
 */
public class AppOrientationEventListener extends OrientationEventListener {

    /**
     * Last sector, stored as an ActivityInfo SCREEN_ORIENTATION_* constant. It starts at -1, which
     * matches none of the four constants, so the first known angle always triggers an update.
     */
    private int orientation = ORIENTATION_UNKNOWN;
    /**
     * Both static fields are shared by all callers, and the context is also what the callback
     * passes to DeviceUtil and SettingInfo.
     */
    private static AppOrientationEventListener instance;
    private static Context mContext;

    private AppOrientationEventListener(Context context) {
        super(context);
    }

    private AppOrientationEventListener(Context context, int rate) {
        super(context, rate);
    }

    /**
     * get AppOrientationEventListener instance
     * @param context Context instance
     * @return AppOrientationEventListener instance
     */
    public static AppOrientationEventListener getInstance(Context context) {
        // The same context returns the cached listener. A different context, or null, replaces
        // both the cached context and the instance.
        if(context == null || mContext != context) {
            mContext = context;
            instance = new AppOrientationEventListener(context);
        }
        return instance;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // defined orientation from degree
        // 0:top upper, 90:hold left side down, 180:top under, 270:hold right side down
        if (orientation == ORIENTATION_UNKNOWN) { //ORIENTATION_UNKNOWNは-1
            return;
        }

        // get device angle relative to portrait
        orientation = (orientation - DeviceUtil.getPortraitDegree(mContext) + 360) % 360;

        // The parameter shadows the field, so this.orientation is the stored sector. Sectors:
        // 315-359 and 0-44 are portrait, 135-224 reverse portrait, 45-134 reverse landscape, and
        // 225-314 landscape.
        if ((orientation >= 0 && orientation < 45) || orientation >= 315) {
            if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT != this.orientation) {
                this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                onOrientationChanged();
            }
        } else if (orientation >= 135 && orientation < 225) {
            if (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT != this.orientation) {
                this.orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                onOrientationChanged();
            }
        } else if (orientation >= 45 && orientation < 135) {
            if (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE != this.orientation) {
                this.orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                onOrientationChanged();
            }
        } else {
            if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE != this.orientation) {
                this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                onOrientationChanged();
            }
        }
    }

    /**
     * Each sector change builds a fresh SettingInfo from the static context.
     */
    private void onOrientationChanged() {
        // update language info
        SettingInfo settingInfo = new SettingInfo(mContext);
        settingInfo.updateLanguage();
    }
}
