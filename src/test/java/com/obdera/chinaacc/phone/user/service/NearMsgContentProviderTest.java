/*
 * Checks the near-message content provider through the application's ContentResolver: insert,
 * filtered query and delete on its registered URI. It also checks that a URI under the same
 * authority that the provider does not match gets a null cursor and zero deleted rows.
 */
package com.obdera.chinaacc.phone.user.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NearMsgContentProviderTest {

	@Test
	public void insertsQueriesAndDeletesThroughTheResolver() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("my_uid", 1L);
		values.put("her_uid", 2L);
		values.put("her_name", "li");
		// The provider returns the table URI with the new row id appended, and the first row in a
		// fresh database gets id 1.
		Uri row = resolver.insert(NearMsgContentProvider.nearMsgUri, values);
		assertEquals(NearMsgContentProvider.nearMsgUri + "/1", row.toString());

		// The selection arg "2" matches the her_uid inserted above.
		Cursor cursor = resolver.query(NearMsgContentProvider.nearMsgUri, null, "her_uid=?", new String[] { "2" }, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("li", cursor.getString(cursor.getColumnIndex("her_name")));
		cursor.close();

		// Delete returns the number of rows removed, here the single inserted row.
		assertEquals(1, resolver.delete(NearMsgContentProvider.nearMsgUri, "her_uid=?", new String[] { "2" }));
		cursor = resolver.query(NearMsgContentProvider.nearMsgUri, null, null, null, null);
		// After the delete the table is empty, so an unfiltered query has no first row.
		assertFalse(cursor.moveToFirst());
		cursor.close();
	}

	@Test
	public void answersNothingForAnotherUri() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri other = Uri.parse("content://com.obdera.chinaacc.phone.nearmsg/other");
		// An unmatched path gives a null cursor rather than an empty one.
		assertEquals(null, resolver.query(other, null, null, null, null));
		assertEquals(0, resolver.delete(other, null, null));
	}
}
