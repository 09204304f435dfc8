/*
 * Stand-in for a pay channel plug-in (an outside payment SDK) that HubFactory loads by its entry class.
 * It checks that the pay parameters name the order (else it fails), then answers cancelled:
 * it answers paid only after a test's own setPay(true).
 */
package com.fentenix.stub;

import android.app.Activity;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;

public class StubPayChannel implements PayChannelInterface {
    private static boolean pay;

    public static void setPay(boolean paid) {
        pay = paid;
    }

    @Override
    public void startPay(Activity activity, OrderBean orderBean, PayCallback callback) {
        String param = orderBean.getPayParam();
        if (orderBean.getOrderId() == null || !param.contains(orderBean.getOrderId())) {
            callback.onPayFail("支付参数错误");
        } else if (pay) {
            callback.onPaySuccess();
        } else {
            callback.onPayCancel(orderBean.getPayType());
        }
    }
}
