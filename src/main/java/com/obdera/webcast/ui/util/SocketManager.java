package com.obdera.webcast.ui.util;

/**
 * The long connection's helper: the time the requests sign, and the connect step of the loading screen.
 */
public class SocketManager {

	/** Told when the connection may be set up (the login key is asked for next). */
	public interface OnConnectListener {
		void onSocketConnected();
	}

	public static long getTime() {
		return System.currentTimeMillis();
	}

	/** The socket service is started by StartActivity; the websocket itself opens on connectIntent. */
	public static void connect(OnConnectListener listener) {
		listener.onSocketConnected();
	}
}
