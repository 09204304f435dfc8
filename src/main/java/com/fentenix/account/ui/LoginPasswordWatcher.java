package com.fentenix.account.ui;

class LoginPasswordWatcher extends LoginAccountWatcher {
	LoginPasswordWatcher(LoginPage a) {super(a);}
}
