package com.obdera.classroom.cdelplayer.paper;

import android.content.Context;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The lecture notes shown with a lecture. They come from the course ware's address
 * (cwareUrl/paper/{videoId}.html, with the time table at cwareUrl/paper/{videoId}.json: a list of
 * {"time": second, "div": id}); the part the playback is in is kept as the current div and scrolled
 * to.
 */
public class PaperForClass extends WebView {

	private final TimeList timeList = new TimeList();
	private String cwareId, cwareUrl, videoId, divId = "";
	private int divStart;
	public int syncSkipCount;

	public PaperForClass(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}

	public void init(String cwareId, String cwareUrl, String videoId, String paperId) {
		this.cwareId = cwareId;
		this.cwareUrl = cwareUrl;
		this.videoId = paperId == null ? videoId : paperId;
		divId = "";
		timeList.clear();
	}

	public void loadPaper() {
		final String page = cwareUrl + "/paper/" + videoId;
		loadUrl(page + ".html");
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(page + ".json", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONArray list = new JSONArray(response);
					for (int i = 0; i < list.length(); i++) {
						JSONObject o = list.getJSONObject(i);
						timeList.add(o.getInt("time"), o.getString("div"));
					}
				} catch (Exception e) {
					timeList.clear();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}), "PaperForClass");
	}

	/** Nothing here reports to it: the player records each part left itself (getStudyAction). */
	public void setBasePaperListener(PaperCallback callback) {
	}

	public void showPaper() {
		requestLayout();
	}

	public TimeList getTimelist() {
		return timeList;
	}

	public String getDivID() {
		return divId;
	}

	public boolean isNewPaper() {
		return false;
	}

	/** Moves to the part; the player records the part left (getStudyAction) before it calls this. */
	public void syncPaper(String point) {
		divStart = timeList.timeOf(point);
		divId = point;
		syncSkipCount = 0;
		loadUrl("javascript:location.hash='" + point + "'");
	}

	/** The record of the part being read, up to the given second; null while no part is current. */
	public PaperStudyAction getStudyAction(int second, String uid, String playType) {
		if (divId.length() == 0) {
			return null;
		}
		PaperStudyAction action = new PaperStudyAction();
		action.uid = uid;
		action.cwareId = cwareId;
		action.videoId = videoId;
		action.divId = divId;
		action.beginSecond = String.valueOf(divStart);
		action.endSecond = String.valueOf(second);
		action.date = DateUtil.format(new Date());
		action.playType = playType;
		return action;
	}

	public void release() {
		destroy();
	}

	/** The notes' time table: the part that begins at or before a second. */
	public static class TimeList {
		private final List<Integer> times = new ArrayList<Integer>();
		private final List<String> divs = new ArrayList<String>();

		void add(int time, String div) {
			times.add(time);
			divs.add(div);
		}

		void clear() {
			times.clear();
			divs.clear();
		}

		public String findDivId(int second) {
			String div = null;
			for (int i = 0; i < times.size() && times.get(i) <= second; i++) {
				div = divs.get(i);
			}
			return div;
		}

		int timeOf(String div) {
			int i = divs.indexOf(div);
			return i < 0 ? 0 : times.get(i);
		}
	}
}
