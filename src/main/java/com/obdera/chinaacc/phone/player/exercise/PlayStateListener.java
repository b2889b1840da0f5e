package com.obdera.chinaacc.phone.player.exercise;

/**
 * Asked by an exercise to pause the lecture while it shows, and to play on when it closes.
 */
public interface PlayStateListener {
	void onPlayStateChanged(boolean playing);
}
