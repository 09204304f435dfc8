/*
 * Holds one order across the payment flow. The transaction ID and the chosen pay type are fixed at
 * construction. The charge flag, pay parameters, hidden flag, order channel and order ID are set
 * after the order is placed. The class is Serializable, and its PayTypesSchema is too, so the
 * whole object can pass through Intent extras.
 */
package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;

import java.io.Serializable;

/**
 * 一笔订单：交易号 TT、所选支付方式，以及下单后服务端给出的支付参数
 */
public class OrderBean implements Serializable {
	/**
	 * These two are final, and every pay-type getter below reads from payChannel.
	 */
	private final String TT;
	private final PayTypesSchema payChannel;
	private boolean charge;
	private String payParam;
	private boolean hidden;
	private String payOrderChannel;
	private String orderId;

	public OrderBean(String TT, PayTypesSchema payChannel) {
		this.TT = TT;
		this.payChannel = payChannel;
	}

	public String getTT() {
		return TT;
	}

	public PayTypesSchema getPayChannel() {
		return payChannel;
	}

	/**
	 * Like the other pay-type getters, this dereferences payChannel, so an order built with a null
	 * pay type throws here.
	 */
	public int getPayType() {
		return payChannel.ID;
	}

	public String getPayTypeKey() {
		return payChannel.Key;
	}

	public String getPayChannelEntry() {
		return payChannel.Entry;
	}

	/**
	 * Returns the channel set after ordering, not payChannel.Name, and is null until
	 * setPayOrderChannel runs.
	 */
	public String getPayChannelName() {
		return payOrderChannel;
	}

	public void setPayOrderChannel(String payOrderChannel) {
		this.payOrderChannel = payOrderChannel;
	}

	public boolean isCharge() {
		return charge;
	}

	public void setCharge(boolean charge) {
		this.charge = charge;
	}

	public String getPayParam() {
		return payParam;
	}

	public void setPayParam(String payParam) {
		this.payParam = payParam;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
