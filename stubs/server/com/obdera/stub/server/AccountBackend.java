/*
 * Answers the account routes it registers on BackendServer from static in-memory maps and lists,
 * so every account, code, device, coupon and check-in lasts only as long as the process and is
 * shared by every request; unlike a real SMS service, nothing is texted to a phone, and a test
 * reads the plain code from sentCodes instead.
 */
package com.obdera.stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account servers' replacement: accounts and login, SMS codes (hashed with the app's
 * USER_NOTIFY_KEY, valid for {@link #smsValidityMillis}), the bound phone, password reset, the
 * devices that logged in, the do-not-disturb state, the profile and avatar, the account balance,
 * coupons and daily check-ins. Everything is computed from the requests and the store below.
 */
public class AccountBackend {

	/** One account. */
	public static class Account {
		public String uid, userName, password, phone, nickName = "", email = "", balance = "0.00";
		public byte[] avatar;
		/** Study reminders (学霸提醒): "1" on, "2" off. */
		public String reminder = "1";
		public final List<String[]> records = new ArrayList<String[]>();
		public final List<String[]> devices = new ArrayList<String[]>();
		/** Per device (mid): the key the last device-history answer gave it. */
		public final Map<String, String> deviceKeys = new ConcurrentHashMap<String, String>();
		/** Coupons: id, name, state ("0" unused, "1" used, "2" expired). */
		public final List<String[]> coupons = new ArrayList<String[]>();
		public final TreeSet<String> signedDates = new TreeSet<String>();
		/** The register form's real name, the VIP level ("0" none to "3"). */
		public String realName = "", vipLevel = "0";
		/** The key the last login gave (signed requests hash it); null after logout. */
		public String loginKey;
		/** The user's courses: subject id, name. */
		public final List<String[]> courses = new ArrayList<String[]>();
	}

	/** An SMS code sent: the plain code (as the phone would show it), its phone, account and expiry. */
	public static class SmsCode {
		public String code, phone, uid;
		public long expireTime;
	}

	public static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** The SMS codes sent, newest last (the "phone's inbox" a test reads). */
	public static final List<SmsCode> sentCodes = new ArrayList<SmsCode>();
	/** How long a code is good for; its expiry goes back with it. */
	public static volatile long smsValidityMillis = 60 * 1000L;

	/** Phones whose register SMS code was checked right. */
	public static final Set<String> verifiedPhones = Collections.synchronizedSet(new HashSet<String>());
	/** The apps the personal page recommends: name, url. */
	public static final List<String[]> recommendedApps = new ArrayList<String[]>();

	private static final String[] COUPON_STATES = { "未使用", "已使用", "已过期" };

	/** Creates an account and returns its uid. */
	public static synchronized String addAccount(String userName, String password, String phone) {
		Account account = new Account();
		account.uid = String.valueOf(1000 + accounts.size() + 1);
		account.userName = userName;
		account.password = password;
		account.phone = phone;
		accounts.put(account.uid, account);
		return account.uid;
	}

	public static Account account(String uid) {
		return accounts.get(uid);
	}

	static Account byName(String userName) {
		for (Account account : accounts.values()) {
			if (account.userName.equals(userName)) {
				return account;
			}
		}
		return null;
	}

	/** The newest code sent to the phone, or null. */
	public static synchronized SmsCode lastCode(String phone) {
		for (int i = sentCodes.size() - 1; i >= 0; i--) {
			if (sentCodes.get(i).phone.equals(phone)) {
				return sentCodes.get(i);
			}
		}
		return null;
	}

	static void register(BackendServer server) {
		server.route("/member/mobile/login.shtm", r -> {
			Account account = byName(r.param("username"));
			if (account == null) {
				return "{\"code\":\"-5\"}";
			}
			if (!account.password.equals(r.param("password"))) {
				return "{\"code\":\"-4\"}";
			}
			synchronized (account) {
				account.devices.add(new String[] { r.param("deviceName"), r.param("mid"), now("yyyy-MM-dd HH:mm:ss") });
			}
			return "{\"code\":\"0\",\"uid\":\"" + account.uid + "\",\"username\":" + quote(account.userName) + session(account) + "}";
		});
		registerLogin(server);
		server.route("/member/mobile/getSmsCode.shtm", r -> {
			Account account = byName(r.param("username"));
			if (account == null) {
				return "{\"code\":0,\"msg\":\"学员代码不存在\"}";
			}
			if (!account.phone.equals(r.param("phone"))) {
				return "{\"code\":0,\"msg\":\"手机号与账号绑定的不一致\"}";
			}
			return codeAnswer(sendCode(account.uid, r.param("phone")));
		});
		server.route("/member/mobile/getPhoneCode.shtm", r -> {
			if (account(r.param("uid")) == null) {
				return "{\"code\":0,\"msg\":\"请先登录\"}";
			}
			return codeAnswer(sendCode(r.param("uid"), r.param("phone")));
		});
		server.route("/member/mobile/resetPwd.shtm", r -> {
			Account account = account(r.param("uid"));
			String password = r.param("password");
			if (account == null || !validCode(account.uid, r.param("code"))) {
				return "{\"code\":0,\"msg\":\"验证码错误或已过期\"}";
			}
			if (password.length() < 6 || password.length() > 15) {
				return "{\"code\":0,\"msg\":\"密码长度不对\"}";
			}
			account.password = password;
			return "{\"code\":1,\"msg\":\"密码已重置\"}";
		});
		server.route("/member/mobile/changePhone.shtm", r -> {
			Account account = account(r.param("uid"));
			String phone = r.param("phone");
			if (account == null || !issued(account.uid, phone)) {
				return "{\"code\":0,\"msg\":\"请先获取验证码\"}";
			}
			account.phone = phone;
			return "{\"code\":1,\"msg\":\"手机号已修改\"}";
		});
		server.route("/course/mobile/hisEquipment.shtm", r -> {
			Account account = account(r.param("userID"));
			if (account == null) {
				return "{\"code\":0,\"msg\":\"no user\"}";
			}
			String mid = r.param("mid");
			String lastKey = account.deviceKeys.containsKey(mid) ? account.deviceKeys.get(mid) : "";
			String expected = AppBackend.md5(account.uid + r.param("platformSource") + r.param("version") + r.param("time")
					+ lastKey + AppBackend.setting("PERSONAL_KEY3"));
			if (!expected.equals(r.param("pkey"))) {
				return "{\"code\":0,\"msg\":\"校验失败\"}";
			}
			String key = Long.toHexString(new Random().nextLong());
			account.deviceKeys.put(mid, key);
			StringBuilder list = new StringBuilder();
			synchronized (account) {
				for (String[] device : account.devices) {
					list.append(list.length() == 0 ? "" : ",").append("{\"name\":").append(quote(device[0])).append(",\"mid\":")
							.append(quote(device[1])).append(",\"time\":").append(quote(device[2])).append("}");
				}
			}
			return "{\"code\":1,\"key\":\"" + key + "\",\"time\":" + quote(r.param("time")) + ",\"devices\":[" + list + "]}";
		});
		server.route("/member/mobile/disturb.shtm", r -> {
			Account account = account(r.param("uid"));
			if (account == null) {
				return "{\"code\":0,\"msg\":\"no user\"}";
			}
			String state = r.param("state");
			if ("1".equals(state) || "2".equals(state)) {
				account.reminder = state;
			}
			return "{\"code\":1,\"state\":\"" + account.reminder + "\"}";
		});
		server.route("/member/mobile/userInfo.shtm", r -> {
			Account a = account(r.param("uid"));
			if (a == null) {
				return "{\"code\":0,\"msg\":\"no user\"}";
			}
			String avatar = a.avatar == null ? "" : BackendServer.BASE + "/member/avatar.shtm?uid=" + a.uid;
			return "{\"code\":1,\"userName\":" + quote(a.userName) + ",\"nickName\":" + quote(a.nickName) + ",\"email\":" + quote(a.email)
					+ ",\"phone\":" + quote(a.phone) + ",\"avatar\":" + quote(avatar) + "}";
		});
		server.route("/member/mobile/updateInfo.shtm", r -> {
			Account a = account(r.param("uid"));
			String value = r.param("value").trim();
			if (a == null) {
				return "{\"code\":0,\"msg\":\"no user\"}";
			}
			if ("1".equals(r.param("type")) && !value.isEmpty()) {
				a.nickName = value;
			} else if ("2".equals(r.param("type")) && value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				a.email = value;
			} else {
				return "{\"code\":0,\"msg\":\"填写的内容不对\"}";
			}
			return "{\"code\":1,\"msg\":\"修改成功\"}";
		});
		server.route("/member/mobile/uploadAvatar.shtm", r -> {
			Account a = account(r.param("uid"));
			if (a == null || r.param("avatar").isEmpty()) {
				return "{\"code\":0,\"msg\":\"上传失败\"}";
			}
			a.avatar = Base64.getDecoder().decode(r.param("avatar").replaceAll("\\s", ""));
			return "{\"code\":1,\"msg\":\"上传成功\"}";
		});
		server.route("/member/avatar.shtm", r -> {
			Account a = account(r.param("uid"));
			if (a == null || a.avatar == null) {
				throw new IllegalArgumentException("no avatar");
			}
			r.contentType = "image/png";
			r.body = a.avatar;
			return "";
		});
		server.route("/member/mobile/account.shtm", r -> {
			Account a = account(r.param("uid"));
			if (a == null) {
				return "{\"code\":0,\"msg\":\"no user\"}";
			}
			StringBuilder list = new StringBuilder();
			synchronized (a) {
				for (String[] record : a.records) {
					list.append(list.length() == 0 ? "" : ",").append("{\"time\":").append(quote(record[0])).append(",\"desc\":")
							.append(quote(record[1])).append(",\"amount\":").append(quote(record[2])).append("}");
				}
			}
			return "{\"code\":1,\"balance\":" + quote(a.balance) + ",\"records\":[" + list + "]}";
		});
		server.route("/member/mobile/coupons.shtm", r -> {
			Account a = account(r.param("uid"));
			if (a == null) {
				return "{\"code\":0,\"msg\":\"no user\"}";
			}
			int[] counts = new int[3];
			StringBuilder list = new StringBuilder();
			synchronized (a) {
				for (String[] coupon : a.coupons) {
					counts[Integer.parseInt(coupon[2])]++;
					list.append(list.length() == 0 ? "" : ",").append("{\"id\":").append(quote(coupon[0])).append(",\"name\":")
							.append(quote(coupon[1])).append("}");
				}
			}
			StringBuilder filters = new StringBuilder("{\"id\":\"all\",\"name\":\"全部优惠券(" + a.coupons.size() + ")\"}");
			for (int i = 0; i < 3; i++) {
				filters.append(",{\"id\":\"").append(i).append("\",\"name\":\"").append(COUPON_STATES[i]).append("(")
						.append(counts[i]).append(")\"}");
			}
			return "{\"code\":1,\"filters\":[" + filters + "],\"coupons\":[" + list + "]}";
		});
		server.route("/course/mobile/couponPage.shtm", r -> {
			Account a = account(r.param("uid"));
			String expected = AppBackend.md5("1" + r.param("time") + r.param("uid") + r.param("version")
					+ AppBackend.setting("PERSONAL_KEY3"));
			r.contentType = "text/html; charset=utf-8";
			if (a == null || !expected.equals(r.param("pkey"))) {
				return "<html><body><p>校验失败</p></body></html>";
			}
			StringBuilder rows = new StringBuilder();
			synchronized (a) {
				for (String[] coupon : a.coupons) {
					boolean shown = r.param("param2").isEmpty() ? r.param("param1").isEmpty() || r.param("param1").equals(coupon[2])
							: r.param("param2").equals(coupon[0]);
					if (shown) {
						rows.append("<li id=\"").append(coupon[0]).append("\">").append(coupon[1]).append(" ")
								.append(COUPON_STATES[Integer.parseInt(coupon[2])]).append("</li>");
					}
				}
			}
			return "<html><head><title>优惠券</title></head><body><ul>" + (rows.length() == 0 ? "<p>暂无优惠券</p>" : rows)
					+ "</ul></body></html>";
		});
		server.route("/page/discount.shtm", r -> {
			Account a = account(r.param("uid"));
			r.contentType = "text/html; charset=utf-8";
			String offer = "新学员购课享优惠";
			if (a != null) {
				synchronized (a) {
					for (String[] coupon : a.coupons) {
						if ("0".equals(coupon[2])) {
							offer = coupon[1];
						}
					}
				}
			}
			return "<html><head><title>优惠</title></head><body><h1>" + offer + "</h1></body></html>";
		});
		server.route("/location/mobile/signIn.shtm", r -> {
			Account a = account(r.param("uid"));
			String expected = AppBackend.md5(r.param("uid") + r.param("username") + r.param("siteID") + "1" + r.param("version")
					+ r.param("time") + "SIGN_SALT_PLACEHOLDER");
			if (a == null || !expected.equals(r.param("pkey"))) {
				return "{\"code\":-1,\"msg\":\"校验失败\"}";
			}
			synchronized (a) {
				if (!a.signedDates.add(now("yyyy-MM-dd"))) {
					return "{\"code\":0,\"msg\":\"今天已经签到过了\"}";
				}
				int days = 0;
				for (long day = System.currentTimeMillis(); a.signedDates.contains(date(day)); day -= 24 * 3600 * 1000L) {
					days++;
				}
				int coins = Math.min(days, 5) * 2;
				return "{\"code\":1,\"coin\":" + coins + ",\"days\":" + days + "}";
			}
		});
		server.route("/location/mobile/signedDates.shtm", r -> {
			Account a = account(r.param("uid"));
			String expected = AppBackend.md5(r.param("uid") + r.param("siteID") + "1" + r.param("version") + r.param("time")
					+ "SIGN_SALT_PLACEHOLDER");
			if (a == null || !expected.equals(r.param("pkey"))) {
				return "{\"code\":-1,\"msg\":\"校验失败\"}";
			}
			StringBuilder list = new StringBuilder();
			synchronized (a) {
				for (String day : a.signedDates.subSet(r.param("startDate"), true, r.param("endDate"), true)) {
					list.append(list.length() == 0 ? "" : ",").append(quote(day));
				}
			}
			return "{\"code\":1,\"dates\":[" + list + "]}";
		});
	}

	/**
	 * No SMS leaves the process: the six-digit code, zero-padded so that 42 becomes "000042", is
	 * only appended to sentCodes, which plays the phone's inbox for a test. Only codeAnswer's hash
	 * of it goes back to the app.
	 */
	private static synchronized SmsCode sendCode(String uid, String phone) {
		SmsCode code = new SmsCode();
		code.code = String.format("%06d", new Random().nextInt(1000000));
		code.phone = phone;
		code.uid = uid;
		code.expireTime = System.currentTimeMillis() + smsValidityMillis;
		sentCodes.add(code);
		return code;
	}

	private static String codeAnswer(SmsCode code) throws Exception {
		return "{\"code\":1,\"uid\":\"" + code.uid + "\",\"codes\":[{\"code\":\""
				+ AppBackend.md5(code.code + AppBackend.setting("USER_NOTIFY_KEY")) + "\",\"expireTime\":\"" + code.expireTime
				+ "\"}]}";
	}

	private static synchronized boolean validCode(String uid, String plain) {
		for (SmsCode code : sentCodes) {
			if (code.uid.equals(uid) && code.code.equals(plain) && System.currentTimeMillis() <= code.expireTime) {
				return true;
			}
		}
		return false;
	}

	private static synchronized boolean issued(String uid, String phone) {
		for (SmsCode code : sentCodes) {
			if (code.uid.equals(uid) && code.phone.equals(phone) && System.currentTimeMillis() <= code.expireTime) {
				return true;
			}
		}
		return false;
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	private static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
	}

	/** A JSON string. */
	static String quote(String text) {
		return "\"" + (text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
	}

	/** A new session of the account: its sid, login key, and the first of its courses as the subject. */
	private static String session(Account account) {
		account.loginKey = Long.toHexString(new Random().nextLong());
		String subject = "";
		synchronized (account) {
			if (!account.courses.isEmpty()) {
				String[] course = account.courses.get(0);
				subject = ",\"subjectid\":" + quote(course[0]) + ",\"boardid\":\"1\",\"subjectname\":" + quote(course[1])
						+ ",\"majorid\":" + quote(CourseBackend.majorOf(course[0]));
			}
		}
		return ",\"sid\":\"" + Long.toHexString(new Random().nextLong()) + "\",\"loginKey\":\"" + account.loginKey
				+ "\",\"bought\":\"" + (account.courses.isEmpty() ? "0" : "1") + "\"" + subject;
	}

	/** A signed request of a logged-in user: pkey = md5(userID + "1" + version + time + login key + PERSONAL_KEY3). */
	private static Account signed(BackendServer.Request r) throws Exception {
		Account a = account(r.param("userID"));
		if (a == null || a.loginKey == null) {
			return null;
		}
		String expected = AppBackend.md5(a.uid + "1" + r.param("version") + r.param("time") + a.loginKey
				+ AppBackend.setting("PERSONAL_KEY3"));
		return expected.equals(r.param("pkey")) ? a : null;
	}

	/** Register (with an SMS code), user check, device bind, logout, VIP level, devices, password, courses. */
	static void registerLogin(BackendServer server) {
		server.route("/member/mobile/getRegisterCode.shtm", r -> {
			if (!r.param("mobile").matches("1[3-9]\\d{9}")) {
				return "{\"code\":\"-1\"}";
			}
			sendCode("", r.param("mobile"));
			return "{\"code\":\"0\"}";
		});
		server.route("/member/mobile/verifyCode.shtm", r -> {
			SmsCode code = lastCode(r.param("mobile"));
			if (code == null || !code.code.equals(r.param("code")) || System.currentTimeMillis() > code.expireTime) {
				return "{\"code\":\"-1\"}";
			}
			verifiedPhones.add(code.phone);
			return "{\"code\":\"0\"}";
		});
		server.route("/member/mobile/checkUser.shtm", r -> "{\"code\":\"0\",\"exists\":\"" + (byName(r.param("username")) == null ? "0" : "1") + "\"}");
		server.route("/member/mobile/register.shtm", r -> {
			String password = r.param("password");
			if (byName(r.param("username")) != null || r.param("username").isEmpty() || password.length() < 6
					|| password.length() > 15) {
				return "{\"code\":\"-1\"}";
			}
			if (!verifiedPhones.remove(r.param("mobile"))) {
				return "{\"code\":\"-4\"}";
			}
			Account account = account(addAccount(r.param("username"), password, r.param("mobile")));
			account.realName = r.param("realname");
			return "{\"code\":\"0\",\"uid\":\"" + account.uid + "\"" + session(account) + "}";
		});
		server.route("/member/mobile/bind.shtm", r -> {
			Account account = account(r.param("uid"));
			if (account == null) {
				return "{\"code\":\"-5\"}";
			}
			synchronized (account) {
				account.devices.add(new String[] { r.param("deviceName"), r.param("mid"), now("yyyy-MM-dd HH:mm:ss") });
			}
			return "{\"code\":\"0\"}";
		});
		server.route("/member/mobile/reportLogin.shtm", r -> "{\"code\":\"" + (account(r.param("uid")) == null ? "-5" : "0") + "\"}");
		server.route("/member/mobile/subjects.shtm", r -> {
			Account account = account(r.param("uid"));
			StringBuilder ids = new StringBuilder();
			for (String[] course : account == null ? new ArrayList<String[]>() : account.courses) {
				ids.append(ids.length() == 0 ? "" : ",").append(course[0]);
			}
			return "{\"code\":\"0\",\"subjects\":" + quote(ids.toString()) + "}";
		});
		server.route("/member/mobile/myCourses.shtm", r -> {
			Account account = account(r.param("uid"));
			StringBuilder list = new StringBuilder();
			for (String[] course : account == null ? new ArrayList<String[]>() : account.courses) {
				list.append(list.length() == 0 ? "" : ",").append("{\"id\":").append(quote(course[0])).append(",\"name\":")
						.append(quote(course[1])).append("}");
			}
			return "{\"code\":\"0\",\"courses\":[" + list + "]}";
		});
		server.route("/member/mobile/modifyPassword.shtm", r -> {
			Account account = account(r.param("uid"));
			String password = r.param("newPassword");
			if (account == null || !account.password.equals(r.param("oldPassword"))) {
				return "{\"code\":0,\"msg\":\"原密码错误\"}";
			}
			if (password.length() < 6 || password.length() > 15) {
				return "{\"code\":0,\"msg\":\"新密码长度为6到15位\"}";
			}
			account.password = password;
			account.loginKey = null;
			return "{\"code\":1,\"msg\":\"修改成功\"}";
		});
		server.route("/member/mobile/recommendApps.shtm", r -> {
			StringBuilder list = new StringBuilder();
			synchronized (recommendedApps) {
				for (String[] app : recommendedApps) {
					list.append(list.length() == 0 ? "" : ",").append("{\"name\":").append(quote(app[0])).append(",\"url\":")
							.append(quote(app[1])).append("}");
				}
			}
			return "{\"apps\":[" + list + "]}";
		});
		server.route("/course/mobile/logout.shtm", r -> {
			Account account = account(r.param("userID"));
			if (account == null || account.loginKey == null) {
				return "{\"code\":0,\"msg\":\"未登录\"}";
			}
			account.loginKey = null;
			return "{\"code\":1,\"list\":[]}";
		});
		server.route("/course/mobile/vipLevel.shtm", r -> {
			Account account = signed(r);
			return account == null ? "{\"code\":0,\"msg\":\"校验失败\"}" : "{\"code\":1,\"level\":" + quote(account.vipLevel) + "}";
		});
		server.route("/course/mobile/equipment.shtm", r -> {
			Account account = signed(r);
			if (account == null) {
				return "{\"code\":0,\"msg\":\"校验失败\"}";
			}
			Map<String, String[]> byMid = new LinkedHashMap<String, String[]>();
			synchronized (account) {
				for (String[] device : account.devices) {
					byMid.put(device[1], device);
				}
			}
			StringBuilder list = new StringBuilder();
			for (String[] device : byMid.values()) {
				list.append(list.length() == 0 ? "" : ",").append("{\"name\":").append(quote(device[0])).append(",\"mid\":")
						.append(quote(device[1])).append(",\"time\":").append(quote(device[2])).append(",\"self\":\"")
						.append(device[1].equals(r.param("mid")) ? "1" : "0").append("\"}");
			}
			return "{\"code\":1,\"devices\":[" + list + "]}";
		});
	}
}
