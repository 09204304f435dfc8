/*
 * Posts payment requests (place an order, query an order's result, list charge methods) as JSON to
 * the pay server. Results reach an IHttpReqTaskListener in a fixed order: onPreExecute before
 * sending, then dismissPD followed by onPostExecute or onError when the answer arrives.
 */
package com.fentenix.interfaces.network;

import com.android.volley.Request;
import com.fentenix.SdkEnvironment;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.protocol.request.QueryChargeListRequest;
import com.fentenix.network.IHttpReqTaskListener;
import com.fentenix.service.network.PostRequest;
import com.fentenix.service.network.RequestManager;
import com.fentenix.service.network.listener.JsonListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付服务端请求：下单、查询订单结果、查询充值方式；应答正文以 JSONObject 交给监听
 */
public class HttpReqTask {
	/** 支付服务端地址的设置项 */
	public static final String PAY_SERVER_SETTING = "fentenix.pay.server";
	private static HttpReqTask sInstance;

	/**
	 * Lazily created shared instance; synchronized so concurrent first callers get the same one.
	 */
	public static synchronized HttpReqTask getInstance() {
		if (sInstance == null) {
			sInstance = new HttpReqTask();
		}
		return sInstance;
	}

	public void order(OrderBean orderBean, IHttpReqTaskListener listener) {
		// The order's TT is stored in CashierPricing before the request goes out, whatever the
		// outcome.
		CashierPricing.getInstance().setTT(orderBean.getTT());
		JSONObject body = new JSONObject();
		try {
			body.put("TT", orderBean.getTT());
			body.put("PayType", orderBean.getPayType());
			body.put("Charge", orderBean.isCharge());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post("/order", body, listener);
	}

	public void queryResult(String TT, String OT, IHttpReqTaskListener listener) {
		JSONObject body = new JSONObject();
		try {
			body.put("TT", TT);
			body.put("OT", OT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post("/query", body, listener);
	}

	public void queryChargeList(QueryChargeListRequest request, IHttpReqTaskListener listener) {
		post("/chargelist", request.toJSON(), listener);
	}

	private void post(String path, JSONObject body, final IHttpReqTaskListener listener) {
		listener.onPreExecute();
		// The pay server address is read from the system property on each request.
		String url = System.getProperty(PAY_SERVER_SETTING, "https://pay.sdk-service.example") + path;
		PostRequest request = new PostRequest(Request.Method.POST, url, new JsonListener() {
			@Override
			public void onSuccess(JSONObject json) {
				listener.dismissPD();
				JSONObject result;
				try {
					// An answer without a parseable response body reaches onPostExecute as an
					// empty JSONObject, never as null.
					result = new JSONObject(json.optString("response"));
				} catch (JSONException e) {
					result = new JSONObject();
				}
				listener.onPostExecute(result);
			}

			@Override
			public void onFailure(JSONObject json) {
				listener.dismissPD();
				listener.onError(json);
			}
		});
		request.setBody(body.toString());
		RequestManager.getInstance(SdkEnvironment.getInstance().getContext()).addRequest(request);
	}
}
