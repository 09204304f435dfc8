/*
 * Result contract for account screens: onSuccess receives a decoded Response, and onFail receives
 * raw JSON.
 */
package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.framwork.Response;

import org.json.JSONObject;

/**
 * 账号界面的结果回调（由游戏实现）
 */
public interface IAuthCallback {
	void onSuccess(Response response);

	void onFail(JSONObject json);
}
