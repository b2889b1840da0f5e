/*
 * Runs a server sync and then reads the stored rows, or runs only the local read, and hands the
 * rows or the sync's error text to one listener. cancel sets a flag that deliver checks, so a
 * result arriving later is dropped.
 */
package com.obdera.chinaacc.phone.app.request;

import android.os.Handler;
import android.os.Looper;

import com.obdera.chinaacc.phone.course.db.CourseDb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a list: with a sync type it first syncs from the server and then reads the stored rows;
 * with a request type it reads the local store only. The listener hears on the main thread.
 */
public class DataLoader<T> {

	public interface Listener<T> {
		void onSuccess(List<T> list);

		void onError(String msg);
	}

	private SyncType syncType;
	private RequestType requestType;
	private final Map<String, String> params = new HashMap<String, String>();
	private Listener<T> listener;
	private Request<Void> request;
	private boolean cancelled;

	public DataLoader(SyncType syncType) {
		this.syncType = syncType;
	}

	public DataLoader(RequestType requestType) {
		this.requestType = requestType;
	}

	public void setSyncType(SyncType syncType) {
		this.syncType = syncType;
	}

	public void setListener(Listener<T> listener) {
		this.listener = listener;
	}

	public void setParam(String key, String value) {
		params.put(key, value);
	}

	public void execute() {
		cancelled = false;
		// With no sync type, the local read is posted to the main looper rather than run inline,
		// so the listener is called only after execute returns.
		if (syncType == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					deliver(requestType, null);
				}
			});
			return;
		}
		// The query is taken from the sync type now, so a later setSyncType does not change which
		// rows this run reads.
		final RequestType query = syncType.query;
		request = new Request<Void>(syncType);
		request.setParams(params);
		request.setCallBack(new Request.CallBack<Void>() {
			@Override
			public void onResult(Void result, String errorType) {
				deliver(query, errorType);
			}
		});
		request.execute();
	}

	public void cancel() {
		cancelled = true;
		if (request != null) {
			request.cancel();
		}
	}

	@SuppressWarnings("unchecked")
	private void deliver(RequestType query, String error) {
		if (cancelled || listener == null) {
			return;
		}
		if (error != null) {
			listener.onError(error);
		} else {
			// The read's argument is looked up by the query's key: Query_Course reads
			// params["majorID"], while Query_Major has no key and passes null.
			listener.onSuccess((List<T>) CourseDb.query(query, query.paramKey == null ? null : params.get(query.paramKey)));
		}
	}
}
