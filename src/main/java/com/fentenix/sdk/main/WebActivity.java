/*
 * Shows a web payment page for an order passed in the Intent. Page links with other schemes are
 * handed to other apps. Every result, whether from the page, from back or from a failed app
 * launch, goes through payResult. payResult forwards the status to SdkMainPayHub on the UI thread
 * and then closes the activity.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.utils.AppUtil;

/**
 * 网页支付：WEB 订单加载支付地址，DAT 订单加载支付页面数据；
 * 页面经 ipay.payResult(status) 报告结果（0 成功、2 取消、3 渠道维护），返回键为取消；
 * 页面调起的客户端没有安装时报告 5（微信）或 4（需安装新版客户端）
 */
public class WebActivity extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting Intent must carry this extra; without it orderBean is null and setTitle
		// throws.
		OrderBean orderBean = (OrderBean) getIntent().getSerializableExtra("PARAM_ORDER_BEAN");
		setTitle(orderBean.getPayChannel().Name);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity to page scripts as "ipay"; only the @JavascriptInterface method
		// payResult is callable.
		webView.addJavascriptInterface(this, "ipay");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Web URLs load inside the WebView.
				if (url.startsWith("http")) {
					return false;
				}
				if (url.startsWith("weixin://") && !AppUtil.isInstalled(WebActivity.this, "com.tencent.mm")) {
					payResult(5);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						payResult(4);
					}
				}
				// Returning true stops the WebView from loading the non-web URL itself, whether an
				// app was launched or a result was reported.
				return true;
			}
		});
		setContentView(webView);
		String param = getIntent().getStringExtra("PARAM_URL");
		// "PARAM_URL" is loaded as an address when it starts with "http", otherwise as inline HTML
		// with no base URL.
		if (param.startsWith("http")) {
			webView.loadUrl(param);
		} else {
			webView.loadDataWithBaseURL(null, param, "text/html", "utf-8", null);
		}
	}

	@JavascriptInterface
	public void payResult(final int status) {
		// Bridge calls arrive on a WebView background thread, so the hub callback and finish are
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SdkMainPayHub.getInstance().onWebPayCallback(WebActivity.this, status);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back never navigates inside the page; it reports cancel and closes the activity.
		payResult(2);
	}
}
