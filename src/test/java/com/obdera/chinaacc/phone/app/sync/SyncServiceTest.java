/*
 * Runs SyncService under Robolectric and checks that it sets isDone and then stops itself.
 */
package com.obdera.chinaacc.phone.app.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

	/** The sync after login stops its service once history and questions are both done. */
	@Test
	public void stopsWhenHistoryAndQuestionsAreSynced() throws Exception {
		SyncService service = Robolectric.buildService(SyncService.class).create().startCommand(0, 1).get();
		// Polls for up to 250 × 20 ms, which is five seconds. Each pass idles the main looper so
		// the service's posted work can run.
		for (int i = 0; i < 250 && !service.isDone; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(service.isDone);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
