/*
 * Enables the reset page's submit button only while both password fields hold at least six
 * characters.
 */
package com.fentenix.account.ui;

import android.text.Editable;

// 设置密码：两次都至少 6 位才能提交
class ConfirmPasswordWatcher extends AuthBaseView.AfterTextWatcher {
	final PasswordResetPage owner;

	ConfirmPasswordWatcher(PasswordResetPage page) {owner = page;}

	@Override
	public void afterTextChanged(Editable s) {
		// Both fields are read from the page rather than from s, so one instance can serve either
		// field.
		owner.submitButton.setEnabled(owner.passwordInput.length() >= 6 && owner.confirmInput.length() >= 6);
	}
}
