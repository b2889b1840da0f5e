/*
 * Runs the WebSocketServer service against a real loopback socket peer and drives it only through
 * broadcasts, as the app does. A "com.app.websocketReceive" broadcast carries each command in a
 * bundle: connect to a URI, send a message, or a kick. The service answers with its own
 * broadcasts: one for a successful connect and one that relays each peer message. The peer's
 * blocking queues record what reached the far end, so the tests poll them with timeouts.
 */
package com.obdera.webcast.ui.websocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WebSocketServerTest {

	private Peer peer;

	/** A loopback socket server that keeps what it receives. */
	static class Peer extends org.java_websocket.server.WebSocketServer {
		/**
		 * The queues are filled on the library's socket threads and drained by the test thread, so
		 * each one hands data across threads.
		 */
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		final BlockingQueue<WebSocket> opened = new LinkedBlockingQueue<WebSocket>();
		/**
		 * Only closes the client started are kept here, with their close code; closes the peer
		 * starts itself are left out.
		 */
		final BlockingQueue<Integer> closedByClient = new LinkedBlockingQueue<Integer>();
		final BlockingQueue<WebSocket> closed = new LinkedBlockingQueue<WebSocket>();

		Peer(int port) {
			super(new InetSocketAddress("127.0.0.1", port));
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			opened.add(conn);
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			closed.add(conn);
		}

		@Override
		public void onClosing(WebSocket conn, int code, String reason, boolean remote) {
			if (remote) {
				closedByClient.add(code);
			}
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
			received.add(message);
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
		}
	}

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			peer.stop();
		}
	}

	/**
	 * Builds the command broadcast: receiveType names the command, and the one key and value are
	 * its argument.
	 */
	private static Intent command(String type, String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString("receiveType", type);
		bundle.putString(key, value);
		return new Intent("com.app.websocketReceive").putExtra("websocketReceive", bundle);
	}

	/** Idles the main looper until a broadcast with this action has been sent. */
	private static Intent awaitBroadcast(Application app, String action) throws InterruptedException {
		// Up to 400 rounds of idling the main looper, checking and sleeping 50 ms, about 20
		// seconds in all. Each round scans every broadcast sent so far, so the first intent with
		// this action is returned, even if it came before the call.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent : shadowOf(app).getBroadcastIntents()) {
				if (action.equals(intent.getAction())) {
					return intent;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no broadcast " + action);
	}

	private static boolean listening(int port) {
		// A plain TCP connect succeeds only once the peer accepts on the port; the socket is
		// closed again at once.
		try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	@Test
	public void connectsRelaysAndSendsThroughCommands() throws Exception {
		int port;
		// Binding port 0 and closing again gives a port that was free a moment ago, for the peer
		// to bind.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		peer = new Peer(port);
		peer.start();
		// The peer starts listening on its own thread, so the test waits up to 200 × 50 ms for the
		// port to accept.
		for (int i = 0; i < 200 && !listening(port); i++) {
			Thread.sleep(50);
		}

		Application app = RuntimeEnvironment.getApplication();
		Intent start = new Intent("com.app.websocketServer").setPackage(app.getPackageName());
		// Checks that the manifest maps the "com.app.websocketServer" action to this service.
		ResolveInfo info = app.getPackageManager().resolveService(start, 0);
		assertEquals(WebSocketServer.class.getName(), info.serviceInfo.name);
		// startCommand runs after create, as Android would start the service.
		ServiceController<WebSocketServer> service = Robolectric.buildService(WebSocketServer.class, start).create()
				.startCommand(0, 1);

		app.sendBroadcast(command("connectCMD", "socketUri", "ws://127.0.0.1:" + port));
		awaitBroadcast(app, "socket_connect_succ");
		// If the connection never opens, this is null and the send below fails.
		WebSocket conn = peer.opened.poll(5, TimeUnit.SECONDS);

		conn.send("{\"cmd\":\"sendmsg\"}");
		Intent relayed = awaitBroadcast(app, "com.app.websocketBroadcast");
		assertEquals("{\"cmd\":\"sendmsg\"}",
				relayed.getBundleExtra("websocketBroadcast").getString("messageContent"));
		// The relay is limited to the app's own package.
		assertEquals(app.getPackageName(), relayed.getPackage());

		app.sendBroadcast(command("sendMSGCMD", "messageContent", "login_act|:|tom|:|7"));
		// The broadcast goes to the service's receiver only when the main looper runs, so the send
		// happens here.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("login_act|:|tom|:|7", peer.received.poll(5, TimeUnit.SECONDS));

		// the close handshake the client starts; the peer's own end of it races in this library version
		service.destroy();
		assertEquals(Integer.valueOf(CloseFrame.NORMAL), peer.closedByClient.poll(20, TimeUnit.SECONDS));
		// stopping the peer while it still closes this connection deadlocks this library version
		assertEquals(conn, peer.closed.poll(20, TimeUnit.SECONDS));
	}

	@Test
	public void aKickAndAnEndBeforeAnyConnection() {
		// The service is only created, without a start command or a connection. The test passes if
		// the kick and the destroy that follows throw nothing.
		ServiceController<WebSocketServer> service = Robolectric.buildService(WebSocketServer.class).create();
		RuntimeEnvironment.getApplication().sendBroadcast(command("kicksign", "socketUri", null));
		shadowOf(Looper.getMainLooper()).idle();
		service.destroy();
	}
}
