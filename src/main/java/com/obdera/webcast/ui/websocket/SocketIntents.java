package com.obdera.webcast.ui.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * The commands to the socket service (WebSocketServer's receiver): connect to a URI, send a message.
 * They and the socket's broadcasts stay inside the app.
 */
public class SocketIntents {

	public static Intent connectIntent(Context context, String uri) {
		Bundle bundle = new Bundle();
		bundle.putString("receiveType", "connectCMD");
		bundle.putString("socketUri", uri);
		return new Intent("com.app.websocketReceive").putExtra("websocketReceive", bundle)
				.setPackage(context.getPackageName());
	}

	public static Intent messageIntent(Context context, String msg) {
		Bundle bundle = new Bundle();
		bundle.putString("receiveType", "sendMSGCMD");
		bundle.putString("messageContent", msg);
		return new Intent("com.app.websocketReceive").putExtra("websocketReceive", bundle)
				.setPackage(context.getPackageName());
	}

	/** Registers a receiver of the app's own broadcasts, which other apps' broadcasts don't reach. */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
}
