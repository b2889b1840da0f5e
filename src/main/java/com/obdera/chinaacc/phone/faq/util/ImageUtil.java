package com.obdera.chinaacc.phone.faq.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The question photo: read the picked picture, keep a JPEG copy in the app's files ("faq/"), and
 * make the small preview the photo button shows.
 */
public class ImageUtil {

	private static final int PREVIEW_SIZE = 160;

	public static Bitmap decodeBitmap(ContentResolver resolver, Uri uri) throws Exception {
		InputStream in = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	private static File file(String name, Context context) {
		File dir = new File(context.getFilesDir(), "faq");
		dir.mkdirs();
		return new File(dir, name);
	}

	public static void saveBitmap(String name, Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file(name, context));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Uri getFileUri(String name, Context context) {
		return Uri.fromFile(file(name, context));
	}

	public static File getLocalUri(String path) {
		return new File(path);
	}

	/** A preview no larger than 160 px: of the bitmap, or else of the saved file. */
	public static Bitmap shrinkBitmap(File file, Bitmap bitmap) {
		Bitmap source = bitmap != null ? bitmap : BitmapFactory.decodeFile(file.getPath());
		if (source == null) {
			return null;
		}
		float scale = Math.min(1f, (float) PREVIEW_SIZE / Math.max(source.getWidth(), source.getHeight()));
		return Bitmap.createScaledBitmap(source, Math.max(1, (int) (source.getWidth() * scale)),
				Math.max(1, (int) (source.getHeight() * scale)), true);
	}

	public static Drawable toDrawable(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}
}
