package com.fentenix.account.ui;

import android.text.Editable;
import android.text.TextWatcher;

// 账号至少 4 位、密码至少 6 位才能登录
class LoginAccountWatcher implements TextWatcher {
	final LoginPage owner;

	LoginAccountWatcher(LoginPage a) {owner = a;}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.loginButton.setEnabled(owner.accountInput.length() >= 4 && owner.passwordInput.length() >= 6);
	}
}
