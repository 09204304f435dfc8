package com.fentenix.account.ui;

class RetrieveCodeWatcher extends RetrievePhoneWatcher {
	RetrieveCodeWatcher(RetrievePasswordPage a) {super(a);}
}
