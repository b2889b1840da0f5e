/*
 * Shows a picture from the camera or the gallery in a crop view with a fixed square frame, turned
 * by its stored rotation. onCreate sets up the views, then loads the bitmap named by the launching
 * intent, then attaches the confirm listener. Cropping, cancelling and the first-layout work are
 * handled by listener classes that are given this activity. The decoded bitmap stays in cropBitmap
 * until onDestroy recycles it.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.utils.DrawableUtils;
import com.obdera.chinaacc.phone.app.ui.cropper.CropImageView;
import com.obdera.chinaacc.phone.user.data.UserImageStore;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.DisplayUtil;

import java.io.FileNotFoundException;

public class CropImageActivity extends Activity {

	CropImageView cropImageView;
	ImageView cropButton;
	ImageView cancelButton;
	Bitmap cropBitmap;

	/**
	 * Crop frame ratio, kept across instance state; the default of 10 to 10 gives a square frame.
	 */
	private int aspectRatioX = 10;
	private int aspectRatioY = 10;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes both ratio values under the keys that onRestoreInstanceState reads back.
		outState.putInt("ASPECT_RATIO_X", this.aspectRatioX);
		outState.putInt("ASPECT_RATIO_Y", this.aspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt returns 0 for a key that is missing from the bundle.
		this.aspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
		this.aspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");
	}

	private void setupViews() {
		cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		// The frame is locked to a ratio and the guidelines are set to mode 0; setup ends by
		// setting the ratio to 10 to 10.
		cropImageView.setFixedAspectRatio(true);

		cropImageView.setAspectRatio(this.aspectRatioX, this.aspectRatioY);
		cropImageView.setGuidelines(0);
		cropImageView.setAspectRatio(10, 10);

		cropButton = (ImageView) findViewById(R.id.btn_crop);
		cancelButton = (ImageView) findViewById(R.id.btn_cancel);
		// Each button gets a selector built from its normal and pressed images.
		cropButton.setImageDrawable(DrawableUtils.newSelector(getResources().getDrawable(R.drawable.photo_btn_ok_normal),
				getResources().getDrawable(R.drawable.photo_btn_ok_pressed)));
		cancelButton.setImageDrawable(DrawableUtils.newSelector(
				getResources().getDrawable(R.drawable.photo_btn_cancel_normal),
				getResources().getDrawable(R.drawable.photo_btn_cancel_pressed)));

		// Registered on the crop button's view tree, so CropLayoutListener runs when layout passes
		// complete.
		cropButton.getViewTreeObserver().addOnGlobalLayoutListener(new CropLayoutListener(this));

		cancelButton.setOnClickListener(new CropCancelClickListener(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop_layout);

		// setupViews has to run first, because loadImage writes into cropImageView and
		// setCropListener uses cropButton.
		setupViews();
		loadImage();
		setCropListener();
	}

	private void setCropListener() {
		cropButton.setOnClickListener(new CropConfirmClickListener(this));
	}

	/**
	 * The "type" extra must be present, since equals is called on it directly; any value other
	 * than "camera" or "gallery" leaves the view empty.
	 */
	private void loadImage() {
		int rotateDegress = 0;
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		UserImageStore store = UserImageStore.getInstance();
		// Decoding is capped at the screen size to limit the bitmap's memory use.
		store.setMaxSize(DisplayUtil.screenWidth, DisplayUtil.screenHeight);
		if (type.equals("camera")) {
			String path = intent.getStringExtra("path");
			try {
				// The rotation is read from the file before decoding, so a failed decode can still
				// leave a non-zero angle.
				rotateDegress = UserImageStore.readRotation(path);
				cropBitmap = store.decodeFile(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else if (type.equals("gallery")) {
			try {
				Intent picIntent = intent.getParcelableExtra("intent");
				// 返回的图片URL
				Uri orginalUri = picIntent.getData();
				// 返回的图片
				Bundle bundle = picIntent.getExtras();
				// 先看看图片是不是直接返回的
				if (bundle != null) {
					// A bitmap in the "data" extra is used as is, with no rotation; only when it
					// is absent is the URI decoded and its orientation read.
					cropBitmap = (Bitmap) bundle.get("data");
					if (cropBitmap == null && orginalUri != null) {
						rotateDegress = getImageOrientation(orginalUri);
						cropBitmap = store.decodeUri(orginalUri, this);
					}
				} else if (orginalUri != null) {
					rotateDegress = getImageOrientation(orginalUri);
					cropBitmap = store.decodeUri(orginalUri, this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The rotation is applied after the bitmap is set, so the view turns the image it is
		// already showing.
		if (cropBitmap != null) {
			cropImageView.setImageBitmap(cropBitmap);
		}
		if (rotateDegress != 0) {
			cropImageView.rotateImage(rotateDegress);
		}
	}

	/**
	 * Queries the URI, reads the "orientation" column of the first row and parses it as degrees,
	 * so "90" returns 90. It returns 0 for a null cursor, an empty or missing value, unparseable
	 * text or any exception, and the finally block closes the cursor on every path, including the
	 * early returns.
	 */
	private int getImageOrientation(Uri uri) {
		Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				cursor.moveToFirst();

				String imageOrientation = cursor.getString(cursor
						.getColumnIndex("orientation"));
				if (imageOrientation != null && !"".equals(imageOrientation)) {
					try {
						return Integer.parseInt(imageOrientation);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						return 0;
					}
				} else {
					return 0;
				}
			} catch (Exception e) {
				Logger.error("CropImage", "get orientation error");
			} finally {
				try {
					cursor.close();
				} catch (Exception e2) {
					Logger.error("CropImage", "get orientation error");
				}
			}
		}
		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips recycling when the bitmap is null or already recycled.
		if (null != cropBitmap && !cropBitmap.isRecycled()) {
			cropBitmap.recycle();
		}
		System.gc();
	}
}
