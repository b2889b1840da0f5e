/*
 * Titled screen that shows OpenCourseFragment.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.os.Bundle;

import com.obdera.chinaacc.phone.app.ui.fragment.OpenCourseFragment;

public class OpenCourseActivity extends BaseTitleActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("联报班开课");
		addFragment(new OpenCourseFragment());
		
	}
}
