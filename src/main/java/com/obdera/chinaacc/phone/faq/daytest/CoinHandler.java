package com.obdera.chinaacc.phone.faq.daytest;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/** Hides the coin animation when its second is over (message 123456). */
class CoinHandler extends Handler {

	private final DayTestInfo activity;

	CoinHandler(DayTestInfo activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 123456) {
			activity.coinGifView.setVisibility(View.GONE);
		}
	}
}
