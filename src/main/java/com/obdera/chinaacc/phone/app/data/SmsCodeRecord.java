package com.obdera.chinaacc.phone.app.data;

/**
 * An SMS code as the server gave it: the code's hash and the time (ms) it stops being good.
 */
public class SmsCodeRecord {

	private final String code;
	private final String expireTime;

	public SmsCodeRecord(String code, String expireTime) {
		this.code = code;
		this.expireTime = expireTime;
	}

	public String getCode() {
		return code;
	}

	public String getExpireTime() {
		return expireTime;
	}
}
