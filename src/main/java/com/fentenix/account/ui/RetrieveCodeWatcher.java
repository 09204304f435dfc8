/*
 * Reuses the retrieve page's phone and code rule for the code field, so an edit to either field
 * re-checks both buttons.
 */
package com.fentenix.account.ui;

class RetrieveCodeWatcher extends RetrievePhoneWatcher {
	RetrieveCodeWatcher(RetrievePasswordPage page) {super(page);}
}
