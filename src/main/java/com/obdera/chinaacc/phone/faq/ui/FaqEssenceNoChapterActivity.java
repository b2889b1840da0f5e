package com.obdera.chinaacc.phone.faq.ui;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.frame.config.ConfigManager;

/**
 * "答疑精华": the answered questions of the current subject, from all users, tap one for its
 * answers; asking and drafts as on the FAQ tab.
 */
public class FaqEssenceNoChapterActivity extends FaqMainActivity {

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleBar.setTitle(getString(R.string.faq_essence_title));
	}

	@Override
	protected String topicsUrl() {
		return ConfigManager.getInstance().getProperties().getProperty("FAQ_TOPICS") + "?essence=1&siteCourseId="
				+ PageExtra.getSubjectId();
	}
}
