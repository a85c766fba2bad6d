/*
 * Draws a pie-style loading indicator: a translucent grey rounded panel, a white wedge whose sweep
 * in degrees comes from updateProgress, and a white outline ring around the wedge's bounds. Paints
 * and rectangles are built once in init after inflation. Each updateProgress call stores the value
 * and asks for a redraw, and onDraw then paints from those shared fields.
 */
package com.garvebex.tarch.ui;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvivo.cocoarsdk.util.DisplayUtil;

public class LoadProgressBar extends View {

    private Paint paintCIR; //画笔 圆形
    private RectF backgroundRect; //背景矩形
    private RectF progressRect; //扇形矩形
    private Paint paintANN; //画笔 圆圈
    private Paint recPaint; //画笔 背景矩形
    private float progress; //需要赋值的  进度值 度数


    public LoadProgressBar(Context context) {
        super(context);
    }

    public LoadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init runs only here, so the paint and rectangle fields stay null unless the view is
        // inflated from a layout, and onDraw relies on them.
        init();
    }

    private void init() {
        // The wedge bounds span 70 by 70 in the values passed to dip2px, so the pie and ring are
        // round, and they sit inside the 194 by 135 panel.
        progressRect = new RectF(DisplayUtil.dip2px(getContext(), 62), DisplayUtil.dip2px(getContext(), 14),
                DisplayUtil.dip2px(getContext(), 132), DisplayUtil.dip2px(getContext(), 84));
        backgroundRect = new RectF(0, 0, DisplayUtil.dip2px(getContext(), 194), DisplayUtil.dip2px(getContext(), 135));
        paintCIR = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCIR.setColor(Color.WHITE);
        // One inner blur filter is shared by both white paints, so the wedge and ring edges are
        // softened alike.
        BlurMaskFilter bf = new BlurMaskFilter(8, BlurMaskFilter.Blur.INNER);
        paintCIR.setMaskFilter(bf);
        paintANN = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintANN.setColor(Color.WHITE);
        paintANN.setMaskFilter(bf);
        paintANN.setStyle(Paint.Style.STROKE);
        paintANN.setStrokeWidth(5);
        recPaint = new Paint();
        // An alpha of 170 out of 255 keeps the grey panel partly see-through.
        int color = Color.argb(170, 89, 89, 89);
        recPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.drawRoundRect(backgroundRect, 40, 40, recPaint);
        // Android measures angles clockwise from three o'clock, so a start of 270 puts the wedge's
        // edge at twelve o'clock; with the center included, a progress of 90 fills the top-right
        // quarter as a pie slice.
        canvas.drawArc(progressRect, 270, progress, true, paintCIR);
        canvas.drawArc(progressRect, 0, 360, true, paintANN);
        canvas.restore();
    }

    public void updateProgress(float currentProgress) {
        // Negative input is clamped to 0, so no wedge is drawn; larger values are stored as given,
        // and invalidate schedules onDraw to repaint.
        this.progress = currentProgress < 0 ? 0 : currentProgress;
        invalidate();
    }
}
