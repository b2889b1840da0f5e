/*
 * Runs a service that holds one WebSocket client and links it to the app through broadcasts. A
 * nested receiver registered in onCreate handles connect, send and kick commands, and incoming
 * socket messages are rebroadcast inside the app's own package. On close or error,
 * scheduleReconnect builds a new client and posts reconnectTask to connect it 15 seconds later, up
 * to reconnectLimit failures in a row. When a reconnect opens, the cached login message is sent
 * again. A kick or onDestroy clears shouldReconnect, which ends that loop.
 */
package com.obdera.webcast.ui.websocket;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketServer extends Service {
	// 连接对象
	private WebSocketClient client;

	// 连接地址
	private String uri;

	// 是否在重连
	private boolean reconnecting = false;

	private Handler handler;

	// 是否要在服务断开后进行重连
	private boolean shouldReconnect = true;

	private Runnable reconnectTask;

	private WebSocketBroadcast broadcastReceiver;

	private int reconnectCount;

	private String loginMessage;

	private final int reconnectLimit = 10;

	/**
	 * 接收控制命令的广播
	 */

	public class WebSocketBroadcast extends BroadcastReceiver {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.app.websocketReceive")) {
				Bundle bundle = intent.getBundleExtra("websocketReceive");
				if (bundle != null) {
					String type = bundle.getString("receiveType");
					if (type.equals("connectCMD")) {
						String uri = bundle.getString("socketUri");
						System.out.println("执行连接前。。。。uri：" + uri);
						connect(uri);
						System.out.println("执行连接。。。。uri：" + uri);
					} else if (type.equals("sendMSGCMD")) {
						String messsageContent = bundle.getString("messageContent");
						// A message containing the login_act|:| marker is kept so onOpen can
						// resend it after a reconnect.
						if (messsageContent.indexOf("login_act|:|") != -1) {
							loginMessage = messsageContent;
						}
						sendMessage(messsageContent);
					} else if (type.equals("kicksign")) {
						// shouldReconnect is cleared before closing, so the onClose that follows
						// schedules nothing. Any reconnectTask already posted is cancelled.
						shouldReconnect = false;
						handler.removeCallbacks(reconnectTask);
						if (client != null) {
							client.close();
						}
					}
				}
			}
		}

	}

	public WebSocketServer() {
		System.out.println("WebSocketServer()....");
		// The Handler binds to the looper of the thread that creates the service, so reconnectTask
		// runs there and not on the socket's thread.
		handler = new Handler();
		reconnectTask = new Runnable() {
			@Override
			public void run() {
				try {
					// Removing its own pending posts first collapses repeated schedules into one
					// run. shouldReconnect is checked again because a kick or onDestroy may arrive
					// during the 15 s wait.
					handler.removeCallbacks(reconnectTask);
					if (shouldReconnect) {
						client.connect();
					}
				} catch (Exception e) {
					System.out.println("连接websocket异常。。。。");
				}

			}
		};
	}

	private void connectClient() {

		try {
			client = new WebSocketClient(new URI(uri), new Draft_10()) {
				@Override
				public void onOpen(ServerHandshake hs) {
					// A successful open resets the failure count, so the limit counts only
					// consecutive failures.
					reconnectCount = 0;
					System.out.println("连接成功。。。。");
					// 如果在重连,开启连接后要发送消息
					if (reconnecting) {
						sendMessage(loginMessage);
						reconnecting = false;
					}

					// 发送广播
					Intent intent = new Intent("socket_connect_succ");
					sendBroadcast(intent);
				}

				// 发送消息方法
				@Override
				public void send(String text) throws NotYetConnectedException {
					super.send(text);
					System.out.println("发送消息成功。。。。");
				}

				// 接收消息方法
				@Override
				public void onMessage(String messageContent) {
					Bundle bundle = new Bundle();
					bundle.putString("messageContent", messageContent);
					Intent intent = new Intent("com.app.websocketBroadcast");
					intent.putExtra("websocketBroadcast", bundle);
					// setPackage limits delivery to receivers in this app.
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
					
					System.out.println("接收消息成功。。。。：" + messageContent);
				}

				@Override
				public void onError(Exception ex) {
					client.close();
					scheduleReconnect();
				}

				// 关闭的时候重新连接
				@Override
				public void onClose(int code, String reason, boolean remote) {
					System.out.print("onClose\n");
					scheduleReconnect();
				}

			};

		} catch (URISyntaxException ex) {
			System.out.println("URI异常。。。。");
			client.close();
		} catch (NotYetConnectedException ex) {
			client.close();
		}
	}

	// 重连
	private void scheduleReconnect() {
		System.out.println("连接异常。。。。");
		if (shouldReconnect) {
			reconnectCount++;
			// Failures 1 through 10 trigger a reconnect. The 11th in a row broadcasts
			// socket_connect_outTimes and schedules nothing further.
			if (reconnectCount > reconnectLimit) {
				sendBroadcast(new Intent("socket_connect_outTimes"));
			} else {
				reconnecting = true;
				// Each attempt builds a fresh client from the stored uri. reconnectTask connects
				// it 15 s later.
				connectClient();
				handler.postDelayed(reconnectTask, 15000);
				System.out.println("执行重新连接" );
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// With START_NOT_STICKY, the system does not recreate the service after killing it unless
		// a new start request arrives.
		return START_NOT_STICKY;
	}

	/**
	 * 执行连接
	 * 
	 * @param uri
	 */
	public void connect(String uri) {
		// Turns reconnection back on after an earlier kick, then replaces any existing client with
		// a new one for this uri before connecting.
		shouldReconnect = true;
		try {
			this.uri = uri;
			connectClient();
			client.connect();
		} catch (Exception e) {
			System.out.println("连接websocket异常。。。。");
		}
	}

	public void sendMessage(String message) {
		try {
			// Any failure, including when no client exists yet, is only printed. The message is
			// not kept for later.
			client.send(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("发送的消息内容是：" + message);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it is driven only by start requests
		// and broadcasts.
		return null;
	}

	// 启动服务
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("服务启动....");
		broadcastReceiver = new WebSocketBroadcast();
		IntentFilter filter = new IntentFilter("com.app.websocketReceive");
		SocketIntents.registerAppReceiver(this, broadcastReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
		// This is set before closing so the onClose callback does not schedule a reconnect.
		shouldReconnect = false;
		if (client != null) {
			client.close();
		}
	}
}
