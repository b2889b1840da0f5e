/*
 * Drives Welcome, the loading screen started from the portal, through its steps for a room: the
 * purchase check, the room lookup and the socket join. Each test adds a course to the stub backend
 * and enters it through StartActivity, as the portal would. Then it waits for MainScene to start,
 * or for Welcome to stop or finish. Tests that need the live socket start the WebSocketServer
 * service first, and tearDown destroys it.
 */
package com.obdera.webcast.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import com.obdera.stub.server.BackendServer;
import com.obdera.stub.server.LiveSocketServer;
import com.obdera.stub.server.StartApp;
import com.obdera.stub.server.WebcastBackend;
import com.obdera.webcast.R;
import com.obdera.webcast.common.DataStore;
import com.obdera.webcast.config.ApiUrl;
import com.obdera.webcast.config.AppConfig;
import com.obdera.webcast.ui.websocket.WebSocketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/**
	 * The class is named as a string and compared with the started intent's component class name.
	 */
	private static final String MAIN_SCENE = "com.obdera.webcast.ui.activity.MainScene";
	/**
	 * Set only by tests that start the socket service; it stays null in the others, which is why
	 * tearDown checks it.
	 */
	private ServiceController<WebSocketServer> socketService;

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
	}

	@After
	public void tearDown() {
		if (socketService != null) {
			socketService.destroy();
		}
	}

	/** Enters the room from the portal as the user and returns the loading screen. */
	private Welcome enter(String user, String courseCode) throws Exception {
		StartActivity start = StartApp.launch(user, "sid-" + user, "chinaacc");
		// setup() takes Welcome through create, start and resume, with the intent enterRoom built
		// for that course.
		return Robolectric.buildActivity(Welcome.class, StartApp.enterRoom(start, courseCode)).setup().get();
	}

	private Intent awaitMainScene(Welcome welcome) throws Exception {
		// A one-element array lets the lambda store the intent, since a lambda cannot assign a
		// local variable.
		Intent[] next = new Intent[1];
		StartApp.idleUntil(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null, 10000);
		return next[0];
	}

	@Test
	public void aBoughtCourseRunsTheStepsAndOpensTheClassroom() throws Exception {
		WebcastBackend.Course course = WebcastBackend.addCourse("kj201", "中级财务管理", "李老师", "资金时间价值");
		WebcastBackend.markBought("ann", "kj201");
		socketService = StartApp.startSocketService();
		Welcome welcome = enter("ann", "kj201");

		assertEquals(MAIN_SCENE, awaitMainScene(welcome).getComponent().getClassName());
		assertEquals(93, ((ProgressBar) welcome.findViewById(R.id.id_loading)).getProgress());
		assertEquals(String.valueOf(course.roomId), AppConfig.roomId);
		// No teacher joined this room before entering, so the teacher stays offline.
		assertFalse(AppConfig.teacherOnline);
		assertEquals("中级财务管理", DataStore.getTeacherInfo().courseName);
		// The socket server lists ann as the first member of the joined room, which shows the join
		// reached it.
		LiveSocketServer.Member member = WebcastBackend.socket().users(AppConfig.roomId).get(0);
		assertEquals("ann", member.userName);
	}

	@Test
	public void aFreeRoomSkipsThePurchaseCheckAndFindsTheTeacher() throws Exception {
		WebcastBackend.Course course = WebcastBackend.addCourse("zb_kj202", "税法公开课", "周老师", "增值税");
		// The teacher joins before the student enters, so Welcome finds the teacher already
		// online.
		String teacher = WebcastBackend.socket().teacherJoins(String.valueOf(course.roomId), "周老师");
		socketService = StartApp.startSocketService();
		Welcome welcome = enter("cai", "zb_kj202");

		assertEquals(MAIN_SCENE, awaitMainScene(welcome).getComponent().getClassName());
		// A null answer means Welcome never asked whether cai bought this zb_ room.
		assertNull(WebcastBackend.purchaseAnswer("cai", "zb_kj202"));
		assertTrue(AppConfig.teacherOnline);
		assertEquals(teacher, AppConfig.teacherClientId);
	}

	@Test
	public void aCourseNotBoughtStopsAtThePurchaseCheck() throws Exception {
		WebcastBackend.addCourse("kj203", "审计", "钱老师", "审计概论");
		Welcome welcome = enter("bob", "kj203");

		StartApp.idleUntil(() -> WebcastBackend.purchaseAnswer("bob", "kj203") != null, 5000);
		// This condition is never true, so the call only spends its time idling, so Welcome can
		// act on the "0" answer before the checks below.
		StartApp.idleUntil(() -> false, 300);
		assertEquals("0", WebcastBackend.purchaseAnswer("bob", "kj203"));
		// The bar stays at 1, the value after the purchase step, since the steps stop there.
		assertEquals(1, ((ProgressBar) welcome.findViewById(R.id.id_loading)).getProgress());
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void aFailedRequestEndsWithResult4AndTheToast() throws Exception {
		WebcastBackend.addCourse("zb_kj204", "成本会计", "孙老师", "成本核算");
		StartActivity start = StartApp.launch("dan", "sid-dan", "chinaacc");
		Intent request = StartApp.enterRoom(start, "zb_kj204");
		String roomInfo = ApiUrl.ROOM_INFO;
		// ROOM_INFO is a static field, so it is pointed at a failing route only for this activity
		// and restored in finally, whatever the checks do.
		ApiUrl.ROOM_INFO = ApiUrl.API_BASE + "roomInfoGone.shtm";// the room server fails (404)
		try {
			Welcome welcome = Robolectric.buildActivity(Welcome.class, request).setup().get();
			StartApp.idleUntil(welcome::isFinishing, 5000);
			assertEquals(4, shadowOf(welcome).getResultCode());
		} finally {
			ApiUrl.ROOM_INFO = roomInfo;
		}
		// The result is handed back to StartActivity as the answer to the same request intent,
		// which is what brings up the toast.
		shadowOf(start).receiveResult(request, 4, null);
		assertEquals("请求异常!!!", ShadowToast.getTextOfLatestToast());
	}
}
