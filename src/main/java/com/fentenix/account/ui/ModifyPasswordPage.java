/*
 * First step of changing a password, drawn in LoginPage's shared dialog. The constructor borrows
 * that page's dialog and root view, and show() reveals the modify-password section with one
 * old-password field and cancel and confirm actions. Confirm sends the typed password to
 * ProtocolClient.verifyPassword, and VerifyPasswordCallback then reads oldPasswordInput and
 * callback from this page to move on to SetNewPasswordPage. LoginPage must already be open, or
 * rootView is null and show() does nothing.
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

public class ModifyPasswordPage extends AuthBaseView implements
        View.OnClickListener {
    static final String logTag = ModifyPasswordPage.class.getSimpleName();
    /**
     * This field is package-visible because VerifyPasswordCallback reads its text again after
     * verification succeeds.
     */
    EditText oldPasswordInput;

    /**
     * The dialog and view are captured once here, so a later LoginPage.open() that builds a new
     * dialog is not seen by this page.
     */
    public ModifyPasswordPage(Context context, IAuthCallback callback) {
        this.context = context;
        dialog = LoginPage.getInstance().getDialog();
        rootView = LoginPage.getInstance().getView();
        this.callback = callback;
    }

    private void verifyOldPassword(String password) {
        // The reply is handled entirely in VerifyPasswordCallback, which also dismisses the
        // loading dialog.
        ProtocolClient.getInstance().verifyPassword(password, new VerifyPasswordCallback(this));
    }

    @Override
    public void show() {
        if (rootView == null) {
            return;
        }
        // Only the modify-password section is left visible.
        rootView.findViewById(ResourceHelper.getId(context, "rl_login_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_register_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_set_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_modify_password_layout")).setVisibility(View.VISIBLE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_retrieve_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_set_new_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_set_password_modify_layout")).setVisibility(View.GONE);

        ((TextView) rootView.findViewById(ResourceHelper.getId(context, "tv_modify_password_title")))
                .setText(context.getString(ResourceHelper.getStringId(context, "ipay_person_center_change_pwd")));
        oldPasswordInput = ((EditText) rootView.findViewById(ResourceHelper
                .getId(context, "et_modify_password_ui_input_password")));
        oldPasswordInput.setHint(context.getString(ResourceHelper.getStringId(context, "ipay_ui_input_original_pwd")));
        oldPasswordInput.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        oldPasswordInput
                .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                        24)});
        showKeyboard(oldPasswordInput);
        rootView.findViewById(ResourceHelper.getId(context, "tv_modify_password_ui_cancel"))
                .setOnClickListener(this);
        rootView.findViewById(ResourceHelper.getId(context, "tv_modify_password_ui_confirm"))
                .setOnClickListener(this);
    }

    @Override
    protected void destroy() {
        super.destroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getId(context, "tv_modify_password_ui_cancel")) {
            // Cancel closes the whole shared dialog, not just this section.
            closeDialog(dialog);
        } else if (id == ResourceHelper.getId(context,
                "tv_modify_password_ui_confirm")) {
            String password = oldPasswordInput.getText().toString();
            // Only emptiness is checked here; there is no length rule in this step.
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showLong(context,context.getString(ResourceHelper.getStringId(context,"ipay_ui_pwd_not_null")));
            } else {
                // The loading dialog is shown before the request, and the callback dismisses it on
                // either outcome.
                IPayLoadingDialog.showDialog((Activity) context, context.getString(ResourceHelper.getStringId(context,
                        "ipay_ui_jiaoyan_old_pwd")));
                verifyOldPassword(password);
            }
        }
    }
}
