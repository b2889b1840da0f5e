package com.obdera.chinaacc.phone.user.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The user's pictures: decodes photos no larger than the screen needs, and keeps each user's
 * cropped avatar (avatar_<uid>.png in the app's files) for the upload.
 */
public class UserImageStore {

	private static final UserImageStore instance = new UserImageStore();
	private int maxWidth = 1024;
	private int maxHeight = 1024;

	public static UserImageStore getInstance() {
		return instance;
	}

	public void setMaxSize(int width, int height) {
		if (width > 0 && height > 0) {
			maxWidth = width;
			maxHeight = height;
		}
	}

	public Bitmap decodeFile(String path) throws FileNotFoundException {
		if (!new File(path).exists()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public Bitmap decodeUri(Uri uri, Context context) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = sampleSize(options);
		options.inJustDecodeBounds = false;
		in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	private int sampleSize(BitmapFactory.Options options) {
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		return sample;
	}

	/** The photo's EXIF rotation in degrees (0 when it has none). */
	public static int readRotation(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public void saveAvatar(String uid, Context context, Bitmap avatar) throws IOException {
		FileOutputStream out = new FileOutputStream(avatarFile(uid, context));
		try {
			avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** The saved avatar as Base64 text. */
	public String getAvatarData(String uid, Context context) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(avatarFile(uid, context));
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	private static File avatarFile(String uid, Context context) {
		return new File(context.getFilesDir(), "avatar_" + uid + ".png");
	}
}
