/*
 * Checks pay-type keys. wechat, wx and qq match in any letter case. gc and tc must be lower-case
 * exactly. Null gives false for all four.
 */
package com.fentenix.utils;

/**
 * 按支付方式 key 判断支付类型（gc 游戏卡，tc 充值卡）
 */
public class PayTypeUtil {

	public static boolean isWeChat(String payTypeKey) {
		return "wechat".equalsIgnoreCase(payTypeKey) || "wx".equalsIgnoreCase(payTypeKey);
	}

	public static boolean isQQ(String payTypeKey) {
		return "qq".equalsIgnoreCase(payTypeKey);
	}

	public static boolean isGameCard(String payTypeKey) {
		return "gc".equals(payTypeKey);
	}

	public static boolean isRechargeCard(String payTypeKey) {
		return "tc".equals(payTypeKey);
	}
}
