package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obdera.chinaacc.phone.app.ui.fragment.ModifyInfoFragment;
import com.obdera.chinaacc.phone.app.ui.fragment.PersonalInfoFragment;
import com.obdera.frame.callback.RequestCallback;
import com.obdera.frame.common.ProgressDialogHelper;

/**
 * 修改个人信息界面
 */
public class PersonalModifyActivity extends BaseTitleActivity implements RequestCallback<PersonalInfoFragment.ModifyInfo> {
	public PersonalInfoFragment.ModifyInfo modifyInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		modifyInfo = (PersonalInfoFragment.ModifyInfo) this.getIntent().getSerializableExtra("modify_info");
		// The title and the editing fragment are set only when the "modify_info" extra is present.
		if (modifyInfo != null) {
			setTitle(modifyInfo.title);
			addFragment(new ModifyInfoFragment());
		}
	}

	public boolean needsRelogin() {
		// Type 17 with status 3 requires logging in again. Type 17 with status 1 is reported by
		// isSpecialType.
		return modifyInfo.type == 17 && modifyInfo.status == 3;
	}
	
	public boolean isSpecialType() {
		return modifyInfo.type == 17 && modifyInfo.status == 1;
	}
	
	@Override
	public void onRequestStart() {
		ProgressDialogHelper.show(this,"正在提交...");
	}

	@Override
	public void onFailure(String msg) {
		ProgressDialogHelper.dismiss(PersonalModifyActivity.this);
		Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(PersonalInfoFragment.ModifyInfo obj) {
		ProgressDialogHelper.dismiss(this);
		Toast.makeText(this.getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
		// The edited info goes back as "modify_info" with RESULT_OK, which PersonalInfoActivity
		// handles under request 9076.
		if (!needsRelogin()) {
			Intent data = new Intent();
			data.putExtra("modify_info", obj);
			setResult(Activity.RESULT_OK, data);
		} else {
			// Re-login path: open login above a cleared stack, send "personalActivity" so
			// PersonalActivity2 reloads the VIP level, then close the account safety screen if it
			// is open.
			Intent logoutIntent = new Intent(PersonalModifyActivity.this, LoginActivity.class);
			logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			logoutIntent.putExtra("EXTRA_LOGOUT", "EXTRA_LOGOUT");
			startActivity(logoutIntent);
			sendBroadcast(new Intent("personalActivity"));
			if (AccountSafeActivity.getInstance() != null) {
				ModelApplication.getInstance().getActivityManager()// 通知账户安全界面退出
						.finishActivity(AccountSafeActivity.getInstance());
			}
		}
		// Both paths close this screen.
		finish();
	}
}
