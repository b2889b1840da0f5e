package com.obdera.chinaacc.phone.app.entity;

/**
 * The account last logged in on this device, offered by the login screen next time and checked
 * by the offline login.
 */
public class SavedAccount {

	private final String uid;
	private final String userName;
	private final String password;

	public SavedAccount(String uid, String userName, String password) {
		this.uid = uid;
		this.userName = userName;
		this.password = password;
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
