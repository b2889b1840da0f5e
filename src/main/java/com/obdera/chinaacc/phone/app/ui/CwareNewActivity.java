/*
 * Shows the class list fragment under the current subject's name as title, or under a fixed
 * class-selection title when that name is empty.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.os.Bundle;

import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.fragment.ClassFragment;
import com.obdera.frame.util.StringUtil;

public class CwareNewActivity extends BaseTitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = PageExtra.getSubjectName();
		setTitle(!StringUtil.isNotEmpty(title) ? "班次选择" : title);
		// 显示课程列表
		addFragment(new ClassFragment());
	}

}
