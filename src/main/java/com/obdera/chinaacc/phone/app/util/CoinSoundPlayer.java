package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays one short sound (the coin sound of a reward) as often as asked.
 */
public class CoinSoundPlayer {

	private final SoundPool pool;
	private final int soundId;

	@SuppressWarnings("deprecation")
	public CoinSoundPlayer(Context context, int rawId) {
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundId = pool.load(context, rawId, 1);
	}

	public void play() {
		pool.play(soundId, 1, 1, 1, 0, 1);
	}

	public void release() {
		pool.release();
	}
}
