package com.obdera.chinaacc.phone.player.exercise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The point times of a lecture (setting "playerPointsUrl"?cwareId=&videoId=: a list of
 * {"time": second, "question": text}) and the exercise shown when the playback reaches one: the
 * lecture pauses while it shows and plays on when it is closed.
 */
public class PointTimeManager {

	public List<Integer> pointTimes;
	public List<JSONObject> points;
	/** Ticks to let pass before a point may fire again (the point just shown is not shown twice). */
	public int skipCount;
	public String divId;
	public ExerciseTask exerciseTask;
	private final Activity activity;
	private PlayStateListener playStateListener;

	public PointTimeManager(Activity activity, String siteCourseId, Handler handler) {
		this.activity = activity;
	}

	public void setPlayStateListener(PlayStateListener listener) {
		playStateListener = listener;
	}

	public void load(String cwareId, String videoId) {
		String url = ConfigManager.getInstance().getProperties().getProperty("playerPointsUrl") + "?cwareId=" + cwareId
				+ "&videoId=" + videoId;
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONArray list = new JSONArray(response);
					List<Integer> times = new ArrayList<Integer>();
					List<JSONObject> items = new ArrayList<JSONObject>();
					for (int i = 0; i < list.length(); i++) {
						times.add(list.getJSONObject(i).getInt("time"));
						items.add(list.getJSONObject(i));
					}
					points = items;
					pointTimes = times;
				} catch (Exception e) {
					pointTimes = null;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}), "PlayController");
	}

	public void showPoint(JSONObject point) {
		skipCount = 3;
		exerciseTask = new ExerciseTask(point.optString("question"));
	}

	/** One point's exercise: a question over the paused lecture. */
	public class ExerciseTask {
		public boolean showing = true;
		private final AlertDialog dialog;

		ExerciseTask(String question) {
			if (playStateListener != null) {
				playStateListener.onPlayStateChanged(false);
			}
			dialog = new AlertDialog.Builder(activity).setTitle("随堂练习").setMessage(question)
					.setPositiveButton("继续听课", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							close();
							if (playStateListener != null) {
								playStateListener.onPlayStateChanged(true);
							}
						}
					}).setCancelable(false).show();
		}

		public void close() {
			showing = false;
			dialog.dismiss();
		}
	}
}
