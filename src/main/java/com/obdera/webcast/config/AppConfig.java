package com.obdera.webcast.config;

/**
 * The live-class module's state and settings, shared by its screens.
 */
public class AppConfig {

	// user (StartActivity, from the portal page)
	public static String clientInfo;
	public static String userName = "";
	public static String nickname = "";
	public static String userId = "";
	public static String stuDomain;
	public static String sid = "";
	public static String courseCode = "";
	/** numeric: ChatFragment writes it unquoted into JSON; the teacher is 3 */
	public static int userType = 1;
	public static int userRole = 1;
	public static String loginSuffix = "android";
	public static String loginKey = "";

	// room (Welcome)
	public static String roomId = "";
	public static int classRest;
	public static int roomMode;
	public static String stuHasSpeak;
	public static int shutUpTag;
	public static int onlineNum;
	public static boolean teacherOnline;
	public static String teacherClientId = "";
	public static int liveState;

	// document (Welcome's user init, DocFragment)
	public static int docId;
	public static String docUrl = "";
	public static String docParam;
	public static String documentDocName;
	public static int currentPage;

	// video
	public static String videoFmsRes;
	public static String videoHost;
	public static int defaultPort = 1935;
	public static String streamServer = "";
	public static String streamName = "";
	public static int videoWidth = 480;
	public static int videoHeight = 360;

	// screen
	public static int screenWidth;
	public static int screenHeight;
	public static int maxBarrageWidth = 600;

	// statistics
	public static String spName = "webcast";
	public static long totalTime;
}
