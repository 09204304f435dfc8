/*
 * Process-wide cashier state: the current transaction ID, the latest account JSON and the pay
 * types from the server. The notify methods replace the stored references as given, without
 * copying them. Readers see whatever was stored last.
 */
package com.fentenix.interfaces.bean.cashier;

import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;

import java.util.List;

import org.json.JSONObject;

/**
 * 收银台：当前交易号、账户信息和服务端给出的支付方式
 */
public class CashierPricing {
	private static CashierPricing sInstance;

	private String TT;
	private JSONObject accountSchema;
	private List<PayTypesSchema> payTypes;

	/**
	 * Creating the instance is synchronized, but the fields are plain and their setters are not
	 * synchronized.
	 */
	public static synchronized CashierPricing getInstance() {
		if (sInstance == null) {
			sInstance = new CashierPricing();
		}
		return sInstance;
	}

	public String getTT() {
		return TT;
	}

	public void setTT(String TT) {
		this.TT = TT;
	}

	public void notifyAccountSchema(JSONObject accountSchema) {
		this.accountSchema = accountSchema;
	}

	/**
	 * Null until notifyPayTypeSchema has been called.
	 */
	public List<PayTypesSchema> getPayTypes() {
		return payTypes;
	}

	public void notifyPayTypeSchema(List<PayTypesSchema> payTypes) {
		this.payTypes = payTypes;
	}
}
