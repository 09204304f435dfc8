package com.pelrorix.ipay;

/**
 * 支付结果回调（Unity 实现）
 */
public interface IPayCallback {
    /** 支付成功，参数为商品ID */
    void OnSuccess(String productId);

    /** 支付失败或取消，参数为原因 */
    void OnFail(String error);
}
