/*
 * Shows a GPS message panel over its parent, either the localized default title, body and link or
 * a caller-supplied gpsMessage. onFinishInflate inflates gps_outside_msg_layout into this view,
 * caches the child views, wires the taps and reads deviceType. showOutRl must run only after that,
 * because it uses the cached views and deviceType. Each showOutRl call gives the panel and its
 * scroll view new layout params, chosen by which text is shown, by deviceType and by orientation.
 * Taps on the link and on the backdrop go to gpsMsgOutsideClickListener, which the owner assigns.
 */
package com.garvebex.tarch.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvebex.tarch.R;
import com.garvebex.tarch.entity.SettingInfo;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DisplayUtil;

/**
 * Overlay for the GPS-out message. With an empty gpsMessage it shows the localized title, body and
 * link; otherwise it shows gpsMessage alone. Its size depends on deviceType and orientation.
 */
public class GpsOutSideLayout extends RelativeLayout {

    /**
     * Outermost container of the inflated layout. Its click handler calls onClickGpsMsgOutside and
     * then rewinds the scroll view.
     */
    private RelativeLayout gpsOutFullView;
    /**
     * Box that showOutRl sizes and places; its layout params are replaced on every call for
     * orientations 1 and 2.
     */
    private RelativeLayout gpsOutParentView;
    /**
     * Consumes every touch it receives; see setonClickListener.
     */
    private RelativeLayout gpsOutView;
    /**
     * Holds the body text. showOutRl places it below gps_out_title, and the backdrop click scrolls
     * it back to the top.
     */
    private ScrollView gpsOutScrollView;
    private TextView gpsOutTV;
    private TextView gpsOutTitleTV;
    private TextView gpsLink;
    /**
     * Taken from getContext in onFinishInflate and null until then, so no other method may run
     * earlier.
     */
    private Context context;

    /**
     * Read on every showOutRl call. Null or empty selects the default texts; anything else becomes
     * the body, with the title and link hidden. Set it before calling showOutRl.
     */
    public String gpsMessage;

    /**
     * Created once in onFinishInflate. Only updateLanguage is used, just before the default
     * strings are read.
     */
    private SettingInfo settingInfo;
    /**
     * Read once from DeviceUtil in onFinishInflate and used by showOutRl to pick sizes, so a
     * device type that changes later is not seen.
     */
    private int deviceType;

    public GpsOutSideLayout(Context context) {
        super(context);
    }

    public GpsOutSideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GpsOutSideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // context must be set before SettingInfo and initViews, which both use it. The views must
        // exist before setonClickListener attaches listeners to them.
        super.onFinishInflate();
        context = getContext();
        settingInfo = new SettingInfo(context);
        initViews();
        setonClickListener();
        deviceType = DeviceUtil.getDeviceType(context);
    }

    private void setonClickListener() {
        // gpsMsgOutsideClickListener is read only when a tap happens, so it can be assigned any
        // time before the first tap.
        gpsLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsMsgOutsideClickListener.onClickGpsLink();
            }
        });

        // Returning true consumes every touch on the inner box, so no touch inside it is passed on
        // to its ancestors or to views beneath it.
        gpsOutView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The listener runs before the scroll reset, so the next time the panel is shown its text
        // starts at the top.
        gpsOutFullView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsMsgOutsideClickListener.onClickGpsMsgOutside();
                if (gpsOutScrollView != null) {
                    gpsOutScrollView.scrollTo(0, 0);
                }
            }
        });
    }

    private void initViews() {
        // Passing this as root attaches the layout's views to this view. The returned view is
        // therefore this layout itself, and the lookups below search its new children.
        View gps_out_view = LayoutInflater.from(context).inflate(R.layout.gps_outside_msg_layout, this);
        gpsOutFullView = (RelativeLayout) gps_out_view.findViewById(R.id.gps_out_allview);
        gpsOutParentView = (RelativeLayout) gps_out_view.findViewById(R.id.gps_out_parent_rl);
        gpsOutView = (RelativeLayout) gps_out_view.findViewById(R.id.gps_out_rl);
        gpsOutScrollView = (ScrollView) gps_out_view.findViewById(R.id.gps_out_scroll);
        gpsOutTV = (TextView) gps_out_view.findViewById(R.id.gps_out_tv);
        gpsOutTitleTV = (TextView) gps_out_view.findViewById(R.id.gps_out_title);
        gpsLink = (TextView) gps_out_view.findViewById(R.id.link_tv);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both take the default-text branch. An orientation
     * other than 1 or 2 keeps whatever layout params were set before, except deviceType 3 in the
     * custom-message branch, which ignores orientation.
     */
    public void showOutRl(int orientation) {
        if (TextUtils.isEmpty(gpsMessage)) {
            gpsOutTitleTV.setVisibility(VISIBLE);
            gpsLink.setVisibility(VISIBLE);
            // Runs before gpsMsgOutsideSetText reads the string resources, so any language change
            // it applies is in place when the texts are fetched.
            settingInfo.updateLanguage();
            // Any deviceType other than 1 gets a centred panel of 300 by 430 in portrait, or 300
            // wide and 0.7 of the screen height in landscape, with 18 on every side of the text.
            // deviceType 1 gets the 260-wide layouts in the else branch.
            if (deviceType != 1) {
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 300), DisplayUtil.dip2px(context, 430));
                        layoutParams.addRule(CENTER_IN_PARENT);
                        gpsOutParentView.setLayoutParams(layoutParams);

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18));
                        // BELOW keeps the text under the title, which this branch has just made
                        // visible.
                        lp.addRule(BELOW, R.id.gps_out_title);
                        gpsOutScrollView.setLayoutParams(lp);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        // The cast truncates: a screen height of 1080 gives 756, while the width
                        // still goes through dip2px.
                        RelativeLayout.LayoutParams layoutParamsLandscape = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 300), (int) (DeviceUtil.getScreenHeight(context) * 0.7));
                        layoutParamsLandscape.addRule(CENTER_IN_PARENT);
                        gpsOutParentView.setLayoutParams(layoutParamsLandscape);

                        RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lpl.setMargins(DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18));
                        lpl.addRule(BELOW, R.id.gps_out_title);
                        gpsOutScrollView.setLayoutParams(lpl);
                        break;
                }
            } else {
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        // The height is 0.6 of the screen height; for example 1920 gives 1152
                        // after truncation.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 260), (int) (DeviceUtil.getScreenHeight(context) * 0.6));
                        layoutParams.addRule(CENTER_IN_PARENT);
                        gpsOutParentView.setLayoutParams(layoutParams);

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The top margin of 20 and bottom margin of 17 differ from the 18 used for
                        // other device types.
                        lp.setMargins(DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 17));
                        lp.addRule(BELOW, R.id.gps_out_title);
                        gpsOutScrollView.setLayoutParams(lp);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        // Fills the parent height minus the 22 top and 72 bottom margins and is
                        // centred only horizontally, unlike the other cases, which centre in both
                        // directions.
                        RelativeLayout.LayoutParams layoutParamsLandscape = new RelativeLayout.LayoutParams((DisplayUtil.dip2px(context, 260)), ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParamsLandscape.addRule(CENTER_HORIZONTAL);
                        layoutParamsLandscape.setMargins(0, DisplayUtil.dip2px(context, 22), 0, DisplayUtil.dip2px(context, 72));
                        gpsOutParentView.setLayoutParams(layoutParamsLandscape);

                        RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lpl.setMargins(DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 17));
                        lpl.addRule(BELOW, R.id.gps_out_title);
                        gpsOutScrollView.setLayoutParams(lpl);
                        break;
                }
            }

            // Runs after the layout is set and fills all three texts from resources.
            gpsMsgOutsideSetText();
        } else {
            // gpsMessage is shown as it is, and updateLanguage is not called on this path.
            gpsOutTV.setText(gpsMessage);
            gpsOutTitleTV.setVisibility(GONE);
            gpsLink.setVisibility(GONE);
            // In this branch deviceType 2 gets the 300-wide layouts and 3 always gets 300 by 430,
            // whatever the orientation. Every other value, 1 included, gets the 260-wide layouts,
            // whereas in the default-text branch only deviceType 1 gets them.
            if (deviceType == 2) {
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 300), DisplayUtil.dip2px(context, 430));
                        layoutParams.addRule(CENTER_IN_PARENT);
                        gpsOutParentView.setLayoutParams(layoutParams);

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18));
                        lp.addRule(BELOW, R.id.gps_out_title);
                        gpsOutScrollView.setLayoutParams(lp);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        RelativeLayout.LayoutParams layoutParamsLandscape = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 300), (int) (DeviceUtil.getScreenHeight(context) * 0.7));
                        layoutParamsLandscape.addRule(CENTER_IN_PARENT);
                        gpsOutParentView.setLayoutParams(layoutParamsLandscape);

                        RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lpl.setMargins(DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18));
                        lpl.addRule(BELOW, R.id.gps_out_title);
                        gpsOutScrollView.setLayoutParams(lpl);
                        break;
                }
            } else if (deviceType == 3) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 300), DisplayUtil.dip2px(context, 430));
                layoutParams.addRule(CENTER_IN_PARENT);
                gpsOutParentView.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18));
                lp.addRule(BELOW, R.id.gps_out_title);
                gpsOutScrollView.setLayoutParams(lp);
            } else {
                // Portrait text margins here are 15, 17, 15, 17 and landscape margins are 17 all
                // round, unlike the 15, 20, 15, 17 of the default-text branch.
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 260), (int) (DeviceUtil.getScreenHeight(context) * 0.6));
                        layoutParams.addRule(CENTER_IN_PARENT);
                        gpsOutParentView.setLayoutParams(layoutParams);

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 17), DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 17));
                        lp.addRule(BELOW, R.id.gps_out_title);
                        gpsOutScrollView.setLayoutParams(lp);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        RelativeLayout.LayoutParams layoutParamsLandscape = new RelativeLayout.LayoutParams((DisplayUtil.dip2px(context, 260)), ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParamsLandscape.addRule(CENTER_HORIZONTAL);
                        layoutParamsLandscape.setMargins(0, DisplayUtil.dip2px(context, 22), 0, DisplayUtil.dip2px(context, 72));
                        gpsOutParentView.setLayoutParams(layoutParamsLandscape);

                        RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lpl.setMargins(DisplayUtil.dip2px(context, 17), DisplayUtil.dip2px(context, 17), DisplayUtil.dip2px(context, 17), DisplayUtil.dip2px(context, 17));
                        lpl.addRule(BELOW, R.id.gps_out_title);
                        gpsOutScrollView.setLayoutParams(lpl);
                        break;
                }
            }
        }
    }

    /**
     * Public, so the default texts can be refreshed without resizing. It always writes the default
     * body into gpsOutTV, replacing any custom gpsMessage shown there.
     */
    public void gpsMsgOutsideSetText() {
        gpsOutTV.setText(context.getString(R.string.gps_msg_default));
        gpsOutTitleTV.setText(context.getString(R.string.gps_msg_title));
        gpsLink.setText(context.getString(R.string.gps_link));
    }

    /**
     * Implemented by the owner. onClickGpsMsgOutside fires on a tap on gpsOutFullView, and
     * onClickGpsLink on a tap on the link text.
     */
    public interface GpsMsgOutsideClickListener {
        void onClickGpsMsgOutside();

        void onClickGpsLink();
    }

    /**
     * Public and assigned by the owner. Both click handlers call it directly, so it must be set
     * before the panel can be tapped.
     */
    public GpsMsgOutsideClickListener gpsMsgOutsideClickListener;
}
