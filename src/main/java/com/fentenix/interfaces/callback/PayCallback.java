/*
 * Callbacks a payment flow uses to report cancel, failure or success.
 */
package com.fentenix.interfaces.callback;

public interface PayCallback {
	void onPayCancel(int paytype);

	void onPayFail(String msg);

	void onPaySuccess();
}
