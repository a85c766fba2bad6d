/*
 * Plays one recorded video inside an inflated layout, with its own controller made of a large and
 * a small play button, a seek bar and two time labels. Callers set the activity, the URL and an
 * optional duration, then call load(). When the player is prepared, the view restores
 * currentPosition and decides whether to play or pause. A Handler loop reposts UPDATE_CONTROLLER
 * to move the seek bar, and HIDE_CONTROLLER hides the controller two seconds after it is shown.
 * The host's onPause, onResume and onStop calls record the position and flags, so playback comes
 * back in the right state.
 */
package com.garvebex.tarch.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvebex.tarch.R;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DialogUtil;
import com.dalvivo.cocoarsdk.util.TimeUtil;

/**
 * 录制视频播放视图
 * 
 */
public class ScreenRecodVideoView extends RelativeLayout {

	/**
	 * Message codes handled by VideoHandler. The controller auto-hides 2000 ms after it is shown,
	 * and progress refreshes every 100 ms.
	 */
	private static final int UPDATE_CONTROLLER = 0;
	private static final int HIDE_CONTROLLER = 1;
	private static final int HIDE_CONTROLLER_DELAYMILLIS_TIME = 2 * 1000;
	private static final int UPDATE_CONTROLLER_DELAYMILLIS_TIME = 100;

	/**
	 * Used by the error dialog for its strings and as its owner, so it must be set through
	 * setActivity before any playback error can occur.
	 */
	private Activity activity;
	private String videoUrl; // 视频URL
	/**
	 * Caller-supplied length text, parsed with TimeUtil.time2Msec in onPrepared. When it is empty
	 * or parses to 0, the player's own duration is used instead.
	 */
	private String duration; // 视频时长，由外部传入

	private RelativeLayout mediaController; // 视频控制器
	private VideoView videoView; // 视频播放View
	private ProgressBar progressBar; // 装载时的动画
	private ImageButton largePlayIB; // 大的播放按钮
	private View videoMask; // 视频蒙版View
	private TextView currentTimeTV; // 当前播放的时间
	private TextView durationTimeTV; // 视频的时长
	private SeekBar seekBar; // 播放进度View
	private ImageButton smallPlayIB; // 小的播放按钮

	private VideoHandler videoHandler; // 回调

	/**
	 * Set in onPrepared and cleared by onStop. Touch, onResume and onPause handling do nothing
	 * until it is true.
	 */
	private boolean isPrepared; // 是否准备完毕
	private boolean isPlaying; // 是否正在播放
	/**
	 * True when onPause found the video playing. onResume and onPrepared use it to start playback
	 * again.
	 */
	private boolean isAutoPaused; // 是否自动暂停
	private boolean isShowController; // 是否在显示控制器
	/**
	 * Position in ms, saved when pausing by button or by onPause. onPrepared and onResume seek
	 * back to it.
	 */
	private int currentPosition; // 当前播放位置
	/**
	 * False while the user drags the seek bar, so the periodic refresh does not move the thumb
	 * under the finger.
	 */
	private boolean isNeedUpdateTime; // 是否需要更新播放进度

	/**
	 * Set by onStop. The next onResume then seeks to the saved position instead of calling
	 * pause().
	 */
	private boolean isStoped;
	private boolean isOnPause; // 是否处于页面暂停的状态
	/**
	 * Non-null while the error dialog is showing. onError checks it so a second error does not
	 * open another dialog.
	 */
	private Dialog dialog;

	public ScreenRecodVideoView(Context context) {
		super(context);
	}

	public ScreenRecodVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScreenRecodVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 设置视频URL参数
	 * 
	 * @param url
	 */
	public void setVideoUrl(String url) {
		videoUrl = url;
	}

	/**
	 * 设置视频时长参数
	 * 
	 * @param duration
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * 初始化xml Layout
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Starting with isPlaying true makes onPrepared start playback. The info listener there
		// then rewinds and pauses once a frame renders.
		if (DeviceUtil.isCameraSpecial()) {
			// 特殊机型设置播放状态为真
			isPlaying = true;
		}
		// Inflation must come before initViews, because findViewById looks up children added by
		// this layout.
		LayoutInflater.from(getContext()).inflate(R.layout.recorder_veidoview, this);
		initViews();
		initEventListner();
	}

	/**
	 * 初始化几个View
	 */
	private void initViews() {
		videoView = (VideoView) findViewById(R.id.mVideoView);
		smallPlayIB = (ImageButton) findViewById(R.id.mPlayButton);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		largePlayIB = (ImageButton) findViewById(R.id.mPlaylarge);
		seekBar = (SeekBar) findViewById(R.id.mSeekBar);
		currentTimeTV = (TextView) findViewById(R.id.mCurrentTime);
		durationTimeTV = (TextView) findViewById(R.id.mDurationTime);
		mediaController = (RelativeLayout) findViewById(R.id.mMediaController);
		videoMask = findViewById(R.id.video_mask);
		// The no-argument Handler binds to the looper of the thread running onFinishInflate, so
		// update and hide messages run on that thread.
		videoHandler = new VideoHandler();
	}

	/**
	 * 给VideoView设置事件
	 */
	private void initEventListner() {
		// 视频文件准备好了
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(final MediaPlayer mediaPlayer) {
				if (DeviceUtil.isCameraSpecial()) {
					// On these devices, when rendering starts while isPlaying is set, the video is
					// rewound to 0 and paused. The first frame then stays on screen with the pause
					// UI and the controller.
					mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
						public boolean onInfo(MediaPlayer mp, int what, int extra) {
							if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
								if (isPlaying) {
									mediaPlayer.seekTo(0);
									mediaPlayer.pause();
									seekBar.setProgress(0);
									isPlaying = false;
									videoHandler.removeMessages(UPDATE_CONTROLLER);
									showPauseUI();
									showVideoController();
								}
							}
							return true;
						}
					});
				}
				isPrepared = true;
				progressBar.setVisibility(View.GONE);
				showVideoController();
				setOnBufferingUpdateListener(mediaPlayer);

				// 重新设置播放视频进度数据
				videoView.seekTo(currentPosition);
				// If playing and the page is not paused, play and hide the controls. Otherwise,
				// play only if onPause had auto-paused playback. Example: onPause during playback
				// sets isAutoPaused and clears isPlaying, so the else branch calls play().
				if (isPlaying && !isOnPause) {
					play();
					hideVideoController();
				} else {
					if (isAutoPaused) {
						play();
					} else {
						pause();
					}
				}
				currentTimeTV.setText(TimeUtil.msec2MS(currentPosition));
				// The seek bar max is the duration in ms. Progress values are therefore positions
				// in ms and are passed straight to seekTo.
				if (TextUtils.isEmpty(duration)) {
					int duration = videoView.getDuration();
					seekBar.setMax(duration);
					durationTimeTV.setText(TimeUtil.msec2MS(duration));
				} else {
					int msec = TimeUtil.time2Msec(duration);
					// A parse result of 0 falls back to the player's duration and writes its
					// formatted text back into the duration field.
					if (msec == 0) {
						msec = videoView.getDuration();
						duration = TimeUtil.msec2MS(msec);
					}
					seekBar.setMax(msec);
					String mmssmm = TimeUtil.msec2MS(msec);
					durationTimeTV.setText(mmssmm);
				}
				seekBar.setProgress(currentPosition);
				// The periodic refresh is enabled only after max and progress are set.
				isNeedUpdateTime = true;
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinds to the start and stops the update loop, so the seek bar stays at 0 while
				// the pause UI and controller show.
				mp.seekTo(0);
				mp.pause();
				seekBar.setProgress(0);
				isPlaying = false;
				videoHandler.removeMessages(UPDATE_CONTROLLER);
				showPauseUI();
				showVideoController();
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Only one dialog at a time. Later errors are reported as handled without showing
				// anything.
				if (dialog != null) {
					return true;
				}
				String title = activity.getString(R.string.IMAGE_DETAIL_ERROR_FILE_NOT_EXISTS_TITLE);
				String msg = activity.getString(R.string.IMAGE_DETAIL_ERROR_FILE_NOT_EXISTS_DESC);
				dialog = DialogUtil.createMessageDialog(activity, title, msg, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (ScreenRecodVideoView.this.dialog != null) {
							ScreenRecodVideoView.this.dialog.dismiss();
							ScreenRecodVideoView.this.dialog = null;
						}
						// OK dismisses the dialog and stops playback. The back key (below) only
						// dismisses it.
						videoView.stopPlayback();
					}
				}, -1);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (ScreenRecodVideoView.this.dialog != null) {
								ScreenRecodVideoView.this.dialog.dismiss();
								ScreenRecodVideoView.this.dialog = null;
							}
							return true;
						}
						return false;
					}
				});
				dialog.show();
				// Returning true marks the error handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		});

		// 进度条滚动方法
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks to the thumb's position in ms. Playback resumes only if it was playing
				// before the drag, because onStartTrackingTouch paused the VideoView without
				// touching isPlaying.
				int progress = seekBar.getProgress();
				videoView.seekTo(progress);
				videoView.invalidate();
				if (isPlaying) {
					play();
				}
				isNeedUpdateTime = true;
				// Re-arms the auto-hide that was removed when the drag began.
				videoHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, HIDE_CONTROLLER_DELAYMILLIS_TIME);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isNeedUpdateTime = false;
				// Pauses the player directly instead of calling pause(), so isPlaying keeps its
				// value from before the drag.
				videoView.pause();
				videoHandler.removeMessages(HIDE_CONTROLLER);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Fires for user drags and for the periodic setProgress calls alike, keeping the
				// label in step with the bar.
				currentTimeTV.setText(TimeUtil.msec2MS(progress));
			}
		});

		largePlayIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (videoView == null) {
					return;
				}
				// Toggles on the player's actual state rather than the isPlaying flag. The
				// position is saved before pausing.
				if (videoView.isPlaying()) {
					currentPosition = videoView.getCurrentPosition();
					pause();
				} else {
					play();
				}
			}
		});

		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这段代码主要是为了防止在准备前点击屏幕
				if (!isPrepared) {
					// Touches are consumed but ignored before preparation, so the controller
					// cannot be toggled early.
					return true;
				}

				if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
					if (isShowController) {
						hideVideoController();
					} else {
						showVideoController();
					}
				}
				return true;
			}
		});

		// 取消点击控制条的时候暂停的事件
		mediaController.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the controller's normal handling.
				return false;
			}
		});

		smallPlayIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the large button, this toggles on the isPlaying flag.
				if (isPlaying) {
					currentPosition = videoView.getCurrentPosition();
					pause();
				} else {
					play();
				}
			}
		});
	}

	/**
	 * 
	 * 播放视频
	 * 
	 */
	public void play() {
		// Starts playback, schedules the 2 s auto-hide and runs the first UPDATE_CONTROLLER at
		// once. That message then keeps rescheduling itself.
		isPlaying = true;
		showPlayUI();
		videoView.start();
		videoHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, HIDE_CONTROLLER_DELAYMILLIS_TIME);
		videoHandler.sendEmptyMessage(UPDATE_CONTROLLER);
	}

	/**
	 * 显示视频播放，小按钮则显示暂停，不显示大的按钮。
	 */
	private void showPlayUI() {
		videoMask.setVisibility(View.GONE);
		largePlayIB.setVisibility(View.GONE);
		smallPlayIB.setBackgroundResource(R.drawable.btn_video_pause_style);
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		isPlaying = false;
		showPauseUI();
		// Showing the controller re-arms its 2 s hide timer. Removing UPDATE_CONTROLLER ends the
		// refresh loop.
		videoView.pause();
		showVideoController();
		videoHandler.removeMessages(UPDATE_CONTROLLER);
	}

	/**
	 * 装载视频
	 */
	public void load() {
		// The spinner shows and the controls stay hidden until onPrepared. setVideoURI starts
		// preparation, so videoUrl must be set first.
		progressBar.setVisibility(View.VISIBLE);
		mediaController.setVisibility(View.GONE);
		largePlayIB.setVisibility(View.GONE);
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.requestFocus();
	}

	/**
	 * resume
	 */
	public void onResume() {
		// isOnPause is cleared before the prepared check, so a later onPrepared sees the page as
		// active.
		isOnPause = false;
		if (!isPrepared) {
			return;
		}
		// If auto-paused, play. If returning from onStop, seek to the saved position. Otherwise
		// call pause() to reapply the paused UI.
		if (isAutoPaused) {
			play();
		} else {
			if (isStoped) {
				isStoped = false;
				videoView.seekTo(currentPosition);
				seekBar.setProgress(currentPosition);
			} else {
				pause();
			}
		}
	}

	/**
	 * pause
	 */
	public void onPause() {
		isOnPause = true;
		if (!isPrepared) {
			return;
		}
		if (isPlaying) {
			isAutoPaused = true;
		} else {
			isAutoPaused = false;
		}
		// Saves the position before pausing so onPrepared or onResume can seek back to it.
		currentPosition = videoView.getCurrentPosition();
		pause();
	}

	/**
	 * stop
	 */
	public void onStop() {
		// Marks the player unprepared so the handlers wait for a fresh onPrepared. isStoped tells
		// onResume to restore the saved position.
		isStoped = true;
		isPrepared = false;
	}

	/**
	 * 显示视频暂停，小按钮显示播放样式，显示大的按钮
	 */
	private void showPauseUI() {
		smallPlayIB.setBackgroundResource(R.drawable.btn_video_play_style);
		videoMask.setVisibility(View.VISIBLE);
		largePlayIB.setVisibility(View.VISIBLE);
	}

	/**
	 * 清除当前视频播放的数据
	 */
	public void clear() {
		// Pending messages are removed before the handler is dropped, so no queued update or hide
		// runs after the player is released.
		videoHandler.removeMessages(UPDATE_CONTROLLER);
		videoHandler.removeMessages(HIDE_CONTROLLER);
		videoHandler = null;
		videoView.stopPlayback();
		videoView = null;
	}

	/**
	 * 显示控制器
	 */
	private void showVideoController() {
		isShowController = true;
		mediaController.setVisibility(View.VISIBLE);
		// Removing before reposting keeps a single pending hide and restarts the 2 s timer on
		// every show.
		videoHandler.removeMessages(HIDE_CONTROLLER);
		videoHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER, HIDE_CONTROLLER_DELAYMILLIS_TIME);
	}

	/**
	 * 隐藏控制器
	 */
	private void hideVideoController() {
		videoHandler.removeMessages(HIDE_CONTROLLER);
		isShowController = false;
		mediaController.setVisibility(View.GONE);
	}

	/**
	 * 更改视频状态
	 */
	public void updateVideoState() {
		// Acts only when not playing, by reapplying the pause UI and showing the controller.
		if (!isPlaying) {
			pause();
		}
	}

	/**
	 * 更新控制器的状态
	 */
	private void updateVideoController() {
		// Reads the position on every tick but writes to the UI only when isNeedUpdateTime is set.
		// It always reschedules itself 100 ms later, until pause, completion or clear removes
		// UPDATE_CONTROLLER.
		int currentPos = videoView.getCurrentPosition();
		if (isNeedUpdateTime) {
			currentTimeTV.setText(TimeUtil.msec2MS(currentPos));
			seekBar.setProgress(currentPos);
		}
		videoHandler.sendEmptyMessageDelayed(UPDATE_CONTROLLER, UPDATE_CONTROLLER_DELAYMILLIS_TIME);
	}

	private void setOnBufferingUpdateListener(MediaPlayer mp) {
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Scales the buffered percent to the bar's ms range. Example: 40 percent of a
				// 60000 max gives 24000. Multiplying before dividing keeps integer math from
				// truncating to 0.
				seekBar.setSecondaryProgress(percent * seekBar.getMax() / 100);
			}
		});
	}

	/**
	 * 回调消息
	 * 
	 */
	private final class VideoHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_CONTROLLER:
				updateVideoController();
				break;
			case HIDE_CONTROLLER:
				hideVideoController();
				break;
			default:
				break;
			}
		}
	}
}
