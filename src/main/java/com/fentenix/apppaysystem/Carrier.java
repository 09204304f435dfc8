/*
 * Maps a SIM operator code (MCC+MNC) to one of the three domestic carriers. Null or empty input
 * gives NONE, and any unlisted code gives OTHER.
 */
package com.fentenix.apppaysystem;

/**
 * 运营商：由 SIM 卡的 MCC+MNC 判断
 */
public enum Carrier {
	NONE, CHINA_MOBILE, CHINA_UNICOM, CHINA_TELECOM, OTHER;

	public static Carrier fromSimOperator(String simOperator) {
		if (simOperator == null || simOperator.length() == 0) {
			return NONE;
		}
		switch (simOperator) {
		case "46000":
		case "46002":
		case "46004":
		case "46007":
		case "46008":
			return CHINA_MOBILE;
		case "46001":
		case "46006":
		case "46009":
			return CHINA_UNICOM;
		case "46003":
		case "46005":
		case "46011":
			return CHINA_TELECOM;
		default:
			return OTHER;
		}
	}
}
