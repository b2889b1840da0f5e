/*
 * A started service that downloads one file, named by the vitamioAddonUrl setting, to the path
 * given in the intent. The download runs on its own thread. While it runs, AppConfig's
 * plugin-downloading flag is set. A broadcast goes out for every block read, and one at the end
 * with the result. The service then stops itself.
 */
package com.obdera.classroom.cwarepackage.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the speed plugin (the player's ARM library) to the path in the extra vitamioLibARMPath and
 * tells the player and the play settings how it goes: broadcast com.obdera.libarm.downlaod with cmd 5
 * and the percent while downloading, 8 when done, -1 when it failed.
 */
public class AddonDownloadService extends Service {

	/**
	 * The action carried by both the global and the local broadcasts.
	 */
	public static final String ACTION = "com.obdera.libarm.downlaod";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String path = intent.getStringExtra("vitamioLibARMPath");
		// The flag is set before the thread starts and cleared only after the final broadcast, so
		// it stays set for the whole download.
		AppConfig.getInstance().setPluginDownloading(true);
		// Network work cannot run on the main thread, where onStartCommand is called, so it moves
		// to a new thread.
		new Thread() {
			@Override
			public void run() {
				send(download(path) ? 8 : -1, null);
				AppConfig.getInstance().setPluginDownloading(false);
				stopSelf();
			}
		}.start();
		// If the system kills the service, it is not started again, and the flag may stay as it
		// was.
		return START_NOT_STICKY;
	}

	private boolean download(String path) {
		try {
			File file = new File(path);
			// Makes the parent folders so the output stream can create the file.
			file.getParentFile().mkdirs();
			String url = ConfigManager.getInstance().getProperties().getProperty("vitamioAddonUrl");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Returns -1 when the server sends no length. Each percent then reads "0".
			int size = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int done = 0;
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				done += n;
				// Long arithmetic avoids int overflow for large files. For example, 4,096,000 done
				// of 8,192,000 gives 409,600,000 / 8,192,000 = 50.
				send(5, String.valueOf(size > 0 ? done * 100L / size : 0));
			}
			out.close();
			in.close();
			// With an unknown length, any end of stream counts as success. Otherwise the byte
			// count must match exactly.
			return size < 0 || done == size;
		} catch (Exception e) {
			Logger.error("AddonDownloadService", "plugin download failed: " + e);
			return false;
		}
	}

	private void send(int cmd, String percent) {
		Intent intent = new Intent(ACTION).putExtra("cmd", cmd).putExtra("percent", percent);
		sendBroadcast(intent);
		// The same intent goes out both system-wide and locally, so receivers registered either
		// way get it.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
