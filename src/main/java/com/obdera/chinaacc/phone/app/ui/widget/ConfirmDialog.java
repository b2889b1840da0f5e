package com.obdera.chinaacc.phone.app.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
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
		ContentView content = getContentView();
		content.messageText = views.messageText;
		content.confirmButton = views.confirmButton;
		content.cancelButton = views.cancelButton;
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

	/** The dialog's root: title, message and the button row (cancel, divider, confirm), with the views by name. */
	public ContentView getContentView() {
		return (ContentView) findViewById(R.id.confirm_root);
	}

	public static class ContentView extends LinearLayout {
		public TextView messageText;
		public TextView confirmButton;
		public TextView cancelButton;

		public ContentView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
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
