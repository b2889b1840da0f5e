package com.obdera.chinaacc.phone.faq.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows one picture full screen: the extra "image" is an http address or a local file path (a
 * question's picture tapped in ExamView).
 */
public class TouchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(imageView);
		String image = getIntent().getStringExtra("image");
		if (image == null) {
			return;
		}
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		ImageLoader.getInstance().displayImage(image.contains("://") ? image : "file://" + image, imageView);
	}
}
