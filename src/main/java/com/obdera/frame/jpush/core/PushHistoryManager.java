/*
 * Queries the push history content provider, whose address is read from config.properties on each
 * call, turns its rows into PushMessage objects, and bulk-updates their read flag.
 */
package com.obdera.frame.jpush.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.jpush.model.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and marks the push history (the content provider at the URI_JPUSH_HISTORY setting).
 */
public class PushHistoryManager {

	private static Uri uri() {
		return Uri.parse(ConfigManager.getInstance().getProperties().getProperty("URI_JPUSH_HISTORY"));
	}

	/** The received messages, newest first. */
	public static List<PushMessage> getMessages(Context context) {
		List<PushMessage> messages = new ArrayList<PushMessage>();
		// Columns are read by position below, so this projection must stay in the order title,
		// content, type, read.
		Cursor cursor = context.getContentResolver().query(uri(), new String[] { "title", "content", "type", "read" },
				null, null, "time DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The read column holds an integer; any non-zero value means read.
				messages.add(new PushMessage(cursor.getString(0), cursor.getString(1), cursor.getString(2),
						cursor.getInt(3) != 0));
			}
			cursor.close();
		}
		return messages;
	}

	public static void markAllRead(Context context) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		// Only rows whose read value is 0 are changed.
		context.getContentResolver().update(uri(), values, "read = ?", new String[] { "0" });
	}
}
