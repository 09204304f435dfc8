package com.fentenix.account.ui;

import android.text.Editable;
import android.text.TextWatcher;

// 新密码输入框：按所在页面的规则
class NewPasswordWatcher extends AuthBaseView.AfterTextWatcher {
	final TextWatcher rule;

	NewPasswordWatcher(SetNewPasswordPage a) {rule = new RepeatPasswordWatcher(a);}

	NewPasswordWatcher(PasswordResetPage a) {rule = new ConfirmPasswordWatcher(a);}

	@Override
	public void afterTextChanged(Editable s) {
		rule.afterTextChanged(s);
	}
}
