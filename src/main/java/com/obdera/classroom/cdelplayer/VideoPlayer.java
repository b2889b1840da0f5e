/*
 * Base type for players that play a lecture on a SurfaceView. open picks the source and the
 * remaining abstract methods drive and query playback. The fields hold what callers set through
 * the accessors: listener, surface, holder and flags. They are protected so that subclasses can
 * read them.
 */
package com.obdera.classroom.cdelplayer;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obdera.baseplayer.listener.PlayerStatusListener;
import com.obdera.chinaacc.phone.course.entity.CourseVideo;

/**
 * A lecture player: opens a lecture from its local file or online address and plays it on the
 * surface. Times are in milliseconds.
 */
public abstract class VideoPlayer {

	protected PlayerStatusListener statusListener;
	protected SurfaceView surfaceView;
	protected SurfaceHolder surfaceHolder;
	/**
	 * Online, forceOnline and suspended are only stored here. Any effect they have on playback
	 * comes from the subclasses.
	 */
	protected boolean online, forceOnline, suspended;
	protected String channel;

	/**
	 * Online chooses between the lecture's local file and the given url. The sessionId is passed
	 * along with the request.
	 */
	public abstract void open(CourseVideo video, boolean online, String url, String sessionId);

	public abstract void start();

	public abstract void pause();

	public abstract void seekTo(int position);

	public abstract void reset();

	public abstract void stop();

	public abstract void release();

	public abstract boolean isPrepared();

	public abstract boolean isPlaying();

	public abstract boolean isCompleted();

	public abstract int getCurrentPosition();

	public abstract int getDuration();

	/**
	 * Does nothing here. Subclasses that need to size their output override it.
	 */
	public void setVideoSize(int width, int height) {
	}

	/**
	 * The listener is only stored. Subclasses decide when to report to it.
	 */
	public void setStatusListener(PlayerStatusListener listener) {
		statusListener = listener;
	}

	public void setSurfaceView(SurfaceView view) {
		surfaceView = view;
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		surfaceHolder = holder;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isForceOnline() {
		return forceOnline;
	}

	public void setForceOnline(boolean forceOnline) {
		this.forceOnline = forceOnline;
	}

	/** Suspended while another screen (the ask screen) is in front. */
	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
