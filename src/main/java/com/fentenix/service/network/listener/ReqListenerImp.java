/*
 * Adapts PostRequest's JSON outcomes to a RespCallback according to the ReqType chosen at
 * construction. onSuccess dispatches to one notify method, which builds a fresh NetResult from
 * values set beforehand by IpHelper (host, or ip and domain) plus any "response" text; onFailure
 * reports onError with null. The setters must run before the request completes, since their values
 * are read only at callback time.
 */
package com.fentenix.service.network.listener;

import android.content.Context;

import com.fentenix.service.network.NetResult;
import com.fentenix.service.network.RespCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqListenerImp extends JsonListener {

    private static String TAG = "ReqListenerImp";

    private RespCallback callback;
    private ReqType reqType;
    private NetResult result;

    private String host;
    private Context context;
    public enum ReqType {
        UPLOAD_DATA,
        CHECK_IP,
        TENCENT_IP
    }

    public ReqListenerImp(Context context, RespCallback callback, ReqType reqType) {
        this.result = new NetResult();
        this.context = context;
        this.callback = callback;
        this.reqType = reqType;
    }

    private String ip;

    private String domain;

    private void notifyUpload(JSONObject json) {
        NetResult info = new NetResult();
        info.setIp(ip);
        info.setDomain(domain);
        // The JSON reply is ignored; only the ip and domain given to setIp and setDomain come
        // back.
        callback.onResp(info);
    }

    private void notifyCheckIp(JSONObject json) {
        NetResult info = new NetResult();
        info.setHost(host);
        if (json.has("response")) {
            try {
                info.setResponse(json.getString("response"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.onResp(info);
    }

    private void notifyTencentIp(JSONObject json) {
        NetResult info = new NetResult();
        info.setHost(host);
        if (json.has("response")) {
            try {
                // Unlike CHECK_IP, the reply text goes into data rather than response.
                info.setData(json.getString("response"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.onResp(info);
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public void onSuccess(JSONObject json) throws JSONException {
        // With a null type no callback fires at all, so the caller never hears back.
        if (reqType != null) {
            switch (reqType) {
                case UPLOAD_DATA:
                    notifyUpload(json);
                    break;
                case CHECK_IP:
                    notifyCheckIp(json);
                    break;
                case TENCENT_IP:
                    notifyTencentIp(json);
                    break;
            }
        }
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public void onFailure(JSONObject json) {
        // The error JSON built by PostRequest is dropped; callers get null rather than a
        // NetResult.
        callback.onError(null);
    }

    public void setHost(String host) {
        this.host = host;
    }
}
