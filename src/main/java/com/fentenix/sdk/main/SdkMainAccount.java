/*
 * Lazy singleton with no state of its own; destroy drops the instance, so the next getInstance
 * call creates a new one.
 */
package com.fentenix.sdk.main;

/**
 * 当前账户信息，随 SdkMainPayHub 一起释放
 */
public class SdkMainAccount {
	private static SdkMainAccount sInstance;

	public static synchronized SdkMainAccount getInstance() {
		if (sInstance == null) {
			sInstance = new SdkMainAccount();
		}
		return sInstance;
	}

	public void destroy() {
		sInstance = null;
	}
}
