/*
 * Sends account requests (login, password check and change, SMS code send and verify, password
 * setting) as JSON POSTs through the shared RequestManager, and hands the answer to a
 * ResponseCallback. Every call goes through post, which turns alternating name/value pairs into
 * the body. login wraps its callback so it can keep the session token from a successful answer.
 * verifyPassword and modifyPassword send that token, so they need a successful login first on the
 * same instance.
 */
package com.fentenix.account.user.auth.net;

import com.android.volley.Request;
import com.fentenix.SdkEnvironment;
import com.fentenix.interfaces.authentactor.LoginBean;
import com.fentenix.interfaces.bean.RegisterBean;
import com.fentenix.interfaces.network.protocol.response.LoginResponse;
import com.fentenix.service.network.PostRequest;
import com.fentenix.service.network.RequestManager;
import com.fentenix.service.network.listener.JsonListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号服务的协议：POST JSON 到 账号服务地址/接口名，应答 {"Header":{"RetCode","ErrMsg"}, ...}
 */
public class ProtocolClient {
	/** 账号服务地址（http://host[:port]）的设置项 */
	public static final String SERVER_SETTING = "fentenix.account.server";

	/**
	 * onSuccess receives the parsed answer body; onFailure receives the JsonListener failure
	 * object unchanged.
	 */
	public interface ResponseCallback {
		void onSuccess(JSONObject json);

		void onFailure(JSONObject json);
	}

	private static ProtocolClient instance;
	// 登录后的会话，校验、修改密码时带上
	private String token;

	/**
	 * Lazily creates the one shared instance; synchronized so concurrent first calls still share
	 * one client and one token.
	 */
	public static synchronized ProtocolClient getInstance() {
		if (instance == null) {
			instance = new ProtocolClient();
		}
		return instance;
	}

	public void login(LoginBean bean, final ResponseCallback callback) {
		post("login", new String[]{"Name", bean.getName(), "Pwd", bean.getPwd(), "Type", bean.getType(),
				"ForToken", String.valueOf(bean.getForToken())}, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				LoginResponse resp = (LoginResponse) LoginResponse.decodeJson(LoginResponse.class, json);
				// The token changes only when the answer decodes and RetCode is 0; the caller's
				// callback is called either way.
				if (resp != null && resp.getmHeader().RetCode == 0) {
					token = resp.Token;
				}
				callback.onSuccess(json);
			}

			@Override
			public void onFailure(JSONObject json) {
				callback.onFailure(json);
			}
		});
	}

	public void verifyPassword(String pwd, ResponseCallback callback) {
		post("verifyPassword", new String[]{"Token", token, "Pwd", pwd}, callback);
	}

	public void modifyPassword(String newPwd, String oldPwd, ResponseCallback callback) {
		post("modifyPassword", new String[]{"Token", token, "OldPwd", oldPwd, "NewPwd", newPwd}, callback);
	}

	public void sendRegisterSmsCode(String phone, ResponseCallback callback) {
		post("sendRegisterSmsCode", new String[]{"Phone", phone}, callback);
	}

	public void verifyRegisterSmsCode(RegisterBean bean, ResponseCallback callback) {
		// The bean's LName is sent as the phone number and its VCode as the SMS code.
		post("verifyRegisterSmsCode", new String[]{"Phone", bean.getLName(), "Code", bean.getVCode()}, callback);
	}

	public void sendRetrieveSmsCode(String phone, ResponseCallback callback) {
		post("sendRetrieveSmsCode", new String[]{"Phone", phone}, callback);
	}

	public void verifyRetrieveSmsCode(RegisterBean bean, ResponseCallback callback) {
		post("verifyRetrieveSmsCode", new String[]{"Phone", bean.getLName(), "Code", bean.getVCode()}, callback);
	}

	public void setNewPassword(String pwd, RegisterBean bean, ResponseCallback callback) {
		post("setNewPassword", new String[]{"Phone", bean.getLName(), "Code", bean.getVCode(), "Pwd", pwd}, callback);
	}

	private void post(String api, String[] params, final ResponseCallback callback) {
		JSONObject body = new JSONObject();
		try {
			// params alternate name and value, so {"Phone", p} becomes {"Phone": p}.
			for (int i = 0; i < params.length; i += 2) {
				body.put(params[i], params[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The server address is read on every call, so changing the system property redirects all
		// later requests.
		String url = System.getProperty(SERVER_SETTING, "https://account.sdk-service.example") + "/" + api;
		PostRequest request = new PostRequest(Request.Method.POST, url, new JsonListener() {
			@Override
			public void onSuccess(JSONObject json) {
				// PostRequest 把应答正文放在 "response" 中；正文不是 JSON 时原样交给回调
				JSONObject answer;
				try {
					// A missing response key gives an empty string, which fails to parse, so the
					// whole object is passed on instead.
					answer = new JSONObject(json.optString("response"));
				} catch (JSONException e) {
					answer = json;
				}
				callback.onSuccess(answer);
			}

			@Override
			public void onFailure(JSONObject json) {
				callback.onFailure(json);
			}
		});
		request.setBody(body.toString());
		RequestManager.getInstance(SdkEnvironment.getInstance().getContext()).addRequest(request);
	}
}
