package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;

/**
 * 发送短信验证码的应答：Result 为 OK / Wait 时 Wait 秒后才能再发
 */
public class SendSmsCodeRep extends Response {
	public String Result;
	public int Wait;
	public String Msg;
}
