package com.obdera.chinaacc.phone.app.manager;

import com.obdera.chinaacc.phone.app.config.AppConfig;

/**
 * The signed-in users' details.
 */
public class UserManager {

	private static final UserManager instance = new UserManager();

	/** One user: id and name. */
	public static class UserInfo {
		public final String uid;
		public final String name;

		UserInfo(String uid, String name) {
			this.uid = uid;
			this.name = name;
		}
	}

	public static UserManager getInstance() {
		return instance;
	}

	/** The user with this id; the name is known for the signed-in user. */
	public UserInfo getUserInfo(String uid) {
		return new UserInfo(uid, uid != null && uid.equals(AppConfig.getUid()) ? AppConfig.getUserName() : "");
	}
}
