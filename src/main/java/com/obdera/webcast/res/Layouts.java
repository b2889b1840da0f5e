package com.obdera.webcast.res;

import com.obdera.webcast.R;

/** The classroom's layouts under the names MainScene uses (R.layout). */
public class Layouts {
	public static final int main_scene = R.layout.main_scene;
	public static final int view_null = R.layout.view_null;
	public static final int notice_dialog = R.layout.notice_dialog;
}
