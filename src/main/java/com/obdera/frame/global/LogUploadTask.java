/*
 * Posts one log file in the background to the LOG_UPLOAD address from config.properties, tagged
 * with the app's version name, and reports the outcome to a handler on the main thread.
 * doInBackground builds the multipart body by hand: one part header, the raw file bytes, then the
 * closing boundary. onPostExecute turns its Boolean into message 1 or 0.
 */
package com.obdera.frame.global;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.PhoneUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a log file (the path given to execute; its name must end in the extension given) to the
 * log server as multipart "file". The handler gets message what = 1 on success, 0 on failure.
 */
public class LogUploadTask extends AsyncTask<String, Void, Boolean> {

	private final String ext;
	private final Handler handler;
	private final String version;

	public LogUploadTask(Context context, String ext, Handler handler) {
		this.ext = ext;
		this.handler = handler;
		this.version = PhoneUtil.getVersionName(context);
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		File file = new File(paths[0]);
		// A missing path, a folder, or a name without the expected extension counts as failure
		// without any network call.
		if (!file.isFile() || !file.getName().endsWith(ext)) {
			return false;
		}
		// The time stamp makes the boundary unlikely to appear inside the log text.
		String boundary = "----log" + System.currentTimeMillis();
		try {
			String url = ConfigManager.getInstance().getProperties().getProperty("LOG_UPLOAD");
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "?version=" + version).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: text/plain\r\n\r\n");
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.close();
			// Only status 200 counts as success; any other status, or any exception above, yields
			// false.
			boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			conn.disconnect();
			return ok;
		} catch (Exception e) {
			Logger.error("LogUploadTask", String.valueOf(e));
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		handler.sendEmptyMessage(ok ? 1 : 0);
	}
}
