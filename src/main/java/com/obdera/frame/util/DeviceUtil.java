package com.obdera.frame.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.Formatter;

import com.obdera.frame.activity.BaseApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device facts for display.
 */
public class DeviceUtil {

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The CPU's top frequency in MHz, "未知" when the system does not tell it. */
	public static String getCpuFrequency() {
		String khz = readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		return khz == null ? "未知" : (Long.parseLong(khz.trim()) / 1000) + " MHz";
	}

	public static String getCpuName() {
		return Build.HARDWARE;
	}

	public static String getSystemTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public static String getTotalMemory(Context context) {
		return Formatter.formatFileSize(context, memoryInfo(context).totalMem);
	}

	public static String getAvailableMemory(Context context) {
		return Formatter.formatFileSize(context, memoryInfo(context).availMem);
	}

	public static String getTotalSize(String path) {
		StatFs stat = new StatFs(path);
		return Formatter.formatFileSize(BaseApplication.getInstance(), stat.getBlockCountLong() * stat.getBlockSizeLong());
	}

	public static String getAvailableSize(String path) {
		StatFs stat = new StatFs(path);
		return Formatter.formatFileSize(BaseApplication.getInstance(), stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	private static String readLine(String file) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				return reader.readLine();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** The device's id (ANDROID_ID), empty when none. */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
