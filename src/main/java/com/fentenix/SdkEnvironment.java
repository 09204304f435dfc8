/*
 * Holds one process-wide application Context: getInstance lazily creates the holder, and init must
 * run before getContext, which returns null until then.
 */
package com.fentenix;

import android.content.Context;

/**
 * SDK 运行环境：保存调用方传入的 Application Context
 */
public class SdkEnvironment {
	private static SdkEnvironment instance;
	private Context context;

	public static synchronized SdkEnvironment getInstance() {
		if (instance == null) {
			instance = new SdkEnvironment();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}
}
