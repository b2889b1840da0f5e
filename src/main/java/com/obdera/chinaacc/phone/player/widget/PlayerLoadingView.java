package com.obdera.chinaacc.phone.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The loading notice over the player ("loading the lecture…").
 */
public class PlayerLoadingView extends TextView {

	public PlayerLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
