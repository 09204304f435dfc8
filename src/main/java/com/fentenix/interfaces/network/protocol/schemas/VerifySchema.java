package com.fentenix.interfaces.network.protocol.schemas;

/**
 * 短信验证码校验结果：Result 为 OK / FAIL / Expired
 */
public class VerifySchema {
	public String Result;
	public String Msg;
}
