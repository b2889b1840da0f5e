/*
 * Reads the course ware id from the intent and asks a DownloadManager for that course ware's
 * download tasks. An inner adapter shows them and reads the downloads field on every call. While
 * the screen is resumed, a local broadcast receiver listens for download updates and refreshes the
 * list when an update names this course ware. Row taps go through toggle, and the delete buttons
 * share onClick with the back button.
 */
package com.obdera.chinaacc.phone.download.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.player.download.AndroidDownloadDbFactory;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.download.down.DownloadManager;
import com.obdera.download.down.DownloadTask;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The lectures of one course ware in the download list, each with its download state. A tap pauses a
 * running download and starts or resumes any other that is not done; the delete button removes the
 * lecture's file and its row. Extras: cwareID, classTitle (and classNum, cwareurl, cwid).
 */
public class DownLoadListActivity extends BaseActivity {

	private String cwareId;
	private ListView videoListView;
	private DownloadManager downloadManager;
	/**
	 * Replaced as a whole by refresh rather than edited in place; the adapter and the click
	 * handler read the current list each time, so positions match the rows after
	 * notifyDataSetChanged.
	 */
	private List<DownloadTask> downloads = new ArrayList<DownloadTask>();
	private final VideoAdapter adapter = new VideoAdapter();
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's extra is named cwareId while the intent extra read in initData is
			// cwareID; only updates for this course ware trigger a refresh.
			if (cwareId.equals(intent.getStringExtra("cwareId"))) {
				refresh();
			}
		}
	};

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.download_list_layout);
	}

	@Override
	protected void initData() {
		cwareId = getIntent().getStringExtra("cwareID");
		// Built with the same arguments as the manager in the activation screen.
		downloadManager = new DownloadManager(this, 2, DownloadDetailActivity.class, new AndroidDownloadDbFactory(this));
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.titlebarTextView)).setText(getIntent().getStringExtra("classTitle"));
		findViewById(R.id.leftButton).setVisibility(View.VISIBLE);
		videoListView = (ListView) findViewById(R.id.videoListView);
		videoListView.setAdapter(adapter);
	}

	@Override
	protected void setListeners() {
		findViewById(R.id.leftButton).setOnClickListener(this);
		videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(downloads.get(position));
			}
		});
	}

	@Override
	protected void onResumeView() {
		// Registered on resume and followed by a refresh, so changes made while the screen was
		// hidden show at once.
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(DownloadManager.ACTION_UPDATE));
		refresh();
	}

	@Override
	protected void onPause() {
		// Unregistering on pause pairs with the registration on resume, so the receiver is never
		// registered twice.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftButton) {
			finish();
		} else if (v.getId() == R.id.video_delete) {
			// The tag holds the task of the row whose delete button was tapped; the list is reread
			// after the delete.
			downloadManager.delete((DownloadTask) v.getTag());
			refresh();
		}
	}

	private void refresh() {
		downloads = downloadManager.getDownloads(cwareId);
		adapter.notifyDataSetChanged();
	}

	private void toggle(DownloadTask task) {
		// Checks run in order: a running download pauses, a finished one only shows a toast, and
		// the wifi-only setting holds back only a start or resume when the network is not wifi.
		if (task.getStatus() == DownloadManager.STATUS_DOWNLOADING) {
			downloadManager.pause(task);
		} else if (task.getStatus() == DownloadManager.STATUS_DONE) {
			ToastUtil.show(this, "已下载");
		} else if (DownloadConfig.isWifiOnly() && !NetUtil.NETWORK_WIFI.equals(NetUtil.getNetworkType(this))) {
			ToastUtil.show(this, "系统设置了仅在wifi环境下下载，如需用流量下载，请到“我的”-“设置”-“下载设置”中进行调整。");
		} else {
			downloadManager.start(task);
		}
	}

	private String stateText(DownloadTask task) {
		// Running and paused states add the task's percent, e.g. 下载中 42%; any status not listed
		// reads 未下载.
		switch (task.getStatus()) {
		case DownloadManager.STATUS_DONE:
			return "已下载";
		case DownloadManager.STATUS_DOWNLOADING:
			return "下载中 " + task.getPercent() + "%";
		case DownloadManager.STATUS_PAUSED:
			return "已暂停 " + task.getPercent() + "%";
		default:
			return "未下载";
		}
	}

	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return downloads.size();
		}

		@Override
		public DownloadTask getItem(int position) {
			return downloads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DownLoadListActivity.this).inflate(R.layout.download_video_item, parent, false);
				// The delete listener is set once when a row is inflated, while the tag below is
				// rebound on every call because recycled rows show other tasks.
				convertView.findViewById(R.id.video_delete).setOnClickListener(DownLoadListActivity.this);
			}
			DownloadTask task = getItem(position);
			((TextView) convertView.findViewById(R.id.video_name)).setText(task.getVideoName());
			((TextView) convertView.findViewById(R.id.video_state)).setText(stateText(task));
			convertView.findViewById(R.id.video_delete).setTag(task);
			return convertView;
		}
	}
}
