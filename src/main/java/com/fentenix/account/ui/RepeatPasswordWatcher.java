package com.fentenix.account.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

// 修改密码：重新输入时隐藏“密码不能为空”的提示
class RepeatPasswordWatcher implements TextWatcher {
	final SetNewPasswordPage owner;

	RepeatPasswordWatcher(SetNewPasswordPage a) {owner = a;}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.errorHint.setVisibility(View.INVISIBLE);
	}
}
