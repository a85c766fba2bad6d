/*
 * Text view whose onOrientationChanged replaces its layout params with a 152 by 50 dp box, centred
 * horizontally in a RelativeLayout parent. Its vertical place depends on orientation and
 * deviceType. The context is captured in onFinishInflate, so onOrientationChanged works only after
 * inflation.
 */
package com.garvebex.tarch.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DisplayUtil;

/**
 * 状态栏视图
 *
 */
@SuppressLint("AppCompatCustomView")
public class StatusBar extends TextView{
	
	private Context context;
	/**
	 * Only the value 1 is treated differently; any other value gets the default bottom placement.
	 */
	private int deviceType;

	public StatusBar(Context context) {
		super(context);
	}

	public StatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatusBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setDeviceType(int deviceType){
		this.deviceType = deviceType; 
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		context = getContext();
	}	
	
	public void onOrientationChanged(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 152), DisplayUtil.dip2px(context, 50));
		// Portrait with type 1 sits 425 dp from the top. Every other case is bottom-aligned, with
		// an 80 dp margin, except landscape type 1, which uses 70 dp.
		if (DeviceUtil.isPortrait(context)) {
			if (deviceType != 1){
				params.setMargins(0, 0, 0, DisplayUtil.dip2px(context, 80));
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
			}
			else{
				params.setMargins(0, DisplayUtil.dip2px(context, 425), 0, 0); 
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
			}
		}
		else {
			if (deviceType != 1){
				params.setMargins(0, 0, 0, DisplayUtil.dip2px(context, 80));
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
			}
			else{
				params.setMargins(0, 0, 0, DisplayUtil.dip2px(context, 70));
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
			
			}
		}
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// These are RelativeLayout params, so the rules take effect only inside a RelativeLayout
		// parent.
		setLayoutParams(params);
	}
}
