/*
 * Thin builder over AlertDialog.Builder that can also center the message text. The centering is
 * applied after the dialog is shown.
 */
package com.fentenix.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 通用提示框
 */
public class IpayCommonDialog {

	public static class Builder {
		private final AlertDialog.Builder builder;
		private boolean messageCenter;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public Builder setMessageCenter(boolean messageCenter) {
			this.messageCenter = messageCenter;
			return this;
		}

		public Builder setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		/**
		 * builder.show creates and shows the dialog, which builds its views, so the message
		 * TextView can be found only after this call.
		 */
		public AlertDialog show() {
			AlertDialog dialog = builder.show();
			if (messageCenter) {
				((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
			}
			return dialog;
		}
	}
}
