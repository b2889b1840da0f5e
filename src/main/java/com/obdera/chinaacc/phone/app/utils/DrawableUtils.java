package com.obdera.chinaacc.phone.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds the state drawables of the title-bar buttons.
 */
public class DrawableUtils {

	/** The normal drawable, the pressed one while pressed and the focused one while focused. */
	public static StateListDrawable createStateDrawable(Context context, int normal, int pressed, int focused) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(pressed));
		drawable.addState(new int[] { android.R.attr.state_focused }, context.getResources().getDrawable(focused));
		drawable.addState(new int[0], context.getResources().getDrawable(normal));
		return drawable;
	}

	/** The normal drawable, the pressed one while pressed. */
	public static Drawable newSelector(Drawable normal, Drawable pressed) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[0], normal);
		return drawable;
	}
}
