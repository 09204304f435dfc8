/*
 * Logs events at info level.
 */
package com.fentenix.utils;

import com.fentenix.log.LogUtil;

import java.util.Map;

/**
 * 统计事件：本工程没有统计服务端，事件写入日志
 */
public class StatisticsUtil {
	private static final String TAG = "StatisticsUtil";

	public static void onEvent(String name) {
		LogUtil.info(TAG, "event: ", name);
	}

	public static void onEvent(String name, Map<String, String> params) {
		// String.valueOf turns a null map into "null" instead of throwing.
		LogUtil.info(TAG, "event: ", name, " ", String.valueOf(params));
	}
}
