/*
 * Reduces an Android NetworkInfo to a coarse connection type. The shared instance only serves as a
 * starting point for calls to parse. parse never changes that instance and returns a fresh state
 * each time. States compare equal when their types match, so two results of parse can be compared
 * to see whether the type changed.
 */
package com.fentenix.apppaysystem;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络状态：由 NetworkInfo 解析出网络类型
 */
public class NetworkState {

	public enum Type {
		NONE("none"), WIFI("wifi"), MOBILE_2G("2g"), MOBILE_3G("3g"), MOBILE_4G("4g"), MOBILE_5G("5g"), MOBILE("mobile"), OTHER("other");

		/**
		 * Lower-case label, such as "4g" for MOBILE_4G.
		 */
		private final String name;

		Type(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Starts as NONE and never changes, because the type field is final.
	 */
	private static final NetworkState instance = new NetworkState(Type.NONE);
	private final Type type;

	private NetworkState(Type type) {
		this.type = type;
	}

	public static NetworkState getInstance() {
		return instance;
	}

	/** @return 新的状态对象，networkInfo 为空或未连接时类型为 NONE */
	public NetworkState parse(NetworkInfo networkInfo) {
		// Null or not-connected info gives NONE before any type check, so a disconnected WiFi is
		// NONE, not WIFI.
		if (networkInfo == null || !networkInfo.isConnected()) {
			return new NetworkState(Type.NONE);
		}
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return new NetworkState(Type.WIFI);
		}
		// Any non-mobile, non-WiFi transport, for example Ethernet, gives OTHER.
		if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
			return new NetworkState(Type.OTHER);
		}
		// The mobile subtype decides the generation: GPRS, EDGE, CDMA, 1xRTT and IDEN are 2G;
		// UMTS, EVDO, HSPA variants and EHRPD are 3G; LTE is 4G; NR is 5G.
		switch (networkInfo.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return new NetworkState(Type.MOBILE_2G);
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return new NetworkState(Type.MOBILE_3G);
		case TelephonyManager.NETWORK_TYPE_LTE:
			return new NetworkState(Type.MOBILE_4G);
		case TelephonyManager.NETWORK_TYPE_NR:
			return new NetworkState(Type.MOBILE_5G);
		default:
			// Unlisted subtypes, including NETWORK_TYPE_UNKNOWN, fall back to the generic MOBILE
			// type.
			return new NetworkState(Type.MOBILE);
		}
	}

	public Type getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses only the type, so two WIFI states parsed separately are equal, and
		// hashCode follows the same rule.
		return o instanceof NetworkState && ((NetworkState) o).type == type;
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}
}
