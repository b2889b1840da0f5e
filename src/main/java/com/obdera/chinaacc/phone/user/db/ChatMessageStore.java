package com.obdera.chinaacc.phone.user.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdera.chinaacc.phone.app.manager.UserManager;
import com.obdera.chinaacc.phone.user.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages with the teacher kept on the device (database chat.db), per user, newest last.
 */
public class ChatMessageStore {

	private static final ChatMessageStore instance = new ChatMessageStore();
	private Helper helper;

	public static ChatMessageStore getInstance() {
		return instance;
	}

	private synchronized SQLiteDatabase db(Context context) {
		if (helper == null) {
			helper = new Helper(context.getApplicationContext());
		}
		return helper.getWritableDatabase();
	}

	/** All messages of the user kept here, oldest first. */
	public List<ChatMessage> query(UserManager.UserInfo user, Context context) {
		return queryPage(context, user.uid, 0, Integer.MAX_VALUE);
	}

	/** Page `page` (0 = newest) of the user's messages, oldest first within the page. */
	public List<ChatMessage> queryPage(Context context, String uid, int page, int size) {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		Cursor cursor = db(context).rawQuery("SELECT id, content, time, answer, answer_time FROM chat_msg WHERE uid = ?"
				+ " ORDER BY time DESC, CAST(id AS INTEGER) DESC LIMIT ? OFFSET ?",
				new String[] { uid, String.valueOf(size), String.valueOf((long) page * size) });
		try {
			while (cursor.moveToNext()) {
				ChatMessage message = new ChatMessage();
				message.setId(cursor.getString(0));
				message.setContent(cursor.getString(1));
				message.setTime(cursor.getString(2));
				message.setAnswer(cursor.getString(3));
				message.setAnswerTime(cursor.getString(4));
				list.add(0, message);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Keeps the messages, replacing those with the same id. */
	public void save(Context context, String uid, List<ChatMessage> messages) {
		SQLiteDatabase db = db(context);
		for (ChatMessage message : messages) {
			ContentValues values = new ContentValues();
			values.put("id", message.getId());
			values.put("uid", uid);
			values.put("content", message.getContent());
			values.put("time", message.getTime());
			values.put("answer", message.getAnswer());
			values.put("answer_time", message.getAnswerTime());
			db.replace("chat_msg", null, values);
		}
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "chat.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE chat_msg (id TEXT, uid TEXT, content TEXT, time TEXT, answer TEXT, answer_time TEXT,"
					+ " PRIMARY KEY (id, uid))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
