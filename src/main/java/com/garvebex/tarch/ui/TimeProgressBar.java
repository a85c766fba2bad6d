/*
 * Draws a circular progress indicator for recording time as a white disc, a grey ring and a red
 * arc. The arc starts at the top and sweeps clockwise by the progress angle. updateProgress stores
 * the angle, with negatives clamped to 0, and calls postInvalidate, which may be called from any
 * thread.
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

/**
 * 拍摄时间的进度View
 * 
 * 
 */
public class TimeProgressBar extends View {

	// 圆弧进度条的区域
	private RectF progressRect;
	// 进度条
	private float progress;// 进度条扫过的角度

	private Paint paintCIR;
	private Paint paintANN;
	private Paint paintBACK;

	public TimeProgressBar(Context context) {
		super(context);
	}

	public TimeProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化xml Layout
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	/**
	 * 初始化画刷和区域
	 */
	private void init() {
		// A fixed square oval from 3 dp to 45 dp, about 42 dp across. It does not follow the
		// view's measured size.
		progressRect = new RectF(DisplayUtil.dip2px(getContext(), 3), DisplayUtil.dip2px(getContext(), 3), DisplayUtil.dip2px(getContext(), 45), DisplayUtil.dip2px(getContext(), 45));

		paintCIR = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintCIR.setColor(Color.RED);
		paintCIR.setStyle(Paint.Style.STROKE);
		paintCIR.setStrokeWidth(11);

		// One blur filter is shared by all three paints.
		BlurMaskFilter filterOUT = new BlurMaskFilter(8, BlurMaskFilter.Blur.INNER);
		paintCIR.setMaskFilter(filterOUT);

		paintANN = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintANN.setColor(Color.rgb(112, 112, 112));
		paintANN.setMaskFilter(filterOUT);
		paintANN.setStyle(Paint.Style.STROKE);
		paintANN.setStrokeWidth(10);

		paintBACK = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBACK.setColor(Color.WHITE);
		paintBACK.setMaskFilter(filterOUT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// paintBACK keeps the default fill style, so this draws a solid disc.
		canvas.drawArc(progressRect, 0, 360, false, paintBACK); // 白色背景圆
		canvas.drawArc(progressRect, 0, 360, true, paintANN); // 灰色圆环
		// 270 degrees is the top, since Android angles run clockwise from 3 o'clock. Example:
		// progress 90 fills the quarter from the top to the right.
		canvas.drawArc(progressRect, 270, progress, false, paintCIR);
		canvas.restore();
	}

	/**
	 * 更新进度条，负值按0处理
	 * 
	 * @param progressNum
	 */
	public void updateProgress(float progressNum) {
		// The value is a sweep in degrees. There is no upper clamp, and a sweep of 360 or more
		// draws the full circle.
		progress = progressNum < 0 ? 0 : progressNum;
		postInvalidate();
	}
}
