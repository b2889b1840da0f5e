package com.obdera.webcast.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * The module's HTTP requests: one shared async-http client; answers come on the calling thread's looper.
 */
public class HttpClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}
}
