package com.obdera.chinaacc.phone.faq.ui;

import android.app.Activity;

/** TEMPORARY (i12): issue 11 writes this screen; replaced by its file when it reaches main. */
public class FaqTopicActivity extends Activity {
}
