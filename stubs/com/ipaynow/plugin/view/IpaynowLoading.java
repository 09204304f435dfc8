/*
 * Stand-in for the ipaynow plug-in's loading dialog (not served on Maven Central): a ProgressDialog.
 */
package com.ipaynow.plugin.view;

import android.app.ProgressDialog;
import android.content.Context;

public class IpaynowLoading {
    private final Context context;
    private ProgressDialog dialog;
    private String msg;

    public IpaynowLoading(Context context) {
        this.context = context;
    }

    public void setLoadingMsg(String msg) {
        this.msg = msg;
    }

    public void show() {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
        }
        dialog.setMessage(msg);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
