/*
 * Records lectures in a "download" table and downloads them one at a time on a single worker
 * thread. add saves a lecture's row and calls start. start marks it downloading, puts it in the
 * shared task map and queues download. download calls fetch, retrying when it breaks. fetch
 * streams the rest of the file, resuming from the bytes already on disk, and records each
 * whole-percent change. pause only sets a flag that the worker checks between blocks. A task
 * leaves the map when its worker run ends. DownloadService runs while tasks are queued, and a
 * notification announces each lecture that completes.
 */
package com.obdera.download.down;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.obdera.chinaacc.phone.course.entity.CourseVideo;
import com.obdera.chinaacc.phone.player.download.AndroidDownloadDbFactory;
import com.obdera.frame.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The lecture download engine. Lectures download one after another over HTTP into their download
 * folder; a paused or broken download goes on from where it stopped (HTTP range). Each state change and
 * each percent is recorded in the download store and broadcast locally as ACTION_UPDATE (extras
 * cwareId, videoId, status, percent). A finished download is announced by a notification that opens
 * the given screen.
 */
public class DownloadManager {

	public static final String ACTION_UPDATE = "com.obdera.frame.downloadUpdate";
	/**
	 * These values go into the table's status column and the broadcasts' status extra.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_DONE = 1;
	public static final int STATUS_DOWNLOADING = 2;
	public static final int STATUS_PAUSED = 4;
	private static final String TAG = "DownloadManager";

	/** The tasks queued or downloading, one engine for the whole app. */
	private static final Map<DownloadTask, DownloadTask> tasks = new ConcurrentHashMap<DownloadTask, DownloadTask>();
	/**
	 * A single worker thread, so queued lectures download one after another, in the order they
	 * were started.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	private final Context context;
	private final int retryTimes;
	private final Class<?> notifyActivity;
	private final AndroidDownloadDbFactory dbFactory;

	public DownloadManager(Context context, int retryTimes, Class<?> notifyActivity, AndroidDownloadDbFactory dbFactory) {
		// The application context is kept because this manager is registered with
		// DownloadManagerProvider and can outlive the screen that made it.
		this.context = context.getApplicationContext();
		this.retryTimes = retryTimes;
		this.notifyActivity = notifyActivity;
		this.dbFactory = dbFactory;
		DownloadManagerProvider.setManager(this);
	}

	public Collection<DownloadTask> getTasks() {
		// A live view of the shared map. It changes as tasks are queued and finished.
		return tasks.keySet();
	}

	/** Puts the lecture in the download list (its address, folder and file name set) and starts it. */
	public void add(CourseVideo video) {
		// If the lecture is already queued, find returns that same object, so the new address and
		// file fields land on the running task.
		DownloadTask task = find(video.getCwareId(), video.getVideoId());
		if (task == null) {
			task = new DownloadTask(video.getCwareId(), video.getVideoId());
		}
		task.videoName = video.getVideoName();
		task.url = video.getDownloadUrl();
		task.path = video.getDownloadPath();
		task.fileName = video.getFileName();
		// Saved first because start looks the task up again through find. A lecture with no row is
		// never started.
		save(task);
		start(task);
	}

	/** Records a lecture whose file is in place already (from an imported package) as downloaded. */
	public void addDownloaded(String cwareId, String videoId, String videoName, File file) {
		DownloadTask task = new DownloadTask(cwareId, videoId);
		task.videoName = videoName;
		task.path = file.getParent();
		task.fileName = file.getName();
		task.status = STATUS_DONE;
		// Size and downloaded size are set equal, so the broadcast percent reads complete.
		task.size = task.downloadSize = file.length();
		save(task);
		broadcast(task);
	}

	/** Starts or resumes a lecture of the download list; one already queued is left as it is. */
	public void start(DownloadTask row) {
		final DownloadTask task = find(row.getCwareId(), row.getVideoId());
		// putIfAbsent makes start idempotent. A lecture already queued or downloading stays as it
		// is, and the method returns.
		if (task == null || tasks.putIfAbsent(task, task) != null) {
			return;
		}
		// Status is recorded and broadcast before the task runs, so a lecture waiting behind
		// another already shows as downloading.
		update(task, STATUS_DOWNLOADING);
		// The service is stopped in download once the map is empty.
		context.startService(new Intent(context, DownloadService.class));
		worker.execute(new Runnable() {
			@Override
			public void run() {
				download(task);
			}
		});
	}

	public void pause(DownloadTask task) {
		// Only a queued task can be paused. The worker checks the flag between retries and before
		// each block, so the pause takes effect at the next read.
		DownloadTask queued = tasks.get(task);
		if (queued != null) {
			queued.paused = true;
		}
	}

	/**
	 * Pauses the tasks of the shared map, which is common to every manager instance.
	 */
	static void pauseAll() {
		for (DownloadTask task : tasks.keySet()) {
			task.paused = true;
		}
	}

	/** Stops the lecture's download, removes its file and takes it off the download list. */
	public void delete(DownloadTask task) {
		pause(task);
		DownloadTask row = find(task.getCwareId(), task.getVideoId());
		if (row != null) {
			row.getFile().delete();
			// File.delete removes a folder only when it is empty, so a folder shared with other
			// lectures stays.
			new File(row.path).delete();
		}
		// The row is deleted even when find returned nothing.
		dbFactory.getDatabase().delete("download", "cware_id = ? AND video_id = ?",
				new String[] { task.getCwareId(), task.getVideoId() });
		// STATUS_NONE is broadcast so lists drop the lecture.
		task.status = STATUS_NONE;
		broadcast(task);
	}

	/** The lectures of a course ware in the download list, with their state. */
	public List<DownloadTask> getDownloads(String cwareId) {
		List<DownloadTask> list = new ArrayList<DownloadTask>();
		Cursor cursor = dbFactory.getDatabase().rawQuery("SELECT * FROM download WHERE cware_id = ? ORDER BY rowid",
				new String[] { cwareId });
		while (cursor.moveToNext()) {
			list.add(read(cursor));
		}
		cursor.close();
		return list;
	}

	private DownloadTask find(String cwareId, String videoId) {
		Cursor cursor = dbFactory.getDatabase().rawQuery("SELECT * FROM download WHERE cware_id = ? AND video_id = ?",
				new String[] { cwareId, videoId });
		DownloadTask task = cursor.moveToNext() ? read(cursor) : null;
		cursor.close();
		// The queued object is preferred over the row, so callers see its live pause flag and
		// progress. The lookup needs DownloadTask equality to match a fresh row to the queued
		// task.
		DownloadTask queued = task == null ? null : tasks.get(task);
		return queued != null ? queued : task;
	}

	private static DownloadTask read(Cursor cursor) {
		DownloadTask task = new DownloadTask(cursor.getString(cursor.getColumnIndexOrThrow("cware_id")),
				cursor.getString(cursor.getColumnIndexOrThrow("video_id")));
		task.videoName = cursor.getString(cursor.getColumnIndexOrThrow("video_name"));
		task.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
		task.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
		task.fileName = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
		task.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
		task.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
		task.downloadSize = cursor.getLong(cursor.getColumnIndexOrThrow("download_size"));
		return task;
	}

	private void save(DownloadTask task) {
		ContentValues values = new ContentValues();
		values.put("cware_id", task.getCwareId());
		values.put("video_id", task.getVideoId());
		values.put("video_name", task.videoName);
		values.put("url", task.url);
		values.put("path", task.path);
		values.put("file_name", task.fileName);
		values.put("status", task.status);
		values.put("size", task.size);
		values.put("download_size", task.downloadSize);
		// Writes the whole row, replacing any row that conflicts with it.
		dbFactory.getDatabase().insertWithOnConflict("download", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Only status and the two sizes change. Name, address and path keep their stored values.
	 */
	private void update(DownloadTask task, int status) {
		task.status = status;
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("size", task.size);
		values.put("download_size", task.downloadSize);
		dbFactory.getDatabase().update("download", values, "cware_id = ? AND video_id = ?",
				new String[] { task.getCwareId(), task.getVideoId() });
		broadcast(task);
	}

	private void broadcast(DownloadTask task) {
		Intent intent = new Intent(ACTION_UPDATE);
		intent.putExtra("cwareId", task.getCwareId());
		intent.putExtra("videoId", task.getVideoId());
		intent.putExtra("status", task.status);
		intent.putExtra("percent", task.getPercent());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/** Runs on the worker: tries the download (retryTimes more times when it breaks) and records the end state. */
	private void download(DownloadTask task) {
		boolean done = false;
		// Up to retryTimes + 1 attempts, so retryTimes 2 means at most 3. Each attempt resumes
		// from the file's current length. The loop stops on completion or pause.
		for (int tries = 0; !done && !task.paused && tries <= retryTimes; tries++) {
			try {
				done = fetch(task);
			} catch (IOException e) {
				Logger.error(TAG, "download of " + task.url + " broke: " + e);
			}
		}
		// The flag is cleared before the task leaves the map, so a later start begins unpaused.
		task.paused = false;
		// A user pause and used-up retries both end as STATUS_PAUSED.
		update(task, done ? STATUS_DONE : STATUS_PAUSED);
		// The task is removed only after its final state is recorded. From here on, start can
		// queue it again.
		tasks.remove(task);
		if (done) {
			notifyDone(task);
		}
		if (tasks.isEmpty()) {
			context.stopService(new Intent(context, DownloadService.class));
		}
	}

	/** Fetches the rest of the file; true when it is complete, false when paused. */
	private boolean fetch(DownloadTask task) throws IOException {
		File file = task.getFile();
		if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
			throw new IOException("cannot write to " + file.getParent());
		}
		// The length on disk is the resume point. Range is asked for only when some bytes are
		// already there.
		long have = file.length();
		HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(15000);
		if (have > 0) {
			connection.setRequestProperty("Range", "bytes=" + have + "-");
		}
		int code = connection.getResponseCode();
		// A 200 reply sends the whole file despite Range, so have is reset and the file is
		// overwritten rather than appended. A 206 continues from have.
		if (code == HttpURLConnection.HTTP_OK) {
			have = 0;
		} else if (code != HttpURLConnection.HTTP_PARTIAL) {
			connection.disconnect();
			throw new IOException("HTTP " + code);
		}
		// With a 206, the content length is only the rest. For example, 4,000,000 bytes on disk
		// plus 6,000,000 sent makes 10,000,000 in total.
		task.size = have + connection.getContentLength();
		InputStream in = connection.getInputStream();
		OutputStream out = new FileOutputStream(file, have > 0);
		try {
			byte[] buffer = new byte[8192];
			for (int n; !task.paused && (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				// The percent is taken before the block is counted. A record and broadcast follow
				// only when the whole percent changes, about a hundred per file instead of one per
				// block.
				int percent = task.getPercent();
				task.downloadSize = have += n;
				if (task.getPercent() != percent) {
					update(task, STATUS_DOWNLOADING);
				}
			}
		} finally {
			out.close();
			in.close();
		}
		// A stream that ends short without a pause throws, so download tries again from the new
		// length.
		if (!task.paused && have < task.size) {
			throw new IOException("connection closed at " + have + " of " + task.size);
		}
		// False means paused: the file is kept as it is for a later resume.
		return !task.paused;
	}

	private void notifyDone(DownloadTask task) {
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 8 and later need a channel. Creating one that already exists again changes
			// nothing.
			notifications.createNotificationChannel(new NotificationChannel(TAG, "下载", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, TAG);
		} else {
			builder = new Notification.Builder(context);
		}
		// NEW_TASK is needed because the activity is started from the application context, not
		// from an activity.
		Intent intent = new Intent(context, notifyActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle(task.videoName)
				.setContentText("下载完成").setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		// The id is the task's hash code, so a notification replaces an earlier one with the same
		// hash.
		notifications.notify(task.hashCode(), builder.build());
	}
}
