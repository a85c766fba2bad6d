/*
 * Circular record button that draws a stop image scaled to its width and a progress arc over it.
 * setMax and setProgress set the arc's sweep and trigger a redraw. The first measure pass scales
 * the bitmap and computes the arc bounds once.
 */
package com.dalvivo.cocoarsdk.scan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvivo.cocoarsdk.R;

public class RecordedButton extends View{

    private Paint paint;
    private Paint paintProgress;
    private Bitmap btnImge;
    private RectF oval;
    private int btnImgW;
    private int btnImgH;
    private int measuredWidth = -1;
    private float strokeWidth;
    private int colorBlue;
    /**
     * Sweep angle of the arc in degrees, from 0 at no progress to 360 at max.
     */
    private float girthPro;
    private float rawX = -1;
    private float rawY = -1;
    private float padding;
    private float progress;     //the current progress
    private int max;    //the max progress


    public RecordedButton(Context context) {
        super(context);
        init();
    }

    public RecordedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordedButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        padding = getResources().getDimension(R.dimen.dp7);
        strokeWidth = getResources().getDimension(R.dimen.dp7);
        colorBlue = getResources().getColor(R.color.far_colorAccent);

        btnImge = BitmapFactory.decodeResource(getResources(), R.drawable.far_btn_video_stop);
        btnImgW = btnImge.getWidth();
        btnImgH = btnImge.getHeight();

        paint = new Paint();
        paint.setAntiAlias(true);
        paintProgress = new Paint();
        paintProgress.setAntiAlias(true);
        paintProgress.setColor(colorBlue);
        paintProgress.setStrokeWidth(strokeWidth);
        paintProgress.setStyle(Paint.Style.STROKE);

        oval = new RectF();
    }

    public float getCurrentPro() {
        return progress;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return this.max;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Float division: progress 15 with max 60 gives a 90 degree sweep. setMax must be given a
        // positive value first.
        girthPro = progress / max * 360;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs only on the first measure, so later size changes keep the first scale and bounds.
        if (measuredWidth == -1) {

            measuredWidth = getMeasuredWidth();
            Matrix matrix = new Matrix();
            // Scales the bitmap uniformly to the measured width, e.g. a 100 px image in a 200 px
            // view is scaled by 2.
            float scale = (float) measuredWidth / btnImgW;
            matrix.postScale(scale, scale);
            btnImge = Bitmap.createBitmap(btnImge, 0, 0, btnImgW, btnImgH, matrix, true);

            // The bounds use the width on both axes, giving a square, inset by half the stroke
            // plus padding so the stroke stays inside; with width 200, stroke 14 and padding 14
            // the oval spans 21 to 179.
            oval.left = strokeWidth / 2 + padding;
            oval.top = strokeWidth / 2 + padding;
            oval.right = measuredWidth - strokeWidth / 2 - padding;
            oval.bottom = measuredWidth - strokeWidth / 2 - padding;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(rawX == -1){
            rawX = getX();
            rawY = getY();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(btnImge, 0, 0, paint);
        // 270 degrees is the top of the oval, and a positive sweep grows clockwise from there.
        canvas.drawArc(oval, 270, girthPro, false, paintProgress);
    }
}
