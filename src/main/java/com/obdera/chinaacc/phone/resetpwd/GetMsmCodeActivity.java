/*
 * The phone verification step of a password reset. requestCode checks the network, the student
 * code and the phone field, then asks the server to send an SMS code. The confirm action checks
 * that all three fields are non-empty. verifyCode then hashes the typed code with a configured key
 * and matches it against unexpired records that SmsCodeService keeps for the phone. On a match,
 * the stored codes are deleted and ResetPwdActivity is started for a result; a successful result
 * opens the login action with the user name and finishes this screen. Input problems are shown as
 * two-second popups anchored under the fields.
 */
package com.obdera.chinaacc.phone.resetpwd;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.data.SmsCodeRecord;
import com.obdera.chinaacc.phone.app.service.SmsCodeService;
import com.obdera.chinaacc.phone.login.widget.InputHelper;
import com.obdera.chinaacc.phone.shopping.ui.BaseTitleActivity;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetUtil;

import java.util.ArrayList;

public class GetMsmCodeActivity extends BaseTitleActivity {
	EditText userNameEdit;
	// 手机号
	EditText phoneEdit;
	// 获取验证码
	TextView getCodeButton;
	// 验证码
	private EditText codeEdit;
	// 下一步
	private TextView confirmButton;
	private InputHelper loginHelper;
	private View userNameLine;
	CodeCountDownTimer countDown;
	private View phoneLine;
	private View codeLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getmsmcode);
		userNameEdit = (EditText) findViewById(R.id.etUserName);
		phoneEdit = (EditText) findViewById(R.id.etPhoneNum);
		getCodeButton = (TextView) findViewById(R.id.btnGetCode);
		codeEdit = (EditText) findViewById(R.id.etCode);
		confirmButton = (TextView) findViewById(R.id.btnConfirm);

		userNameLine = findViewById(R.id.etUserName_buttom);
		codeLine = findViewById(R.id.etCodebuttom);
		phoneLine = findViewById(R.id.etPhoneNumbuttom);
		// 输入框监听
		phoneEdit.addTextChangedListener(phoneTextWatcher);

		getCodeButton.setOnClickListener(getCodeClickListener);
		confirmButton.setOnClickListener(confirmClickListener);

		phoneEdit.setOnEditorActionListener(phoneEditorListener);
		codeEdit.setOnEditorActionListener(codeEditorListener);

		loginHelper = new InputHelper(this);

		titleBar.setTitle("手机验证");
		titleBar.initBar();

		setTextColorBlack();
		// 改变输入框线的颜色
		loginHelper.bindLine(userNameEdit, userNameLine);
		loginHelper.bindLine(phoneEdit, phoneLine);
		loginHelper.bindLine(codeEdit, codeLine);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private View.OnClickListener getCodeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			requestCode();

		}
	};

	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean verifyResult = validateInputs();
			if (verifyResult) {
				goToResetPassword();
			}
		}
	};

	/**
	 * 从服务器获取验证码
	 */
	private void requestSmsCode(final String userName, final String phone) {
		String url = ResetPwdUrlBuilder.buildSmsCodeUrl(userName, phone);
		Log.v("MSM", url);

		// The response listener receives the phone number as well as the activity.
		StringRequest request = new StringRequest(url,

		new SmsCodeResponseListener(this, phone), new SmsCodeErrorListener(this));
		// A 10-second timeout with zero retries: a slow request is not sent again, and the error
		// listener is called after the timeout.
		request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 0, 1.0F));
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * 验证手机号并请求验证码。
	 */
	final void requestCode() {
		// Checks run in order: network, then a non-empty student code, then the phone. Only the
		// first failure is reported.
		if (!NetUtil.isConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请连接网络", Toast.LENGTH_SHORT).show();
		} else {
			String userName = userNameEdit.getText().toString().trim();
			String phone = phoneEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(userName)) {

				if (validatePhone(phoneEdit)) {
					KeyboardHelper.hideKeyboard(this);
					requestSmsCode(userName, phone);
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入学员代码", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Passes only when the trimmed text is exactly 11 characters, with no check on which
	 * characters they are. A 10-character entry focuses the field and shows phone_false, an empty
	 * one shows no_phone, and a null field returns false with no tip.
	 */
	private boolean validatePhone(EditText phoneEdit2) {
		boolean result = false;
		if (null != phoneEdit2) {
			String phone = phoneEdit2.getText().toString().trim();
			if (!TextUtils.isEmpty(phone)) {

				if (phone.length() == 11) {
					result = true;
				} else {
					phoneEdit2.requestFocus();
					showTipById(R.id.etPhoneNumbuttom, R.string.phone_false);
				}
			} else {
				phoneEdit2.requestFocus();
				showTipById(R.id.etPhoneNumbuttom, R.string.no_phone);
			}
		}
		return result;
	}

	private String getNotifyKey() {
		return ConfigManager.getInstance().getProperties().getProperty("USER_NOTIFY_KEY");
	}

	final void goToResetPassword() {
		String code = codeEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();

		// Records are looked up by the phone now in the field, so editing the number after
		// requesting a code finds no match.
		if (verifyCode(phone)) {
			Intent intent = new Intent(getApplicationContext(),
					ResetPwdActivity.class);
			intent.putExtra("uid", AppConfig.getUid());
			intent.putExtra("verifyCode", code);
			// Request code 11 starts the new-password screen, with the uid taken from AppConfig
			// and the code in plain text.
			startActivityForResult(intent, 11);
			AppConfig.setStoredValue("");
		} else {
			// This tip is anchored to the code field itself, while validateInputs anchors to its
			// underline view.
			showTipById(R.id.etCode, R.string.code_false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, not requestCode: only a result code of 11 whose "result"
		// extra is true leads to login.
		switch (resultCode) {
		case 11:
			boolean result = data.getBooleanExtra("result", false);
			if (result) {
				String userName = userNameEdit.getText().toString().trim();
				// Login is opened through an implicit action string, and the user name is passed
				// along as an extra.
				Intent reLoginIntent = new Intent("com.obdera.chinaacc.phone.action.Login");
				reLoginIntent.putExtra("userName", userName);
				startActivity(reLoginIntent);
				// Finishing removes this screen, so back does not return to the verification form.
				finish();
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Relabels a TextView while counting down. Each tick disables it, turns it grey and shows the
	 * seconds left; onFinish re-enables it with a "重新获取" label.
	 */
	class CodeCountDownTimer extends CountDownTimer {
		private TextView textView;

		public CodeCountDownTimer(long millisInFuture, long countDownInterval,
				TextView textView) {
			super(millisInFuture, countDownInterval);
			this.textView = textView;
		}

		@Override
		public void onFinish() {
			textView.setText("重新获取");
			textView.setClickable(true);
			textView.setTextColor(getResources().getColor(
					R.color.regiest_node_color));
			textView.setBackgroundResource(R.drawable.register_vertify_selector);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			textView.setClickable(false);
			// Integer division truncates, so 59,800 ms shows as "59秒".
			textView.setText(millisUntilFinished / 1000 + "秒");
			textView.setTextColor(getResources().getColor(R.color.blue));
			textView.setBackgroundResource(R.drawable.register_node_btn_gray);
		}
	}

	private TextWatcher phoneTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private TextView.OnEditorActionListener phoneEditorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Identifier of the action. This will be either the identifier you
			// supplied, or EditorInfo.IME_NULL if
			// being called due to the enter key being pressed.
			if (actionId == EditorInfo.IME_ACTION_GO) {
				requestCode();
				return true;
			} else if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
					&& event != null
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				requestCode();
				return true;
			}
			// Return true if you have consumed the action, else false.
			return false;
		}
	};

	private TextView.OnEditorActionListener codeEditorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Identifier of the action. This will be either the identifier you
			// supplied, or EditorInfo.IME_NULL if
			// being called due to the enter key being pressed.
			if (actionId == EditorInfo.IME_ACTION_GO) {
				goToResetPassword();
				return true;
			} else if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
					&& event != null
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				goToResetPassword();
				return true;
			}
			// Return true if you have consumed the action, else false.
			return false;
		}
	};

	private void setTextColorBlack() {
		if (null != userNameEdit) {
			userNameEdit.setTextColor(getResources().getColor(R.color.black));
		}
		if (null != phoneEdit) {
			phoneEdit.setTextColor(getResources().getColor(R.color.black));
		}
		if (null != codeEdit) {
			codeEdit.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * 显示消息提示框
	 * 
	 * @param message
	 */
	private void showPopupTip(View view, String message) {
		// Inflated with no parent, and the content view is later cast to TextView, so the root of
		// pop_alert must be a TextView.
		View popView = View.inflate(getApplicationContext(),
				R.layout.pop_alert, null);
		// 生成PopupWindow
		final PopupWindow popup = new PopupWindow(popView);
		// 设置宽高
		popup.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		try {
			if (!popup.isShowing()) {
				TextView textView = (TextView) popup.getContentView();
				textView.setText(message);
				popup.showAsDropDown(view);
			}

			/** 消息提示框消失 */
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					popup.dismiss();
				}
			}, 2000);
		} catch (Exception e2) {
			// A failed cast or a failure to show the popup is only logged, and no tip appears.
			Logger.error("GetMsmCodeActivity", e2.toString());
		}
	}

	/**
	 * 通过组件id显示消息提示框
	 */
	public void showTipById(final int viewId, final int messageId) {
		View view = findViewById(viewId);
		showPopupTip(view, getString(messageId));
	}

	/**
	 * 验证用户登录输入信息
	 * 
	 * @return boolean
	 */
	public boolean validateInputs() {
		// Fields are checked in order, and the first empty one gets the tip. It returns true only
		// when all three are non-empty after trimming.
		boolean result = false;
		String userName = userNameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();

		if (userName.equals("")) {
			showTipById(R.id.etUserName_buttom, R.string.user_null);
		} else if (phone.equals("")) {
			showTipById(R.id.etPhoneNumbuttom, R.string.no_phone);
		} else if (code.equals("")) {
			showTipById(R.id.etCodebuttom, R.string.code_notnull);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Hashes the typed code plus the notify key and compares the result with each stored record
	 * for the phone. A record matches only while the current time is at or before its expiry (for
	 * example, expiry 1000 with now 999 matches, but now 1001 does not). Both times are parsed as
	 * longs, so a non-numeric value, or any exception from the lookup, leaves the result false.
	 */
	public boolean verifyCode(String phone) {
		boolean result = false;
		String code = codeEdit.getText().toString().trim();
		String userCode = HashUtil.hash(code + getNotifyKey());
		ArrayList<SmsCodeRecord> records = new ArrayList<SmsCodeRecord>();
		try {
			records = SmsCodeService.getCodes(phone);
			for (int i = 0; i < records.size(); i++) {
				SmsCodeRecord record = records.get(i);
				// 短信验证码
				String verifyCode = record.getCode();
				// expireTime
				long expireTime = Long.valueOf(record.getExpireTime());
				// 当前时间
				long nowTime = Long.valueOf(DateUtil.getCurrentTime());
				if (userCode.equals(verifyCode) && nowTime <= expireTime) {
					// 比对成功
					result = true;
					// delete stored codes
					SmsCodeService.deleteCodes(phone);
					break;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

}
