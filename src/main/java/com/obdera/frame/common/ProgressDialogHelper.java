/*
 * Keeps one progress dialog per screen context: show reuses or creates it and sets its message,
 * and dismiss closes it and drops it.
 */
package com.obdera.frame.common;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.WeakHashMap;

/**
 * The app's one progress dialog: at most one shown per screen.
 */
public class ProgressDialogHelper {

	/**
	 * Keyed by the context passed in; dismiss removes the entry, so the next show for that context
	 * builds a fresh dialog.
	 */
	private static final WeakHashMap<Context, ProgressDialog> dialogs = new WeakHashMap<Context, ProgressDialog>();

	public static ProgressDialog show(Context context, String message) {
		ProgressDialog dialog = dialogs.get(context);
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialogs.put(context, dialog);
		}
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}

	public static void dismiss(Context context) {
		ProgressDialog dialog = dialogs.remove(context);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
