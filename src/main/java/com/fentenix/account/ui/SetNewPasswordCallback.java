package com.fentenix.account.ui;

// SetNewPasswordPage2 的应答：与修改密码的应答相同
class SetNewPasswordCallback extends SetPasswordCallback {
	SetNewPasswordCallback(SetNewPasswordPage2 a) {super(a);}
}
