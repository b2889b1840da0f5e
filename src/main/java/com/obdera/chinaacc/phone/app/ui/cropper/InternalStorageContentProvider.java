/*
 * A minimal provider that serves only a file: any URI opens temp_photo.jpg in the app's files
 * directory. query, insert, delete and update each do nothing and return null or 0, and getType
 * reports image/jpeg for every URI.
 */
package com.obdera.chinaacc.phone.app.ui.cropper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the camera write its photo into the app's private files when there is no external
 * storage: CONTENT_URI opens the file temp_photo.jpg there.
 */
public class InternalStorageContentProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.obdera.chinaacc.phone.cropper/temp_photo.jpg");

	@Override
	public boolean onCreate() {
		// There is nothing to set up; returning true reports that the provider loaded.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getFilesDir(), "temp_photo.jpg");
		// Any mode containing "w" opens read-write, creating the file and truncating it, so a new
		// photo replaces the old one. Other modes open read-only and throw FileNotFoundException
		// when the file is absent.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode.contains("w") ? "rwt" : "r"));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
