/*
 * Reads the device's network MAC address and the BSSID of the connected access point, caching both
 * in volatile statics. The MAC comes from a network interface, is read once on first request and
 * then filtered so fallback or invalid values come back as null. The BSSID is read from the WiFi
 * service via DeviceInfo by refreshBssid, which NetworkHelper calls whenever the network state
 * changes.
 */
package com.fentenix.apppaysystem;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * 读取网卡MAC地址以及当前连接AP的BSSID
 *
 */
public class WifiMac {

	static volatile String macAddress;
	static volatile String bssid;

	/**
	 * Returns the WifiInfo, or the default object itself when the service or connection info is
	 * missing or the call throws, so callers tell the cases apart by identity.
	 */
	private static Object resolveWifiInfo(Object defaultValue) {
		final WifiManager wifiManager = (WifiManager) DeviceInfo
				.getInstance().getService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return defaultValue;
		}
		WifiInfo wifiInfo = null;
		try {
			wifiInfo = wifiManager.getConnectionInfo();
		} catch (Exception e) {
		}
		if (wifiInfo == null) {
			return defaultValue;
		}
		return wifiInfo;
	}

	/**
	 * Obtain current connected AP. NetworkHelper会在连接变化时自动调用此方法，所以无需用户调用
	 * 
	 * @return 返回最新的bssid
	 */
	public static String refreshBssid() {
		synchronized (WifiMac.class) {
			Object result = WifiMac.resolveWifiInfo("N/A");
			// Identity comparison works because resolveWifiInfo returns the very literal passed
			// in; a connection without a BSSID stores "N/A", while no WiFi service or info stores
			// null.
			if (result != "N/A") {
				WifiInfo wifiInfo = (WifiInfo) result;
				String wifiInfoBssid = wifiInfo.getBSSID();
				WifiMac.bssid = wifiInfoBssid != null ? wifiInfoBssid : "N/A";
			} else {
				WifiMac.bssid = null;
			}
			return bssid;
		}
	}

	/**
	 * @return 缓存的MAC地址，无效地址返回null
	 */
	public static String getMacAddress() {
		// The volatile field makes the value written under the lock visible to threads that skip
		// it; even a fallback value is cached, so interfaces are not queried again.
		if (macAddress == null) {
			synchronized (WifiMac.class) {
				if (macAddress == null) {
					readMacAddress();
				}
			}
		}
		// The fallback written by readMacAddress and the all-zero and all-FF addresses are
		// reported as null.
		if ("N/A".equals(macAddress) || "02:00:00:00:00:02".equals(macAddress) || "00:00:00:00:00:00".equals(macAddress) || "FF:FF:FF:FF:FF:FF".equalsIgnoreCase(macAddress)) {
			return null;
		}
		return macAddress;
	}

	public static String readMacAddress() {
		StringBuffer buf = new StringBuffer();
		byte[] mac = new byte[0];
		try {
			// Prefers eth1 over wlan0; when neither exists, the lookup throws or the address is
			// null, the fallback is stored, while a zero-length address yields an empty string,
			// which getMacAddress does not filter.
			NetworkInterface intf = NetworkInterface.getByName("eth1");
			if (intf == null) {
				intf = NetworkInterface.getByName("wlan0");
			}
			if (intf == null) {
				macAddress = "02:00:00:00:00:02";
				return macAddress;
			}

			mac = intf.getHardwareAddress();
		} catch (SocketException e) {
			macAddress = "02:00:00:00:00:02";
			return macAddress;
		}

		// the hardware address may be unavailable
		if (mac == null) {
			macAddress = "02:00:00:00:00:02";
			return macAddress;
		}

		for (byte b : mac) {
			buf.append(String.format("%02X:", b));
		}

		if (buf.length() > 0)
			buf.deleteCharAt(buf.length() - 1);

		// This public method writes the cache without taking the class lock.
		return macAddress = buf.toString();
	}
}
