/*
 * Forwards each edit of a new-password field to the rule of the page it was built for: the
 * hint-hiding rule for SetNewPasswordPage, the length rule for PasswordResetPage.
 */
package com.fentenix.account.ui;

import android.text.Editable;
import android.text.TextWatcher;

// 新密码输入框：按所在页面的规则
class NewPasswordWatcher extends AuthBaseView.AfterTextWatcher {
	final TextWatcher rule;

	NewPasswordWatcher(SetNewPasswordPage page) {rule = new RepeatPasswordWatcher(page);}

	NewPasswordWatcher(PasswordResetPage page) {rule = new ConfirmPasswordWatcher(page);}

	@Override
	public void afterTextChanged(Editable s) {
		rule.afterTextChanged(s);
	}
}
