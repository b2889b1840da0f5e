package com.obdera.webcast.ui.audio;

import android.media.MediaPlayer;

/**
 * Plays a chat voice message and tells its listener when playback ends (or fails).
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/** Told when a voice message stops playing. */
	public interface AudioPlayerListener {
		void onPlaybackComplete();
	}

	private final AudioPlayerListener listener;
	private MediaPlayer player;

	public AudioPlayer(AudioPlayerListener listener) {
		this.listener = listener;
	}

	/** Plays the file or URL on the given audio stream type (AudioManager.STREAM_*). */
	public void play(String path, int streamType) {
		stop();
		player = new MediaPlayer();
		player.setAudioStreamType(streamType);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			stop();
			listener.onPlaybackComplete();
		}
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
		listener.onPlaybackComplete();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		listener.onPlaybackComplete();
		return true;
	}
}
