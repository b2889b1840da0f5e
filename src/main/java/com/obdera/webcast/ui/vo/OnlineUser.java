package com.obdera.webcast.ui.vo;

/**
 * A user in the room.
 */
public class OnlineUser {
	public String userType;
	public String userName;
	public String nickName;
}
