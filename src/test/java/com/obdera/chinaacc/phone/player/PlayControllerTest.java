/*
 * Robolectric tests drive the PlayController video screen, with ShadowMediaPlayer providing
 * 60-second media and the stub PlayerBackend serving exercise times, note parts and study records.
 * setUp sets user u16, sid16 and a logged-out state, reports Wi-Fi, stores exercises and notes for
 * lectures 1 and 2, and registers the three lecture URLs, each carrying the sid in its query. open
 * builds a three-lecture intent, starts the activity and calls surfaceCreated on every holder
 * callback by hand, since Robolectric creates no real surface. Playback time only moves when the
 * main looper is idled, so play and playMillis act as each test's clock.
 */
package com.obdera.chinaacc.phone.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.request.SyncType;
import com.obdera.chinaacc.phone.app.service.StudyRecordService;
import com.obdera.chinaacc.phone.app.sync.SyncService;
import com.obdera.chinaacc.phone.course.db.CourseDb;
import com.obdera.chinaacc.phone.course.entity.CourseVideo;
import com.obdera.chinaacc.phone.faq.ui.FaqAskLandscapeActivity;
import com.obdera.chinaacc.phone.player.download.AndroidDownloadDbFactory;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.download.down.DownloadManager;
import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.PlayerBackend;
import com.obdera.stub.server.StartApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayControllerTest {

	/**
	 * Video ids join this id and the lecture number, e.g. 10191 for lecture 1.
	 */
	private static final String CWARE = "1019";
	/**
	 * Media is registered as URL + video id + ".mp4?sid=sid16", e.g. URL then 10191.mp4?sid=sid16,
	 * so a stream must use this exact form to be found.
	 */
	private static final String URL = "http://127.0.0.1:18080/player/media/" + CWARE + "/";

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		PageExtra.setUid("u16");
		PageExtra.setLoggedIn(false);
		PageExtra.setSid("sid16");
		// Wi-Fi by default; the download test switches to mobile and the offline test to no
		// network.
		network(ConnectivityManager.TYPE_WIFI);
		// lecture 1: exercises at 5 s and 20 s, notes in three parts from 0, 10, 20 s; lecture 2: other ones
		PlayerBackend.clear();
		PlayerBackend.addPoint(CWARE + "1", 5, "第5秒考点：借贷记账法的记账规则是什么？");
		PlayerBackend.addPoint(CWARE + "1", 20, "第20秒考点：会计要素有哪些？");
		PlayerBackend.addPoint(CWARE + "2", 12, "第12秒考点：什么是复式记账？");
		for (int i = 0; i < 3; i++) {
			// Lecture 1 notes start at 0, 10 and 20 s, which the notes test later sees as p0, p1
			// and p2.
			PlayerBackend.addPart(CWARE + "1", 10 * i, "第1讲讲义 第" + (i + 1) + "部分");
		}
		PlayerBackend.addPart(CWARE + "2", 0, "第2讲讲义 第1部分");
		PlayerBackend.addPart(CWARE + "2", 30, "第2讲讲义 第2部分");
		for (int i = 1; i <= 3; i++) {
			// Each lecture lasts 60000 ms, which is the 01:00 shown in the progress text.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL + CWARE + i + ".mp4?sid=sid16"),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The test fails if done does not turn true within the 10000 passed to StartApp.idleUntil.
		assertTrue(StartApp.idleUntil(done, 10000));
	}

	private static void play(int seconds) {
		playMillis(seconds * 1000);
	}

	/** The progress text follows a one-second tick that lags the clock a little each time: read it mid-second. */
	private static void playMillis(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The player as the course screens' lecture lists open it: lectures 1 and 2 free, 3 not. */
	private static PlayController open(int index, String subjectId) throws Exception {
		ArrayList<CourseVideo> videos = new ArrayList<CourseVideo>();
		for (int i = 1; i <= 3; i++) {
			CourseVideo v = new CourseVideo();
			v.setCwareId(CWARE);
			v.setVideoId(CWARE + i);
			v.setVideoName("第" + i + "讲");
			// Lectures 1 and 2 are free ("1"), lecture 3 is not ("0").
			v.setFree(i < 3 ? "1" : "0");
			videos.add(v);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayController.class).putExtra("cwID", "cw" + CWARE)
				.putExtra("cwareID", CWARE).putExtra("cwareUrl", BackendServer.BASE + "/course/cware/" + CWARE)
				.putExtra("index", index).putExtra("videos", videos).putExtra("subjectID", subjectId)
				.putExtra("cName", "会计基础精讲班").putExtra("from", "course");
		ActivityController<PlayController> controller = Robolectric.buildActivity(PlayController.class, intent).setup();
		PlayController player = controller.get();
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.surfaceView);
		SurfaceHolder holder = surface.getHolder();
		// Every callback the fake holder registered gets surfaceCreated, which starts playback in
		// these tests.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Runs what the start posted, so the first lecture is already playing when open returns.
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	private static String text(PlayController player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	@Test
	public void freeLecturePlaysPausesAndMovesBetweenLectures() throws Exception {
		PlayController player = open(0, "6501");
		assertEquals("第1讲", text(player, R.id.titleTextView));
		assertTrue(player.videoPlayer.isPlaying());
		// At 2.5 s the one-second tick has shown 2 s, so the text reads 00:02 and the bar, in
		// milliseconds, is within 100 of 2000.
		playMillis(2500);
		assertEquals("00:02/01:00", text(player, R.id.progressTextView));
		assertEquals(2000, ((SeekBar) player.findViewById(R.id.trackSeekbar)).getProgress(), 100);

		player.findViewById(R.id.playButton).performClick();
		assertFalse(player.videoPlayer.isPlaying());
		// Paused, two more seconds leave the progress text at 00:02.
		play(2);
		assertEquals("00:02/01:00", text(player, R.id.progressTextView));
		player.findViewById(R.id.playButton).performClick();
		assertTrue(player.videoPlayer.isPlaying());

		player.findViewById(R.id.nextButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("第2讲", text(player, R.id.titleTextView));
		assertTrue(player.videoPlayer.isPlaying());
		player.findViewById(R.id.previousButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("第1讲", text(player, R.id.titleTextView));

		// The list opens, a pick of row 1 starts lecture 2 and hides the list again.
		player.findViewById(R.id.videolist_btn).performClick();
		ListView list = (ListView) player.findViewById(R.id.videoListView);
		assertEquals(View.VISIBLE, list.getVisibility());
		shadowOf(list).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("第2讲", text(player, R.id.titleTextView));
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(player.videoPlayer.isPlaying());
	}

	@Test
	public void lectureNeitherFreeNorBoughtDoesNotPlay() throws Exception {
		PlayController player = open(1, "6501");
		// From lecture 2, next aims at lecture 3, which is not free: the title stays on lecture 2,
		// nothing plays and a dialog opens.
		player.findViewById(R.id.nextButton).performClick();
		assertEquals("第2讲", text(player, R.id.titleTextView));
		assertFalse(player.videoPlayer.isPlaying());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dailog_ok));
		// While logged out the dialog's ok button starts LoginActivity for result.
		ShadowDialog.getLatestDialog().findViewById(R.id.dailog_ok).performClick();
		assertEquals("com.obdera.chinaacc.phone.app.ui.LoginActivity",
				shadowOf(player).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Logged in but with no bought course saved in this test, the same move shows the buy
		// message.
		PageExtra.setLoggedIn(true);
		player.findViewById(R.id.nextButton).performClick();
		assertEquals("您需要购买课程后才能使用。",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
	}

	@Test
	public void seekByBarAndGesturesVolumeAndBrightness() throws Exception {
		PlayController player = open(0, "6501");
		play(1);
		SeekBar bar = (SeekBar) player.findViewById(R.id.trackSeekbar);
		// Setting the bar alone does not seek; onSeekStop applies it, giving 30 s.
		bar.setProgress(30000);
		player.onSeekStop(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30, player.videoPlayer.getCurrentPosition() / 1000);

		View root = player.getWindow().getDecorView();
		// Gestures are measured against the decor view's size, so it is laid out 1000 by 500
		// first.
		root.layout(0, 0, 1000, 500);
		// From 30 s the 500 px right swipe, half of 1000, reaches 36 s.
		swipe(player, 400, 250, 900, 250);
		// half the width forward: a fifth of half the 60 s, with the forward icon
		assertEquals(36, player.videoPlayer.getCurrentPosition() / 1000);
		assertEquals(R.drawable.fast_foward, shadowOf(((android.widget.ImageView) player.findViewById(
				R.id.play_progress_image)).getDrawable()).getCreatedFromResId());
		// A 300 px upward swipe at x 800, on the right side, changes the volume.
		swipe(player, 800, 400, 800, 100);
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		assertEquals("音量", text(player, R.id.bright_volume_title_text));
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
		// The same swipe at x 100, on the left side, changes the screen brightness instead.
		swipe(player, 100, 400, 100, 100);
		assertEquals("亮度", text(player, R.id.bright_volume_title_text));
		assertTrue(player.getWindow().getAttributes().screenBrightness > 0.5f);
	}

	private static void swipe(PlayController player, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// The midpoint move gives the gesture two steps before the up event.
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void notesFollowPlaybackAndToggleWithTheVideo() throws Exception {
		// Subject 6501 is saved as bought, so the notes load for this course.
		CourseDb.save(SyncType.Course, new JSONArray().put(new JSONObject().put("subjectID", "6501")
				.put("subjectName", "会计基础").put("majorID", "65").put("bought", 1)));
		StudyRecordService.clear();
		PlayController player = open(0, "6501");
		// Waits until the note times include 10 s, so the seek below lands in loaded parts.
		waitFor(() -> player.paperView.getTimelist().findDivId(10) != null);
		// 12 s falls in the part that starts at 10 s, which is p1.
		player.videoPlayer.seekTo(12000);
		play(1);
		assertEquals("p1", player.paperView.getDivID());
		// Moving to 21 s leaves p1 for p2, and leaving a part writes its record.
		player.videoPlayer.seekTo(21000);
		play(1);
		// the part left is recorded once, for the user
		String records = StudyRecordService.getRecords().toString();
		// Splitting with limit -1 keeps trailing pieces, so pieces minus one counts every
		// occurrence of the paper kind.
		assertEquals(records, 1, records.split("\"kind\":\"paper\"", -1).length - 1);
		assertTrue(records, records.contains("\"uid\":\"u16\"") && records.contains("\"div_id\":\"p1\""));
		// the next lecture follows its own notes
		player.findViewById(R.id.nextButton).performClick();
		// Lecture 2 notes start at 0 and 30 s, so 12 s is in p0 and 30 s is in p1.
		waitFor(() -> "p0".equals(player.paperView.getTimelist().findDivId(12)));
		assertEquals("p1", player.paperView.getTimelist().findDivId(30));
		// paper_btn shows the notes and changes its label; a second tap hides them.
		player.findViewById(R.id.paper_btn).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.paperView).getVisibility());
		assertEquals("视频", text(player, R.id.paper_btn));
		player.findViewById(R.id.paper_btn).performClick();
		assertEquals(View.GONE, player.findViewById(R.id.paperView).getVisibility());
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type clears the active network, as the offline test needs.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void positionRememberedAndStudySegmentsSyncedOnExit() throws Exception {
		CourseDb.save(SyncType.Course, new JSONArray().put(new JSONObject().put("subjectID", "6501")
				.put("subjectName", "会计基础").put("majorID", "65").put("bought", 1)));
		PlayController player = open(0, "6501");
		play(4);
		// The back key after 4 s ends the screen and saves what was played.
		player.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		// The position is kept in milliseconds per video id.
		assertEquals(4, player.studyTimeRecorder.getPosition(CWARE + "1") / 1000);
		assertTrue(StudyRecordService.getRecords().toString().contains("\"kind\":\"segment\""));
		// Leaving starts SyncService, which the test then runs by hand so the records reach the
		// backend.
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
		Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
		// The backend must hold a record for u16 and video 10191.
		waitFor(() -> PlayerBackend.studyRecords.stream().anyMatch(r -> "u16".equals(r.get("uid").getAsString())
				&& (CWARE + "1").equals(r.get("video_id").getAsString())));

		// A new player on the same lecture resumes at the saved 4 s.
		PlayController again = open(0, "6501");
		assertEquals(4, again.videoPlayer.getCurrentPosition() / 1000);
	}

	@Test
	public void downloadsTheLectureOnWifiAndRespectsWifiOnly() throws Exception {
		// Wi-Fi only on a mobile network: no autoplay and a toast of the Wi-Fi-only text.
		DownloadConfig.setWifiOnly(true);
		network(ConnectivityManager.TYPE_MOBILE);
		PlayController player = open(0, "6501");
		assertFalse(player.videoPlayer.isPlaying());
		assertEquals(player.getString(R.string.global_open_only_wifi), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The download button only opens a confirm dialog and no download state is stored, so it
		// stays -1.
		player.findViewById(R.id.download_btn).performClick();
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_message)).getText().toString()
				.contains("仅在wifi环境下下载"));
		assertEquals(-1, CourseDb.getDownloadState(CWARE, CWARE + "1"));

		// On Wi-Fi the same button downloads until the state is STATUS_DONE.
		network(ConnectivityManager.TYPE_WIFI);
		player.findViewById(R.id.download_btn).performClick();
		waitFor(() -> CourseDb.getDownloadState(CWARE, CWARE + "1") == DownloadManager.STATUS_DONE);
		// The file may be named by video id with .mp4 or by lecture name, so either is accepted.
		assertTrue(new File(CourseDb.getDownloadFile(CWARE, CWARE + "1")[0], CWARE + "1.mp4").exists()
				|| new File(CourseDb.getDownloadFile(CWARE, CWARE + "1")[0], "第1讲").exists());
	}

	@Test
	public void faqAndNoteButtonsOpenTheFaqListAndTheAskScreen() throws Exception {
		PlayController player = open(0, "6501");
		// Waits for the notes so the ask intent can carry the current part.
		waitFor(() -> player.paperView.getTimelist().findDivId(0) != null);
		// The FAQ button pauses playback and opens a dialog titled for this course's answers.
		player.findViewById(R.id.faq_btn).performClick();
		waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("本课程的答疑", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(player.videoPlayer.isPlaying());

		// The note button opens the ask screen for result with the video id as QNo, course and
		// lecture joined by ">" as cName, and a paper url anchored at the current part p0.
		player.findViewById(R.id.note_btn).performClick();
		Intent ask = shadowOf(player).getNextStartedActivityForResult().intent;
		assertEquals(FaqAskLandscapeActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("10191", ask.getStringExtra("QNo"));
		assertEquals("会计基础精讲班>第1讲", ask.getStringExtra("cName"));
		assertTrue(ask.getStringExtra("url").endsWith("/paper/10191.html#p0"));
	}

	@Test
	public void pointTimeExerciseAndEndOfLectureOfferTheNext() throws Exception {
		PlayController player = open(0, "6501");
		// Exercise times load after start; waiting keeps the 6 s of play from passing the 5 s
		// exercise unseen.
		waitFor(() -> player.pointTimeManager.pointTimes != null);
		// Past 5 s the exercise dialog appears and playback pauses; its positive button resumes.
		play(6);
		android.app.AlertDialog exercise = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(exercise).getMessage().toString().contains("第5秒考点"));
		assertFalse(player.videoPlayer.isPlaying());
		exercise.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.videoPlayer.isPlaying());

		// Two seconds before the end, 3 s of play reach the end and show the popup with the
		// exercise action.
		player.videoPlayer.seekTo(58000);
		play(3);
		assertTrue(player.pointTimePopup.isShowing());
		assertEquals("随堂练习", player.pointTimePopup.getActionButton().getText().toString());
		// Six more seconds let the popup move to lecture 2, which starts playing.
		play(6);
		assertEquals("第2讲", text(player, R.id.titleTextView));
		assertTrue(player.videoPlayer.isPlaying());
		// the next lecture asks its own exercise
		waitFor(() -> player.pointTimeManager.pointTimes != null && player.pointTimeManager.pointTimes.contains(12));
		play(12);
		assertTrue(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("第12秒考点：什么是复式记账？"));
	}

	@Test
	public void downloadedLecturePlaysOffline() throws Exception {
		// A file of three bytes is enough, since playback reads media info registered for its path
		// rather than its content.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lectures/" + CWARE);
		dir.mkdirs();
		File file = new File(dir, "第1讲");
		java.nio.file.Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		// The file is recorded as the downloaded copy of lecture 1 under its name.
		new DownloadManager(RuntimeEnvironment.getApplication(), 2, PlayController.class,
				new AndroidDownloadDbFactory(RuntimeEnvironment.getApplication())).addDownloaded(CWARE, CWARE + "1", "第1讲", file);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// With no network the player must pick the local file.
		network(-1);
		PlayController player = open(0, "6501");
		// It plays and reports not online; 1.5 s later the text shows 00:01.
		assertTrue(player.videoPlayer.isPlaying());
		assertFalse(player.videoPlayer.isOnline());
		playMillis(1500);
		assertEquals("00:01/01:00", text(player, R.id.progressTextView));
	}
}
