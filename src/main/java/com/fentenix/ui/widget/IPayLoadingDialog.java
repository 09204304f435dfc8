/*
 * Keeps at most one loading dialog at a time. Showing a new one dismisses the old one first. A
 * finishing or null activity gets no dialog, although any old one is still closed.
 */
package com.fentenix.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 全局唯一的加载对话框
 */
public class IPayLoadingDialog {
	private static ProgressDialog dialog;

	public static synchronized void showDialog(Activity activity, String text) {
		dismissDialog();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		dialog = new ProgressDialog(activity);
		// Not cancelable, so only dismissDialog closes it.
		dialog.setCancelable(false);
		dialog.setMessage(text);
		dialog.show();
	}

	public static synchronized void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
