/*
 * Titled activity that adds no behaviour of its own to BaseTitleActivity.
 */
package com.obdera.chinaacc.phone.app.ui;

public class MajorNewActivity extends BaseTitleActivity {
}
