/*
 * Holds the current user's page context (ids, subject name, login and purchase flags) in static
 * fields and mirrors each one into AppPreferences. Most setters assign the field and then store it
 * under an "extra-" key. The matching getters read that key and pass the field as the fallback
 * argument. Some values, such as the user name, the course flags, ask-directly and the session,
 * live only in preferences. Parceling writes the static fields, and the parcel constructor
 * overwrites them, so all instances share one state.
 */
package com.obdera.chinaacc.phone.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdera.chinaacc.phone.app.prefs.AppPreferences;

public class PageExtra implements Parcelable {

	/**
	 * Process-wide values. Each is replaced by its setter and also by the parcel constructor, and
	 * each serves as its getter's fallback argument.
	 */
	public static String uid = "";
	public static String sid = "";
	public static String subjectId = "";
	public static String subjectName = "";
	public static String bid = "";
	public static String tid = "";
	public static String mid = "";
	public static boolean loggedIn = false;
	public static boolean bought = false;
	/**
	 * Builds instances through the nested callbacks, which hand the parcel to the constructor
	 * below.
	 */
	public static final Parcelable.Creator<PageExtra> CREATOR = android.support.v4.os.ParcelableCompat.newCreator(new PageExtraCreatorCallbacks());

	@Override
	public int describeContents() {
		return 0;
	}

	
	@Override
	public void writeToParcel(Parcel out, int f) {
		// Writes seven strings and then two booleans, the order the constructor reads them back
		// in; changing one side without the other shifts every value.
		out.writeStringArray(new String[] { uid, sid, subjectId, subjectName, bid, tid, mid });
		out.writeBooleanArray(new boolean[] { loggedIn, bought });
	}

	
	public PageExtra(Parcel in) {
		// The array sizes must equal the written lengths (7 and 2), because Parcel.readStringArray
		// and readBooleanArray throw when the counts differ.
		String[] StringData = new String[7];
		in.readStringArray(StringData);
		uid = StringData[0];
		sid = StringData[1];
		subjectId = StringData[2];
		subjectName = StringData[3];
		bid = StringData[4];
		tid = StringData[5];
		mid = StringData[6];
		boolean[] bolData = new boolean[2];
		in.readBooleanArray(bolData);
		loggedIn = bolData[0];
		bought = bolData[1];
	}

	// 用户ID
	public static void setUid(String s) {
		uid = s;
		AppPreferences.getInstance().putString("extra-uid", uid);
	}

	public static String getUid() {
		return AppPreferences.getInstance().getString("extra-uid", uid);
	}

	public static void setSid(String s) {
		sid = s;
		AppPreferences.getInstance().putString("extra-sid", sid);
	}

	public static String getSid() {
		return AppPreferences.getInstance().getString("extra-sid", sid);
	}

	// 科目id
	public static void setSubjectId(String s) {
		subjectId = s;
		AppPreferences.getInstance().putString("extra-subject_id", subjectId);
	}

	public static String getSubjectId() {
		return AppPreferences.getInstance().getString("extra-subject_id", subjectId);
	}

	public static void setSubjectName(String s) {
		subjectName = s;
		AppPreferences.getInstance().putString("extra-subject-name", subjectName);
	}

	public static String getSubjectName() {
		return AppPreferences.getInstance().getString("extra-subject-name", subjectName);
	}

	public static void setBid(String s) {
		bid = s;
		AppPreferences.getInstance().putString("extra-bid", bid);
	}

	public static void setTid(String s) {
		tid = s;
		AppPreferences.getInstance().putString("extra-tid", tid);
	}

	public static String getTid() {
		return AppPreferences.getInstance().getString("extra-tid", tid);
	}

	public static void setMid(String s) {
		mid = s;
		AppPreferences.getInstance().putString("extra-mid", mid);
	}

	public static String getMid() {
		return AppPreferences.getInstance().getString("extra-mid", mid);
	}

	// 登录状态
	public static void setLoggedIn(boolean s) {
		loggedIn = s;
		// The logged-out flag is kept as the inverse, so setLoggedIn(true) stores logged-out false
		// and extra-login true.
		AppPreferences.getInstance().setLoggedOut(!loggedIn);
		AppPreferences.getInstance().putBoolean("extra-login", loggedIn);
	}

	public static boolean isLoggedIn() {
		return AppPreferences.getInstance().getBoolean("extra-login", loggedIn);
	}

	// 标志是否购买
	public static void setBought(boolean s) {
		bought = s;
		AppPreferences.getInstance().putBoolean("extra-buy", bought);
	}

	public static boolean isBought() {
		return  AppPreferences.getInstance().getBoolean("extra-buy", bought);
	}

	// 用户名
	public static void setUserName(String s) {
		AppPreferences.getInstance().putString("extra-user-name", s);
	}

	public static String getUserName() {
		return AppPreferences.getInstance().getString("extra-user-name", "");
	}

	// 科目的附加信息
	public static void setSubjectExtra(String s) {
		AppPreferences.getInstance().putString("extra-subject-extra", s);
	}

	// 当前课程是否已授权（已购买）
	public static void setCourseAuthorized(boolean b) {
		AppPreferences.getInstance().putBoolean("extra-course-authorized", b);
	}

	public static boolean isCourseAuthorized() {
		// Unlike the flags above, the fallback here is the constant false rather than a static
		// field.
		return AppPreferences.getInstance().getBoolean("extra-course-authorized", false);
	}

	// 当前课程是否为特殊课程
	public static void setSpecialCourse(boolean b) {
		AppPreferences.getInstance().putBoolean("extra-special-course", b);
	}

	/** Whether the user may ask about a question without the course check (a privilege of the account). */
	public static boolean canAskDirectly() {
		return AppPreferences.getInstance().getBoolean("extra-ask-directly", false);
	}

	// 会话信息
	public static void saveSession(String session) {
		// The session is stored through AppPreferences' own accessor rather than under an "extra-"
		// key.
		AppPreferences.getInstance().setSession(session);
	}

	public static String getSession() {
		return AppPreferences.getInstance().getSession();
	}

	static class PageExtraCreatorCallbacks implements android.support.v4.os.ParcelableCompatCreatorCallbacks<PageExtra> {
		@Override
		public PageExtra createFromParcel(Parcel in, ClassLoader loader) {
			// Each call overwrites the shared static fields as a side effect, not just the state
			// of the new object.
			return new PageExtra(in);
		}

		@Override
		public PageExtra[] newArray(int size) {
			return new PageExtra[size];
		}
	}

}
