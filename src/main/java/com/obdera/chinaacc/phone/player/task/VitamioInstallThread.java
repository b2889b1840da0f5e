package com.obdera.chinaacc.phone.player.task;

import android.content.Context;

import io.vov.vitamio.Vitamio;

/**
 * Installs the Vitamio player libraries off the UI thread.
 */
public class VitamioInstallThread extends Thread {

	private final Context context;

	public VitamioInstallThread(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		Vitamio.initialize(context);
	}
}
