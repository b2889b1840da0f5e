/*
 * Lets the user replace the account phone number: a code is requested for the typed number, then
 * the save button checks the typed code and sends the change. Clicks on the title bar's back and
 * save buttons and on the code button all arrive at onClick, which dispatches by view id.
 * PhoneVerifier is created in findViews, so findViews must run before any click that sends or
 * checks a code. Problems are reported as a toast with a fixed icon and a string resource.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.view.PhoneVerifier;
import com.obdera.chinaacc.phone.resetpwd.ResetPwdUrlBuilder;
import com.obdera.chinaacc.phone.user.view.MessageToast;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.CommonUtil;
import com.obdera.frame.util.NetUtil;

/**
 * 手机号修改
 * 
 */
public class PhoneChangeActivity extends BaseActivity {
	private View titleBar;
	private TextView leftButton, rightButton, titleTextView;
	private TextView identifyButton; // 获取验证码
	/** 手机号码输入框 */
	private EditText phoneInput;
	private EditText codeInput; // 验证码输入框
	private PhoneVerifier phoneVerifier;

	@Override
	protected void setContentLayout() {
		this.setContentView(R.layout.personal_phonecheck);

	}

	@Override
	protected void initData() {

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void findViews() {
		titleBar = findViewById(R.id.phone_title);
		leftButton = (TextView) titleBar.findViewById(R.id.leftButton);
		rightButton = (TextView) titleBar.findViewById(R.id.rightButton);
		titleTextView = (TextView) titleBar.findViewById(R.id.titlebarTextView);
		titleTextView.setText("手机号");
		// Clears the default background so the right button shows only its text; setBackground
		// needs API 16, hence the TargetApi on this method.
		rightButton.setBackground(null);
		rightButton.setText("保存");
		phoneInput = ((EditText) findViewById(R.id.personal_phone));
		identifyButton = ((TextView) findViewById(R.id.personal_identify_btn));
		codeInput = ((EditText) findViewById(R.id.personal_ver));
		phoneVerifier = new PhoneVerifier(this);
	}

	@Override
	protected void setListeners() {
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		identifyButton.setOnClickListener(this);
	}

	@Override
	protected void initTitleBar() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.rightButton:
			submitPhone();
			break;
		case R.id.personal_identify_btn:
			requestCode();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送验证码获取请求
	 */
	private void requestCode() {
		// Empty input is reported first, then a badly formed number, then a missing connection.
		// Only a well-formed number with a network reaches sendCode, which also receives the
		// button and the input field.
		String phone = phoneInput.getText().toString().trim();
		if (phone.equals(null) || phone.equals("")) {
			showMessage(R.drawable.course_labelzy, R.string.no_phone);
		} else {
			// 判断手机号码是否正确
			if (CommonUtil.isPhoneNumber(phone)) {
				// 判断网络连接
				if (NetUtil.isConnected(PhoneChangeActivity.this)) {
					phoneVerifier.sendCode(phone, identifyButton, phoneInput);
				} else {
					showMessage(R.drawable.course_labelzy,
							R.string.no_internet);
				}
			} else {
				showMessage(R.drawable.course_labelzy, R.string.phone_false);
			}
		}
	}

	/**
	 * 提交手机号
	 */
	private void submitPhone() {
		String code = codeInput.getText().toString().trim();
		String phone = phoneInput.getText().toString().trim();
		if (phone.equals("") || phone.equals(null)) {
			showMessage(R.drawable.course_labelzy, R.string.no_phone);
		} else {
			if (code.equals("") || code.equals(null)) {
				showMessage(R.drawable.course_labelzy, R.string.code_notnull);
			} else {
				// The typed code is checked against the phone number as it reads now, through the
				// same verifier that sent the code.
				if (!phoneVerifier.checkCode(code, phone)) {
					showMessage(R.drawable.course_labelzy, R.string.code_false);
				} else {
					if (NetUtil.isConnected(this)) {
						// changePhone builds the request URL from the stored user id and this
						// number and puts the request on the application's request queue. It then
						// closes the screen at once, so the response and error listeners are
						// handed this activity after it has finished.
						changePhone(phoneInput.getText().toString().trim()); // 修改手机号
					} else {
						showMessage(R.drawable.course_labelzy,
								R.string.no_internet);
					}
				}
			}
		}
	}

	/**
	 * 修改手机号
	 * 
	 * @param phone
	 */
	private void changePhone(String phone) {
		// 拼接修改请求url
		String url = ResetPwdUrlBuilder.build(this, AppConfig.getUid(), phone);
		// 创建请求
		StringRequest stringRequest = new StringRequest(url,
				new PhoneChangeResponseListener(this),
				new PhoneChangeErrorListener(this));
		// 加入请求队列
		BaseApplication.getInstance().addToRequestQueue(stringRequest, null);
		// 关闭此窗口
		finish();
	}

	/**
	 * Shows the toast on the base context rather than the activity; both arguments are resource
	 * ids.
	 */
	public void showMessage(int resID, int msgID) {
		new MessageToast(this.getBaseContext()).setIcon(resID).setText(msgID).show();
	}

}
