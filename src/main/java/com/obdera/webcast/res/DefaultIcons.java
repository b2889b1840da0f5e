/*
 * Re-exports drawable resource ids from R.drawable as public static final ints under the same
 * names, so callers use this class instead of R directly. Each field holds its R.drawable value,
 * and renaming a drawable in resources means renaming its field here.
 */
package com.obdera.webcast.res;

import com.obdera.webcast.R;

/** The classroom's icons under the names the code uses (R.drawable). */
public class DefaultIcons {
	public static final int showchatlogo = R.drawable.showchatlogo;
	public static final int default_audio = R.drawable.default_audio;
	public static final int default_video = R.drawable.default_video;
	public static final int default_img = R.drawable.default_img;
	public static final int voice_rcd_btn_pressed = R.drawable.voice_rcd_btn_pressed;
	public static final int voice_rcd_btn_nor = R.drawable.voice_rcd_btn_nor;
	/**
	 * amp1 to amp7 are seven separate ids kept in numbered order under their resource names.
	 */
	public static final int amp1 = R.drawable.amp1;
	public static final int amp2 = R.drawable.amp2;
	public static final int amp3 = R.drawable.amp3;
	public static final int amp4 = R.drawable.amp4;
	public static final int amp5 = R.drawable.amp5;
	public static final int amp6 = R.drawable.amp6;
	public static final int amp7 = R.drawable.amp7;
}
