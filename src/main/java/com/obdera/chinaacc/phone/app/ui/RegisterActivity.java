/*
 * Runs the sign-up screen: a form helper collects user name, password, real name and phone number,
 * and a login manager sends the requests and answers through callbacks. Leaving the user name
 * field asks the server whether the name is taken, and the answer sets userExists, which blocks
 * submission while true. Leaving the SMS code field checks the code. A register answer of "0"
 * stores the user, sends a bind request, reports the login, finishes every activity in
 * ActivityStack and opens the main tab screen. initListeners uses formView, which only initData
 * creates, so initData must run first.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.login.LoginManager;
import com.obdera.chinaacc.phone.app.ui.helper.RegisterFormView;
import com.obdera.chinaacc.phone.course.ui.MainTabActivity;
import com.obdera.chinaacc.phone.exam.task.ActivityStack;
import com.obdera.chinaacc.phone.faq.ui.widget.ResultCallback;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.CommonUtil;

import java.util.Date;

public class RegisterActivity extends BaseActivity {

        /**
         * Besides naming the class, it is the tag whose requests onInitComplete cancels, together
         * with the same tag plus "1".
         */
        private static final String TAG = RegisterActivity.class.getSimpleName();
        RegisterFormView formView;
        /**
         * The empty string means no time recorded yet, so onInitComplete writes the register time
         * at most once per instance.
         */
        String registerTime = "";
        String username;
        /**
         * Written only by UsernameCheckCallback; it keeps the last answer until another check
         * overwrites it, and checkAndRegister refuses to submit while it is true.
         */
        boolean userExists = false;
        private String password;
        private String realName;
        private String phoneNumber;
        /**
         * Sends every request this screen makes (name check, register, SMS code check, bind,
         * report) and holds the callbacks they answer through.
         */
        LoginManager registerService;

        @Override
        protected void initLayout() {}

        @Override
        protected void initData() {
                formView = new RegisterFormView(context);
                registerService = new LoginManager(context);
        }

        @Override
        protected void initListeners() {
                formView.bindListeners();
                formView.initInputs();
                formView.setOnFocusListener(focusListener);
        }

        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.leftButton:
                        finish();
                        overridePendingTransition(0, R.anim.activity_down_out);
                        break;

                // Both the submit button and the title bar's left button come through this
                // handler, matched by view id.
                case R.id.register_btn:
                        checkAndRegister(v);
                        break;
                default:
                        break;
                }

        }

        /**
         * Checks run in a fixed order and each failure highlights its field, shows its message and
         * returns, so only the first bad field is reported per press.
         */
        private void checkAndRegister(View v) {
                // 验证数据
                if (userExists) {
                        formView.showError(R.string.login_error_exist, R.id.user_name_line);
                } else {
                        username = formView.getUsername();
                        if (username == null || username.equals("")) {
                                formView.highlightUsername();
                                formView.showError(R.string.register_input_username,
                                                R.id.user_name_line);
                                return;
                        }
                        password = formView.getPassword();
                        if (password == null || password.equals("")) {
                                formView.highlightPassword();
                                formView.showError(R.string.register_input_psw, R.id.pwd_line);
                                return;
                        }
                        // Allowed lengths are 6 to 15 inclusive: "abc12" (5 chars) fails, "abcdef"
                        // (6 chars) passes, and 16 chars fail.
                        if (password.length() < 6 || password.length() > 15) {
                                formView.highlightPassword();
                                formView.showError(R.string.register_password_error_rule,
                                                R.id.pwd_line);
                                return;
                        }

                        realName = formView.getRealName();
                        if (realName == null || realName.equals("")) {
                                formView.highlightRealName();
                                formView.showError(R.string.register_name_text, R.id.read_name_line);
                                return;
                        }

                        phoneNumber = formView.getPhoneNumber();
                        if (phoneNumber == null || phoneNumber.equals("")) {
                                formView.highlightPhoneNumber();
                                formView.showError(R.string.register_input_phonenum, R.id.phone_line);
                                return;
                        }

                        // Only a non-empty number reaches this format check, so an empty field
                        // gets its own message rather than the format one.
                        if (!CommonUtil.isPhoneNumber(phoneNumber)) {
                                formView.highlightPhoneNumber();
                                formView.showError(R.string.register_phonenum_error, R.id.phone_line);
                                return;
                        }

                        // The keyboard is hidden once every field has passed, before the
                        // connection check, so it is also hidden when the no-internet toast shows.
                        formView.hideSoftInput(v.getWindowToken());

                        if (NetUtil.isConnected(context)) {
                                doRegister();
                        } else {
                                formView.showToast(R.drawable.course_labelzy,
                                                R.string.global_no_internet);
                        }

                }
        }

        /**
         * 做注册
         */
        private void doRegister() {
                // 显示对话框
                formView.showProgress(getString(R.string.register_being_now));
                // The progress dialog shown here is hidden only on the failure paths of the
                // register callback; on success the activity finishes with it still open.
                registerService.register(context, username, password, realName, phoneNumber);
                registerService.setRegisterCallback(registerResultCallback);
        }

        /**
         * A name check is sent only when a connection exists; offline the user sees a toast and
         * userExists keeps its earlier value.
         */
        final void checkUserExists() {
                if (NetUtil.isConnected(context)) {

                        registerService.checkUser(context, username, password);
                        registerService.setCheckCallback(usernameCheckCallback);
                }
                else {
                        formView.showToast(R.drawable.course_labelzy,R.string.global_no_internet);
                }
        }

        /**
         * Each callback and the focus listener is built during field initialisation with a
         * reference to this activity, so they can write its package-private fields directly.
         */
        private ResultCallback<ContentValues> usernameCheckCallback = new UsernameCheckCallback(
                        this);
        private ResultCallback<ContentValues> registerResultCallback = new RegisterResultCallback(
                        this);
        private ResultCallback<String> bindCallback = new BindResultCallback(this);
        ResultCallback<String> phoneCallback = new PhoneResultCallback(this);
        private View.OnFocusChangeListener focusListener = new RegisterFocusListener(this);

        /**
         * 注册返回结果处理
         */
        private void handleRegisterResult(ContentValues result) {
                // A missing "code" entry gives null, which matches none of the known codes and
                // falls through to the generic error branch.
                String code = (String) result.get("code");
                if ("0".equals(code)) {
                        formView.showToast(R.drawable.course_label02zc,R.string.register_success);

                        // On success the steps run in this order: store the user, set up local
                        // user data, register the bind callback before sending the bind request
                        // with the returned "uid", report the login with "sid", then leave the
                        // screen.
                        registerService.saveUserInfo(result, username);
                        registerService.initUserData(context);
                        registerService.setBindCallback(bindCallback);
                        registerService.sendBindRequest((String)result.get("uid"),
                              password, username);

                        // 上报
                        registerService.reportLogin(context, (String)
                                        result.get("sid"));
                        // 跳转到登陆成功后的页面
                        goToMainTab();
                } else if ("-4".equals(code)) {// 登录认证失败
                        formView.hideProgress();
                        formView.showToast(R.drawable.course_labelzy,R.string.login_error_auth);
                } else if ("-1".equals(code)) {// 系统错误
                        formView.hideProgress();
                        formView.showToast(R.drawable.course_labelsb,R.string.login_error);
                } else if ("-5".equals(code)) {// 用户不存在
                        formView.hideProgress();
                        formView.showToast(R.drawable.course_labelzy,R.string.login_error_nouser);
                } else if ("-12".equals(code)) {// 用户登录设备数超限
                        formView.hideProgress();
                        formView.showToast(R.drawable.course_labelzy,R.string.login_more_device);
                } else {// 其他错误
                        formView.hideProgress();
                        formView.showToast(R.drawable.course_labelsb,R.string.login_error);
                }
        }

        /**
         * Every activity in ActivityStack.activities is finished before MainTabActivity starts, so
         * the main tab screen opens without those screens beneath it.
         */
        private void goToMainTab() {
                // 结束其他页面的Activity
                for (Activity activity : ActivityStack.activities) {
                        activity.finish();
                }
                // 跳转
                Intent intent = new Intent();
                intent.setClass(context, MainTabActivity.class);
                startActivity(intent);
                // 关闭自己
                finish();
                overridePendingTransition(R.anim.activity_left_in, 0);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                // The back key is consumed and leaves like the left title button, with the same
                // slide-down exit animation.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        overridePendingTransition(0, R.anim.activity_down_out);
                        return true;
                }
                return super.onKeyDown(keyCode, event);
        }

        @Override
        protected void initViews() {
        }

        @Override
        protected void releaseResources() {
        }

        @Override
        protected void onInitComplete() {
                // Any requests still pending under this screen's tags are cancelled before the
                // saved time and views are set up.
                BaseApplication.getInstance().cancelRequests(TAG);
                BaseApplication.getInstance().cancelRequests(TAG + "1");
                if ("".equals(registerTime)) {
                        registerTime = DateUtil.format(new Date());
                        AppPreferences.getInstance().saveRegisterTime(PageExtra.getUid(), registerTime);
                        Logger.info(tag, "time sp:" + AppPreferences.getInstance().getRegisterTime(PageExtra.getUid()));
                }
                formView.updateViews();
        }

        /** The server's answer whether the user name is taken. */
        static class UsernameCheckCallback implements ResultCallback<ContentValues> {
                private final RegisterActivity activity;

                UsernameCheckCallback(RegisterActivity activity) {
                        this.activity = activity;
                }

                @Override
                public void onResult(ContentValues result) {
                        activity.userExists = result != null && "1".equals(result.getAsString("exists"));
                        if (activity.userExists) {
                                activity.formView.showError(R.string.login_error_exist, R.id.user_name_line);
                        }
                }
        }

        /** The register answer; no answer at all counts as a failed request. */
        static class RegisterResultCallback implements ResultCallback<ContentValues> {
                private final RegisterActivity activity;

                RegisterResultCallback(RegisterActivity activity) {
                        this.activity = activity;
                }

                @Override
                public void onResult(ContentValues result) {
                        if (result == null) {
                                activity.formView.hideProgress();
                                activity.formView.showToast(R.drawable.course_labelsb, R.string.login_error);
                        } else {
                                activity.handleRegisterResult(result);
                        }
                }
        }

        /** The device bind answer, only logged. */
        static class BindResultCallback implements ResultCallback<String> {
                private final RegisterActivity activity;

                BindResultCallback(RegisterActivity activity) {
                        this.activity = activity;
                }

                @Override
                public void onResult(String code) {
                        Logger.info(activity.tag, "bind: " + code);
                }
        }

        /** The SMS code check: a wrong or expired code is shown on the code line. */
        static class PhoneResultCallback implements ResultCallback<String> {
                private final RegisterActivity activity;

                PhoneResultCallback(RegisterActivity activity) {
                        this.activity = activity;
                }

                @Override
                public void onResult(String code) {
                        if (!"0".equals(code)) {
                                activity.formView.showError(R.string.register_code_error, R.id.code_line);
                        }
                }
        }

        /** Leaving the user name asks whether it is taken; leaving the SMS code checks it. */
        static class RegisterFocusListener implements View.OnFocusChangeListener {
                private final RegisterActivity activity;

                RegisterFocusListener(RegisterActivity activity) {
                        this.activity = activity;
                }

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                        // Only losing focus triggers work; gaining focus returns at once.
                        if (hasFocus) {
                                return;
                        }
                        if (v.getId() == R.id.user_name) {
                                activity.username = activity.formView.getUsername();
                                // An empty name sends no check, so userExists keeps whatever the
                                // previous check set.
                                if (activity.username.length() > 0) {
                                        activity.checkUserExists();
                                }
                        } else if (v.getId() == R.id.sms_code) {
                                activity.registerService.verifySmsCode(activity.formView.getPhoneNumber(),
                                                activity.formView.getSmsCode(), activity.phoneCallback);
                        }
                }
        }
}
