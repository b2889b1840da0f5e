/*
 * Drives the download screens end to end under Robolectric against the in-process stub backend. It
 * covers the subject's list of downloaded course wares, the lecture list of one course ware with
 * download, pause, resume and delete, the import of a zipped package through the activation
 * screen, and downloads that break or cannot start. setUp starts the backend, mounts external
 * storage, fills the static PageExtra session with user u1 on subject s1 as a buyer, turns the
 * Wi-Fi-only rule off and builds a fresh DownloadManager. Tests then seed data through CourseDb,
 * the manager or the backend, and poll with waitFor until background work shows on screen.
 */
package com.obdera.chinaacc.phone.download.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.dao.CwareDao;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.course.entity.CourseVideo;
import com.obdera.chinaacc.phone.app.request.SyncType;
import com.obdera.chinaacc.phone.course.db.CourseDb;
import com.obdera.chinaacc.phone.download.activate.ActivationActivity;
import com.obdera.chinaacc.phone.player.download.AndroidDownloadDbFactory;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.classroom.cwarepackage.download.DownloadPathUtil;
import com.obdera.classroom.cwarepackage.download.DownloadUrlBuilder;
import com.obdera.download.down.DownloadManager;
import com.obdera.frame.cwarepackage.util.CwarePackageUtil;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.CourseBackend;
import com.obdera.stub.server.DownloadBackend;
import com.obdera.stub.server.StartApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {

	/**
	 * Built anew before each test; tests add, start and inspect downloads through it and read its
	 * task list to know when background work has ended.
	 */
	private DownloadManager manager;

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		// Storage starts mounted so downloads and imports can run; the last test unmounts it to
		// check that both are refused.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// PageExtra holds static session values that persist until changed. A buyer on subject s1
		// is what the detail list filters on in the first test.
		PageExtra.setUid("u1");
		PageExtra.setSubjectId("s1");
		PageExtra.setSubjectName("会计基础");
		PageExtra.setBought(true);
		// Wi-Fi-only starts off so downloads run here; the pause-and-resume test switches it on
		// for one tap and back off again.
		DownloadConfig.setWifiOnly(false);
		manager = new DownloadManager(RuntimeEnvironment.getApplication(), 2, DownloadDetailActivity.class,
				new AndroidDownloadDbFactory(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Lets background work run for up to 10000 ms; if idleUntil returns false because the
	 * condition never held, the assertion fails the test.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		assertTrue(StartApp.idleUntil(done, 10000));
	}

	/** A course ware and its lectures (id, free flag) as the course sync stores them. */
	private static void syncCware(String subjectId, String cwareId, String title, String... videos) throws Exception {
		// Stores one course ware row whose cwID is the id prefixed by cw- and whose URL lies under
		// the backend's /cware/ path; the detail screen later passes these values on as intent
		// extras.
		CourseDb.save(SyncType.Cware, new JSONArray().put(new JSONObject().put("cwareID", cwareId).put("cwID", "cw-" + cwareId)
				.put("subjectID", subjectId).put("cwareName", title).put("cwareUrl", BackendServer.BASE + "/cware/" + cwareId)
				.put("classNum", "1")));
		// videos holds pairs of id and free flag, so the loop steps by 2. For "v1", "0" it stores
		// lecture v1 with free "0". An odd count throws ArrayIndexOutOfBoundsException at videos[i
		// + 1].
		for (int i = 0; i < videos.length; i += 2) {
			CourseDb.save(SyncType.Video, new JSONArray().put(new JSONObject().put("videoID", videos[i]).put("cwareID", cwareId)
					.put("videoName", "第" + videos[i] + "讲").put("free", videos[i + 1])));
		}
	}

	/** The lecture as the player hands it to the download manager. */
	private static CourseVideo lecture(String cwareId, String videoId) {
		CourseVideo video = new CourseVideo();
		video.setCwareId(cwareId);
		video.setVideoId(videoId);
		video.setVideoName("第" + videoId + "讲");
		// The download URL comes from DownloadUrlBuilder. The path ends in cwareId/videoId, so
		// lecture("c4", "v1") writes into .../c4/v1 under the file name 第v1讲.
		video.setDownloadUrl(DownloadUrlBuilder.build(video, 0, "sid"));
		video.setDownloadPath(DownloadPathUtil.getDownloadPath(RuntimeEnvironment.getApplication()) + "/" + cwareId + "/" + videoId);
		video.setFileName(video.getVideoName());
		return video;
	}

	private static long requestsFor(String cwareId) {
		// Counts the request paths the download backend has logged that contain the segment
		// /cwareId/, for example /c6/, so each test can count only its own course ware's requests.
		return DownloadBackend.requests.stream().filter(path -> path.contains("/" + cwareId + "/")).count();
	}

	private static String row(ListView list, int position, int id) {
		// A ListView only creates its child rows during layout, so the list is measured and laid
		// out at 480 by 800 first. position is a child index and must fall among the rows that fit
		// in that space.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void downloadedCourseWaresOfTheSubjectAreListedAndOpenTheirLectures() throws Exception {
		ActivityController<DownloadDetailActivity> controller = Robolectric.buildActivity(DownloadDetailActivity.class).setup();
		DownloadDetailActivity detail = controller.get();
		ListView list = (ListView) detail.findViewById(R.id.cwareListView);
		assertEquals("会计基础", ((TextView) detail.findViewById(R.id.titlebarTextView)).getText().toString());
		// With nothing downloaded yet, the list is empty and the load_err panel shows the "go and
		// download" message.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.load_err).getVisibility());
		assertEquals("您还未下载课程，请到视频课程中下载", ((TextView) detail.findViewById(R.id.load_err_text)).getText().toString());

		// Four course wares: c1 is bought-only (free "0"), c2 is free, c9 is never downloaded and
		// c3 belongs to another subject. Only c1 and c2 should be listed.
		syncCware("s1", "c1", "基础班", "v1", "0");
		syncCware("s1", "c2", "试听班", "v2", "1");
		syncCware("s1", "c9", "未下载的班", "v9", "1");
		syncCware("s2", "c3", "其他科目", "v3", "1");
		manager.addDownloaded("c1", "v1", "第v1讲", new File("/nowhere/v1"));
		manager.addDownloaded("c2", "v2", "第v2讲", new File("/nowhere/v2"));
		manager.addDownloaded("c3", "v3", "第v3讲", new File("/nowhere/v3"));
		// A pause and resume makes the screen reload, so it picks up the rows added after setup.
		controller.pause().resume();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("基础班", row(list, 0, R.id.cware_title));
		assertEquals("试听班", row(list, 1, R.id.cware_title));
		assertEquals(View.GONE, detail.findViewById(R.id.load_err).getVisibility());

		// As a non-buyer, only the free course ware c2 remains listed.
		PageExtra.setBought(false);
		controller.pause().resume();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("试听班", row(list, 0, R.id.cware_title));
		PageExtra.setBought(true);
		controller.pause().resume();

		// With the buyer flag restored, row 0 is c1 again, and its stored fields arrive in the
		// lecture list's extras.
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(detail).getNextStartedActivity();
		assertEquals(DownLoadListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("c1", opened.getStringExtra("cwareID"));
		assertEquals("cw-c1", opened.getStringExtra("cwid"));
		assertEquals("基础班", opened.getStringExtra("classTitle"));
		assertEquals("1", opened.getStringExtra("classNum"));
		assertEquals(BackendServer.BASE + "/cware/c1", opened.getStringExtra("cwareurl"));
	}

	@Test
	public void aLectureDownloadsPausesResumesAndIsDeleted() throws Exception {
		CourseVideo video = lecture("c4", "v1");
		// With the next response held by the backend, the row is expected to stay at 下载中 50% until
		// release is called.
		DownloadBackend.holdNext();
		manager.add(video);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadListActivity.class)
				.putExtra("cwareID", "c4").putExtra("classTitle", "基础班");
		DownLoadListActivity screen = Robolectric.buildActivity(DownLoadListActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.videoListView);
		waitFor(() -> row(list, 0, R.id.video_state).equals("下载中 50%"));
		assertEquals("第v1讲", row(list, 0, R.id.video_name));

		// Tapping a downloading row pauses it. release then frees the held response, and the file
		// stays shorter than FILE_SIZE because the pause came first.
		shadowOf(list).performItemClick(0);
		DownloadBackend.release();
		waitFor(() -> row(list, 0, R.id.video_state).startsWith("已暂停"));
		File file = new File(video.getDownloadPath(), video.getFileName());
		assertTrue(file.length() < DownloadBackend.FILE_SIZE);

		// With Wi-Fi-only on, a tap to resume is refused with a toast and no task is queued.
		DownloadConfig.setWifiOnly(true);
		shadowOf(list).performItemClick(0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("系统设置了仅在wifi环境下下载"));
		assertTrue(manager.getTasks().isEmpty());
		DownloadConfig.setWifiOnly(false);
		// Resuming with the rule off completes the file. Its bytes must equal what the backend
		// serves for the URL's path, and the finished task leaves the task list.
		shadowOf(list).performItemClick(0);
		waitFor(() -> row(list, 0, R.id.video_state).equals("已下载"));
		byte[] served = DownloadBackend.lectureFile(new URL(video.getDownloadUrl()).getPath());
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		assertTrue(manager.getTasks().isEmpty());

		// Delete removes both the file on disk and the row.
		list.getChildAt(0).findViewById(R.id.video_delete).performClick();
		assertFalse(file.exists());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void importOpensTheActivationWhichImportsABoughtPackage() throws Exception {
		DownloadDetailActivity detail = Robolectric.buildActivity(DownloadDetailActivity.class).setup().get();
		// With no package in the import folder, the import button only shows a toast and starts no
		// activity.
		detail.findViewById(R.id.rightButton).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有可导入的课件包"));

		File pack = new File(CwarePackageUtil.getImportDir(detail), "c5.zip");
		pack.getParentFile().mkdirs();
		// A minimal package: a cware.properties entry describing course ware c5 on subject s1 with
		// one lecture v1, plus that lecture's three-byte file under v1/v1.mp4.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
			zip.putNextEntry(new ZipEntry("cware.properties"));
			zip.write("cwareId=c5\ncwid=cw5\ncwareUrl=u5\nclassTitle=精讲班\nclassNum=2\nsubjectId=s1\nvideo.v1=第一讲\n"
					.getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("v1/v1.mp4"));
			zip.write(new byte[] { 1, 2, 3 });
		}
		detail.findViewById(R.id.rightButton).performClick();
		Intent opened = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivationActivity.class.getName(), opened.getComponent().getClassName());

		ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class, opened).setup().get();
		ListView packages = (ListView) activation.findViewById(R.id.packageListView);
		assertEquals("c5.zip", packages.getAdapter().getItem(0));
		// The first activation fails because the backend does not yet count u1 as a buyer of s1,
		// and the zip stays in place.
		shadowOf(packages).performItemClick(0);
		waitFor(() -> "您尚未购买该课程，无法激活".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pack.exists());

		// Once u1 is marked bought, the import succeeds. The zip leaves both the disk and the
		// list, the lecture is unpacked to c5/v1/v1.mp4 under the download path, the course ware
		// is returned by getCwareList with true but not with false, and the manager lists the
		// lecture as done.
		CourseBackend.markBought("u1", "s1");
		shadowOf(packages).performItemClick(0);
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("导入成功"));
		assertFalse(pack.exists());
		assertEquals(0, packages.getAdapter().getCount());
		File lecture = new File(DownloadPathUtil.getDownloadPath(detail), "c5/v1/v1.mp4");
		assertEquals(3, lecture.length());
		assertEquals("精讲班", CwareDao.getCwareList("s1", true).get(0).getClassTitle());
		assertTrue(CwareDao.getCwareList("s1", false).isEmpty());
		assertEquals(DownloadManager.STATUS_DONE, manager.getDownloads("c5").get(0).getStatus());
	}

	@Test
	public void aDownloadBrokenByTheServerGoingDownPausesAndResumesFromWhereItStopped() throws Exception {
		CourseVideo video = lecture("c6", "v2");
		File file = new File(video.getDownloadPath(), video.getFileName());
		// After the backend cuts the connection as set by cutNext(3), the manager ends with
		// exactly 3 requests for c6, the download paused and a partial file on disk.
		DownloadBackend.cutNext(3);
		manager.add(video);
		waitFor(() -> manager.getTasks().isEmpty());
		assertEquals(3, requestsFor("c6"));
		assertEquals(DownloadManager.STATUS_PAUSED, manager.getDownloads("c6").get(0).getStatus());
		long partial = file.length();
		assertTrue(partial > 0 && partial < DownloadBackend.FILE_SIZE);

		// Starting the same record again must finish it, and the completed file must match the
		// served bytes in full.
		manager.start(manager.getDownloads("c6").get(0));
		waitFor(() -> manager.getTasks().isEmpty());
		assertEquals(DownloadManager.STATUS_DONE, manager.getDownloads("c6").get(0).getStatus());
		assertArrayEquals(DownloadBackend.lectureFile(new URL(video.getDownloadUrl()).getPath()), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void withoutStorageNothingImportsAndNothingDownloads() throws Exception {
		// With storage unmounted, checkImport returns false and shows the no-card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(CwarePackageUtil.checkImport(RuntimeEnvironment.getApplication(), true));
		assertEquals("未检测到存储卡，无法导入课件", ShadowToast.getTextOfLatestToast());

		CourseVideo video = lecture("c7", "v3");
		// A plain file is created where the c7 folder would go, so the download folder cannot be
		// made. The task then ends paused without sending a single request to the backend.
		File blocked = new File(video.getDownloadPath()).getParentFile();
		blocked.getParentFile().mkdirs();
		blocked.createNewFile();
		manager.add(video);
		waitFor(() -> manager.getTasks().isEmpty());
		assertEquals(0, requestsFor("c7"));
		assertEquals(DownloadManager.STATUS_PAUSED, manager.getDownloads("c7").get(0).getStatus());
	}
}
