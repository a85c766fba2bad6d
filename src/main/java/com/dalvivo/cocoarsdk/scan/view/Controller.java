/*
 * Audio playback bar that wraps a MediaPlayer and keeps a play button, a seek bar and time labels
 * in step with it. After inflation it creates the player and its listeners, inflates its own bar
 * layout and wires the buttons. play(url) prepares a source asynchronously; the prepared listener
 * then starts playback, sets the seek range and starts a handler that polls the position every 100
 * ms. Play, pause, prepare, error and full-screen events go to the Callbacks owner, which must be
 * set before any of them fire.
 */
package com.dalvivo.cocoarsdk.scan.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvivo.cocoarsdk.R;
import com.dalvivo.cocoarsdk.util.TimeUtil;

import java.io.IOException;

public class Controller extends RelativeLayout{
	public boolean isPlaying;
	private Context context;
	private static final int UPDATE_CURRENT_TIME = 0x01;
	private static final String DEFAULT_TIME = "00:00";
	private MediaPlayer mediaPlayer;

	private Callbacks callbacks;
	private SoundHandler soundHandler;
	/**
	 * Cleared while the user drags the seek bar, so the polling handler does not move the thumb
	 * under the finger.
	 */
	private boolean isNeedUpdateTime;

	private ImageButton smallPlayBtn;
	private TextView currentTimeTV;
	private SeekBar seekBar;
	private TextView durationTimeTV;
	public ImageButton fullScreenBtn;

	/**
	 * Optional preset duration text; when it is set, it overrides the player's reported length in
	 * onPrepared and setViews.
	 */
	private String duration;

	public interface Callbacks {
		void OnSmallPlayBtnClicked();
		void OnPauseBtnClicked();
		void OnFullScreenBtnClicked();
		void onPrepared();
		void OnError();
	}

	public void setCallbacks(Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	public Controller(Context context) {
		super(context);
	}

	public Controller(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Controller(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.context = getContext();

		// The player and its listeners are created before the views exist; the listeners only
		// touch the views when they fire, after initViews has run.
		initParams();
		initViews();
		setViews();
		setListners();
	}

	private void initParams() {
		soundHandler = new SoundHandler();

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				callbacks.onPrepared();
				play();

				// Without a preset, the player's length in ms becomes the seek range; otherwise
				// the preset text is parsed to ms and shown again in minute:second form.
				if (TextUtils.isEmpty(duration)) {
					int duration = mediaPlayer.getDuration();
					seekBar.setMax(duration);
					durationTimeTV.setText(TimeUtil.msec2MS(duration));
				} else {
					int duration = TimeUtil.time2Msec(Controller.this.duration);
					seekBar.setMax(duration);
					Controller.this.duration = TimeUtil.msec2MS(duration);
					durationTimeTV.setText(Controller.this.duration);
				}

				soundHandler.sendEmptyMessage(UPDATE_CURRENT_TIME);
				isNeedUpdateTime = true;
			}
		});

		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
				// Maps the buffering percent onto the seek range, e.g. 25% of a 200000 ms track
				// marks 50000 as buffered.
				seekBar.setSecondaryProgress(percent * seekBar.getMax() / 100);
			}
		});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				callbacks.OnError();
				// Returning true marks the error as handled, so the completion listener is not
				// invoked for it.
				return true;
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinds on completion and restarts while still flagged as playing, so playback
				// loops.
				mediaPlayer.seekTo(0);

				if (isPlaying)
					play();

				isNeedUpdateTime = true;
			}
		});
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View soundControllerBar = inflater.inflate(R.layout.cocoar_sound_controller_bar, this);

		smallPlayBtn = (ImageButton) soundControllerBar.findViewById(R.id.sound_mPlayButton);
		currentTimeTV = (TextView) soundControllerBar.findViewById(R.id.sound_mCurrentTime);
		seekBar = (SeekBar) soundControllerBar.findViewById(R.id.sound_mSeekBar);
		durationTimeTV = (TextView) soundControllerBar.findViewById(R.id.sound_mDurationTime);
		fullScreenBtn = (ImageButton) soundControllerBar.findViewById(R.id.sound_mFullscreenButton);
	}

	private void setViews() {
		currentTimeTV.setText(DEFAULT_TIME);

		if (TextUtils.isEmpty(duration))
			durationTimeTV.setText(DEFAULT_TIME);
		else
			durationTimeTV.setText(duration);
	}

	private void setListners() {
		smallPlayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlaying)
					pause();
				else
					play();
			}
		});

		fullScreenBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callbacks.OnFullScreenBtnClicked();
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				currentTimeTV.setText(TimeUtil.msec2MS(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isNeedUpdateTime = false;
				// Playback pauses during the drag and resumes on release only if isPlaying is
				// still set.
				mediaPlayer.pause();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				mediaPlayer.seekTo(progress);

				if (isPlaying)
					play();

				isNeedUpdateTime = true;
			}
		});
	}

	/**
	 * Only valid on a player in its initial state; errors from a second call or a bad source are
	 * printed, and no prepare happens.
	 */
	public void play(String url) {
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void play() {
		mediaPlayer.start();
		smallPlayBtn.setBackgroundResource(R.drawable.far_btn_video_pause_style);
		// Fires the owner's callback, so callbacks must be set before any play, including the
		// automatic one in onPrepared.
		callbacks.OnSmallPlayBtnClicked();
		isPlaying = true;
	}

	public void pause() {
		if (mediaPlayer != null)
			mediaPlayer.pause();
		smallPlayBtn.setBackgroundResource(R.drawable.far_btn_video_play_style);
		callbacks.OnPauseBtnClicked();
		isPlaying = false;
	}

	public void stop() {
		// Stops the polling first, so the handler does not read the position from a released
		// player.
		soundHandler.removeMessages(UPDATE_CURRENT_TIME);

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		removeAllViews();
		isPlaying = false;
	}

	private final class SoundHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == UPDATE_CURRENT_TIME) {
				int currentTime = mediaPlayer.getCurrentPosition();

				if (isNeedUpdateTime) {
					currentTimeTV.setText(TimeUtil.msec2MS(currentTime));
					seekBar.setProgress(currentTime);
				}

				// Reschedules itself every 100 ms until stop removes pending messages.
				sendEmptyMessageDelayed(UPDATE_CURRENT_TIME, 100);
			}
		}
	}
}
