/*
 * Shows a GPS image inside a clickable container and reports taps on the image separately from
 * taps on the rest of the container. The layout is inflated into itself and the click handlers are
 * wired when inflation of this view finishes. showGpsImage sizes and places the image for the
 * given orientation, but only when the device type reported is 1. The host must assign
 * gpsImageClickListener before any tap, since both handlers call it without a null check.
 */
package com.garvebex.tarch.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvebex.tarch.R;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DisplayUtil;

public class GpsImageLayout extends RelativeLayout {

    private Context context;
    private RelativeLayout gpsImageRL;
    private ImageView gpsImage;
    /**
     * Public so the host can assign it; it must be non-null before the first tap.
     */
    public GpsImageClickListener gpsImageClickListener;

    public GpsImageLayout(Context context) {
        super(context);
    }

    public GpsImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GpsImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Setup happens here and not in the constructors, so an instance that is never inflated
        // has no child views.
        context = this.getContext();
        initViews();
        setonClickListener();
    }


    private void setonClickListener() {
        // The clickable image consumes its own taps, so onClickGpsImageOutside fires only for taps
        // on the container outside the image.
        gpsImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsImageClickListener.onClickGpsImageInside();
            }
        });

        gpsImageRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsImageClickListener.onClickGpsImageOutside();
            }
        });
    }

    private void initViews() {
        // Passing this as the root attaches gps_image_layout's children directly to this view.
        View layout = LayoutInflater.from(context).inflate(R.layout.gps_image_layout, this);
        gpsImageRL = (RelativeLayout) layout.findViewById(R.id.gps_rl);
        gpsImage = (ImageView) layout.findViewById(R.id.gps_image);
    }


    public void showGpsImage(int orientation) {
        // Other device types keep the image's size and position as inflated.
        if (DeviceUtil.getDeviceType(context) != 1) {
            return;
        }


        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Portrait: image 246x285dp, centred horizontally, 48dp below the top.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 246), DisplayUtil.dip2px(context, 285));
                params.setMargins(0, DisplayUtil.dip2px(context, 48), 0, 0);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                gpsImage.setLayoutParams(params);
                gpsImage.setBackgroundResource(R.drawable.gps_image);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape: image 185x214dp on the right edge, 45dp below the top and 54dp in
                // from the right.
                RelativeLayout.LayoutParams paramsLand = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 185), DisplayUtil.dip2px(context, 214));
                paramsLand.setMargins(0, DisplayUtil.dip2px(context, 45), DisplayUtil.dip2px(context, 54), 0);
                paramsLand.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                gpsImage.setLayoutParams(paramsLand);
                // The background is set in both branches; any other orientation leaves the image
                // untouched.
                gpsImage.setBackgroundResource(R.drawable.gps_image);
                break;
        }

    }


    /**
     * Inside means the image itself; outside means the rest of the container.
     */
    public interface GpsImageClickListener {
         void onClickGpsImageInside();
         void onClickGpsImageOutside();
    }
}
