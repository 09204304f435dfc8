/*
 * Second step of changing a password, drawn in LoginPage's shared dialog. It is built with the old
 * password already verified by the server, and show() reveals the section with new and repeat
 * fields. Confirm checks first for empty fields, then for length, then for a match in
 * updatePassword, and only then calls ProtocolClient.modifyPassword, with SetPasswordCallback
 * handling the reply. Watchers bound to this page are attached to both fields on each show().
 */
package com.fentenix.account.ui;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.account.user.auth.net.ProtocolClient;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.ui.res.ResourceHelper;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.ToastUtil;

public class SetNewPasswordPage extends AuthBaseView implements View.OnClickListener {
    public static final String logTag = SetNewPasswordPage.class.getSimpleName();
    EditText newPasswordInput;
    EditText repeatPasswordInput;
    TextView errorHint;
    /**
     * Received from the verify step and passed unchanged to modifyPassword as the old password.
     */
    private String oldPassword;

    public SetNewPasswordPage(Context context,String oldPassword, IAuthCallback callback) {
        this.context = context;
        rootView = LoginPage.getInstance().getView();
        dialog = LoginPage.getInstance().getDialog();
        this.oldPassword = oldPassword;
        this.callback = callback;
    }


    // 两次输入的新密码一致时才提交
    private void updatePassword(String pwd) {
        String newPassword = newPasswordInput.getText().toString();
        if (!TextUtils.isEmpty(newPassword) && newPassword.equals(pwd)) {
            // The new password comes first and the old one second.
            ProtocolClient.getInstance().modifyPassword(pwd, oldPassword, new SetPasswordCallback(this));
        } else {
            IPayLoadingDialog.dismissDialog();
            ToastUtil.showShort(context,context.getString(ResourceHelper.getStringId(context,"ipay_ui_new_old_pwd_wrong")));
        }

    }


    @Override
    public void show() {
        if (rootView == null) {
            return;
        }
        rootView.findViewById(ResourceHelper.getId(context, "rl_login_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_register_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_set_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_modify_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_retrieve_password_layout")).setVisibility(View.GONE);
        // rl_set_new_password_layout is hidden too, and rl_set_password_modify_layout is the
        // section this page shows.
        rootView.findViewById(ResourceHelper.getId(context, "rl_set_new_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_set_password_modify_layout")).setVisibility(View.VISIBLE);
        rootView.findViewById(ResourceHelper.getId(context, "tv_set_password_modify_ui_cancel")).setOnClickListener(this);
        rootView.findViewById(ResourceHelper.getId(context, "tv_set_password_modify_ui_confirm")).setOnClickListener(this);
        ((TextView) rootView.findViewById(ResourceHelper.getId(context, "tv_set_password_modify_title")))
                .setText(context.getString(ResourceHelper.getStringId(context, "ipay_person_center_change_pwd")));
        newPasswordInput = ((EditText) rootView.findViewById(ResourceHelper.getId(
                context, "et_set_password_modify_ui_input_password")));
        newPasswordInput.setHint(context.getString(ResourceHelper.getStringId(context,"ipay_ui_pwd_new_set")));
        newPasswordInput.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        newPasswordInput
                .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                        24)});
        showKeyboard(newPasswordInput);
        repeatPasswordInput = ((EditText) rootView.findViewById(ResourceHelper
                .getId(context, "et_set_password_modify_ui_input_password_repeat")));
        repeatPasswordInput.setHint(context.getString(ResourceHelper.getStringId(context,"ipay_ui_login_input_pwd_again")));
        repeatPasswordInput.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        repeatPasswordInput
                .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                        24)});
        errorHint = (TextView) rootView.findViewById(ResourceHelper.getId(context,
                "tv_set_password_modify_error_hint"));
        // The hint always carries the "not empty" text, and it stays hidden until confirm finds an
        // empty field.
        errorHint.setText(context.getString(ResourceHelper.getStringId(context,"ipay_ui_pwd_not_null")));
        errorHint.setVisibility(View.INVISIBLE);

        newPasswordInput.addTextChangedListener(new NewPasswordWatcher(this));
        repeatPasswordInput.addTextChangedListener(new RepeatPasswordWatcher(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getId(context, "tv_set_password_modify_ui_cancel")) {
            closeDialog(dialog);
        } else if (id == ResourceHelper.getId(context,
                "tv_set_password_modify_ui_confirm")) {
            String password1 = newPasswordInput.getText().toString();
            String password2 = repeatPasswordInput.getText().toString();
            // Checks run in this order: an empty field shows the inline hint, and a field under 6
            // characters shows a toast. For example, "12345" and "123456" gives the length toast.
            if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
                errorHint.setVisibility(View.VISIBLE);
            } else if (password1.length() < 6 || password2.length() < 6) {
                ToastUtil.showLong(context, context.getString(ResourceHelper.getStringId(context, "ipay_ui_input_at_least_six")));
            } else {
                // The loading dialog opens before the match check, which is why updatePassword
                // dismisses it on a mismatch.
                IPayLoadingDialog.showDialog((Activity) context,context.getString(ResourceHelper.getStringId(context,"ipay_ui_setting_new_pwd")));
                errorHint.setVisibility(View.INVISIBLE);
                updatePassword(password2);
            }
        }
    }
}
