package com.obdera.chinaacc.phone.faq.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Asks where a photo comes from, the camera (request 1, written to getCaptureUri()) or the gallery
 * (request 2, the picked picture in the result's data), and hands the picker's intent to a callback.
 */
public class ImageChooser {

	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_GALLERY = 2;

	/** Starts the chosen picker for a result. */
	public interface Callback {
		void onChoose(Intent intent, int requestCode);
	}

	private final Context context;
	private final Uri captureUri;
	private Callback callback;

	public ImageChooser(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
		captureUri = Uri.fromFile(new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
				: context.getCacheDir(), "faq_capture.jpg"));
	}

	public Uri getCaptureUri() {
		return captureUri;
	}

	public void show(Callback chooseCallback) {
		callback = chooseCallback;
		new AlertDialog.Builder(context).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
							callback.onChoose(intent, REQUEST_CAMERA);
						} else {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							callback.onChoose(intent, REQUEST_GALLERY);
						}
					}
				}).show();
	}
}
