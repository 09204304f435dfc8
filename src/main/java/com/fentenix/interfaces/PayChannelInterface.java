/*
 * Contract for payment channel plugins: startPay receives the order and reports the outcome
 * through PayCallback.
 */
package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;

/**
 * 支付渠道插件的入口
 */
public interface PayChannelInterface {
	void startPay(Activity activity, OrderBean orderBean, PayCallback callback);
}
