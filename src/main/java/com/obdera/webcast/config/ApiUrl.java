package com.obdera.webcast.config;

import com.obdera.frame.config.ConfigManager;

/**
 * The live-class module's server addresses, read from the settings file (assets/config.properties).
 */
public class ApiUrl {

	// StartActivity: the portal page
	public static String entryUrl = get("webcast.entryUrl");
	public static String gotoUrl = get("webcast.gotoUrl");

	// Welcome
	public static String CHECK_BUY = get("webcast.checkBuy");
	public static String ROOM_INFO = get("webcast.roomInfo");
	public static String LOGIN = get("webcast.login");
	public static String COURSE_INFO = get("webcast.courseInfo");
	public static String API_BASE = get("webcast.apiBase");
	/** relative to API_BASE */
	public static String SOCKET_SERVER = get("webcast.socketServer");
	/** relative to API_BASE */
	public static String ADD_USER = get("webcast.addUser");

	// MainScene
	public static String fmsConfigUrl = get("webcast.fmsConfigUrl");
	public static String questionUrl = get("webcast.questionUrl");

	// ChatFragment
	public static String imageBaseUrl = get("webcast.imageBaseUrl");
	public static String mediaBaseUrl = get("webcast.mediaBaseUrl");
	/** template: #CSID#, #USERNAME#, #NICKNAME#, #TYPE#, #KEY# */
	public static String fileUploadUrl = get("webcast.fileUploadUrl");
	public static String imageUploadUrl = get("webcast.imageUploadUrl");

	private static String get(String key) {
		return ConfigManager.getInstance().getProperties().getProperty(key);
	}
}
