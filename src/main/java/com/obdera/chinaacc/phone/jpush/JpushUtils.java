package com.obdera.chinaacc.phone.jpush;

import android.content.ContentValues;
import android.content.Context;

/** Push history changes. */
public class JpushUtils {

	/** Marks every FAQ answer message ("ask") read. */
	public static void updateAllAskMsgState(Context context) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		context.getContentResolver().update(JPushHistoryContentProvider.URI_JPUSH_HISTORY, values, "type = ?",
				new String[] { "ask" });
	}
}
