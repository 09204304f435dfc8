package com.fentenix.sdk.main;

/**
 * SdkMainPayHub 发给 Handler 的接口消息
 */
public class PayApiCodes {
	/** 充值方式查询完成，obj 为是否成功 */
	public static final int API_GOTO_CHARGE_SUCCESS = 90301;
}
