/*
 * Passes a PasswordResetPage to SetPasswordCallback, so that page gets the same answer handling.
 */
package com.fentenix.account.ui;

// PasswordResetPage 的应答：与修改密码的应答相同
class SetNewPasswordCallback extends SetPasswordCallback {
	SetNewPasswordCallback(PasswordResetPage page) {super(page);}
}
