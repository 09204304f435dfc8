/*
 * Reply to an order-result or pay-type query. Its public fields are filled by name. PayTypes is
 * decoded element by element into PayTypesSchema. AccountInfo stays raw JSON.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;

import java.util.List;

import org.json.JSONObject;

/**
 * 订单结果或支付方式列表的应答
 */
public class QueryRsp extends Response {
	public String PayResult;
	public String AppRespSign;
	public JSONObject AccountInfo;
	public List<PayTypesSchema> PayTypes;

	/**
	 * Both header getters need a decoded Header; instances returned by decodeJson always have one,
	 * but a directly constructed QueryRsp does not.
	 */
	public String getReCode() {
		return String.valueOf(getmHeader().RetCode);
	}

	public String getErrMsg() {
		return getmHeader().ErrMsg;
	}

	public String getPayResult() {
		return PayResult;
	}

	public String getAppRespSign() {
		return AppRespSign;
	}

	public JSONObject getAccountInfo() {
		return AccountInfo;
	}

	public List<PayTypesSchema> getPayTypesSchemaList() {
		return PayTypes;
	}
}
