/*
 * Forwards control broadcasts to the WebSocketServer it was given. The Bundle extra
 * websocketReceive carries receiveType: connectCMD connects to socketUri, and sendMSGCMD sends
 * messageContent.
 */
package com.obdera.webcast.ui.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 接收websocket控制命令的广播
 */
public class WebSocketBroadcast extends BroadcastReceiver {

	private WebSocketServer server;

	public WebSocketBroadcast(WebSocketServer server) {
		this.server = server;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getBundleExtra("websocketReceive");
		// Intents without that Bundle are ignored, and other receiveType values do nothing.
		if (bundle != null) {
			String type = bundle.getString("receiveType");
			if (type.equals("connectCMD")) {
				String uri = bundle.getString("socketUri");
				server.connect(uri);
				System.out.println("执行连接。。。。uri：" + uri);
			} else if (type.equals("sendMSGCMD")) {
				String messsageContent = bundle.getString("messageContent");
				server.sendMessage(messsageContent);
			}
		}
	}

}
