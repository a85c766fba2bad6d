/*
 * Hosts the audio player screen: a thumbnail, a large play button, a progress spinner and the
 * Controller bar, laid out for the device orientation. Nothing is inflated until show, which
 * builds the views, reads the screen size, links the Controller's callbacks to this layout,
 * applies the orientation and starts loading the URL. As the Controller's callback owner, it keeps
 * the large button in step with playback, swaps the spinner for the bar once prepared and forwards
 * errors.
 */
package com.dalvivo.cocoarsdk.scan.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalvivo.cocoarsdk.R;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DisplayUtil;

public class SoundLayout extends RelativeLayout implements Controller.Callbacks {

	private Context context;

	private ImageView soundIV;
	private ImageButton largePlayBtn;
	public Controller controller;
	public ProgressBar progressBar;

	private int screenWidth;
	private int screenHeight;
	/**
	 * True after a landscape layout; it decides the full-screen button image and which way that
	 * button toggles.
	 */
	private boolean isFullScreen;

	private Callbacks callbacks;

	public interface Callbacks {
		void showSoundView(int orientation);
		void onError();
	}

	public void setCallbacks(Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	public SoundLayout(Context context) {
		super(context);
	}

	public SoundLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.context = getContext();

	}

	private void setListeners() {
		largePlayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The large button hides when playback starts and shows when it pauses; the
				// Controller's own play and pause callbacks do the same.
				if (!controller.isPlaying) {
					largePlayBtn.setVisibility(View.GONE);
					controller.play();
				} else {
					largePlayBtn.setVisibility(View.VISIBLE);
					controller.pause();
				}
			}
		});

		// Must happen before controller.play(url), so the prepared and error callbacks reach this
		// layout.
		controller.setCallbacks(this);
	}

	private void initViews(View soundView) {
		soundIV = (ImageView) soundView.findViewById(R.id.sound_image);
		largePlayBtn = (ImageButton) soundView.findViewById(R.id.large_play_btn);
		controller = (Controller) soundView.findViewById(R.id.sound_controller);
		progressBar = (ProgressBar) soundView.findViewById(R.id.sound_progress_bar);
	}

	private void initParams() {
		Point screenPoint = DeviceUtil.getScreenSize(context);
		// Stores the short edge as width and the long edge as height, whatever the current
		// orientation.
		screenWidth = Math.min(screenPoint.x, screenPoint.y);
		screenHeight = Math.max(screenPoint.x, screenPoint.y);
	}

	public void showPortraitView() {
		isFullScreen = false;
		setRotation(0);
		// Height is three fifths of the short edge plus 50 dp, using integer division, e.g. 1080
		// px gives 1080 / 5 * 3 = 648 px plus 50 dp.
		LayoutParams params = new LayoutParams(screenWidth, (screenWidth / 5 * 3) + DisplayUtil.dip2px(context, 50));
		params.setMargins(DisplayUtil.dip2px(context, 7.5f), (screenWidth / 6) + DisplayUtil.dip2px(context, 5), DisplayUtil.dip2px(context, 7.5f), 0);
		params.addRule(CENTER_IN_PARENT);
		setLayoutParams(params);
	}

	public void showReversePortraitView() {
		isFullScreen = false;
		setRotation(180);

		LayoutParams params = new LayoutParams(screenWidth, (screenWidth / 5 * 3) + DisplayUtil.dip2px(context, 50));
		params.setMargins(DisplayUtil.dip2px(context, 7.5f), (screenWidth / 6) + DisplayUtil.dip2px(context, 5), DisplayUtil.dip2px(context, 7.5f), 0);
		params.addRule(CENTER_IN_PARENT);
		setLayoutParams(params);
	}

	public void showLandscapeView() {
		isFullScreen = true;
		setRotation(90);

		// The rotated layout is sized long edge by short edge, and the left margin is short minus
		// long edge, e.g. 1080 - 1920 = -840 on a 1080 by 1920 screen.
		LayoutParams params = new LayoutParams(screenHeight, screenWidth);
		params.setMargins(-screenHeight + screenWidth, 0, 0, 0);
		params.addRule(CENTER_IN_PARENT);
		setLayoutParams(params);
	}

	public void showReverseLandscapeView() {
		isFullScreen = true;
		setRotation(270);

		LayoutParams params = new LayoutParams(screenHeight, screenWidth);
		params.setMargins(-screenHeight + screenWidth, 0, 0, 0);
		params.addRule(CENTER_IN_PARENT);
		setLayoutParams(params);
	}

	public void showView(int orientation) {
		switch (orientation) {
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				showLandscapeView();
				break;
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
				showReverseLandscapeView();
				break;
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			// An unspecified orientation is laid out as portrait; any other value leaves the
			// layout unchanged but still updates the button and notifies the owner.
			case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
				showPortraitView();
				break;
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
				showReversePortraitView();
				break;
		}

		if (controller.fullScreenBtn != null) {
			if (isFullScreen)
				controller.fullScreenBtn.setBackgroundResource(R.drawable.far_btn_video_exitfullscreen_style);
			else
				controller.fullScreenBtn.setBackgroundResource(R.drawable.far_btn_video_enterfullscreen_style);
		}

		if (callbacks != null)
			callbacks.showSoundView(orientation);
	}

	@Override
	public void OnFullScreenBtnClicked() {
		// Toggles only between portrait and landscape, so leaving reverse landscape goes to plain
		// portrait.
		showView(
				 isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
												 ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void OnSmallPlayBtnClicked() {
		largePlayBtn.setVisibility(View.GONE);
	}

	@Override
	public void OnPauseBtnClicked() {
		largePlayBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void OnError() {
		if (callbacks != null)
			callbacks.onError();
	}

	public void show(String url, int orientation) {
		// Inflates into this layout, so show must run before the thumbnail, hide or orientation
		// methods, which use the views it finds.
		View soundView = LayoutInflater.from(context).inflate(R.layout.cocoar_sound, this);
		initViews(soundView);
		initParams();
		setListeners();

		setVisibility(View.VISIBLE);
		largePlayBtn.setVisibility(View.GONE);
		showView(orientation);

		controller.play(url);
	}

	public void showThumnail(Bitmap thumnailBitmap) {
		soundIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
		soundIV.setImageBitmap(thumnailBitmap);
	}

	public void showSoundOnlyImage() {
		soundIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
		soundIV.setImageResource(R.drawable.far_thumbnail_sound_2x);
	}

	public void hide() {
		setVisibility(GONE);
		// Releases the player before the views are removed; a later show inflates the layout, and
		// with it a new Controller, again.
		controller.stop();
		removeAllViews();
	}

	@Override
	public void onPrepared() {
		// Called from the Controller's prepared listener before playback starts.
		controller.setVisibility(View.VISIBLE);
		progressBar.setVisibility(GONE);
	}
}
