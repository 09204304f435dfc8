/*
 * Caches payment channel plugins by channel name. The first request for a name loads the plugin by
 * reflection from its entry class name. Later requests reuse that plugin. destroy empties the
 * cache and drops the singleton.
 */
package com.fentenix.sdk.main;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付渠道插件工厂：按订单的渠道名保存插件，首次由入口类创建
 */
public class HubFactory {
	static final String TAG = HubFactory.class.getSimpleName();
	private static HubFactory sInstance;

	/**
	 * Plain HashMap, so it is not synchronized, unlike getInstance.
	 */
	private final Map<String, PayChannelInterface> channels = new HashMap<String, PayChannelInterface>();

	public static synchronized HubFactory getInstance() {
		if (sInstance == null) {
			sInstance = new HubFactory();
		}
		return sInstance;
	}

	/**
	 * Once a name is cached, the entry argument is ignored, even if it names a different class.
	 */
	public PayChannelInterface creatPayChannel(String name, String entry) {
		PayChannelInterface channel = channels.get(name);
		if (channel == null) {
			try {
				// The entry class needs a public no-arg constructor and must implement
				// PayChannelInterface; a wrong type throws ClassCastException, which the catch
				// also handles.
				channel = (PayChannelInterface) Class.forName(entry).newInstance();
				channels.put(name, channel);
			} catch (Exception e) {
				// On failure nothing is cached, so this returns null and the next call tries to
				// load the class again.
				LogUtil.error(TAG, "load pay channel fail: ", name, " ", entry);
			}
		}
		return channel;
	}

	public void destroy() {
		channels.clear();
		// The next getInstance call builds a fresh factory with an empty cache.
		sInstance = null;
	}
}
