/*
 * Keeps the retrieve page's code and next buttons in step with the phone and code fields after
 * each edit.
 */
package com.fentenix.account.ui;

import android.text.Editable;

// 11 位手机号才能获取验证码（倒计时中除外），再加 6 位验证码才能下一步
class RetrievePhoneWatcher extends AuthBaseView.AfterTextWatcher {
	final RetrievePasswordPage owner;

	RetrievePhoneWatcher(RetrievePasswordPage page) {owner = page;}

	@Override
	public void afterTextChanged(Editable s) {
		boolean phoneReady = owner.phoneInput.length() == 11;
		// While retrieveCodeReady is false, the code button keeps whatever state the countdown
		// gave it; an 11-digit phone alone cannot re-enable it then.
		if (owner.retrieveCodeReady) {
			owner.codeButton.setEnabled(phoneReady);
		}
		owner.nextButton.setEnabled(phoneReady && owner.codeInput.length() == 6);
	}
}
