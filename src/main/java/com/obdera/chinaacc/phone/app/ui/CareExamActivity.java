package com.obdera.chinaacc.phone.app.ui;

import android.net.Uri;

/**
 * The exams the user cares about. CONTENT_URI is told when they (and so the user's news
 * categories and subjects) change.
 */
public class CareExamActivity {

	public static final Uri CONTENT_URI = Uri.parse("content://com.obdera.chinaacc.phone.careexam");
}
