/*
 * Shows a shutter flash with a click sound. show() makes the view visible, fades the whole view
 * from opaque to transparent over 500 ms and plays the sound loaded by createSound. When the fade
 * ends, the sound stream stops, the flash image hides and a progress bar appears. createSound must
 * be called before show(), since show() uses soundPool and soundID. hide() cancels the fade and
 * hides the view.
 */
package com.garvebex.tarch.ui;

import android.content.Context;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvebex.tarch.R;

/**
 * 快门视图，快门拍摄闪光的时候，播放声音
 *
 */
public class ShutterFlashView extends RelativeLayout{

	private ImageView shutterFlashIV; // 背景View
	private ProgressBar saveSnapshotPB; // 保存快照的动画View
	private SoundPool soundPool; // 声音池
	/**
	 * Id returned by SoundPool.load in createSound and replayed on each show().
	 */
	private int soundID; // 声音实例的id
	/**
	 * Stream id of the latest play() call, stopped when the fade ends.
	 */
	private int streamID; // 正在播放的声音流的id
	Animation animation; // 动画实例 

	public ShutterFlashView(Context context) {
		super(context);
	}

	public ShutterFlashView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShutterFlashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 初始化xml Layout
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		setViews();
	}	

	/**
	 * 初始化Views
	 */
	private void initViews(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.shutter_flash_view, this);
		shutterFlashIV = (ImageView)view.findViewById(R.id.iv_shutter_flash);
		saveSnapshotPB = (ProgressBar)view.findViewById(R.id.pb_save_snapshot);
	}
	
	/**
	 * 设置Views
	 */
	private void setViews(){
		//开始是显示背景，隐藏动画View
		shutterFlashIV.setVisibility(View.VISIBLE);
		saveSnapshotPB.setVisibility(View.GONE);

		// One 500 ms fade from alpha 1 to 0 with no repeats, reused by every show().
		animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		animation.setRepeatCount(0);

		//添加动画监听器
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Swaps the flash image for the progress bar once the fade finishes.
				soundPool.stop(streamID); 
				shutterFlashIV.setVisibility(View.GONE);
				saveSnapshotPB.setVisibility(View.VISIBLE);
			}
		}); 
	}
	
	/**
	 * 创建快门的音效
	 * @param soundPool 声音池
	 */
	public void createSound(SoundPool soundPool){
		this.soundPool = soundPool; 
		// load returns the id at once while the sample keeps loading in the background.
		soundID = soundPool.load(getContext(), R.raw.camera_click, 1); 
	}	

	/**
	 * 显示快门的视图
	 */
	public void show(){
		setVisibility(View.VISIBLE);
		startAnimation(animation); //启动动画
		// Arguments are left and right volume 1, priority 0, loop 0 (play once) and rate 1 (normal
		// speed).
		streamID = soundPool.play(soundID, 1, 1, 0, 0, 1); //开始播放快门闪光声音
		// Resets the children, since a previous fade end swapped them.
		shutterFlashIV.setVisibility(View.VISIBLE);
		saveSnapshotPB.setVisibility(View.GONE); 
	}

	/**
	 * 隐藏快门的视图
	 */
	public void hide(){
		// Cancels a running fade before hiding.
		clearAnimation();
		setVisibility(View.GONE);
	}
}
