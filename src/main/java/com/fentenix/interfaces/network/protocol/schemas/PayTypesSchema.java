/*
 * Pay type as sent by the server, filled field by field by name through Response. It is
 * Serializable so OrderBean can carry it through Intent extras.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import java.io.Serializable;

/**
 * 支付方式：服务端 ID、名称、key（如 gc 游戏卡、tc 充值卡）、支付渠道插件的入口类
 */
public class PayTypesSchema implements Serializable {
	public int ID;
	public String Name;
	public String Key;
	public String Entry;
}
