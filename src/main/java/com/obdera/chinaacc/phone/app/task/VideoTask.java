/*
 * Syncs a course's lectures through DataLoader with SyncType.Video, keyed by the course's cwareID,
 * and then reads them from CourseDb again, marking the course's current video. The list passed to
 * onSuccess is ignored. Both outcomes build the selection from the store, so a failed sync still
 * returns any lectures kept earlier.
 */
package com.obdera.chinaacc.phone.app.task;

import com.obdera.chinaacc.phone.app.request.DataLoader;
import com.obdera.chinaacc.phone.app.request.Request;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.request.SyncType;
import com.obdera.chinaacc.phone.course.db.CourseDb;
import com.obdera.chinaacc.phone.course.entity.Course;
import com.obdera.chinaacc.phone.course.entity.CourseVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Query_Video task: a course's lectures (synced, or as stored when the server cannot be reached)
 * and the index of its current lecture.
 */
public class VideoTask {

	public static class VideoSelection {
		public ArrayList<CourseVideo> videos = new ArrayList<CourseVideo>();
		/**
		 * Position of the course's current video in videos. It stays 0 when no lecture matches.
		 */
		public int index;
	}

	public static void run(final Course course, final Request.CallBack<VideoSelection> callBack) {
		DataLoader<CourseVideo> loader = new DataLoader<CourseVideo>(SyncType.Video);
		loader.setParam("cwareID", course.getCwareId());
		loader.setListener(new DataLoader.Listener<CourseVideo>() {
			@Override
			public void onSuccess(List<CourseVideo> list) {
				callBack.onResult(select(course), null);
			}

			@Override
			public void onError(String msg) {
				VideoSelection selection = select(course);
				// Only an empty store yields a null selection; otherwise the stored lectures come
				// back together with the error text.
				callBack.onResult(selection.videos.isEmpty() ? null : selection, msg);
			}
		});
		loader.execute();
	}

	private static VideoSelection select(Course course) {
		VideoSelection selection = new VideoSelection();
		for (Object row : CourseDb.query(RequestType.Query_Video, course.getCwareId())) {
			CourseVideo video = (CourseVideo) row;
			if (video.getVideoId().equals(course.getVideoId())) {
				selection.index = selection.videos.size();
			}
			selection.videos.add(video);
		}
		return selection;
	}
}
