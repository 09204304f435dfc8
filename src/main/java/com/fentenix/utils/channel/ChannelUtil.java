/*
 * Resolves the channel string, preferring the value stored via PhoneNumberChecker and falling back
 * to the one read from the APK, with "999" as the last default.
 */
package com.fentenix.utils.channel;

import android.content.Context;
import android.text.TextUtils;

import com.fentenix.SdkEnvironment;
import com.fentenix.channel.apk.ApkChannelReader;
import com.fentenix.log.LogUtil;
import com.fentenix.utils.PhoneNumberChecker;

public class ChannelUtil {
	private static final String TAG = ChannelUtil.class.getSimpleName();

	public static String getChannel() {
		Context context = SdkEnvironment.getInstance().getContext();
		if (context == null) {
			return "999";
		}
		String channel = readPrefsChannel(context);
		// A stored "999" counts as absent, so stored "999" with APK channel "abc" returns "abc";
		// both missing gives "999".
		if (TextUtils.isEmpty(channel) || "999".equals(channel)) {
			channel = readApkChannel(context);
		} else {
			LogUtil.log(TAG, "from SharedPreferences read channel value = " + channel);
		}
		return channel;
	}

	private static String readPrefsChannel(Context context) {
        return PhoneNumberChecker.readChannel(context);
	}

	private static String readApkChannel(Context context) {
		String channel = ApkChannelReader.readChannel(context);
		if (TextUtils.isEmpty(channel))
			channel = "999";
		LogUtil.log(TAG, "from apk file read channel value = " + channel);
		return channel;
	}
}
