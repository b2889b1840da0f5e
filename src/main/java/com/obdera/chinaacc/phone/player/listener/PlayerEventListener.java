package com.obdera.chinaacc.phone.player.listener;

/**
 * Player events: 1 the lecture finished, 2 it failed to load, 3 its local file is corrupt.
 */
public interface PlayerEventListener {
	void onPlayEvent(int type);
}
