/*
 * Runs the live classroom screen MainScene under Robolectric against stub backends. Each test
 * first calls enter. enter creates a course on WebcastBackend, can attach a document of some pages
 * and a teacher, and starts MainScene with the intent StartApp builds. It then waits until the
 * socket server lists the student in the room. From there the test speaks as the teacher through
 * teacherSends, which pushes JSON commands to the room, and it polls the screen with until. The
 * two Paint shadows give text a measurable height so the barrage view can lay out its lines.
 */
package com.obdera.webcast.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.text.TextPaint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.ClassroomBackend;
import com.obdera.stub.server.StartApp;
import com.obdera.stub.server.WebcastBackend;
import com.obdera.webcast.R;
import com.obdera.webcast.config.AppConfig;
import com.obdera.webcast.ui.fragments.PlayerFragment;
import com.obdera.webcast.ui.fragments.QuestionResultFragment;
import com.obdera.webcast.ui.fragments.RadioQuestionFragment;
import com.obdera.webcast.ui.fragments.SubjectQuestionFragment;
import com.obdera.webcast.ui.views.BarrageView;
import com.obdera.webcast.ui.vo.AudioMessage;
import com.obdera.webcast.ui.vo.BarrageMessage;
import com.obdera.webcast.ui.vo.ImageMessage;
import com.obdera.webcast.ui.vo.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * The classroom: entered the way the app does (StartActivity's portal, Welcome's steps against the backend
 * replacement), then MainScene started with the intent Welcome gives, while the test speaks as the teacher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MainSceneTest.MeasuringPaint.class, MainSceneTest.MeasuringTextPaint.class })
public class MainSceneTest {

	/** Robolectric's Paint measures no text bounds (it has no fonts); BarrageView divides by a line's height. */
	@Implements(Paint.class)
	public static class MeasuringPaint extends ShadowPaint {
		/**
		 * Bounds run from -textSize to 0 vertically, so a line's height equals the text size. The
		 * width is measureText times the size: for size 20 and a measured width of 3, the rect is
		 * (0,-20,60,0).
		 */
		@Implementation
		protected void getTextBounds(String text, int start, int end, Rect bounds) {
			bounds.set(0, (int) -getTextSize(), (int) (measureText(text, start, end) * getTextSize()), 0);
		}
	}

	// Listed in @Config beside the Paint shadow so that TextPaint instances get the same text
	// bounds.
	@Implements(TextPaint.class)
	public static class MeasuringTextPaint extends MeasuringPaint {
	}

	// Static because JUnit makes a new instance for each test. It is never reset, so each enter
	// gets a fresh room code, course name and document name.
	private static int rooms;
	private WebcastBackend.Course course;
	private String roomId;
	private MainScene scene;

	// user is the student's name, teacherIn puts a teacher in the room first, and docPages above 0
	// attaches a document of that many pages.
	private MainScene enter(String user, boolean teacherIn, int docPages) throws Exception {
		BackendServer.start();
		// The course name carries the same room number, which teacherComingAndGoingChangesTheRoom
		// compares against.
		course = WebcastBackend.addCourse("zb_room" + (++rooms), "会计直播课" + rooms, "王老师", "<b>第一章</b> 总论");
		roomId = String.valueOf(course.roomId);
		if (docPages > 0) {
			course.docId = "7";
			course.docUrl = ClassroomBackend.addDocument("doc" + rooms, docPages);
			// The document opens on page "1", the first of docPages, which the pager later shows
			// as item 0.
			course.docPage = "1";
		}
		if (teacherIn) {
			// The teacher joins before the student, so MainScene starts in a room that already has
			// a teacher.
			WebcastBackend.socket().teacherJoins(roomId, "teacher" + rooms);
		}
		Intent[] next = { StartApp.classroomIntent(user, course.code) };
		// The intent StartApp builds must target MainScene itself before the activity is built
		// from it.
		assertEquals(MainScene.class.getName(), next[0].getComponent().getClassName());
		scene = Robolectric.buildActivity(MainScene.class, next[0]).setup().get();
		// the room's members now include this user
		assertTrue(until(() -> WebcastBackend.socket().users(roomId).stream().anyMatch(m -> m.userName.equals(user))));
		return scene;
	}

	private static boolean until(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 10000 ms. Each caller passes the result to assertTrue, so a condition
		// not met in time fails the test.
		return StartApp.idleUntil(done, 10000);
	}

	private void teacherSends(String json) throws InterruptedException {
		// The command goes to every member of the room through the socket server, the same path a
		// teacher's command takes.
		WebcastBackend.socket().sendToRoom(roomId, json);
	}

	private <T extends View> T view(int id) {
		// The return type is inferred at each call, so callers get the view type they assign to
		// without a cast.
		return scene.findViewById(id);
	}

	private Fragment fragmentIn(int containerId) {
		return scene.getSupportFragmentManager().findFragmentById(containerId);
	}

	private ListView chatList() {
		return view(R.id.listview);
	}

	@Test
	public void documentPagesFollowTheTeachersPagesAndDrawing() throws Exception {
		// A three-page document with the teacher present, so the document pager is shown from the
		// start.
		enter("stu_doc", true, 3);
		ViewPager pager = view(R.id.id_viewPager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		// The label reads page 1 of 3 from the document fields set in enter.
		assertEquals("1/3页", ((TextView) view(R.id.id_page_num)).getText().toString());
		// the page pictures come from the replacement (mobile folder)
		assertTrue(until(() -> pager.findViewById(0) != null
				&& ((android.widget.ImageView) pager.findViewById(0).findViewById(R.id.docImage)).getDrawable() != null));

		// turnpage counts pages from 1, so page 2 becomes pager item 1 and the label shows 2 of 3.
		teacherSends("{\"cmd\":\"turnpage\",\"cmdinfo\":\"2\"}");
		assertTrue(until(() -> pager.getCurrentItem() == 1));
		assertEquals("2/3页", ((TextView) view(R.id.id_page_num)).getText().toString());

		teacherSends("{\"cmd\":\"drawline\",\"cmdinfo\":\"t-255-3-10,10,160,120-2\"}");
		// drawtext fields are separated by "@$$@" and its last field is the text drawn. Both
		// drawings land on the DrawPan of pager item 1.
		teacherSends("{\"cmd\":\"drawtext\",\"cmdinfo\":\"2@$$@t@$$@x@$$@20@$$@0@$$@1@$$@40@$$@50@$$@借方\"}");
		DrawPan pan = pager.findViewById(1).findViewById(R.id.draw_pan);
		// Both drawings arrive asynchronously, so the test waits until one line and one text are
		// held.
		assertTrue(until(() -> pan.getLines().size() == 1 && pan.getTexts().size() == 1));
		assertTrue(pan.getLines().get(0).points[2] > 0);
		assertEquals("借方", pan.getTexts().get(0).text);

		// cleardraw for page 2 empties the lines of that page's DrawPan.
		teacherSends("{\"cmd\":\"cleardraw\",\"cmdinfo\":\"2\"}");
		assertTrue(until(() -> pan.getLines().isEmpty()));
	}

	@Test
	public void chatTextGoesThroughTheSocketServerAndBack() throws Exception {
		enter("stu_chat", false, 0);
		view(R.id.ll_root).performClick();
		EditText input = view(R.id.et_sendmessage);
		// The nickname contains a double quote, which must come back unchanged in the message
		// built from the socket's JSON.
		AppConfig.nickname = "小\"明";
		input.setText("老师好");
		view(R.id.btn_send).performClick();
		// The student's own message is listed once it has gone through the socket server and come
		// back.
		assertTrue(until(() -> chatList().getAdapter().getCount() == 1));
		TextMessage mine = (TextMessage) chatList().getAdapter().getItem(0);
		assertEquals("老师好", mine.getText());
		assertEquals("小\"明", mine.getNickname());
		assertEquals("1", mine.getOwnership());
		// A successful send clears the input box.
		assertEquals("", input.getText().toString());

		// A sendmsg from another user is appended as the second row, under that user's nickname.
		teacherSends("{\"cmd\":\"sendmsg\",\"msg\":\"0_大家好\",\"nickname\":\"李同学\",\"sendtime\":\"1700000000000\",\"username\":\"li\"}");
		assertTrue(until(() -> chatList().getAdapter().getCount() == 2));
		assertEquals("李同学", ((BarrageMessage) chatList().getAdapter().getItem(1)).getNickname());
	}

	@Test
	public void barrageShowsChatAndOpensTheChatPanel() throws Exception {
		enter("stu_barrage", false, 0);
		// the chat icon widens the chat beside the document, and narrows it again
		view(R.id.id_chat_icon).performClick();
		assertNotNull(view(R.id.id_doc_container).getAnimation());
		view(R.id.id_chat_icon).performClick();
		teacherSends("{\"cmd\":\"sendmsg\",\"msg\":\"0_第三题怎么做\",\"nickname\":\"张同学\",\"sendtime\":\"1700000000000\",\"username\":\"zhang\"}");
		BarrageView barrage = view(R.id.chatInfoTxt);
		// Texts are recorded as children are added, so a line counts even if the barrage later
		// removes its view.
		List<String> shown = new ArrayList<String>();
		barrage.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				shown.add(((TextView) child).getText().toString());
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		// Each poll advances the main looper by one more second so the barrage's timed steps can
		// run.
		assertTrue(until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return shown.size() == 1;
		}));
		// The barrage line shows the sender's nickname and the message text joined by a colon.
		assertEquals("张同学:第三题怎么做", shown.get(0));

		// Tapping the barrage shows the chat list and hides the menu container.
		barrage.performClick();
		assertEquals(View.VISIBLE, chatList().getVisibility());
		assertEquals(View.GONE, view(R.id.id_menu_container).getVisibility());
	}

	@Test
	public void voiceMessageIsUploadedAndSent() throws Exception {
		// External storage is reported as mounted, because the voice file is written under its
		// "cdelV" folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		enter("stu_voice", false, 0);
		int before = ClassroomBackend.uploads().size();
		view(R.id.btn_recorde_av).performClick();
		View record = view(R.id.btn_recorde_a);
		// ACTION_DOWN on the record button starts recording. Three idled seconds then give the
		// duration of 3 checked below.
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// the recorder of the host writes the voice into the file it was given
		File[] files = new File(Environment.getExternalStorageDirectory(), "cdelV").listFiles();
		// Writes 2048 bytes into the last file listed, which the upload then reports as its size.
		try (FileOutputStream out = new FileOutputStream(files[files.length - 1])) {
			out.write(new byte[2048]);
		}
		// ACTION_UP ends the recording, which leads to the upload checked next.
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 100, 0));
		assertTrue(until(() -> ClassroomBackend.uploads().size() == before + 1));
		ClassroomBackend.Upload upload = ClassroomBackend.uploads().get(before);
		assertEquals("file", upload.kind);
		// A voice upload is recorded with kind "file" and type "2".
		assertEquals("2", upload.type);
		assertEquals(2048, upload.size);
		AudioMessage voice = (AudioMessage) chatList().getAdapter().getItem(0);
		// The message's status becomes 2 only after the upload has finished, so the test waits for
		// it.
		assertTrue(until(() -> voice.getStatus() == 2));
		assertEquals(3, voice.getDuration());
	}

	/** A recorder whose stop fails, as a device's does for a recording too short. */
	@Implements(MediaRecorder.class)
	public static class ShortRecorder extends ShadowMediaRecorder {
		/**
		 * Holds the shadow whose stop threw, so the test can read its state afterwards.
		 */
		static ShortRecorder last;

		@Implementation
		protected void stop() {
			last = this;
			throw new IllegalStateException("stop failed");
		}
	}

	@Test
	@Config(shadows = ShortRecorder.class)
	public void tooShortVoiceReleasesTheRecorder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		enter("stu_short", false, 0);
		view(R.id.btn_recorde_av).performClick();
		View record = view(R.id.btn_recorde_a);
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 100, 0));
		// DOWN and UP come with no time idled between them, so stop is reached at once and fails.
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 100, 0));
		// The failing stop must still leave the recorder released, and no message is listed.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, ShortRecorder.last.getState());
		assertEquals(0, chatList().getAdapter().getCount());
	}

	@Test
	public void imageFromTheCameraIsUploadedAndSent() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		enter("stu_image", false, 0);
		int before = ClassroomBackend.uploads().size();
		view(R.id.btn_selectImg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The image-source chooser is a fragment found by its tag "evaluate_dialog", after the
		// looper has run its pending transaction.
		Fragment chooser = scene.getSupportFragmentManager().findFragmentByTag("evaluate_dialog");
		chooser.getView().findViewById(R.id.evaluate_camera).performClick();
		Intent camera = shadowOf(scene).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
		// The camera result carries a 200x160 bitmap in the "data" extra.
		shadowOf(scene).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(until(() -> ClassroomBackend.uploads().size() == before + 1));
		assertEquals("image", ClassroomBackend.uploads().get(before).kind);
		// The image upload's type holds its size as 100.0x80.0 for this 200x160 bitmap, each side
		// halved.
		assertEquals("100.0x80.0", ClassroomBackend.uploads().get(before).type);
		ImageMessage image = (ImageMessage) chatList().getAdapter().getItem(0);
		// Status 2 is reached only once the upload has finished.
		assertTrue(until(() -> image.getStatus() == 2));
		// the echo of one's own image is not listed twice
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, chatList().getAdapter().getCount());
	}

	@Test
	public void teacherQuestionsAreAnsweredAndTheResultShown() throws Exception {
		enter("stu_quiz", false, 0);
		// A type-1 question with two options whose correct answer is "1".
		ClassroomBackend.Question q = ClassroomBackend.addQuestion(course.code, 1, "资产增加记在哪方？",
				new String[] { "借方", "贷方" }, new String[] { "1" });
		// askquestion's cmdinfo joins the question id and its update time with an underscore.
		teacherSends("{\"cmd\":\"askquestion\",\"cmdinfo\":\"" + q.id + "_" + q.updateTime + "\"}");
		assertTrue(until(() -> fragmentIn(R.id.id_radio_container) instanceof RadioQuestionFragment));
		// the question pushed again takes the place of its panel
		Fragment first = fragmentIn(R.id.id_radio_container);
		// Pushing the same question again swaps in a new fragment, and the container still holds a
		// single child.
		teacherSends("{\"cmd\":\"askquestion\",\"cmdinfo\":\"" + q.id + "_" + q.updateTime + "\"}");
		assertTrue(until(() -> fragmentIn(R.id.id_radio_container) != first));
		assertEquals(1, ((ViewGroup) view(R.id.id_radio_container)).getChildCount());
		View radio = fragmentIn(R.id.id_radio_container).getView();
		assertEquals("资产增加记在哪方？", ((TextView) radio.findViewById(R.id.question_problem)).getText().toString());
		// a classmate answers before this student
		teacherSends("{\"cmd\":\"answerquestion\",\"cmdinfo\":\"1_2_9001\"}");
		// Half a second on the main looper lets the classmate's answer be handled before this
		// student submits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		// The view with id 1 is the first option. The stats below count it once, beside the
		// classmate's answer for the second option.
		radio.findViewById(1).performClick();
		radio.findViewById(R.id.question_submit).performClick();
		// Submitting closes the radio panel.
		assertTrue(until(() -> fragmentIn(R.id.id_radio_container) == null));
		// the own answer comes back through the socket server and is counted
		assertTrue(until(() -> fragmentIn(R.id.id_result_container) instanceof QuestionResultFragment
				&& ((TextView) fragmentIn(R.id.id_result_container).getView().findViewById(R.id.result_stats))
						.getText().toString().equals("借方: 1\n贷方: 1\n共 2 人作答，正确答案：借方")));

		teacherSends("{\"cmd\":\"cancelquestion\"}");
		// cancelquestion removes the result panel.
		assertTrue(until(() -> fragmentIn(R.id.id_result_container) == null));

		// A type-4 question with no options opens in the subject container, where a free-text
		// answer is typed.
		ClassroomBackend.Question essay = ClassroomBackend.addQuestion(course.code, 4, "简述会计要素", new String[0], new String[0]);
		teacherSends("{\"cmd\":\"askquestion\",\"cmdinfo\":\"" + essay.id + "_" + essay.updateTime + "\"}");
		assertTrue(until(() -> fragmentIn(R.id.id_subject_container) instanceof SubjectQuestionFragment));
		View subject = fragmentIn(R.id.id_subject_container).getView();
		((EditText) subject.findViewById(R.id.question_answer)).setText("6");
		subject.findViewById(R.id.question_submit).performClick();
		assertTrue(until(() -> fragmentIn(R.id.id_subject_container) == null));
	}

	@Test
	public void teacherComingAndGoingChangesTheRoom() throws Exception {
		enter("stu_teacher", false, 0);
		assertEquals("会计直播课" + rooms, ((TextView) view(R.id.courseName_txt)).getText().toString());
		assertEquals("主讲:王老师", ((TextView) view(R.id.teacher_txt)).getText().toString());
		// No player is shown while no teacher is in the room.
		assertNull(fragmentIn(R.id.id_video_container1));

		WebcastBackend.socket().teacherJoins(roomId, "wang");
		// The teacher joining adds a PlayerFragment and hides the course info in favour of a
		// waiting notice.
		assertTrue(until(() -> fragmentIn(R.id.id_video_container1) instanceof PlayerFragment));
		assertEquals(View.GONE, view(R.id.courseInfo_container).getVisibility());
		assertEquals("老师已经进入教室，正在进行课前设置，请耐心等待！", ((TextView) view(R.id.teacher_state_txt)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.btn_commonDoc).getVisibility());

		WebcastBackend.socket().teacherLeaves(roomId, "wang");
		// teacherOnline is a static flag in AppConfig, set by the teacher's leaving.
		assertTrue(until(() -> !AppConfig.teacherOnline));
		// The offline notice and the hidden video come due fifteen seconds after the teacher left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals("老师已经下线", ((TextView) view(R.id.teacher_state_txt)).getText().toString());
		assertEquals(View.GONE, view(R.id.id_video_container1).getVisibility());
		// a live command with the player gone
		AppConfig.liveState = 0;
		teacherSends("{\"cmd\":\"startlive\"}");
		assertTrue(until(() -> AppConfig.liveState == 1));
	}

	@Test
	public void leavingRightAfterTheTeacherLeftEndsTheClass() throws Exception {
		enter("stu_leave", true, 0);
		WebcastBackend.socket().teacherLeaves(roomId, "teacher" + rooms);
		assertTrue(until(() -> !AppConfig.teacherOnline));
		scene.onBackPressed();
		// The back press asks for confirmation. Its positive button leaves the classroom before
		// the delayed offline notice runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the offline notice due fifteen seconds after the teacher left finds the classroom closed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(scene.isFinishing());
	}

	@Test
	public void muteStateShowsOnTheChatBar() throws Exception {
		enter("stu_mute", false, 0);
		View muted = view(R.id.id_shutUpBtn);
		assertEquals(View.GONE, muted.getVisibility());
		// shutuptag 0 shows the mute marker and 1 hides it again.
		teacherSends("{\"cmd\":\"shutup\",\"shutuptag\":0}");
		assertTrue(until(() -> muted.getVisibility() == View.VISIBLE));
		teacherSends("{\"cmd\":\"shutup\",\"shutuptag\":1}");
		assertTrue(until(() -> muted.getVisibility() == View.GONE));
	}

	@Test
	public void sentOutOfTheRoomEndsTheClassWithResult2() throws Exception {
		enter("stu_out", false, 0);
		// switchscreen finishes the classroom with result code 2.
		teacherSends("{\"cmd\":\"switchscreen\"}");
		assertTrue(until(() -> scene.isFinishing()));
		assertEquals(2, shadowOf(scene).getResultCode());
	}

	@Test
	public void loggedInElsewhereEndsTheClassWithResult3() throws Exception {
		enter("stu_twice", false, 0);
		// authorize finishes the classroom with result code 3.
		teacherSends("{\"cmd\":\"authorize\"}");
		assertTrue(until(() -> scene.isFinishing()));
		assertEquals(3, shadowOf(scene).getResultCode());
	}

	@Test
	public void incomingChatTagsBecomeMediaMessages() throws Exception {
		enter("stu_tags", false, 0);
		// an answer before any question, and a broken message, are let go
		teacherSends("{\"cmd\":\"answerquestion\",\"cmdinfo\":\"1_1_9002\"}");
		// A message that is not JSON is dropped without ending the class.
		teacherSends("not json");
		String from = "\"nickname\":\"赵同学\",\"sendtime\":\"1700000000000\",\"username\":\"zhao\"";
		// A tag starting with @0 becomes an image message with URL, thumbnail, width and height.
		// One starting with @2 becomes a voice message with path and duration.
		teacherSends("{\"cmd\":\"sendmsg\",\"msg\":\"0_[@0,img/1.jpg,img/1_s.jpg,100,80@]\"," + from + "}");
		teacherSends("{\"cmd\":\"sendmsg\",\"msg\":\"0_[@2,room/9.m4a,4,horizontal@]\"," + from + "}");
		// A message whose prefix is not a number is listed as text, "x_y" whole.
		teacherSends("{\"cmd\":\"sendmsg\",\"msg\":\"x_y\"," + from + "}");
		// one's own media coming back is not listed again
		teacherSends("{\"cmd\":\"sendmsg\",\"msg\":\"1_[@2,room/8.m4a,2,horizontal@]\",\"nickname\":\"me\",\"sendtime\":\"1700000000000\",\"username\":\"stu_tags\"}");
		// media tags short of a field or with a field not a number are let go
		teacherSends("{\"cmd\":\"sendmsg\",\"msg\":\"0_[@0,img/2.jpg@]\"," + from + "}");
		teacherSends("{\"cmd\":\"sendmsg\",\"msg\":\"0_[@2,room/7.m4a,,horizontal@]\"," + from + "}");
		// the send time as this client sends it: the time joined with the user name
		teacherSends("{\"cmd\":\"sendmsg\",\"msg\":\"0_下课了\",\"nickname\":\"赵同学\",\"sendtime\":\"1700000000000zhao\",\"username\":\"zhao\"}");
		// Four rows are expected: the image, the voice, "x_y" and the last text. The echo, the
		// broken tags and the early answer add none.
		assertTrue(until(() -> chatList().getAdapter().getCount() == 4));
		// Another half second adds no late rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(4, chatList().getAdapter().getCount());
		assertEquals("下课了", ((TextMessage) chatList().getAdapter().getItem(3)).getText());
		// The send time with the user name appended yields the same time as the plain one sent
		// before it.
		assertEquals(((BarrageMessage) chatList().getAdapter().getItem(2)).getTime(),
				((BarrageMessage) chatList().getAdapter().getItem(3)).getTime());

		ImageMessage image = (ImageMessage) chatList().getAdapter().getItem(0);
		// Relative media paths are resolved under BASE plus /live/files/.
		assertEquals(BackendServer.BASE + "/live/files/img/1.jpg", image.getImageUrl());
		assertEquals(100f, image.getWidth(), 0);
		AudioMessage voice = (AudioMessage) chatList().getAdapter().getItem(1);
		assertEquals(BackendServer.BASE + "/live/files/room/9.m4a", voice.getPath());
		assertEquals(4, voice.getDuration());
		assertEquals("x_y", ((TextMessage) chatList().getAdapter().getItem(2)).getText());

		// tapping the voice message plays it, its icon animating
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		Button play = chatList().getAdapter().getView(1, null, chatList()).findViewById(R.id.chat_audio);
		play.performClick();
		// Playback starts the animation of the button's left compound drawable.
		assertTrue(((AnimationDrawable) play.getCompoundDrawables()[0]).isRunning());

		// tapping the image opens it full size
		View row = chatList().getAdapter().getView(0, null, chatList());
		row.findViewById(R.id.chat_image).performClick();
		// The looper is idled so that the fragment transaction opening the image is committed.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(fragmentIn(R.id.id_image_container));
	}
}
