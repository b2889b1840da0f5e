package com.obdera.chinaacc.phone.faq.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * Asking about an exam question (ExamActivity's "ask"): the ask screen, with the paper and the
 * question's name (QNoPaperName, QNoName) as its subtitle and origin.
 */
public class FaqTopicActivity extends FaqAskLandscapeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String paper = intent.getStringExtra("QNoPaperName");
		intent.putExtra("cName", paper + " " + intent.getStringExtra("QNoName"));
		intent.putExtra("from", paper);
		super.onCreate(savedInstanceState);
	}
}
