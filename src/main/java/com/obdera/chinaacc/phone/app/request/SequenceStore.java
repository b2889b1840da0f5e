/*
 * Keeps one long per sync type in the private preferences file "sync_sequence", keyed by the enum
 * constant's name, so renaming a constant would lose its stored time.
 */
package com.obdera.chinaacc.phone.app.request;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When each sync type last succeeded (milliseconds; 0 when never).
 */
public class SequenceStore {

	private final SharedPreferences prefs;

	public SequenceStore(Context context) {
		prefs = context.getSharedPreferences("sync_sequence", Context.MODE_PRIVATE);
	}

	public long getLastTime(SyncType type) {
		return prefs.getLong(type.name(), 0);
	}

	public void setLastTime(SyncType type, long time) {
		prefs.edit().putLong(type.name(), time).commit();
	}
}
