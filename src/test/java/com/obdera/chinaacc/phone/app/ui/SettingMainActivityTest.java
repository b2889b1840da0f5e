/*
 * Checks the main settings screen: each row opens its own settings activity, the debug button
 * reveals a tools panel whose entries open diagnostic screens, and clearing data asks first. Each
 * click is checked by popping the started intent from the activity's shadow. The clear-data test
 * creates a file in the app's files directory. It then confirms that the file survives until the
 * dialog is confirmed, and that confirming restarts at the splash screen.
 */
package com.obdera.chinaacc.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.ConfirmDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingMainActivityTest {

	private SettingMainActivity start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingMainActivity.class);
		return Robolectric.buildActivity(SettingMainActivity.class, intent).setup().get();
	}

	/**
	 * Clicks the view and resolves the class of the started activity with Class.forName. If the
	 * click starts nothing, getComponent fails. Each call consumes one started intent.
	 */
	private Class<?> opened(Activity activity, int id) throws ClassNotFoundException {
		activity.findViewById(id).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		return Class.forName(next.getComponent().getClassName());
	}

	@Test
	public void listOpensEachSettingScreen() throws Exception {
		SettingMainActivity activity = start();
		assertEquals(SettingDownloadActivity.class, opened(activity, R.id.download_setting));
		assertEquals(SettingPlayActivity.class, opened(activity, R.id.play_setting));
		assertEquals(SettingInformActivity.class, opened(activity, R.id.inform_setting));
		assertEquals(SettingHelpActivity.class, opened(activity, R.id.other_setting));
		assertEquals(FeedbackActivity.class, opened(activity, R.id.feedback_setting));
		// The about row is checked by hand and not through opened, because its "setting" extra
		// must also be read from the same intent.
		activity.findViewById(R.id.aboutus_setting).performClick();
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("about", about.getStringExtra("setting"));

		// the debug button shows the tools panel
		assertEquals(View.GONE, activity.findViewById(R.id.debug_panel).getVisibility());
		// The panel is hidden until this click, so the three diagnostic rows below are tested only
		// after it becomes visible.
		activity.findViewById(R.id.debugButton).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.debug_panel).getVisibility());
		assertEquals(DeviceInfoActivity.class, opened(activity, R.id.device_info));
		assertEquals(FileViewActivity.class, opened(activity, R.id.folder_test));
		assertEquals(NetWorkActivity.class, opened(activity, R.id.net_setting));
	}

	@Test
	public void clearDataAsksFirstThenDeletesAndRestarts() throws Exception {
		SettingMainActivity activity = start();
		// A file in the files directory stands for the user data that the clear action must
		// remove.
		File saved = new File(activity.getFilesDir(), "history.txt");
		assertTrue(saved.createNewFile());
		// The debug panel is opened first, and then returnButton starts the clear action.
		activity.findViewById(R.id.debugButton).performClick();
		activity.findViewById(R.id.returnButton).performClick();
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The file still exists while the dialog is showing, which shows that nothing is deleted
		// before the user confirms.
		assertTrue(saved.exists());

		// Confirming does three things the next lines check: it deletes the file, dismisses the
		// dialog, and starts SplashActivity.
		dialog.getViews().confirmButton.performClick();
		assertFalse(saved.exists());
		assertFalse(dialog.isShowing());
		// the restart reaches the manifest's launcher again
		assertEquals(SplashActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
