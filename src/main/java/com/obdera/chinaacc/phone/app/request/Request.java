package com.obdera.chinaacc.phone.app.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.task.VideoTask;
import com.obdera.chinaacc.phone.app.task.VideoTask.VideoSelection;
import com.obdera.chinaacc.phone.course.db.CourseDb;
import com.obdera.chinaacc.phone.course.entity.Course;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.UrlUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A sync: fetches the rows of its type from the course server for the signed-in user, keeps them
 * in CourseDb and notes the time in SequenceStore. The answer is {"code":1,"list":[...]}.
 */
public class Request<T> {

	/** The outcome of a request: the result (null on failure) and the error text (null on success). */
	public interface CallBack<T> {
		void onResult(T result, String errorType);
	}

	private final SyncType syncType;
	private RequestType requestType;
	private Object[] query;
	private final Map<String, String> params = new HashMap<String, String>();
	private CallBack<T> callBack;
	private StringRequest request;

	public Request(SyncType syncType) {
		this.syncType = syncType;
	}

	/** A task on the local store (Query_Video: the lectures of the course given by setParams). */
	public Request(RequestType requestType) {
		this.syncType = null;
		this.requestType = requestType;
	}

	public void setCallBack(CallBack<T> callBack) {
		this.callBack = callBack;
	}

	public void setParams(Map<String, String> params) {
		this.params.putAll(params);
	}

	public void setParams(Object[] query) {
		this.query = query;
	}

	@SuppressWarnings("unchecked")
	public void execute() {
		if (requestType == RequestType.Query_Video) {
			VideoTask.run((Course) query[0], (CallBack<VideoSelection>) callBack);
			return;
		}
		params.put("userID", PageExtra.getUid());
		String url = UrlUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("courseapi")
				+ ConfigManager.getInstance().getProperties().getProperty(syncType.urlKey), params);
		request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("code") != 1) {
						finish(json.optString("msg", "加载失败"));
						return;
					}
					CourseDb.save(syncType, json.getJSONArray("list"));
					new SequenceStore(BaseApplication.getInstance()).setLastTime(syncType, System.currentTimeMillis());
					finish(null);
				} catch (Exception e) {
					finish("数据错误");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				finish("网络不给力，请稍后重试");
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request, null);
	}

	public void cancel() {
		callBack = null;
		if (request != null) {
			request.cancel();
		}
	}

	private void finish(String error) {
		if (callBack != null) {
			callBack.onResult(null, error);
		}
	}
}
