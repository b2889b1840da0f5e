/*
 * Exam-picking screen that hosts ExamListWidget, passing it the caller's "from" value. On the back
 * key it calls finishWithRedirect. If the list changed, that method notifies observers on
 * updateUri and may open a feature screen chosen by EXTRA_FLAG before finishing.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obdera.chinaacc.phone.app.ui.fragment.ExamListWidget;
import com.obdera.chinaacc.phone.faq.daytest.DayTestMain;
import com.obdera.chinaacc.phone.faq.ui.FaqEssenceNoChapterActivity;
import com.obdera.chinaacc.phone.user.ui.InformationActivity;

/**
 * 选择考试
 */
public class MyExamActivity extends BaseTitleActivity {

	String extraFlag;
	String fromSource;

	ExamListWidget examList;
	/**
	 * 定义一个URI常量，同时用来作为监听器的监听标示
	 */
	public static final Uri updateUri = Uri
			.parse("content://observer/update/all");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择您关注的考试");
		
		extraFlag = getIntent().getStringExtra("EXTRA_FLAG");
		fromSource = getIntent().getStringExtra("from");
		examList = new ExamListWidget();
		examList.setFrom(fromSource);
		addFragment(examList);
		leftButton().setOnClickListener(new ExamClickListener(this));
	}

	/**
	 * 选择科目完成，返回
	 */
	final void finishWithRedirect() {
		// An unchanged list skips both the notification and the redirect, and the screen just
		// finishes.
		if(examList.isChanged()){
			getContentResolver().notifyChange(updateUri, null);
			Class<?> c = null;
			// A null or unrecognized flag gives no redirect. Example: "答疑精华" opens
			// FaqEssenceNoChapterActivity, then this activity finishes.
			if (extraFlag != null) {
				if (extraFlag.equals("每日一练")) {
					c = DayTestMain.class;
				} else if (extraFlag.equals("答疑精华")) {
					c = FaqEssenceNoChapterActivity.class;
				} else if (extraFlag.equals("考试资讯")) {
					c = InformationActivity.class;
				}
				if (c != null) {
					Intent intent = new Intent(context, c);
					startActivity(intent);
				}
			}
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithRedirect();
			// Returning true consumes back, so default back handling does not run after
			// finishWithRedirect has already called finish.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
