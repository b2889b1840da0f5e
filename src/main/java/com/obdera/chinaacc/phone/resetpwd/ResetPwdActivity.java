/*
 * The final reset step, where the user sets a new password. uid and verifyCode arrive as intent
 * extras from the verification screen. submit checks the password is 6 to 15 characters and the
 * extras are non-empty. It then shows a loading dialog, disables the button, hides the keyboard
 * and sends a Volley reset request whose listeners are given this activity. onDestroy cancels a
 * request that is still pending.
 */
package com.obdera.chinaacc.phone.resetpwd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.login.widget.InputHelper;
import com.obdera.chinaacc.phone.shopping.ui.BaseTitleActivity;

public class ResetPwdActivity extends BaseTitleActivity {

	Button resetButton;
	EditText passwordEdit;
	private InputHelper loginHelper;
	private View passwordLine;
	private ImageView passwordToggleImage;
	private StringRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		titleBar.setTitle("设置新密码");
		titleBar.initBar();

		passwordLine = findViewById(R.id.word_buttom);
		passwordToggleImage = (ImageView) findViewById(R.id.pass_view);
		passwordEdit = (EditText) findViewById(R.id.etPwd);
		resetButton = (Button) findViewById(R.id.btnReset);

		loginHelper = new InputHelper(this);
		loginHelper.bindLine(passwordEdit, passwordLine);
		loginHelper.bindPasswordToggle(passwordToggleImage, passwordEdit);

		resetButton.setOnClickListener(resetClickListener);

		passwordEdit.setOnEditorActionListener(editorListener);
		passwordEdit.addTextChangedListener(textWatcher);

		setTextColorBlack();
	}

	@Override
	protected void onDestroy() {
		// Cancels before super.onDestroy so the listeners are not called on a destroyed activity;
		// a request already cancelled is left alone.
		if (null != request && !request.isCanceled()) {
			request.cancel();
		}
		super.onDestroy();
	}

	private View.OnClickListener resetClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			submit();
		}
	};

	private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Identifier of the action. This will be either the identifier you
			// supplied, or EditorInfo.IME_NULL if
			// being called due to the enter key being pressed.
			if (actionId == EditorInfo.IME_ACTION_GO) {
				submit();
				return true;
			} else if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
					&& event != null
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				submit();
				return true;
			}
			// Return true if you have consumed the action, else false.
			return false;
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * 验证密码长度合法, 并显示相应的错误提示信息
	 * 
	 * @param view
	 *            要验证的输入框
	 */
	protected boolean validatePassword(EditText view) {
		boolean result = false;
		if (view != null) {
			String pass = view.getText().toString().trim();
			if (TextUtils.isEmpty(pass)) {
				view.requestFocus();
				view.setError("密码不能为空!");
			} else if (pass.length() < 6 || pass.length() > 15) {
				view.requestFocus();
				view.setError(String.format("请输入%d-%d位字符!", 6, 15));
			} else {
				result = true;
			}
		}
		return result;
	}

	protected void requestReset(final String uid, final String password,
			final String verifyCode) {
		String url = ResetPwdUrlBuilder.buildResetUrl(uid, password, verifyCode);
		request = new StringRequest(
				url,
				new ResetResponseListener(this), new ResetErrorListener(this));

		// The request goes to a queue created by this call, not the application-wide queue used by
		// the other screens.
		Volley.newRequestQueue(getApplicationContext()).add(request);
	}

	final void submit() {
		// The extras are read again on each submit, so the values passed at launch are always the
		// ones used.
		String uid = getIntent().getStringExtra("uid");
		String verifyCode = getIntent().getStringExtra("verifyCode");
		if (validatePassword(passwordEdit)) {
			String password = passwordEdit.getText().toString().trim();
			// Missing extras are only logged. No message is shown, and the button stays clickable.
			if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(verifyCode)) {
				showLoadingDialog("正在重置...");
				// Nothing in this class makes the button clickable again, so a second tap cannot
				// send a duplicate request unless the listeners re-enable it.
				resetButton.setClickable(false);
				KeyboardHelper.hideKeyboard(this);
				requestReset(uid, password, verifyCode);
			} else {
				Log.e("MSM", String.format("uid=%s,verifyCode=%s.", uid,
						verifyCode));
			}
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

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

	/**
	 * Forces black input text, whatever colour the layout sets.
	 */
	private void setTextColorBlack() {
		if (null != passwordEdit) {
			passwordEdit.setTextColor(getResources().getColor(R.color.black));
		}
	}
}
