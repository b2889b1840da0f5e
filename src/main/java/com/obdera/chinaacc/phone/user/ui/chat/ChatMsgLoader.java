/*
 * Loads one page of the user's chat with the teacher from the server, or for history from
 * ChatMessageStore, and posts new messages. load reads requestType and page, which the setters
 * leave in place between calls, so the caller sets them first. Every message list that comes back
 * is parsed by parse, saved to ChatMessageStore, then handed to the callback. Any network error or
 * unreadable reply reaches the callback as onFailed. All requests go on the application's shared
 * Volley queue under one tag.
 */
package com.obdera.chinaacc.phone.user.ui.chat;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.user.db.ChatMessageStore;
import com.obdera.chinaacc.phone.user.entity.ChatMessage;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.UrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the user's messages with the teacher and sends new ones. Request types: 100 the answers not
 * read yet (the server marks them read), 300 the newest messages, 400 the history, page by page:
 * a page the device keeps whole comes from ChatMessageStore, else from the server (and is kept).
 * Requests are tagged with the screen's class name.
 */
public class ChatMsgLoader {

	/**
	 * Sent to the server as "size". It is also the test for the stored history: only a stored page
	 * with exactly this many messages counts as whole.
	 */
	public static final int PAGE_SIZE = 15;

	/** Told the messages of a page, or that they could not be had. */
	public interface ChatLoadCallback {
		void onLoaded(List<ChatMessage> messages, int page);

		void onFailed();
	}

	/** Told the message just sent, or that it could not be sent. */
	public interface ChatUpdateCallback {
		void onUpdated(ChatMessage message);

		void onFailed();
	}

	private final Context context;
	private final String uid;
	private final String userName;
	private final String tag;
	/**
	 * Defaults to the newest messages (300), and page starts at 0, until the setters change them.
	 */
	private int requestType = 300;
	private int page;

	public ChatMsgLoader(Context context, String uid, String userName) {
		this.context = context;
		this.uid = uid;
		this.userName = userName;
		// Every request this loader queues carries this tag. It is the simple class name of the
		// context passed in, usually the screen.
		this.tag = context.getClass().getSimpleName();
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void load(final ChatLoadCallback callback) {
		// The page is read once here, so the callback reports the page that was asked for even if
		// setPage runs before the reply arrives.
		final int loadPage = page;
		if (requestType == 400) {
			List<ChatMessage> kept = ChatMessageStore.getInstance().queryPage(context, uid, loadPage, PAGE_SIZE);
			// A stored history page shorter than PAGE_SIZE (say 9 of 15) may lack messages, so the
			// server is asked instead. Types other than 400 always go to the server.
			if (kept.size() == PAGE_SIZE) {
				callback.onLoaded(kept, loadPage);
				return;
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("type", String.valueOf(requestType));
		params.put("page", String.valueOf(loadPage));
		params.put("size", String.valueOf(PAGE_SIZE));
		// The address is the CHAT_MSG_LIST setting with uid, type, page and size added as query
		// parameters.
		String url = UrlUtil.buildUrl(setting("CHAT_MSG_LIST"), params);
		add(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The reply must be an object holding a "messages" array. Bad JSON or a
					// missing key throws and ends in onFailed, and then nothing is saved.
					JSONArray array = new JSONObject(response).getJSONArray("messages");
					List<ChatMessage> messages = new ArrayList<ChatMessage>();
					for (int i = 0; i < array.length(); i++) {
						messages.add(parse(array.getJSONObject(i)));
					}
					// Each page loaded from the server is stored, whatever its type, before the
					// callback sees it.
					ChatMessageStore.getInstance().save(context, uid, messages);
					callback.onLoaded(messages, loadPage);
				} catch (Exception e) {
					callback.onFailed();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onFailed();
			}
		}));
	}

	/** Sends a message to the teacher. */
	public void send(final String content, final ChatUpdateCallback callback) {
		// The form body comes from the getParams override below, so uid, name and content go as
		// POST fields, not in the address.
		add(new StringRequest(Request.Method.POST, setting("CHAT_MSG_SEND"), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The reply holds the stored message under "message". It is saved as a
					// one-item list, so the sent message also shows up in later history pages.
					ChatMessage message = parse(new JSONObject(response).getJSONObject("message"));
					List<ChatMessage> sent = new ArrayList<ChatMessage>();
					sent.add(message);
					ChatMessageStore.getInstance().save(context, uid, sent);
					callback.onUpdated(message);
				} catch (Exception e) {
					callback.onFailed();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onFailed();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("name", userName);
				params.put("content", content);
				return params;
			}
		});
	}

	private void add(Request<?> request) {
		BaseApplication.getInstance().addToRequestQueue(request, tag);
	}

	private static String setting(String key) {
		return ConfigManager.getInstance().getProperties().getProperty(key);
	}

	/**
	 * Missing fields are handled differently: optString turns a missing id, content or time into
	 * an empty string.
	 */
	private static ChatMessage parse(JSONObject json) {
		ChatMessage message = new ChatMessage();
		message.setId(json.optString("id"));
		message.setContent(json.optString("content"));
		message.setTime(json.optString("time"));
		// Answer and answerTime stay null when the server sends no answer, which keeps an
		// unanswered message apart from an empty answer.
		message.setAnswer(json.optString("answer", null));
		message.setAnswerTime(json.optString("answerTime", null));
		return message;
	}
}
