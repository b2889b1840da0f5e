/*
 * Keeps a PersonalClockReceiver registered at runtime for the "action_clock" action while the
 * service lives. onCreate registers the receiver and onDestroy unregisters it. onDestroy then
 * starts the service again, so the registration comes back after the service is torn down.
 */
package com.obdera.chinaacc.phone.app.ui.clock;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * 闹钟时间到了之后监听系统广播动作时间的service
 * 
 */
public class PersonalClockReceiverService extends Service {

	/**
	 * Held so onDestroy can unregister the same instance that onCreate registered.
	 */
	private PersonalClockReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent,
				Service.START_FLAG_REDELIVERY | Service.START_FLAG_RETRY,
				startId);
	}

	@Override
	public void onCreate() {
		receiver = new PersonalClockReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_clock");
		registerReceiver(receiver, filter);

	}

	@Override
	public void onDestroy() {
		// Must run before the restart below; the new instance registers its own receiver in
		// onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
		// 被销毁后重新启动服务
		Intent intent = new Intent(this.getApplicationContext(),
				PersonalClockReceiverService.class);
		startService(intent);
	}

}
