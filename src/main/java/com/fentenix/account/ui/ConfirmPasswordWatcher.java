package com.fentenix.account.ui;

import android.text.Editable;
import android.text.TextWatcher;

// 设置密码：两次都至少 6 位才能提交
class ConfirmPasswordWatcher implements TextWatcher {
	final SetNewPasswordPage2 owner;

	ConfirmPasswordWatcher(SetNewPasswordPage2 a) {owner = a;}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.submitButton.setEnabled(owner.passwordInput.length() >= 6 && owner.confirmInput.length() >= 6);
	}
}
