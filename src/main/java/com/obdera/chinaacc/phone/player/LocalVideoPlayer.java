/*
 * Drives android.media.MediaPlayer for one lecture at a time and reports to the PlayController
 * passed in as the Context. open releases any earlier player, picks the source and prepares it
 * asynchronously, and onReady then seeks and has the controller set up and start. Until the player
 * is prepared, playback calls do nothing or return 0 or false. A main-thread Handler repeats the
 * one-second tick from start until pause, stop, reset or completion.
 */
package com.obdera.chinaacc.phone.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.obdera.chinaacc.phone.course.entity.CourseVideo;
import com.obdera.chinaacc.phone.player.playlist.PlayList;
import com.obdera.classroom.cdelplayer.VideoPlayer;
import com.obdera.frame.log.Logger;

import java.io.File;

/**
 * The system player (android.media.MediaPlayer) for local and online lectures. Once prepared it
 * starts at the remembered position, opens the study segment, loads the point times and the course
 * info; while playing it ticks the controller once a second; completion, a failed load and a corrupt
 * local file go to the controller's player events (1, 2, 3).
 */
public class LocalVideoPlayer extends VideoPlayer {

	final PlayController controller;
	final PlayList playList;
	MediaPlayer player;
	boolean prepared, completed;
	private final Handler ticker = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			controller.onPlayTick();
			ticker.postDelayed(this, 1000);
		}
	};

	public LocalVideoPlayer(Context context, int type, PlayList playList) {
		// The context must be a PlayController; otherwise this cast throws ClassCastException.
		controller = (PlayController) context;
		this.playList = playList;
	}

	MediaPlayer createPlayer() {
		return new MediaPlayer();
	}

	@Override
	public void open(CourseVideo video, boolean online, String url, String sessionId) {
		reset();
		this.online = online;
		String source = online ? url + "?sid=" + sessionId : playList.getLocalPath();
		// A missing local file is reported as event 3 without creating a player.
		if (!online && !new File(source).isFile()) {
			controller.playerEventListener.onPlayEvent(3);
			return;
		}
		try {
			player = createPlayer();
			if (surfaceHolder != null) {
				player.setDisplay(surfaceHolder);
			}
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					onReady();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					completed = true;
					ticker.removeCallbacks(tick);
					controller.playerEventListener.onPlayEvent(1);
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					onFailed();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
			player.setDataSource(source);
			player.prepareAsync();
		} catch (Exception e) {
			Logger.error("LocalVideoPlayer", e.toString());
			onFailed();
		}
	}

	private void onReady() {
		prepared = true;
		// A start position from the play list takes precedence; otherwise the recorder's saved
		// position for this video is used, e.g. 0 and 90000 resumes at 90 s.
		int position = playList.getStartPosition() > 0 ? playList.getStartPosition()
				: controller.studyTimeRecorder.getPosition(playList.getVideoId());
		// Seeks only to a position inside the lecture, so a saved position at or past the end
		// plays from the start.
		if (position > 0 && position < player.getDuration()) {
			player.seekTo(position);
		}
		controller.showLoading(null);
		// The study segment gets the start in whole seconds, plus "1" for online or "0" for local.
		controller.prepareStudyAction(position / 1000, online ? "1" : "0");
		controller.initPointTimeManager();
		controller.requestCourseInfo();
		controller.startPlay();
	}

	private void onFailed() {
		controller.onLoadFailed();
		controller.playerEventListener.onPlayEvent(online ? 2 : 3);
	}

	@Override
	public void start() {
		if (prepared && !suspended) {
			completed = false;
			player.start();
			// Removing before posting keeps a single pending tick when start is called twice.
			ticker.removeCallbacks(tick);
			ticker.postDelayed(tick, 1000);
		}
	}

	@Override
	public void pause() {
		ticker.removeCallbacks(tick);
		if (prepared && player.isPlaying()) {
			player.pause();
		}
	}

	@Override
	public void seekTo(int position) {
		if (prepared) {
			player.seekTo(position);
		}
	}

	@Override
	public void reset() {
		ticker.removeCallbacks(tick);
		prepared = false;
		completed = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void stop() {
		ticker.removeCallbacks(tick);
		if (prepared) {
			player.stop();
		}
	}

	@Override
	public void release() {
		reset();
	}

	@Override
	public boolean isPrepared() {
		return prepared;
	}

	@Override
	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	@Override
	public boolean isCompleted() {
		return completed;
	}

	@Override
	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		return prepared ? player.getDuration() : 0;
	}
}
