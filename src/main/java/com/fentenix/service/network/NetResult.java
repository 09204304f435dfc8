/*
 * Carries the outcome of one request back to RespCallback; ReqListenerImp fills only the fields
 * its request type uses, so the rest stay null.
 */
package com.fentenix.service.network;

public class NetResult {
	private String ip;
	private String domain;

	private String response;
	private String data; // host 请求返回的数据。目前只用于腾讯的回调
	/**
	 * Set from the listener's host, which is the full URL string the caller passed, not only its
	 * host part.
	 */
	private String host; // 检测的host


	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
