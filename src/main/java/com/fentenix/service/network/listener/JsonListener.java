/*
 * Receives PostRequest outcomes as JSON: retcode 0 on success, retcode -1 on failure.
 */
package com.fentenix.service.network.listener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonListener {
	public abstract void onSuccess(JSONObject json) throws JSONException;

	public abstract void onFailure(JSONObject json);
}
