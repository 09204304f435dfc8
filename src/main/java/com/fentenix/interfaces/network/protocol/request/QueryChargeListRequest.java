/*
 * Request for the charge-type list; it has no parameters, so toJSON returns a new empty object.
 */
package com.fentenix.interfaces.network.protocol.request;

import org.json.JSONObject;

/**
 * 查询充值方式列表
 */
public class QueryChargeListRequest {

	public JSONObject toJSON() {
		return new JSONObject();
	}
}
