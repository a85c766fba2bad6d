/*
 * Wraps a download progress bar and its text label, inflated from downloadbar when this view
 * finishes inflating. updateProgress and setDownLoadBarText pass values to those children, and
 * onOrientationChanged recomputes the bar's position from the screen size and deviceType.
 */
package com.garvebex.tarch.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvebex.tarch.R;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DisplayUtil;

public class LoadBar extends RelativeLayout {
    private LoadProgressBar downloadProgressBar;
    private TextView textView;
    /**
     * Defaults to 0, which takes the non-1 branch in onOrientationChanged. Set it before that
     * call.
     */
    private int deviceType;

    public LoadBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadBar(Context context) {
        super(context);
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        View downloadbar = LayoutInflater.from(getContext()).inflate(R.layout.downloadbar, this);
        downloadProgressBar = (LoadProgressBar) downloadbar.findViewById(R.id.downloadProgressBar);
        textView = (TextView) downloadbar.findViewById(R.id.tv_downLoad);
    }

    public void setDownLoadBarText(String tv) {
        textView.setText(tv);
    }

    /**
     * The size stays WRAP_CONTENT; only the left and top margins move the bar. They are computed
     * from a fresh screen size each time, so call this after every rotation.
     */
    public void onOrientationChanged() {
        Point point = DeviceUtil.getScreenSize(getContext());

        int width = point.x;
        int height = point.y;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example: a 1080 by 1920 screen gives a left margin of 540 minus dip2px(97.0f) and a top
        // margin of 960 minus dip2px(67.5f). deviceType 1 keeps that left margin but uses a top of
        // dip2px(165) in portrait, or height minus dip2px(265) in landscape.
        if (deviceType != 1) {
            layoutParams.setMargins(width / 2 - DisplayUtil.dip2px(getContext(), 97.0f),
                    height / 2 - DisplayUtil.dip2px(getContext(), 67.5f), 0, 0);
        } else {
            if (DeviceUtil.isPortrait(getContext())) {
                layoutParams.setMargins(width / 2 - DisplayUtil.dip2px(getContext(), 97.0f), DisplayUtil.dip2px(getContext(), 165), 0, 0);
            } else {
                layoutParams.setMargins(width / 2 - DisplayUtil.dip2px(getContext(), 97.0f), height-DisplayUtil.dip2px(getContext(), 265), 0, 0);
            }
        }
        setLayoutParams(layoutParams);
        invalidate();
    }

    public void updateProgress(float progress) {

        downloadProgressBar.updateProgress(progress);
    }


}
