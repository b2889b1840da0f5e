/*
 * Skips broadcasts for other course wares, then sets the status extra on every list entry whose
 * video id matches the broadcast's videoId.
 */
package com.obdera.chinaacc.phone.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.phone.course.entity.CourseVideo;

import java.util.List;

/**
 * Keeps the player's lectures' download status in step with the download engine's broadcasts.
 */
public class DownloadReceiver extends BroadcastReceiver {

	private final List<?> videos;
	private final String cwareId;

	public DownloadReceiver(List<?> videos, String cwareId) {
		this.videos = videos;
		this.cwareId = cwareId;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast with no cwareId extra is skipped too.
		if (!cwareId.equals(intent.getStringExtra("cwareId"))) {
			return;
		}
		for (Object o : videos) {
			CourseVideo video = (CourseVideo) o;
			if (video.getVideoId().equals(intent.getStringExtra("videoId"))) {
				// When the broadcast carries no status, the video's current status is kept as the
				// default.
				video.setDownloadStatus(intent.getIntExtra("status", video.getDownloadStatus()));
			}
		}
	}
}
