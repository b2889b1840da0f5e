package com.obdera.webcast.common;

import com.obdera.webcast.ui.vo.OnlineUser;
import com.obdera.webcast.ui.vo.TeacherInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's state in memory: online users, the teacher's course info, the stream server lines.
 */
public class DataStore {

	private static final List<OnlineUser> onlineUsers = new ArrayList<OnlineUser>();
	private static TeacherInfo teacherInfo;
	private static List<?> fmsConfigs = new ArrayList<Object>();

	public static synchronized void saveOnlineUsers(ArrayList<OnlineUser> users) {
		onlineUsers.clear();
		onlineUsers.addAll(users);
	}

	public static synchronized boolean containsUser(String userName) {
		for (OnlineUser user : onlineUsers) {
			if (user.userName != null && user.userName.equals(userName)) {
				return true;
			}
		}
		return false;
	}

	public static synchronized void addUser(OnlineUser user) {
		onlineUsers.add(user);
	}

	public static synchronized void removeUser(String userName) {
		for (int i = onlineUsers.size() - 1; i >= 0; i--) {
			if (userName != null && userName.equals(onlineUsers.get(i).userName)) {
				onlineUsers.remove(i);
			}
		}
	}

	public static void saveTeacher(TeacherInfo info) {
		teacherInfo = info;
	}

	public static TeacherInfo getTeacherInfo() {
		return teacherInfo;
	}

	/** The stream server lines (FmsConfig) of MainScene's FMS config. */
	public static <T> void setFmsConfigs(List<T> configs) {
		fmsConfigs = configs;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> getFmsConfigs() {
		return (List<T>) fmsConfigs;
	}
}
