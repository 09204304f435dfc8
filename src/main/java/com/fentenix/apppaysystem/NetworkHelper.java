/*
 * Keeps the current network state and SIM carrier in static fields shared by every caller and
 * guarded by the class lock. refreshNetwork reads the active network through the connectivity
 * service reached via DeviceInfo, stores it through updateNetworkState, and on a change also
 * recomputes the carrier and WifiMac's BSSID. The refresh run at class load returns early if
 * DeviceInfo has no context yet, so getNetworkState stays null until a refresh reaches the
 * connectivity service.
 */
package com.fentenix.apppaysystem;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class NetworkHelper {
	private static NetworkState networkState;
	private static Carrier carrier;
	private static Handler handler;
	static {
		NetworkHelper.refreshNetwork();
	}

	/**
	 * Recomputes and stores the carrier on every call; an exception returns Carrier.NONE without
	 * changing the stored value.
	 */
	public static Carrier getCarrier() {
		try {
			synchronized (NetworkHelper.class) {
                carrier =
                    Carrier.fromSimOperator(NetworkHelper.getSimOperator2());
				return carrier;
			}

		} catch (Exception e) {
			return Carrier.NONE;
		}
	}

	public static String getSimOperatorForSlot(Context pContext, int pSlot) {
		if (pContext == null)
			return null;
		if (pSlot < 0 || pSlot > 1)
			return null;

		String simOperator = null;
		try {
			TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> tmClazz = Class.forName("android.telephony.TelephonyManager");
			// Only slots 0 and 1 get here; where TelephonyManager has no such method, getMethod
			// throws and null is returned.
			Method getSimOperatorGemini = tmClazz.getMethod("getSimOperatorGemini", int.class);
			Object tmObj = getSimOperatorGemini.invoke(tm, pSlot);
			simOperator = (tmObj != null ? tmObj.toString() : null);
		} catch (Exception e) {
		}
		return simOperator;
	}

	/**
	 * 
	 * @param newState
	 * @return return true if network state changed.
	 */
	protected static boolean updateNetworkState(NetworkState newState) {
		boolean updated = false;

		synchronized (NetworkHelper.class) {
			// The first state is stored unconditionally and counts as a change; later states
			// replace it only when equals reports a difference.
			if (networkState == null) {
				networkState = newState;
				updated = true;
			}
			if (!networkState.equals(newState)) {
				networkState = newState;
				updated = true;
			}
		}
		return updated;
	}
	
	/**
	 * Tries the default SIM operator, then slot 0, then slot 1, keeping the first non-empty value;
	 * a null telephony manager throws and gives null.
	 */
	public static String getSimOperator2() {
		try{
			DeviceInfo global = DeviceInfo.getInstance();
			String simOperator = ((TelephonyManager) global
					.getService(Context.TELEPHONY_SERVICE)).getSimOperator();
			if (TextUtils.isEmpty(simOperator)) {
				simOperator = NetworkHelper.getSimOperatorForSlot(
						global.getContext(), 0);
			}
			if(TextUtils.isEmpty(simOperator)) {
				simOperator = NetworkHelper.getSimOperatorForSlot(
						global.getContext(), 1);
			}
			return simOperator;

		}catch (Exception e) {
			return null;
		}
	}
	
	public static String getSubscriberId2(){
		try{
			return ((TelephonyManager)DeviceInfo.getInstance().getService(
                Context.TELEPHONY_SERVICE)).getSubscriberId();
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * 
	 * @return return true if network state changed.
	 */
	public static boolean refreshNetwork() {
		boolean updated = false;
		// The whole refresh holds the class lock, so concurrent refreshes run one at a time;
		// updateNetworkState takes the same lock again, which reentrant monitors allow.
		synchronized (NetworkHelper.class) {
			NetworkInfo networkInfo = null;
			DeviceInfo global = DeviceInfo.getInstance();
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) global
						.getService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager == null) {
					return false;
				}
				// Any Error or Exception leaves networkInfo null, and null is still passed to
				// parse and compared rather than skipped.
				networkInfo = connectivityManager.getActiveNetworkInfo();

			} catch (Error error) {
			} catch (Exception exception) {
			}

			updated = NetworkHelper
					.updateNetworkState(NetworkState.getInstance().parse(
                        networkInfo));
			if (updated) {
				getCarrier();
				WifiMac.refreshBssid();
				if(handler==null){
					// Created once, on the first change; reaching here means getService found a
					// context, so the main looper is available.
					handler = new Handler(global.getMainLooper());
				}
			}
			return updated;

		}
	}

	/**
	 * 
	 * @return 返回最近一次NetworkHelper.refreshNetwork()后最新的网络信息。
	 * @note 不自动刷新
	 */
	public static NetworkState getNetworkState() {
		return networkState;
	}
}
