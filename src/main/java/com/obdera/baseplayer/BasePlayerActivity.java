/*
 * Base screen for video playback that subclasses complete. onCreate loads the configuration
 * properties, then runs the abstract hooks, and initListeners connects the play, previous, next,
 * back and speed buttons, the lock image, the seek bar and the surface holder to further abstract
 * hooks. While a player is bound and the screen is unlocked, dispatchTouchEvent passes each touch
 * to the gesture tracker before normal dispatch. The tracker keeps the down position, the starting
 * volume and brightness, and the chosen gesture in fields across one touch sequence. It sets
 * volume and brightness itself and reports each slide to the subclass.
 */
package com.obdera.baseplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.classroom.cdelplayer.VideoPlayer;
import com.obdera.frame.config.ConfigManager;

import java.util.Properties;

/**
 * The player screen's frame: the views the subclass looks up, its hooks in the order onCreate calls
 * them (readIntentExtras, setLayout, initViews, initData, initListeners), the surface callbacks, the
 * controller bars, the lock, and the touch gestures (a horizontal drag seeks, a vertical drag on the
 * left half sets the brightness and on the right half the volume).
 */
public abstract class BasePlayerActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * The ordinals are stored in gestureMode and mapped back through values(), so reordering the
	 * constants changes which gesture onTouchFinished reports.
	 */
	public enum TouchType {
		VolumeTouch, BrightTouch, ProgressTouch
	}

	protected Context context;
	protected Properties properties;
	protected SurfaceView surfaceView;
	protected SurfaceHolder surfaceHolder;
	protected LinearLayout paperLayout;
	protected SeekBar seekBar;
	protected TextView progressTextView;
	protected ViewGroup titleLayout, controlLayout, toolsLayout;
	protected View speedButton, playButton, previousButton, nextButton, backButton, showToolButton;
	protected ImageView lockImage;
	/**
	 * screenLocked is flipped by a long press on lockImage; while it is true, showController does
	 * nothing and gestures are not tracked.
	 */
	protected boolean screenLocked, videoMode = true, fullScreen;
	/** -1 none, else the TouchType ordinal of the running gesture. */
	protected int gestureMode = -1;
	protected float playbackSpeed = 1.0f;

	private boolean vitamioSupported;
	/**
	 * Set only through bindPlayer; until then dispatchTouchEvent tracks no gestures.
	 */
	private VideoPlayer player;
	/**
	 * Where the current touch went down; every move is measured from this point, not from the
	 * previous move.
	 */
	private float downX, downY;
	/**
	 * Volume and brightness (0 to 100) at touch down; each slide adds its offset to these, so
	 * repeated move events do not compound.
	 */
	private int startVolume, startBright;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initListeners dereferences surfaceHolder, the five buttons, lockImage and seekBar, so
		// setLayout or initViews must assign them, or onCreate throws NullPointerException.
		super.onCreate(savedInstanceState);
		context = this;
		properties = ConfigManager.getInstance().getProperties();
		readIntentExtras();
		setLayout();
		initViews();
		initData();
		initListeners();
	}

	public boolean isVitamioSupported() {
		return vitamioSupported;
	}

	public void setVitamioSupported(boolean supported) {
		vitamioSupported = supported;
	}

	public void bindPlayer(VideoPlayer videoPlayer) {
		player = videoPlayer;
	}

	public boolean isLocked() {
		return screenLocked;
	}

	/**
	 * Hiding works even while locked, but showController then returns early, so bars hidden before
	 * locking stay hidden until the screen is unlocked.
	 */
	protected void hideController() {
		controlLayout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.GONE);
		toolsLayout.setVisibility(View.GONE);
	}

	protected void showController() {
		if (screenLocked) {
			return;
		}
		controlLayout.setVisibility(View.VISIBLE);
		titleLayout.setVisibility(View.VISIBLE);
		toolsLayout.setVisibility(View.VISIBLE);
	}

	/** The loading view (id loadingView) with its message, or hidden for null. */
	public void showLoading(String message) {
		// The id is resolved by name at run time, so any layout with a view named loadingView
		// works; a view that is not a TextView is only shown or hidden.
		View loading = findViewById(getResources().getIdentifier("loadingView", "id", getPackageName()));
		if (loading != null) {
			loading.setVisibility(message == null ? View.GONE : View.VISIBLE);
			if (loading instanceof TextView && message != null) {
				((TextView) loading).setText(message);
			}
		}
	}

	/**
	 * Clears the loading view and brings back the bars (unless locked) so the user can act after
	 * the failure.
	 */
	public void onLoadFailed() {
		showLoading(null);
		showController();
	}

	protected void initListeners() {
		surfaceHolder.addCallback(this);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPlayClick();
			}
		});
		previousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPreviousClick();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onNextClick();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackClick();
			}
		});
		speedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSpeedClick();
			}
		});
		lockImage.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Returns false, so the long press is not consumed and the view may still handle
				// it further.
				screenLocked = !screenLocked;
				lockImage.setSelected(screenLocked);
				return false;
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				onSeekChanged(bar, progress, fromUser);
			}

			public void onStartTrackingTouch(SeekBar bar) {
				onSeekStart(bar);
			}

			public void onStopTrackingTouch(SeekBar bar) {
				onSeekStop(bar);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Gesture tracking never consumes the event; the super call still delivers the same touch
		// to buttons and the seek bar. Touches at y <= 0 are ignored.
		if (!screenLocked && player != null && event.getY() > 0) {
			onGesture(event);
		}
		return super.dispatchTouchEvent(event);
	}

	private void onGesture(MotionEvent event) {
		View root = getWindow().getDecorView();
		// Clamped to at least 1 so the divisions below cannot divide by zero before the window is
		// laid out.
		int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// dx grows to the right; dy is flipped so an upward drag is positive, e.g. moving from y
		// 800 to y 500 gives dy 300.
		float dx = event.getX() - downX, dy = downY - event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			startVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			float bright = getWindow().getAttributes().screenBrightness;
			// A negative window brightness means the system default, taken as 50; otherwise 0.6
			// becomes 60.
			startBright = bright < 0 ? 50 : (int) (bright * 100);
			gestureMode = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// The gesture is chosen once per touch, after either axis passes 30 px, and then kept.
			// Mostly horizontal means seeking; otherwise the half of the screen where the finger
			// went down picks brightness or volume.
			if (gestureMode == -1 && Math.max(Math.abs(dx), Math.abs(dy)) > 30) {
				gestureMode = (Math.abs(dx) > Math.abs(dy) ? TouchType.ProgressTouch
						: downX < width / 2 ? TouchType.BrightTouch : TouchType.VolumeTouch).ordinal();
			}
			if (gestureMode == TouchType.ProgressTouch.ordinal()) {
				// Passes the fraction of the width dragged, e.g. 270 px on a 1080 px screen gives
				// 0.25, negative when dragging left.
				onProgressSlide(dx / width);
			} else if (gestureMode == TouchType.VolumeTouch.ordinal()) {
				// With maxVolume 15, height 1920 and dy 640, the offset is 5, so a start of 6
				// becomes 11; results stay within 0 to maxVolume. Flag 0 shows no system volume
				// UI.
				int volume = Math.max(0, Math.min(maxVolume, startVolume + (int) (dy / height * maxVolume)));
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				onVolumeSlide(volume, maxVolume);
			} else if (gestureMode == TouchType.BrightTouch.ordinal()) {
				// Kept between 1 and 100, so the screen never goes fully dark; from 50, dragging
				// up half the height gives 100.
				int value = Math.max(1, Math.min(100, startBright + (int) (dy / height * 100)));
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.screenBrightness = value / 100f;
				getWindow().setAttributes(params);
				onBrightSlide(value, 100);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A touch that never passed the 30 px threshold reports nothing.
			if (gestureMode != -1) {
				onTouchFinished(TouchType.values()[gestureMode]);
			}
			break;
		default:
			break;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		onSurfaceCreated(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		onSurfaceChanged(holder, format, width, height);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		onSurfaceDestroyed(holder);
	}

	protected abstract void setLayout();

	protected abstract void readIntentExtras();

	protected abstract void initViews();

	protected abstract void initData();

	protected abstract void onPlayClick();

	protected abstract void onPreviousClick();

	protected abstract void onNextClick();

	protected abstract void onBackClick();

	protected abstract void onSpeedClick();

	protected abstract void onTouchFinished(TouchType type);

	protected abstract void onProgressSlide(float percent);

	protected abstract void onVolumeSlide(int volume, int maxVolume);

	protected abstract void onBrightSlide(int bright, int maxBright);

	protected abstract void onSeekStart(SeekBar bar);

	protected abstract void onSeekStop(SeekBar bar);

	protected abstract void onSeekChanged(SeekBar bar, int progress, boolean fromUser);

	protected abstract void onSurfaceCreated(SurfaceHolder holder);

	protected abstract void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

	protected abstract void onSurfaceDestroyed(SurfaceHolder holder);

	protected abstract void resumePlayback();

	protected abstract void suspendPlayback();

	protected abstract void onNetworkResume();

	protected abstract void onNetworkPause();
}
