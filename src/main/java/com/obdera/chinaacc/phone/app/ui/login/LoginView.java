/*
 * Binds the login form's views on the activity's layout and drives them for the screen. It reads
 * the trimmed user name and the raw password, marks and clears a field's error, and shows the
 * loading dialog and notices. The activity owns the content and, through initListeners, also takes
 * the button clicks. showError and clearError share the lines array of line view ids. showError,
 * showNotice and refresh close any loading dialog first, so a result is never left behind it. The
 * protected constructor, setClickListener, getEdits and setTitle let a subclass reuse all this
 * with its own layout and fields.
 */
package com.obdera.chinaacc.phone.app.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;

/**
 * The login screen's views: the user name and password fields, the error line under a field, the
 * progress dialog while logging in, and the buttons, whose clicks go to the screen.
 */
public class LoginView {

	private final Activity activity;
	private final EditText userNameEdit;
	private final EditText passwordEdit;
	private final TextView errorText;
	/**
	 * Null until showLoading first runs; hideLoading checks for that.
	 */
	private ProgressDialog progress;
	/**
	 * Ids of the line views under the fields: clearError resets each of them to the normal color,
	 * and showError colors one of them.
	 */
	private final int[] lines;

	public LoginView(Activity activity) {
		this(activity, R.layout.login_layout, R.id.user_name_line, R.id.pwd_line);
	}

	/** A form with these fields' lines on the given layout (the register form). */
	protected LoginView(Activity activity, int layout, int... lines) {
		this.activity = activity;
		this.lines = lines;
		// The layout must be set before the lookups below, or findViewById finds nothing and the
		// fields are null.
		activity.setContentView(layout);
		userNameEdit = (EditText) activity.findViewById(R.id.user_name);
		passwordEdit = (EditText) activity.findViewById(R.id.password);
		errorText = (TextView) activity.findViewById(R.id.login_error_text);
	}

	public EditText getUserNameEdit() {
		return userNameEdit;
	}

	public EditText getPasswordEdit() {
		return passwordEdit;
	}

	public String getUserName() {
		// Surrounding spaces are dropped, so "  bob " reads as "bob"; the password below is kept
		// exactly as typed.
		return userNameEdit.getText().toString().trim();
	}

	public String getPassword() {
		return passwordEdit.getText().toString();
	}

	public void initListeners() {
		// The cast requires the activity to implement View.OnClickListener; it is the one listener
		// for all four buttons.
		setClickListener((View.OnClickListener) activity, R.id.leftButton, R.id.login_btn_submit, R.id.register_btn, R.id.getBackPwd);
	}

	protected void setClickListener(View.OnClickListener listener, int... ids) {
		for (int id : ids) {
			// Each id must exist on the current layout; a missing one gives null here and the call
			// fails.
			activity.findViewById(id).setOnClickListener(listener);
		}
	}

	/** Typing in a field clears the error shown for it. */
	public void initInputWatchers() {
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, including text set by code, hides the message and resets every line.
				clearError();
			}
		};
		// One watcher serves all fields from getEdits, so a subclass that adds fields there gets
		// the same clearing.
		for (EditText edit : getEdits()) {
			edit.addTextChangedListener(watcher);
		}
	}

	public void showData() {
		setTitle(R.string.login_title);
	}

	protected void setTitle(int titleRes) {
		((TextView) activity.findViewById(R.id.titlebarTextView)).setText(titleRes);
	}

	/** Back on the screen: no dialog left open. */
	public void refresh() {
		hideLoading();
	}

	protected EditText[] getEdits() {
		return new EditText[] { userNameEdit, passwordEdit };
	}

	protected Activity getActivity() {
		return activity;
	}

	public void focusUserName() {
		userNameEdit.requestFocus();
	}

	public void focusPassword() {
		passwordEdit.requestFocus();
	}

	/** Shows the message and marks the field's line. */
	public void showError(int messageRes, int lineId) {
		// Closes the loading dialog so the error is visible, then clears first so only the given
		// line ends up marked.
		hideLoading();
		clearError();
		errorText.setText(messageRes);
		errorText.setVisibility(View.VISIBLE);
		// lineId is expected to be among lines, so that the next clearError resets its color.
		activity.findViewById(lineId).setBackgroundResource(R.color.line_error);
	}

	void clearError() {
		errorText.setVisibility(View.GONE);
		for (int line : lines) {
			activity.findViewById(line).setBackgroundResource(R.color.line_normal);
		}
	}

	public void showLoading(String message) {
		// Indeterminate and not cancelable, so the user cannot close it; every way out of loading
		// must call hideLoading, as showError, showNotice and refresh do.
		progress = ProgressDialog.show(activity, null, message, true, false);
	}

	public void hideLoading() {
		// Does nothing before the first showLoading or once the dialog is already closed.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	public void showNotice(int iconRes, int messageRes) {
		hideLoading();
		showIconToast(activity, iconRes, messageRes);
	}

	/** A toast with an icon above its text. */
	public static void showIconToast(Context context, int iconRes, int messageRes) {
		TextView text = new TextView(context);
		text.setText(messageRes);
		text.setGravity(Gravity.CENTER);
		// The icon goes in the top slot of left, top, right, bottom; 0 leaves the other three
		// empty.
		text.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
		Toast toast = new Toast(context);
		toast.setView(text);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Hides the keyboard of the window whose token is given, with no flags.
	 */
	public void hideSoftInput(IBinder token) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(token, 0);
	}
}
