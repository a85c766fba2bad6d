/*
 * Image view that shows the splash drawable with CENTER_INSIDE scaling, once inflation finishes
 * and again whenever the host reports an orientation change.
 */
package com.garvebex.tarch.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garvebex.tarch.R;

/**
 * 启动视图
 *
 */
@SuppressLint("AppCompatCustomView")
public class SplashImageView extends ImageView{

    public SplashImageView(Context context) {
        super(context);
    }

    public SplashImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setImage();
    }

    /**
     * 首次进入设置启动图片。
     */
    public void setImage(){
        setImageResource(R.drawable.splash);
        // CENTER_INSIDE keeps the aspect ratio and only scales down, so the image is never
        // enlarged past its own size.
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * 当方向产生变化的时候调用，设置图片。
     */
    public void onOrientationChanged(){
        // Repeats the setImage steps so the view is set up again after rotation.
        setImageResource(R.drawable.splash);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
}
