package com.obdera.chinaacc.phone.app.service;

import com.obdera.chinaacc.phone.app.data.SubjectInfo;
import com.obdera.chinaacc.phone.app.entity.InfoItem;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's objects kept on the device, per user: the news categories of the user's exams.
 */
public class AccountService {

	/** The user's news categories; empty until they were loaded. */
	public static ArrayList<InfoItem> getInfoItems(String uid) {
		ArrayList<InfoItem> items = new ArrayList<InfoItem>();
		try {
			JSONArray array = new JSONArray(AppPreferences.getInstance().getString("info_items_" + uid, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				items.add(new InfoItem(object.getString("id"), object.getString("name")));
			}
		} catch (JSONException e) {
			items.clear();
		}
		return items;
	}

	public static void saveInfoItems(String uid, List<InfoItem> items) throws JSONException {
		JSONArray array = new JSONArray();
		for (InfoItem item : items) {
			array.put(new JSONObject().put("id", item.getId()).put("name", item.getName()));
		}
		AppPreferences.getInstance().putString("info_items_" + uid, array.toString());
	}

	/** The subjects of the user's exams (the daily practice has one card each): the same entries. */
	public static List<SubjectInfo> getSubjects(String uid) {
		List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();
		for (InfoItem item : getInfoItems(uid)) {
			SubjectInfo subject = new SubjectInfo();
			subject.setSubjectId(item.getId());
			subject.setSubjectName(item.getName());
			subjects.add(subject);
		}
		return subjects;
	}
}
