/*
 * Volley request that turns every outcome into a JSONObject for a JsonListener. The reply is
 * decoded to a String in parseNetworkResponse, wrapped by notifyListener as retcode 0 plus an
 * optional "response" entry and passed to onSuccess; any Volley error instead becomes retcode -1
 * passed to onFailure. For POST, the string given to setBody is sent as UTF-8 bytes.
 */
package com.fentenix.service.network;

import android.text.TextUtils;

import com.fentenix.service.network.listener.JsonListener;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRequest extends Request {
	protected String charset = "utf-8";
	protected JSONObject json = new JSONObject();

	private JsonListener listener;
	private String body;
	private String host;
	private String url;
	private String source;

	public PostRequest(int method, final String url, final JsonListener listener) {
		// The error listener is created before this.listener is assigned, so it closes over the
		// constructor argument instead.
		super(method, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					JSONObject errorJson = new JSONObject();
					try {
						errorJson.put("errmsg", "halocash_no_internet");
						errorJson.put("retcode", -1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listener.onFailure(errorJson);
				}
			}
		});
		this.listener = listener;

	}

	public String getHost() {
		return host;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBodyText() throws JSONException {
		return this.body;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	@Override
	protected void deliverResponse(Object paramObject) {
		// The cast holds because parseNetworkResponse only ever yields a String on success.
		notifyListener((String) paramObject);
	}

	protected void notifyListener(String response) {
		try {
			JSONObject resJson = new JSONObject();
			resJson.put("retcode", 0);
			// An empty reply adds no "response" key, so the listener sees only retcode.
			if (!TextUtils.isEmpty(response)) {
				resJson.put("response", response);
			}
			if (listener == null) {
				return;
			}
			listener.onSuccess(resJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] getBody() {
		String body = "";
		try {
			body = getBodyText();
			return body.getBytes(charset);
		} catch (UnsupportedEncodingException | JSONException uee) {
			VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, charset);
			return null;
		}
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; charset=UTF-8";
	}

	@Override
	public byte[] getPostBody() {
		return getBody();
	}

	@Override
	public String getPostBodyContentType() {
		return getBodyContentType();
	}

	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		try {
			// Uses the charset named in the response headers; Volley falls back to ISO-8859-1 when
			// none is given.
			String strJson = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(strJson, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public String toString() {
		return "PostRequest{" + "json=" + json + '}';
	}
}
