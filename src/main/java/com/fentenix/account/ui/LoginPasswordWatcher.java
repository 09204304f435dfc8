/*
 * Applies LoginAccountWatcher's login-button rule unchanged, for attaching to the password field.
 */
package com.fentenix.account.ui;

class LoginPasswordWatcher extends LoginAccountWatcher {
	LoginPasswordWatcher(LoginPage page) {super(page);}
}
