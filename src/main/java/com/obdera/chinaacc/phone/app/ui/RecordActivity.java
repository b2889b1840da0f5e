/*
 * Shows this subject's study record by placing a RecordFragment under a titled screen.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.os.Bundle;

import com.obdera.chinaacc.phone.app.ui.fragment.RecordFragment;

public class RecordActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("本科目学习记录");
		addFragment(new RecordFragment());
	}

}
