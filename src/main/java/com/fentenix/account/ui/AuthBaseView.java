/*
 * Base for the pages of a login dialog, sharing one dialog, root view, callback and SMS-code
 * button. The main-thread handler runs a once-per-second countdown on codeButton by re-posting
 * message 1 with one second fewer until it reaches zero. The countdown updates both code-ready
 * flags together. Subclasses implement show, and closeDialog dismisses the dialog and then clears
 * any pending countdown through destroy. codeButton and context must be assigned before a
 * countdown message is sent.
 */
package com.fentenix.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.ui.res.ResourceHelper;

/**
 * 登录对话框中各页面的基类：共用一个对话框与根视图
 */
public abstract class AuthBaseView {
    protected Context context;
    protected Dialog dialog;
    protected View rootView;
    protected int width;
    protected IAuthCallback callback;
    protected String uiType;
    protected TextView codeButton;
    // 短信验证码的倒计时（秒）；倒计时结束前不能再获取
    protected int[] countdownSeconds = {0};
    /**
     * Set false while a countdown is running and true again when it reaches zero; the handler sets
     * this flag and retrieveCodeReady together.
     */
    protected boolean registerCodeReady = true;
    protected boolean retrieveCodeReady = true;

    // 消息 1：arg1 秒后才能再获取验证码，每秒刷新 codeButton
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                return;
            }
            // Mirrors the remaining seconds so a page can read them between ticks.
            countdownSeconds[0] = msg.arg1;
            // 每个页面只读自己的标志
            registerCodeReady = retrieveCodeReady = msg.arg1 <= 0;
            if (msg.arg1 > 0) {
                codeButton.setText(context.getString(ResourceHelper.getStringId(context, "ipay_sms_code_countdown"),
                        String.valueOf(msg.arg1)));
                codeButton.setEnabled(false);
                // Re-posts itself one second later with one fewer second: starting at 60, the
                // button shows 60, then 59, and so on, until 0 takes the else branch and
                // re-enables it.
                sendMessageDelayed(obtainMessage(1, msg.arg1 - 1, 0), 1000);
            } else {
                codeButton.setText("点击获取");
                codeButton.setEnabled(true);
            }
        }
    };

    // 页面的输入监听只处理输入之后
    abstract static class AfterTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    protected abstract void show();

    /**
     * Removing every pending message stops a running countdown, so it no longer updates codeButton
     * after the dialog is gone.
     */
    protected void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    protected void showKeyboard(EditText editText) {
        editText.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void hideKeyboard(Activity activity, EditText editText) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Dismisses only a dialog that is still showing, so a null or already closed dialog is
     * skipped, but destroy always runs.
     */
    public void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        destroy();
    }
}
