/*
 * Reuses the register page's phone and code rule for the code field, so an edit to either field
 * re-checks both buttons.
 */
package com.fentenix.account.ui;

class RegisterCodeWatcher extends RegisterPhoneWatcher {
	RegisterCodeWatcher(RegisterPage page) {super(page);}
}
