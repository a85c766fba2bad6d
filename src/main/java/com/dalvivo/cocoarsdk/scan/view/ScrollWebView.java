package com.dalvivo.cocoarsdk.scan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that forwards vertical scroll positions to an IOnScrollListner.
 */
public class ScrollWebView extends WebView {
	private IOnScrollListner onScrollListner;
	
	public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
		super(context, attrs, defStyleAttr, privateBrowsing);
	}
	
	public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollWebView(Context context) {
		super(context);
	}

	public void setOnScrollListner(IOnScrollListner onScrollListner) {
		this.onScrollListner = onScrollListner;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only the new and old top offsets are passed; a scroll before a listener is set is not
		// passed on.
		if (onScrollListner != null) {
			onScrollListner.onScrollChanged(t, oldt);
		}
	}
}
