/*
 * A feedback screen with a message field, a contact phone field and a submit button in the title
 * bar. findViews binds the views and opens the keyboard on the message field, and setListeners
 * attaches the back and submit listeners. Submitting is handled by FeedbackSubmitClickListener,
 * helped by isValidPhone and showDialog.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.user.view.MessageDialogBuilder;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends BaseActivity {
	EditText messageEdit;
	private TextView titleView;
	private TextView backButton;
	private TextView submitButton;
	EditText phoneEdit;
	String phone;
	String message;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.setting_feedback);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void findViews() {
		titleView = (TextView) findViewById(R.id.titlebarTextView);
		titleView.setText("意见反馈");
		backButton = (TextView) findViewById(R.id.leftButton);
		// Widens the back button's touch area by 100 on every side.
		ViewUtil.expandTouchArea(backButton, 100, 100, 100, 100);
		backButton.setVisibility(View.VISIBLE);
		messageEdit = (EditText) findViewById(R.id.feedbackMessageEditText);
		messageEdit.setFocusable(true);
		messageEdit.setFocusableInTouchMode(true);
		// Focus is requested before showSoftInput so the keyboard opens for the message field.
		messageEdit.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) messageEdit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(messageEdit, 0);
		submitButton = (TextView) findViewById(R.id.rightButton);
		submitButton.setText("提交");
		submitButton.setVisibility(View.VISIBLE);
		// Removing the background makes the submit button show as plain text.
		submitButton.setBackgroundDrawable(null);
		phoneEdit = (EditText) findViewById(R.id.feedbackPhoneEditText);
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(new LeftButtonListener(this));
		submitButton.setOnClickListener(new FeedbackSubmitClickListener(this));
	}

	/**
	 * 验证联系电话
	 */
	final boolean isValidPhone(String phone) {
		// Accepts 5 to 10 digits with no leading zero: "12345" passes, "01234" fails on the
		// leading zero and "12345678901" fails on its 11 characters.
		return StringUtil.isNotEmpty(phone) && (phone.length() >= 5)
				&& (phone.length() <= 10) && !phone.startsWith("0") && isNumeric(phone);

	}

	public boolean isNumeric(String str) {
		// matches requires the whole string to fit, and the * also lets a zero-length input match,
		// which is why isValidPhone checks StringUtil.isNotEmpty first.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	@Override
	protected void loadData() {
	}

	/**
	 * 显示反馈结果的窗口
	 */
	public void showDialog(int hintResourceID, int msgResourceID) {
		// Takes resource ids for the title and message and builds the dialog on the context field
		// inherited from BaseActivity.
		new MessageDialogBuilder(context).setTitle(hintResourceID)
				.setMessage(msgResourceID).show();
	}

	@Override
	protected void release() {
	}
}
