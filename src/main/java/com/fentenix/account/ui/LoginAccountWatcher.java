/*
 * After each edit, enables the login button only for an account of at least four characters and a
 * password of at least six.
 */
package com.fentenix.account.ui;

import android.text.Editable;

// 账号至少 4 位、密码至少 6 位才能登录
class LoginAccountWatcher extends AuthBaseView.AfterTextWatcher {
	final LoginPage owner;

	LoginAccountWatcher(LoginPage page) {owner = page;}

	@Override
	public void afterTextChanged(Editable s) {
		owner.loginButton.setEnabled(owner.accountInput.length() >= 4 && owner.passwordInput.length() >= 6);
	}
}
