/*
 * Builds and queues Volley requests for resolving a host through a source address, querying an
 * HTTP DNS endpoint, and posting collected data. Each call wraps the caller's RespCallback in a
 * ReqListenerImp tagged with its request type, attaches it to a PostRequest and hands that to the
 * shared RequestManager queue, so results arrive later through the callback, not as return values.
 */
package com.fentenix.service.network;

import android.content.Context;
import android.text.TextUtils;

import com.fentenix.service.network.listener.ReqListenerImp;
import com.android.volley.Request;

import java.net.MalformedURLException;
import java.net.URL;

public class IpHelper {
    /** HTTP DNS 服务地址（host[:port]）的设置项 */
    public static final String HTTP_DNS_SETTING = "fentenix.httpdns.host";

    public static void checkIp(Context context, String source, String host, RespCallback callback) {
        ReqListenerImp listener = new ReqListenerImp(context, callback, ReqListenerImp.ReqType.CHECK_IP);
        listener.setHost(host);
        try {
            String source_url = "http://data.sdk-service.example:8048/domain?dn=data.sdk-service.example";
            URL url_source = new URL(source_url);
            // A null or unparsable host throws MalformedURLException here, which reports onError
            // before any request is queued.
            URL url_dest = new URL(host);
            String host_dest = url_dest.getHost();
            String default_source = url_source.getFile();
            String cmp = url_source.getQuery();
            String replace = "dn=" + host_dest;
            default_source = default_source.replace(cmp, replace);
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(default_source) || TextUtils.isEmpty(cmp) || TextUtils.isEmpty(source)) {
                callback.onError(new NetResult());
                return;
            }
            URL url = new URL(url_dest.getProtocol(), source, url_dest.getPort(), default_source);
            String newUrl = url.toString();// 这里的newURL即是重构的url

            PostRequest request = new PostRequest(Request.Method.GET, newUrl, listener);
            request.setSource(source);
            request.setUrl(host);
            request.setHost(host_dest);
            RequestManager.getInstance(context).addRequest(request);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onError(new NetResult());
        }
    }

    public static void checkTencentIp(Context context, String originSource, String host, RespCallback callback) {
        ReqListenerImp listener = new ReqListenerImp(context, callback, ReqListenerImp.ReqType.TENCENT_IP);
        listener.setHost(host);
        try {
            URL url = new URL(host);
            // The looked-up name is the host part of host with a trailing dot appended.
            String url_tencent = "http://" + System.getProperty(HTTP_DNS_SETTING, "119.29.29.29") + "/d?dn=" +url.getHost()+ "." + "&ip=1.1.1.1";
            PostRequest request = new PostRequest(Request.Method.GET, url_tencent, listener);
            request.setSource(originSource);
            request.setUrl(host);
            RequestManager.getInstance(context).addRequest(request);
        } catch (MalformedURLException e) {
            callback.onError(new NetResult());
        }
    }

    public static void uploadData(Context context, String url, String body, String domain, String ip, RespCallback callback) {
        ReqListenerImp listener = new ReqListenerImp(context, callback, ReqListenerImp.ReqType.UPLOAD_DATA);
        // ip and domain are kept only on the listener and are echoed back in the NetResult on
        // success.
        listener.setIp(ip);
        listener.setDomain(domain);
        PostRequest request = new PostRequest(Request.Method.POST, url, listener);
        request.setBody(body);
        RequestManager.getInstance(context).addRequest(request);
    }
}
