/*
 * Re-exports view ids from R.id as public static final ints under the same names, so code that
 * finds views by id can go through this class instead of R. Each field holds its R.id value.
 * Renaming an id in a layout means renaming the matching field, or this class no longer compiles.
 */
package com.obdera.webcast.res;

import com.obdera.webcast.R;

/** The classroom's view ids under the names MainScene uses (R.id). */
public class Ids {
	/**
	 * Each value is assigned by the resource compiler and only matches a view in a layout that
	 * declares that id.
	 */
	public static final int id_chat_container = R.id.id_chat_container;
	public static final int id_doc_container = R.id.id_doc_container;
	public static final int id_video_container1 = R.id.id_video_container1;
	public static final int id_player_container = R.id.id_player_container;
	public static final int id_radio_container = R.id.id_radio_container;
	public static final int id_subject_container = R.id.id_subject_container;
	public static final int id_result_container = R.id.id_result_container;
	public static final int id_image_container = R.id.id_image_container;
	public static final int id_videoPlay_container = R.id.id_videoPlay_container;
	public static final int ll_root = R.id.ll_root;
	public static final int id_page_num = R.id.id_page_num;
	public static final int id_menu_container = R.id.id_menu_container;
	public static final int chatInfoTxt = R.id.chatInfoTxt;
	public static final int id_netChange_container = R.id.id_netChange_container;
	public static final int id_contentTxt = R.id.id_contentTxt;
	public static final int exitBtn1 = R.id.exitBtn1;
	public static final int id_chat_icon = R.id.id_chat_icon;
}
