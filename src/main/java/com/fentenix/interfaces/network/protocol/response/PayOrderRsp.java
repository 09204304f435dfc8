/*
 * Order reply whose public fields are filled by exact JSON key name, e.g. "isHidden" and
 * "clientCfg". clientCfg is decoded as a nested object.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;

/**
 * 下单应答：Invoke 为调起方式（NO 不调用、WEB/DAT 网页、其余 SDK 插件），PayParam 为支付参数
 */
public class PayOrderRsp extends Response {
	public String Invoke;
	public String PayParam;
	public boolean isHidden;
	public String Channel;
	public String ID;
	public String TT;
	public String OT;
	public ClientCfg clientCfg;

	public static class ClientCfg {
		public String cfgversion;
	}
}
