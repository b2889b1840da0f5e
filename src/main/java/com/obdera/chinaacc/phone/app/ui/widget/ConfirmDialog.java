package com.obdera.chinaacc.phone.app.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

/**
 * A message with confirm and cancel buttons; cancel closes it. The caller sets the confirm action
 * after show(): setOnConfirmListener, or a click listener on getViews().confirmButton.
 */
public class ConfirmDialog extends Dialog {

	private ConfirmDialogViews views;

	public ConfirmDialog(Context context) {
		super(context);
		setContentView(R.layout.confirm_dialog);
	}

	@Override
	public void show() {
		super.show();
		views = new ConfirmDialogViews();
		views.messageText = (TextView) findViewById(R.id.confirm_message);
		views.confirmButton = (TextView) findViewById(R.id.confirm_ok);
		views.cancelButton = (TextView) findViewById(R.id.confirm_cancel);
		views.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnConfirmListener(final OnConfirmListener listener) {
		views.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConfirm();
			}
		});
	}

	public ConfirmDialogViews getViews() {
		return views;
	}

	/** The dialog's views. */
	public static class ConfirmDialogViews {
		public TextView messageText;
		public TextView confirmButton;
		public TextView cancelButton;
	}

	/** What the confirm button does. */
	public interface OnConfirmListener {
		void onConfirm();
	}
}
