/*
 * Maps PAY_SUCCESS to 90500 and PAY_CANCEL to 90504; any other value, including null, gives 90502.
 */
package com.fentenix.interfaces.paycode;

/**
 * 服务端支付结果对应的 Handler 消息码
 */
public class PaySdkCode {

	public static int getCode(String payResult) {
		if ("PAY_SUCCESS".equals(payResult)) {
			return 90500;
		} else if ("PAY_CANCEL".equals(payResult)) {
			return 90504;
		}
		return 90502;
	}
}
