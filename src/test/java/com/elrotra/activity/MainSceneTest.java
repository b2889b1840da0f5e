/*
 * Drives MainScene under Robolectric against the in-process backend. enter creates a fresh course
 * on BackendServer, can give it a document and a teacher already in the room, and launches the
 * scene with the classroom intent StartApp builds. Each test then pushes room messages through
 * WebcastBackend's socket and waits with until for the scene to react. The tests check that the
 * scene starts the socket service, loads stream lines, shows and answers a question, stops a
 * playing voice message when it is paused and stopped, and finishes on a kickout.
 */
package com.elrotra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.ClassroomBackend;
import com.obdera.stub.server.StartApp;
import com.obdera.stub.server.WebcastBackend;
import com.obdera.webcast.R;
import com.obdera.webcast.common.DataStore;
import com.obdera.webcast.config.AppConfig;
import com.obdera.webcast.ui.fragments.QuestionResultFragment;
import com.obdera.webcast.ui.fragments.RadioQuestionFragment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The other version of the classroom, started directly with the room state Welcome leaves (the user is
 * in the room through StartActivity and Welcome against the backend replacement); the jobs it does its own way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { com.obdera.webcast.ui.activity.MainSceneTest.MeasuringPaint.class,
		com.obdera.webcast.ui.activity.MainSceneTest.MeasuringTextPaint.class })
public class MainSceneTest {

	// Counts entries, so each call to enter names its course, room title and document with a new
	// number and does not reuse one the backend already holds.
	private static int rooms;
	private WebcastBackend.Course course;
	private String roomId;
	private ActivityController<MainScene> controller;
	private MainScene scene;

	// Builds one room and opens MainScene in it. user is the login name put in the classroom
	// intent. teacherIn decides whether the teacher is in the room before the scene connects. A
	// docPages value above zero attaches a document with that many pages.
	private void enter(String user, boolean teacherIn, int docPages) throws Exception {
		BackendServer.start();
		course = WebcastBackend.addCourse("zb_elroom" + (++rooms), "税法直播课" + rooms, "李老师", "第二章");
		roomId = String.valueOf(course.roomId);
		if (docPages > 0) {
			course.docId = "8";
			course.docUrl = ClassroomBackend.addDocument("eldoc" + rooms, docPages);
			// The page is the string "1", so the scene's counter reads 1 over the page count, as
			// the first test expects.
			course.docPage = "1";
		}
		if (teacherIn) {
			WebcastBackend.socket().teacherJoins(roomId, "teacher_el" + rooms);
		}
		Intent[] next = { StartApp.classroomIntent(user, course.code) };
		Application app = RuntimeEnvironment.getApplication();
		// Clears the services started earlier in this application, so getNextStartedService in a
		// test returns the one this scene starts.
		shadowOf(app).clearStartedServices();
		// Starts with no stream-line configs, so a wait for them to become non-null sees only the
		// load this scene makes.
		DataStore.setFmsConfigs(null);
		// Copies the classroom intent with its extras but points it at MainScene, so the scene
		// opens directly. setup takes it through create, start and resume to visible.
		controller = Robolectric.buildActivity(MainScene.class, new Intent(next[0]).setClass(app, MainScene.class)).setup();
		scene = controller.get();
	}

	// Returns what StartApp.idleUntil reports for done, with 10000 as its limit. The tests assert
	// that it is true.
	private static boolean until(BooleanSupplier done) throws InterruptedException {
		return StartApp.idleUntil(done, 10000);
	}

	private <T extends View> T view(int id) {
		return scene.findViewById(id);
	}

	private Fragment fragmentIn(int containerId) {
		return scene.getSupportFragmentManager().findFragmentById(containerId);
	}

	@Test
	public void startShowsTheDocumentAndStartsTheSocketServiceItself() throws Exception {
		enter("el_start", true, 3);
		// The service is started with the socket server action and the app's own package, so the
		// intent stays inside the app.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.app.websocketServer", service.getAction());
		assertEquals(scene.getPackageName(), service.getPackage());
		ViewPager pager = view(R.id.id_viewPager);
		// There is one pager page per document page: 3 here, matching docPages.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("1/3页", ((TextView) view(R.id.id_page_num)).getText().toString());
	}

	@Test
	public void streamLinesComeThroughTheUrlConnection() throws Exception {
		enter("el_lines", false, 0);
		// The configs arrive asynchronously after the scene starts, so the line button is pressed
		// only once they are there.
		assertTrue(until(() -> DataStore.getFmsConfigs() != null));
		view(R.id.btn_showNetLine).performClick();
		// Idling the main looper runs the fragment transaction that the click posted, so the line
		// fragment has a view.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		LinearLayout lines = fragmentIn(R.id.id_netChange_container).getView().findViewById(R.id.net_lines);
		assertEquals(2, lines.getChildCount());
		assertEquals("联通", ((Button) lines.getChildAt(1)).getText().toString());
		lines.getChildAt(1).performClick();
		// Choosing the line at index 1 sets the stream server to a path ending in /live2 and
		// removes the line fragment from its container.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(AppConfig.streamServer.endsWith("/live2"));
		assertEquals(null, fragmentIn(R.id.id_netChange_container));
	}

	@Test
	public void teacherQuestionComesThroughVolley() throws Exception {
		enter("el_quiz", false, 0);
		// A type-1 question with two options and the stored answer list {"1"}. Its id and update
		// time go into the askquestion command below, joined by an underscore.
		ClassroomBackend.Question q = ClassroomBackend.addQuestion(course.code, 1, "增值税的纳税人是？",
				new String[] { "销售方", "购买方" }, new String[] { "1" });
		WebcastBackend.socket().sendToRoom(roomId, "{\"cmd\":\"askquestion\",\"cmdinfo\":\"" + q.id + "_" + q.updateTime + "\"}");
		// The scene fetches the question after the command, so the radio fragment appears only
		// after a wait.
		assertTrue(until(() -> fragmentIn(R.id.id_radio_container) instanceof RadioQuestionFragment));
		View radio = fragmentIn(R.id.id_radio_container).getView();
		assertEquals("增值税的纳税人是？", ((TextView) radio.findViewById(R.id.question_problem)).getText().toString());
		// Picks the option view whose id is 1, then submits. The result stats text begins with the
		// first option and a count of 1, the one answer just given.
		radio.findViewById(1).performClick();
		radio.findViewById(R.id.question_submit).performClick();
		assertTrue(until(() -> fragmentIn(R.id.id_result_container) instanceof QuestionResultFragment
				&& ((TextView) fragmentIn(R.id.id_result_container).getView().findViewById(R.id.result_stats))
						.getText().toString().startsWith("销售方: 1\n")));
	}

	@Test
	public void leavingStopsTheVoiceMessage() throws Exception {
		enter("el_voice", false, 0);
		ArrayList<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects the shadow of every MediaPlayer the scene creates. The test reads the last one,
		// which is the player of the clicked message.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Registers a 4000 ms duration and no preparation delay for the file's URL, so the shadow
		// player can prepare that data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BackendServer.BASE + "/live/files/el/1.m4a"),
				new ShadowMediaPlayer.MediaInfo(4000, 0));
		WebcastBackend.socket().sendToRoom(roomId, "{\"cmd\":\"sendmsg\",\"msg\":\"0_[@2,el/1.m4a,4,horizontal@]\","
				+ "\"nickname\":\"周同学\",\"sendtime\":\"1700000000000\",\"username\":\"zhou\"}");
		ListView chat = view(R.id.listview);
		// The chat list gets the message only after the socket delivers it, hence the wait for one
		// row.
		assertTrue(until(() -> chat.getAdapter().getCount() == 1));
		// Calling getView with no convertView builds row 0 afresh; its audio button is the one
		// clicked.
		Button play = chat.getAdapter().getView(0, null, chat).findViewById(R.id.chat_audio);
		play.performClick();
		AnimationDrawable animation = (AnimationDrawable) play.getCompoundDrawables()[0];
		assertTrue(animation.isRunning());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());

		// Pausing and then stopping the scene must bring the player to END and stop the button's
		// animation.
		controller.pause().stop();
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
		assertFalse(animation.isRunning());
	}

	@Test
	public void closedByTheTeacherReturnsResultMinus1() throws Exception {
		enter("el_kick", false, 0);
		WebcastBackend.socket().sendToRoom(roomId, "{\"cmd\":\"kickout\"}");
		// A kickout makes the scene finish. RESULT_OK is -1 on Android, the result the test name
		// gives.
		assertTrue(until(() -> scene.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(scene).getResultCode());
	}
}
