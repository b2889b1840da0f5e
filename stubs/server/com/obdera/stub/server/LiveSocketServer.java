package com.obdera.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdera.webcast.common.CommandCodes;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The live-class socket server's replacement: logs users into rooms with the key the login-key endpoint
 * gave, relays group_act messages (chat, answers) to the room, tells the room who comes and goes, and
 * lets tests speak as the teacher ({@link #sendToRoom}, {@link #teacherJoins}).
 */
public class LiveSocketServer extends WebSocketServer {

	/** A user in a room; a teacher added by a test has no connection. */
	public static class Member {
		public final String userName, roomId, userType, clientId;
		final WebSocket conn;

		Member(String userName, String roomId, String userType, String clientId, WebSocket conn) {
			this.userName = userName;
			this.roomId = roomId;
			this.userType = userType;
			this.clientId = clientId;
			this.conn = conn;
		}
	}

	private static final String SEP = "|:|";
	private final List<Member> members = new CopyOnWriteArrayList<Member>();
	private final AtomicInteger clients = new AtomicInteger();

	private LiveSocketServer() {
		super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
	}

	static LiveSocketServer launch() {
		LiveSocketServer server = new LiveSocketServer();
		server.start();
		try {
			for (int i = 0; i < 100 && server.getPort() == 0; i++) {
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return server;
	}

	public String host() {
		return getAddress().getAddress().getHostAddress();
	}

	/** The key the login-key endpoint hands out and login_act must bring back. */
	static String loginKey(String userName, String roomId, String t) {
		return WebcastBackend.md5(userName + SEP + roomId + SEP + t + SEP + WebcastBackend.SECRET_KEY, 32);
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		if (message.startsWith("login_act" + SEP)) {
			// login_act|:|user|:|room|:|role|:|0|:|key|:|t|:|suffix
			String[] parts = message.split("\\|:\\|");
			if (parts.length < 7 || !parts[5].equals(loginKey(parts[1], parts[2], parts[6]))) {
				conn.send("{\"cmd\":\"loginfail\"}");
				conn.close();
				return;
			}
			for (Member other : members) {
				if (other.conn != null && other.conn != conn && other.userName.equals(parts[1])
						&& other.roomId.equals(parts[2])) {
					// the same account in the room elsewhere is told so and let go
					members.remove(other);
					other.conn.send(command(CommandCodes.authorize).toString());
					other.conn.close();
				}
			}
			Member member = new Member(parts[1], parts[2], parts[3], "c" + clients.incrementAndGet(), conn);
			members.add(member);
			sendToRoom(member.roomId, presence(CommandCodes.userLogin, member));
		} else if (message.startsWith("group_act" + SEP)) {
			// group_act|:|user|:|json|:|room
			int start = message.indexOf(SEP, "group_act".length() + SEP.length()) + SEP.length();
			int end = message.lastIndexOf(SEP);
			Member member = memberOf(conn);
			if (member == null || end < start || !member.roomId.equals(message.substring(end + SEP.length()))) {
				return;
			}
			JsonObject json = JsonParser.parseString(message.substring(start, end)).getAsJsonObject();
			if (CommandCodes.CHATMESSAGE.equals(json.get("cmd").getAsString())) {
				// the server stamps the time the message was relayed
				json.addProperty("sendtime", String.valueOf(System.currentTimeMillis()));
			}
			sendToRoom(member.roomId, json.toString());
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Member member = memberOf(conn);
		if (member != null) {
			members.remove(member);
			sendToRoom(member.roomId, presence(CommandCodes.userLogout, member));
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
	}

	private Member memberOf(WebSocket conn) {
		for (Member member : members) {
			if (member.conn == conn) {
				return member;
			}
		}
		return null;
	}

	private static JsonObject command(String cmd) {
		JsonObject json = new JsonObject();
		json.addProperty("cmd", cmd);
		return json;
	}

	private static String presence(String cmd, Member member) {
		JsonObject json = command(cmd);
		json.addProperty("username", member.userName);
		json.addProperty("usertype", member.userType);
		json.addProperty("clientID", member.clientId);
		return json.toString();
	}

	/** Sends a command JSON to everyone connected in the room (as the teacher's console does). */
	public void sendToRoom(String roomId, String json) {
		for (Member member : members) {
			if (member.conn != null && member.roomId.equals(roomId) && member.conn.isOpen()) {
				member.conn.send(json);
			}
		}
	}

	/** The users in the room. */
	public List<Member> users(String roomId) {
		List<Member> users = new ArrayList<Member>();
		for (Member member : members) {
			if (member.roomId.equals(roomId)) {
				users.add(member);
			}
		}
		return users;
	}

	/** A teacher (user type 3) enters the room; returns the teacher's client id. */
	public String teacherJoins(String roomId, String teacherName) {
		Member teacher = new Member(teacherName, roomId, "3", "t" + clients.incrementAndGet(), null);
		members.add(teacher);
		sendToRoom(roomId, presence(CommandCodes.userLogin, teacher));
		return teacher.clientId;
	}

	public void teacherLeaves(String roomId, String teacherName) {
		for (Member member : users(roomId)) {
			if (member.conn == null && member.userName.equals(teacherName)) {
				members.remove(member);
				sendToRoom(roomId, presence(CommandCodes.userLogout, member));
			}
		}
	}
}
