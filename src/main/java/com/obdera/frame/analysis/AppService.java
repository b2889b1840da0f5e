package com.obdera.frame.analysis;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The statistics service StartActivity starts; it has no work to do here (nothing is uploaded).
 */
public class AppService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
