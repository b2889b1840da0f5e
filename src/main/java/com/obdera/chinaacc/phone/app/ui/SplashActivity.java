package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obdera.chinaacc.phone.course.ui.MainTabActivity;

/**
 * The launcher: opens the tab screen as a start from the splash and closes.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.putExtra("fromSplash", true);
		startActivity(intent);
		finish();
	}
}
