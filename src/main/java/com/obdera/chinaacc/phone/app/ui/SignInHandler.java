package com.obdera.chinaacc.phone.app.ui;

import android.os.Handler;

/**
 * The check-in screen's handler (on the main thread).
 */
class SignInHandler extends Handler {

	SignInHandler(SignInActivity activity) {
	}
}
