/*
 * Fetches the user's topics for one course with Volley, then builds an AlertDialog from their
 * titles. The dialog appears whether or not the fetch succeeded; on failure it has no rows. The
 * callback is read only when the ask button is tapped, so it may be set any time before then.
 * Without a callback, that button only closes the dialog.
 */
package com.obdera.chinaacc.phone.faq.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.faq.bean.Topic;
import com.obdera.chinaacc.phone.faq.ui.FaqDetailsActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import java.util.List;

/**
 * The FAQ of the course being watched: the user's questions on it (a tap opens one with its
 * answers) and "我要提问", which tells the callback (the player then opens the ask screen).
 */
public class FaqDialog {

	/**
	 * The dialog is shown in this context and FaqDetailsActivity is started from it, so it needs a
	 * window, as an Activity has.
	 */
	private final Context context;
	private ResultCallback<String> callback;

	public FaqDialog(Context context) {
		this.context = context;
	}

	public void setCallback(ResultCallback<String> callback) {
		this.callback = callback;
	}

	public void load(final String siteCourseId) {
		// The uid and siteCourseId parameters narrow FAQ_TOPICS to this user's topics on this one
		// course.
		String url = ConfigManager.getInstance().getProperties().getProperty("FAQ_TOPICS") + "?uid=" + PageExtra.getUid()
				+ "&siteCourseId=" + siteCourseId;
		// Queued under the class name as its tag.
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				List<Topic> topics = new Gson().fromJson(response, new TypeToken<List<Topic>>() {
				}.getType());
				show(topics, siteCourseId);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				show(null, siteCourseId);
			}
		}), FaqDialog.class.getSimpleName());
	}

	private void show(final List<Topic> topics, final String siteCourseId) {
		// A null list from a failed fetch gives zero titles, so only the title and the two buttons
		// show.
		String[] titles = new String[topics == null ? 0 : topics.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = topics.get(i).getTitle();
		}
		new AlertDialog.Builder(context).setTitle("本课程的答疑").setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the row index, and it matches the index in topics because the titles
				// were copied in list order.
				context.startActivity(new Intent(context, FaqDetailsActivity.class).putExtra("question", topics.get(which)));
			}
		}).setPositiveButton("我要提问", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					// Hands back the course id so the caller can open the ask screen for that
					// course.
					callback.onResult(siteCourseId);
				}
			}
		}).setNegativeButton("关闭", null).show();
	}
}
