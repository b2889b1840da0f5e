package com.obdera.chinaacc.phone.player;

import android.content.Context;

import com.obdera.chinaacc.phone.player.playlist.PlayList;

/**
 * The speed-capable player of the Vitamio plugin. The plugin cannot be had (its stand-in reports
 * every device unsupported), so this plays as the system player does.
 */
public class VitamioVideoPlayer extends LocalVideoPlayer {

	public VitamioVideoPlayer(Context context, int type, PlayList playList) {
		super(context, type, playList);
	}
}
