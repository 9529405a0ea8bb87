/*
 * getInstance lazily creates one shared instance, and initData fills it from Build,
 * Settings.Secure, the package manager and the telephony service. Until initData runs, every
 * string holds "" and apiLevel holds 0. simOperatorName is static, so it stays outside the
 * instance. If the package lookup fails, clientVersion keeps its old value. If the telephony
 * service is absent, the operator name keeps its old value.
 */
package com.cyvomex.recognizer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Facts about this device and app that go out with each request.
 */
public final class PhoneInfo {

	public static String simOperatorName = "";

	public String osVersion = "";
	public String clientVersion = "";
	public int apiLevel = 0;

	private String deviceId = "";
	private String userInfo = "";

	private static PhoneInfo instance = null;

	public static PhoneInfo getInstance() {
		if (instance == null) {
			instance = new PhoneInfo();
		}
		return instance;
	}

	public void initData(Context context) {
		osVersion = Build.VERSION.RELEASE;
		apiLevel = Build.VERSION.SDK_INT;
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			clientVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			simOperatorName = telephony.getSimOperatorName();
		}
	}

	/**
	 * Returns the Settings.Secure ANDROID_ID read in initData, not an identifier taken from the
	 * telephony service.
	 */
	public String getIMEI() {
		return deviceId;
	}

	public void setUserInfo(String info) {
		userInfo = info;
	}

	public String getUserInfo() {
		return userInfo;
	}
}
