/*
 * Login screen that validates the typed credentials, then logs in online through LoginManager or,
 * when there is no network, through its offline fallback. The server's answer arrives in
 * LoginResultCallback, and handleLoginResult dispatches it by code. On success it saves user data,
 * requests subject tags, stores the account, picks the next screen and registers push tags. Known
 * failure codes show errors, and any other answer falls back to the offline login. The next screen
 * depends on whether the server's subject is already stored locally and on the launch key from the
 * starting intent.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.chinaacc.phone.app.helper.SubjectHelper;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.entity.SavedAccount;
import com.obdera.chinaacc.phone.app.sync.SyncService;
import com.obdera.chinaacc.phone.app.ui.login.LoginManager;
import com.obdera.chinaacc.phone.app.ui.login.LoginView;
import com.obdera.chinaacc.phone.course.ui.MainTabActivity;
import com.obdera.chinaacc.phone.faq.ui.widget.ResultCallback;
import com.obdera.chinaacc.phone.report.zygj.ZYGJReportActivity;
import com.obdera.chinaacc.phone.shopping.ui.ChooseSubjectAndCourseActivity;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.jpush.util.JPushHelper;
import com.obdera.frame.jpush.util.VersionUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 登录界面 <br>
 * 功能: 用户登录
 */
public class LoginActivity extends BaseActivity {

	static final String TAG = LoginActivity.class.getSimpleName();

	// 用户名、密码
	String userName;// 用户名
	private String password;
	// 记录登录时间
	String loginTime = "";
	// 登录界面
	LoginView loginView;
	// 登录管理
	private LoginManager loginManager;

	// 登录提交
	private ResultCallback<ContentValues> loginCallback = new LoginResultCallback(this);
	// 备用登录返回的结果
	private LoginManager.LoginManagerCallback managerCallback = new FallbackLoginCallback(this);
	// 标签回调
	private ResultCallback<String> tagCallback = new LoginTagCallback(this);
	
	// 启动来源标识
	private  String launchKey;

	@Override
	protected void initViews() {
		loginView = new LoginView(activity);
		loginManager = new LoginManager(activity);
		if (getIntent().hasExtra("EXTRA_LOGOUT")) {// 修改密码后重新登录：退出，保存的账号不留旧密码
			PersonalActivity2.clearLoginData(this);
			((ModelApplication) getApplication()).clearUserData();
			SavedAccount account = loginManager.getSavedAccount();
			if (account != null) {
				loginManager.saveAccount(account.getUid(), "", account.getUserName());
			}
		}
		// Runs after the logout branch, so after a password change only the user name is filled
		// in.
		this.fillSavedAccount();

		// Null when the starting intent carried no key; navigateAfterLogin then goes to the main
		// tab.
		launchKey = getIntent().getStringExtra("key_intent");
	}

	private void fillSavedAccount() {
		SavedAccount account = loginManager.getSavedAccount();
		if (account != null) {
			loginView.getUserNameEdit().setText(account.getUserName());
			loginView.getPasswordEdit().setText(account.getPassword());
		}

	}

	@Override
	protected void setListeners() {
		loginView.initListeners();
		loginView.initInputWatchers();
	}

	@Override
	protected void loadData() {
		loginView.showData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.activity_down_out);
			loginView.hideSoftInput(v.getWindowToken());
			break;
		case R.id.login_btn_submit:
			attemptLogin();
			loginView.hideSoftInput(v.getWindowToken());
			break;
		case R.id.register_btn:
			Intent intent = new Intent(activity, RegisterActivity.class);
			// Same result code as the main-tab paths below.
			setResult(131075);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_left_in, 0);
			break;

		case R.id.getBackPwd:
			Intent backPwdIntent = new Intent("com.obdera.chinaacc.phone.action.GetBackPwd");
			backPwdIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// userName is set only by attemptLogin, so before any attempt null is passed.
			backPwdIntent.putExtra("userName", userName);
			startActivity(backPwdIntent);
			break;
		default:
			break;
		}
	}

	private void attemptLogin() {
		userName = loginView.getUserName();
		password = loginView.getPassword();
		// 输入检查
		if (userName == null || userName.equals("")) {
			// Checks stop at the first empty field; for example, if both are empty only the
			// user-name error is shown.
			loginView.focusUserName();
			loginView.showError(R.string.login_input_username, R.id.user_name_line);
		} else if (password == null || password.equals("")) {
			loginView.focusPassword();
			loginView.showError(R.string.login_input_password, R.id.pwd_line);
		} else {
			// 有网时直接登录，否则走备用登录
			if (NetUtil.isConnected(activity)) {
				loginRequest();
			}else {
				// When offline, the fallback runs directly and no loading indicator is shown.
				loginFallback();
			}
		}
	}

	/**
	 * 登录请求
	 */
	private void loginRequest() {
		loginView.showLoading(getString(R.string.login_being_now));
		loginManager.login(activity, userName, password);
		loginManager.setLoginCallback(loginCallback);
	}

	/**
	 * 备用登录
	 */
	final void loginFallback() {
		// The callback is set before login so the offline answer reaches FallbackLoginCallback,
		// which clears it again.
		loginManager.setManagerCallback(managerCallback);
		loginManager.login(BaseApplication.getInstance(), userName, password);
	}

	/**
	 * 处理登录请求的返回结果
	 */
	private void handleLoginResult(ContentValues info) {
		String code;
		// A null map or a missing code is handled like an unknown code and goes to the offline
		// login; for example, code "-3" matches no branch and also falls back.
		if (info != null && (code = (String) info.get("code")) != null) {
			if ("0".equals(code)) {
				// 登录成功
				loginManager.saveUserInfo(info, userName);
				loginManager.saveToConfig(activity);
				// Subject tags come back later through LoginTagCallback; the steps below do not
				// wait for them.
				loginManager.requestSelectedSubjects(tagCallback);
				// The password is saved with the uid from the server answer, unlike the logout
				// path, which saves an empty password.
				loginManager.saveAccount((String) info.get("uid"), password, userName);
				handleSubjectInfo(1);
				// The push alias uses PageExtra.getUid(), read after the saves above.
				registerJPush();
			} else if ("-4".equals(code)) {
				// 登录失败：用户名或密码错误
				loginView.focusUserName();
				loginView.showError(R.string.login_error_auth, R.id.user_name_line);
			} else if ("-1".equals(code)) {
				// 登录失败
				loginView.focusUserName();
				loginView.showError(R.string.login_error, R.id.user_name_line);
			} else if ("-5".equals(code)) {
				loginView.focusUserName();
				loginView.showError(R.string.login_error_nouser, R.id.user_name_line);
			} else if ("-12".equals(code)) {
				// 帐号在其他设备登录
				loginView.showNotice(R.drawable.course_labelzy, R.string.login_more_device);
			} else {
				loginFallback();
			}
		} else {
			loginFallback();
		}
	}

	/**
	 * 本地没有该科目时选中它并进入主界面，否则按启动来源跳转
	 * 
	 * @param type
	 */
	private void handleSubjectInfo(int type) {
		// Only the subject map from LoginManager is used; with no map the user goes straight to
		// navigateAfterLogin.
		ContentValues info = loginManager.getSubjectInfo();
		if (info != null) {
			String subId = info.getAsString("subjectid");
			String brdId = info.getAsString("boardid");
			String subName = info.getAsString("subjectname");
			if (!loginManager.hasSubject(subId, PageExtra.getUid())) {// 本地没有这个课程
				PageExtra.setSubjectId(subId);// 选中这个课程 
				PageExtra.setBid(brdId);
				PageExtra.setSubjectName(subName);
				// 生成Sid
				PageExtra.setSid(SubjectHelper.createSid(subId, PageExtra.getUid()));
				// Navigates before the sync check. The sync service can start only when type is 1,
				// which is the value the success path passes.
				goToMainTab();
				if (type == 1) {
					startSyncIfNeeded();// 登录成功后同步服务
				}
			} else {
				// 本地有这个课程，跳转到相应的界面
				navigateAfterLogin();
			}
		} else {
			navigateAfterLogin();
		}
	}

	// 只有购买过科目之后登录，才会进行同步
	private void startSyncIfNeeded() {
		// Needs both the bought flag and a live connection; if either is false, the service is not
		// started.
		if (PageExtra.isBought()&& NetUtil.isConnected(activity)) {
			Intent sync = new Intent(activity, SyncService.class);
			activity.startService(sync);
		}
	}

	private void goToMainTab() {
		((ModelApplication) getApplicationContext()).getActivityManager().finishActivity(
				LoginActivity.class);
		Intent intent = new Intent();
		// Marks the start as coming from splash; the main-tab path in navigateAfterLogin omits
		// this extra.
		intent.putExtra("fromSplash", true);
		intent.setClass(this, MainTabActivity.class);
		this.setResult(131075);
		startActivity(intent);
		finish();
	}

	/**
	 * 登录后转向相关页面
	 */
	private void navigateAfterLogin() {
		// A non-null key that matches neither value opens no screen, but the activity still
		// finishes at the end.
		if (launchKey != null) {
			if ("value_course_buy".equals(launchKey)) {
				Intent intent = new Intent(activity,
						ChooseSubjectAndCourseActivity.class);
				// Integer.valueOf throws NumberFormatException if the stored mid is empty or not a
				// whole number.
				intent.putExtra("Major_Id", Integer.valueOf(PageExtra.getMid()));
				startActivity(intent);
			} else if ("value_course_report".equals(launchKey)) {
				launchActivity(ZYGJReportActivity.class);
			}
		} else {
			((ModelApplication) getApplicationContext()).getActivityManager().finishActivity(
					LoginActivity.class);
			Intent intent = new Intent();
			intent.setClass(this, MainTabActivity.class);
			this.setResult(131075);
			startActivity(intent);
		}
		finish();
	}

	private void launchActivity(Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		startActivity(intent);
	}

	@Override
	protected void onResumeView() {

		BaseApplication.getInstance().setCurrentActivity(TAG);
		// loginTime starts empty, so the time is stamped only on the first resume of this
		// instance, under the uid current at that moment.
		if ("".equals(loginTime)) {
			Date date = new Date();
			loginTime = DateUtil.format(date);
			AppPreferences.getInstance().saveLoginTime(PageExtra.getUid() , loginTime);
			Logger.info(TAG, "time sp:" + AppPreferences.getInstance().getLoginTime(PageExtra.getUid()));
		}
		loginView.refresh();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.finish();
			overridePendingTransition(0, R.anim.activity_down_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void release() {
	}
	
	final void registerJPush(){
		  Set<String> tags = new HashSet<String>();
		  // For example, version code 57 gives the tag VersionCode_57.
		  tags.add(String.format("VersionCode_%d", VersionUtil.getVersionCode(getApplicationContext())));
		  JPushHelper.getInstance().setAliasAndTags(getApplicationContext(), PageExtra.getUid(), tags);
		  // 设置推送时段
		  this.setPushQuietHours();
	}
  private void setPushQuietHours() {
	  
	  if(AppPreferences.getInstance().isPushEnabled()){// 接受消息时为 8 到 22 点
		  JPushHelper.getInstance().setPushTime(activity, 8, 22);
	  }else{// 否则为 0 到 23 点
		  JPushHelper.getInstance().setPushTime(activity, 0, 23);
	  }
	  
  }

	/** The server's login answer. */
	static class LoginResultCallback implements ResultCallback<ContentValues> {
		private final LoginActivity activity;

		LoginResultCallback(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResult(ContentValues info) {
			// Refreshes the view before dispatching, on every answer including null.
			activity.loginView.refresh();
			activity.handleLoginResult(info);
		}
	}

	/** The offline login's answer: the saved account matched, or the login is refused. */
	static class FallbackLoginCallback implements LoginManager.LoginManagerCallback {
		private final LoginActivity activity;

		FallbackLoginCallback(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLoginResult(boolean success) {
			// Clearing first makes this callback answer once per loginFallback call, which sets it
			// again.
			activity.loginManager.setManagerCallback(null);
			if (success) {
				activity.navigateAfterLogin();
			} else {
				activity.loginView.focusUserName();
				activity.loginView.showError(R.string.login_error_auth, R.id.user_name_line);
			}
		}
	}

	/** The user's subjects become push tags beside the version tag. */
	static class LoginTagCallback implements ResultCallback<String> {
		private final LoginActivity activity;

		LoginTagCallback(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResult(String subjects) {
			// Starts from the tags JPushInterface reports, so tags already reported there are kept
			// and the subjects are added to them.
			Set<String> tags = new HashSet<String>(cn.jpush.android.api.JPushInterface.getTags());
			// A null list throws NullPointerException, and empty pieces are skipped; for example,
			// "12,,34" adds 12 and 34.
			for (String subject : subjects.split(",")) {
				if (subject.length() > 0) {
					tags.add(subject);
				}
			}
			cn.jpush.android.api.JPushInterface.setTags(activity, tags, null);
		}
	}
}
