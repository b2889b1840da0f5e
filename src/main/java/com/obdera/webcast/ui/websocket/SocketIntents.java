package com.obdera.webcast.ui.websocket;

import android.content.Intent;
import android.os.Bundle;

/**
 * The commands to the socket service (WebSocketServer's receiver): connect to a URI, send a message.
 */
public class SocketIntents {

	public static Intent connectIntent(String uri) {
		Bundle bundle = new Bundle();
		bundle.putString("receiveType", "connectCMD");
		bundle.putString("socketUri", uri);
		return new Intent("com.app.websocketReceive").putExtra("websocketReceive", bundle);
	}

	public static Intent messageIntent(String msg) {
		Bundle bundle = new Bundle();
		bundle.putString("receiveType", "sendMSGCMD");
		bundle.putString("messageContent", msg);
		return new Intent("com.app.websocketReceive").putExtra("websocketReceive", bundle);
	}
}
