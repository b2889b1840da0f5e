/*
 * The register layout is wrapped through LoginView, which receives the five field lines; the three
 * extra edits are found through the activity. Callers set the form up with bindListeners,
 * initInputs and setOnFocusListener. The code field's watcher reads focusListener at every change,
 * so it works whatever order those calls come in. The getters trim their text, and the highlight
 * methods move focus so the screen can point at a failed field.
 */
package com.obdera.chinaacc.phone.app.ui.helper;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.login.LoginManager;
import com.obdera.chinaacc.phone.app.ui.login.LoginView;
import com.obdera.chinaacc.phone.faq.ui.widget.ResultCallback;
import com.obdera.frame.util.CommonUtil;

/**
 * The register screen's form: user name, password, real name, phone and the SMS code sent to
 * that phone ("获取验证码" asks the server to send it). Clicks on back and register go to the
 * screen; leaving the user name or the code field goes to the screen's focus listener.
 */
public class RegisterFormView extends LoginView {

	private final EditText realNameEdit;
	private final EditText phoneEdit;
	private final EditText smsCodeEdit;
	/**
	 * Null until setOnFocusListener is called. It is kept so the code watcher can call it
	 * directly.
	 */
	private View.OnFocusChangeListener focusListener;

	public RegisterFormView(Activity activity) {
		super(activity, R.layout.register_layout, R.id.user_name_line, R.id.pwd_line, R.id.read_name_line,
				R.id.phone_line, R.id.code_line);
		realNameEdit = (EditText) activity.findViewById(R.id.real_name);
		phoneEdit = (EditText) activity.findViewById(R.id.phone);
		smsCodeEdit = (EditText) activity.findViewById(R.id.sms_code);
	}

	public void bindListeners() {
		// The activity must implement View.OnClickListener, since back and register clicks go to
		// it. The cast fails otherwise.
		setClickListener((View.OnClickListener) getActivity(), R.id.leftButton, R.id.register_btn);
		setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSmsCode();
			}
		}, R.id.get_code_btn);
	}

	private void requestSmsCode() {
		String phone = getPhoneNumber();
		// An invalid number stops here, with focus and an error on the phone line, and no request
		// is sent.
		if (!CommonUtil.isPhoneNumber(phone)) {
			highlightPhoneNumber();
			showError(R.string.register_phonenum_error, R.id.phone_line);
			return;
		}
		new LoginManager(getActivity()).requestSmsCode(phone, new ResultCallback<String>() {
			@Override
			public void onResult(String code) {
				// Server code "0" means the code was sent. Any other code, and null from a failed
				// request, shows the no-internet message.
				showToast(R.drawable.course_label02zc, "0".equals(code) ? R.string.register_code_sent
						: R.string.global_no_internet);
			}
		});
	}

	/** A full six-digit code is checked at once, as if the field were left. */
	public void initInputs() {
		// The shared watchers come first, then the extra watcher on the code field.
		initInputWatchers();
		smsCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Checks for exactly six characters: typing the sixth digit fires it, and so does
				// deleting a seventh back down to six.
				if (s.length() == 6 && focusListener != null) {
					// false stands for losing focus, so the listener treats the code as finished
					// even though focus does not actually move.
					focusListener.onFocusChange(smsCodeEdit, false);
				}
			}
		});
	}

	public void setOnFocusListener(View.OnFocusChangeListener listener) {
		focusListener = listener;
		// Only the user name and code fields get this listener.
		getUserNameEdit().setOnFocusChangeListener(listener);
		smsCodeEdit.setOnFocusChangeListener(listener);
	}

	@Override
	protected EditText[] getEdits() {
		// The two base fields plus the three extra edits, in the order of the line ids given to
		// the superclass.
		return new EditText[] { getUserNameEdit(), getPasswordEdit(), realNameEdit, phoneEdit, smsCodeEdit };
	}

	public String getUsername() {
		return getUserName();
	}

	public String getRealName() {
		// Trimmed, like the phone and code getters, so surrounding spaces never reach a request.
		return realNameEdit.getText().toString().trim();
	}

	public String getPhoneNumber() {
		return phoneEdit.getText().toString().trim();
	}

	public String getSmsCode() {
		return smsCodeEdit.getText().toString().trim();
	}

	public void highlightUsername() {
		focusUserName();
	}

	public void highlightPassword() {
		focusPassword();
	}

	public void highlightRealName() {
		realNameEdit.requestFocus();
	}

	public void highlightPhoneNumber() {
		phoneEdit.requestFocus();
	}

	public void showToast(int iconRes, int messageRes) {
		showIconToast(getActivity(), iconRes, messageRes);
	}

	public void showProgress(String message) {
		showLoading(message);
	}

	public void hideProgress() {
		hideLoading();
	}

	public void updateViews() {
		setTitle(R.string.register_title);
	}
}
