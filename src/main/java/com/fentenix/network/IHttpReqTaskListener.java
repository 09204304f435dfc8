/*
 * Callbacks for one HTTP request task: a hook to close the progress dialog, a start hook, and
 * error or result JSON.
 */
package com.fentenix.network;

import org.json.JSONObject;

public interface IHttpReqTaskListener {
	void dismissPD();

	void onPreExecute();

	void onError(JSONObject errorJSON);

	void onPostExecute(JSONObject resultJSON);
}
