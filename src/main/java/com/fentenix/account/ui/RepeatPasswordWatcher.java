/*
 * Hides the modify page's error hint as soon as a watched field is edited, whatever its new text.
 */
package com.fentenix.account.ui;

import android.text.Editable;
import android.view.View;

// 修改密码：重新输入时隐藏“密码不能为空”的提示
class RepeatPasswordWatcher extends AuthBaseView.AfterTextWatcher {
	final SetNewPasswordPage owner;

	RepeatPasswordWatcher(SetNewPasswordPage page) {owner = page;}

	@Override
	public void afterTextChanged(Editable s) {
		owner.errorHint.setVisibility(View.INVISIBLE);
	}
}
