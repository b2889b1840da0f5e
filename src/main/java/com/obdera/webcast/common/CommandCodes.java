package com.obdera.webcast.common;

/**
 * The socket protocol's command names ("cmd" of the JSON messages); the server replacement uses the same.
 */
public class CommandCodes {

	// room (MainScene, Welcome)
	public static final String userLogin = "userlogin";
	public static final String CMD_LOGIN = userLogin;
	public static final String userLogout = "userlogout";
	public static final String roomModeChange = "roommodechange";
	/** sent out of the room: result 2 */
	public static final String switchScreen = "switchscreen";
	/** closed by the teacher: result -1 */
	public static final String kickOut = "kickout";
	/** logged in elsewhere: result 3 */
	public static final String authorize = "authorize";
	public static final String stopLive = "stoplive";
	public static final String startLive = "startlive";
	public static final String publishNotice = "publishnotice";

	// questions (MainScene)
	public static final String askQuestion = "askquestion";
	public static final String cancelQuestion = "cancelquestion";
	public static final String answerQuestion = "answerquestion";

	// chat (ChatFragment): the chat message comes back under the command it was sent with
	public static final String CHATMESSAGE = "sendmsg";
	public static final String SHUTUP = "shutup";

	// document and whiteboard (DocFragment)
	public static final String CHANGE_DOC = "changedoc";
	public static final String TURN_PAGE = "turnpage";
	public static final String DRAW_LINE = "drawline";
	public static final String DRAW_TEXT = "drawtext";
	public static final String CLEAR_DRAW = "cleardraw";
}
