/*
 * Stand-in for the ipaynow (现在支付) payment plug-in (not served on Maven Central). pay() takes the signed
 * request string "k=v&...&mhtSignature=..." and checks it: funcode WP001, appId, order number, a positive
 * amount in fen, pay channel 12 (Alipay) or 13 (WeChat) and a 32-hex MD5 signature. It answers through the
 * receiver on the main thread: "01" when the request is not right, else "02" (the user cancelled), unless a
 * test's own call payNextOrder() said that the user pays this time: then "00".
 */
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

import java.util.HashMap;
import java.util.Map;

public class IpaynowPlugin {
    private static IpaynowPlugin instance;
    private IpaynowLoading loading;
    private ReceivePayResult receiver;
    private boolean payNext;
    private String lastRequest;

    public static synchronized IpaynowPlugin getInstance() {
        if (instance == null) {
            instance = new IpaynowPlugin();
        }
        return instance;
    }

    public IpaynowPlugin init(Context context) {
        loading = new IpaynowLoading(context);
        return this;
    }

    /** 不检查运行环境：这里没有可检查的 */
    public void unCkeckEnvironment() {
    }

    public IpaynowLoading getDefaultLoading() {
        return loading;
    }

    public IpaynowPlugin setMiniProgramEnv(int env) {
        return this;
    }

    public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
        this.loading = loading;
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String request) {
        lastRequest = request;
        Map<String, String> fields = new HashMap<>();
        for (String pair : request.split("&")) {
            int i = pair.indexOf('=');
            fields.put(pair.substring(0, Math.max(i, 0)), i < 0 ? "" : pair.substring(i + 1));
        }
        String bad = null;
        if (!"WP001".equals(fields.get("funcode"))) bad = "funcode";
        if (!fields.getOrDefault("appId", "").matches(".+")) bad = "appId";
        if (!fields.getOrDefault("mhtOrderNo", "").matches("\\d+")) bad = "mhtOrderNo";
        if (!fields.getOrDefault("mhtOrderAmt", "").matches("[1-9]\\d*")) bad = "mhtOrderAmt";
        if (!fields.getOrDefault("payChannelType", "").matches("1[23]")) bad = "payChannelType";
        if (!fields.getOrDefault("mhtSignature", "").matches("[0-9a-f]{32}")) bad = "mhtSignature";
        ResponseParams params = new ResponseParams();
        params.errorCode = "";
        if (bad != null) {
            params.respCode = "01";
            params.errorCode = "PE001";
            params.respMsg = "参数错误:" + bad;
        } else if (payNext) {
            params.respCode = "00";
            params.respMsg = "支付成功";
        } else {
            params.respCode = "02";
            params.respMsg = "用户取消支付";
        }
        payNext = false;
        final ReceivePayResult to = receiver;
        new Handler(Looper.getMainLooper()).post(() -> to.onIpaynowTransResult(params));
    }

    /** 测试用：下一次 pay() 用户完成支付 */
    public void payNextOrder() {
        payNext = true;
    }

    /** 测试用：最近一次交给 pay() 的请求串 */
    public String getLastRequest() {
        return lastRequest;
    }
}
