/*
 * Reuses the confirm dialog layout. Confirm closes the dialog, then passes the path stored by
 * setPath to the listener if one is set; cancel only closes it.
 */
package com.obdera.chinaacc.phone.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

/**
 * Asks to export the log to a file; confirm hands the file's path to the listener.
 */
public class LogExportDialog extends Dialog {

	/** Told the path when the user confirms. */
	public interface OnConfirmListener {
		void onConfirm(String path);
	}

	private String path;
	private OnConfirmListener listener;

	public LogExportDialog(Context context) {
		super(context);
		setContentView(R.layout.confirm_dialog);
		setTitle("导出日志");
		findViewById(R.id.confirm_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The path is whatever setPath stored, or null if setPath was never called.
				if (listener != null) {
					listener.onConfirm(path);
				}
			}
		});
		findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The given text is shown after a fixed prefix; it does not change the path handed to the
	 * listener.
	 */
	public void setMessage(String message) {
		((TextView) findViewById(R.id.confirm_message)).setText("日志将导出到：" + message);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}
}
