package com.obdera.chinaacc.phone.faq.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obdera.chinaacc.phone.faq.bean.Question;
import com.obdera.chinaacc.phone.faq.bean.Topic;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import org.apache.http.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The FAQ server calls: sending a question (with its photo) and fetching a thread's questions and
 * answers page by page. The pages fetched are kept here; loadQuestions hands them to the screen.
 */
public class QuestionRequester {

	/** Message arg1 of an upload: 1 sent, 0 failed. */
	public static final int SENT = 1;

	private final Context context;
	private final List<Question> loaded = new ArrayList<Question>();
	private ResultCallback<List<Question>> callback;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public QuestionRequester(Context context) {
		this.context = context;
	}

	/**
	 * Sends a question with the ask parameters and its photo file, if any; topicId names the thread a
	 * follow-up belongs to ("" starts a new one). The handler gets message what (0 when negative)
	 * with arg1 SENT or 0 and obj the question, or tag when given.
	 */
	public void uploadQuestion(final Handler handler, final Question question, HashMap<String, String> extras,
			String topicId, final Object tag, final int what) {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> e : extras.entrySet()) {
			params.put(e.getKey(), e.getValue());
		}
		params.put("topicId", topicId);
		params.put("type", question.getType());
		params.put("createTime", question.getCreateTime());
		if (question.getPhotoPath() != null && new File(question.getPhotoPath()).isFile()) {
			try {
				params.put("photo", new File(question.getPhotoPath()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		new AsyncHttpClient().post(url("FAQ_ASK"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				boolean sent = false;
				try {
					sent = new Gson().fromJson(new String(body, "UTF-8"), JsonObject.class).get("code").getAsInt() == 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				send(sent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				send(false);
			}

			private void send(boolean sent) {
				handler.sendMessage(handler.obtainMessage(what < 0 ? 0 : what, sent ? SENT : 0, 0,
						tag != null ? tag : question));
			}
		});
	}

	/**
	 * Fetches one page of a thread's questions. Page "0" starts over. The handler gets message 0 with
	 * obj "0" on success and "1" on failure.
	 */
	public void requestQuestions(final Handler handler, Topic topic, final String page, String size) {
		String url = url("FAQ_QUESTIONS") + "?topicId=" + topic.getTopicId() + "&uid=" + topic.getBoardId()
				+ "&page=" + page + "&size=" + size;
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String infoType = "1";
				try {
					List<Question> list = new Gson().fromJson(response, new TypeToken<List<Question>>() {
					}.getType());
					if ("0".equals(page)) {
						loaded.clear();
					}
					loaded.addAll(list);
					infoType = "0";
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(0, infoType));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(0, "1"));
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, context.getClass().getSimpleName());
	}

	/** Puts the fetched questions into the list and tells the callback, after the caller returns. */
	public void loadQuestions(Context context, final List<Question> questions, Topic topic, boolean forceRefresh) {
		questions.clear();
		questions.addAll(loaded);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onResult(questions);
				}
			}
		});
	}

	public void setCallback(ResultCallback<List<Question>> callback) {
		this.callback = callback;
	}

	private static String url(String key) {
		return ConfigManager.getInstance().getProperties().getProperty(key);
	}
}
