/*
 * Decodes a lower-case error reply with no Header. It succeeds whenever "retcode" is present.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;

import org.json.JSONObject;

/**
 * 请求失败：{"errmsg":..,"retcode":..}
 */
public class ErrorRsp extends Response {
	private String errorMsg;

	@Override
	protected boolean decode(JSONObject json) {
		errorMsg = json.optString("errmsg", null);
		return json.has("retcode");
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
