/*
 * Queues an image request for the configured avatar URL, with the current user id as the uid query
 * parameter, and puts the returned bitmap in the view.
 */
package com.obdera.chinaacc.phone.app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

/**
 * Shows the logged-in user's avatar from the server in an image view; without one the view keeps
 * its own picture.
 */
public class AvatarLoader {

	public static void loadAvatar(Activity activity, final ImageView view) {
		String url = ConfigManager.getInstance().getProperties().getProperty("AVATAR_URL") + "?uid=" + PageExtra.getUid();
		// Max width and height of 0 decode the image at full size; a failed request is ignored, so
		// the view keeps what it had.
		BaseApplication.getInstance().addToRequestQueue(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				view.setImageBitmap(bitmap);
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}), null);
	}
}
