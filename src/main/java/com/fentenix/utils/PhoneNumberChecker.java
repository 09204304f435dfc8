/*
 * Validates mainland mobile numbers and reads the saved channel ID from private SharedPreferences.
 */
package com.fentenix.utils;

import android.content.Context;

public class PhoneNumberChecker {
	public static final String PREFS_NAME = "fentenix_channel";
	public static final String KEY_CHANNEL = "channel";

	/** 中国大陆手机号：1 开头、第二位 3-9，共 11 位数字 */
	public static boolean isValid(String phone) {
		// matches tests the whole string, so "13812345678" passes but "+8613812345678" or a
		// 12-digit number fails.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** SharedPreferences 中保存的渠道号，没有时返回 null */
	public static String readChannel(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_CHANNEL, null);
	}
}
