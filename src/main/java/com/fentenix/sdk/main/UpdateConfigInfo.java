/*
 * Lazy singleton with no state of its own; destroy drops the instance, so the next getInstance
 * call creates a new one.
 */
package com.fentenix.sdk.main;

/**
 * 配置更新信息，随 SdkMainPayHub 一起释放
 */
public class UpdateConfigInfo {
	private static UpdateConfigInfo sInstance;

	public static synchronized UpdateConfigInfo getInstance() {
		if (sInstance == null) {
			sInstance = new UpdateConfigInfo();
		}
		return sInstance;
	}

	public void destroy() {
		sInstance = null;
	}
}
