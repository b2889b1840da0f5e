package com.obdera.chinaacc.phone.app.service;

import com.obdera.chinaacc.phone.app.data.SmsCodeRecord;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The SMS codes the server sent, per phone, kept in AppPreferences until used.
 */
public class SmsCodeService {

	/** Keeps the "codes" array of a code answer for the phone. */
	public static void saveCodes(String phone, JSONArray codes) {
		AppPreferences.getInstance().putString("sms_codes_" + phone, codes.toString());
	}

	public static ArrayList<SmsCodeRecord> getCodes(String phone) throws JSONException {
		ArrayList<SmsCodeRecord> records = new ArrayList<SmsCodeRecord>();
		JSONArray codes = new JSONArray(AppPreferences.getInstance().getString("sms_codes_" + phone, "[]"));
		for (int i = 0; i < codes.length(); i++) {
			JSONObject code = codes.getJSONObject(i);
			records.add(new SmsCodeRecord(code.getString("code"), code.getString("expireTime")));
		}
		return records;
	}

	public static void deleteCodes(String phone) {
		AppPreferences.getInstance().putString("sms_codes_" + phone, "[]");
	}
}
