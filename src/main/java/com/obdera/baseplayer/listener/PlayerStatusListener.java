package com.obdera.baseplayer.listener;

/**
 * Told of the player's states (-3 surface ready, -2 surface gone, else the player's own).
 */
public interface PlayerStatusListener {
	void onStatusChanged(int status);
}
