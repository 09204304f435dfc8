/*
 * Drives the screen where a user enters a new password twice and submits it. The constructor
 * borrows the shared root view and dialog from the LoginPage singleton. show() hides every sibling
 * layout in that root, reveals the set-new-password layout and wires its inputs. onClick() routes
 * the close and submit taps. A submit opens a loading dialog, then submitPassword() compares the
 * two inputs and either dismisses that dialog with a toast or stores the password in the shared
 * RegisterBean and sends it through ProtocolClient.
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

import com.fentenix.account.user.auth.AuthFlowHelper;
import com.fentenix.account.user.auth.net.ProtocolClient;
import com.fentenix.interfaces.bean.RegisterBean;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.ui.res.ResourceHelper;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.StatisticsUtil;
import com.fentenix.utils.ToastUtil;

public class PasswordResetPage extends AuthBaseView implements View.OnClickListener {

    public static final String TAG = PasswordResetPage.class
            .getSimpleName();
    /**
     * These views are looked up again on every show(), so they stay null until show() has run with
     * a non-null root view.
     */
    EditText passwordInput;
    EditText confirmInput;
    TextView submitButton;
    TextView errorHint;

    /**
     * The caller's bean; submitPassword() writes the new password into it, so whatever the caller
     * already put there is sent with that password.
     */
    private RegisterBean registerBean;

    public PasswordResetPage(Context context, RegisterBean registerBean, IAuthCallback callback) {
        this.context = context;
        // Nothing is inflated here; if LoginPage has no view yet, rootView is null and show()
        // returns without setting anything up.
        rootView = LoginPage.getInstance().getView();
        dialog = LoginPage.getInstance().getDialog();
        this.registerBean = registerBean;
        this.callback = callback;

    }

    /**
     * The confirmation text arrives as the argument and is checked against the first field.
     * "abc123" in both fields passes, "abc123" against "abc124" fails, and an empty first field
     * fails even when both are empty. On failure it dismisses the dialog opened by onClick(); on
     * success it leaves that dialog up and hands the request to SetNewPasswordCallback.
     */
    private void submitPassword(String newPassword) {

        String passwordCheck = passwordInput.getText().toString();
        if (TextUtils.isEmpty(passwordCheck)
                || !passwordCheck.equals(newPassword)) {
            IPayLoadingDialog.dismissDialog();
            ToastUtil.showShort(context, context.getString(ResourceHelper
                    .getStringId(context, "ipay_ui_new_old_pwd_wrong")));
        } else {
            registerBean.setPwd(newPassword);
            ProtocolClient.getInstance().setNewPassword(newPassword, registerBean, new SetNewPasswordCallback(this));
        }
    }

    @Override
    public void show() {
        if (rootView == null) {
            return;
        }
        // 只显示自己的
        rootView.findViewById(ResourceHelper.getId(context,
                "rl_login_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context,
                "rl_register_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context,
                "rl_set_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(
                context, "rl_modify_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(
                context, "rl_retrieve_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(
                context, "rl_set_new_password_layout")).setVisibility(View.VISIBLE);
        rootView.findViewById(ResourceHelper.getId(
                context, "rl_set_password_modify_layout")).setVisibility(View.GONE);

        rootView.findViewById(ResourceHelper.getId(context,
                "iv_set_new_password_ui_close")).setOnClickListener(this);

        TextView title = (TextView) rootView.findViewById(ResourceHelper.getId(context,
                "tv_set_new_password_ui_title"));
        title.setText(context.getString(ResourceHelper
                .getStringId(context, "ipay_ui_reset_pwd")));

        passwordInput = (EditText) rootView
                .findViewById(ResourceHelper.getId(context,
                        "et_set_new_password_ui_input_password"));
        passwordInput.setHint(context.getString(ResourceHelper
                .getStringId(context, "ipay_ui_pwd_set")));
        passwordInput.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        // Both fields get the same masking and the same 24-character cap, so they accept the same
        // range of input.
        passwordInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(24)});
        showKeyboard(passwordInput);

        confirmInput = (EditText) rootView
                .findViewById(ResourceHelper.getId(context,
                        "et_set_new_password_ui_input_confirm_password"));
        confirmInput.setHint(context.getString(ResourceHelper
                .getStringId(context, "ipay_ui_login_input_pwd_again")));
        confirmInput.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        confirmInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(24)});


        errorHint = (TextView) rootView.findViewById(ResourceHelper.getId(context,
                "tv_set_new_password_ui_error_hint"));
        errorHint.setVisibility(View.GONE);

        submitButton = (TextView) rootView.findViewById(ResourceHelper.getId(context,
                "tv_set_new_password_ui_submit"));
        submitButton.setText(context.getString(ResourceHelper
                .getStringId(context, "ipay_sub_game_pay_finish")));

        // Submit starts disabled on each show(), and nothing in this class enables it again; only
        // the watchers attached below receive the page and could do so.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);

        passwordInput.addTextChangedListener(new NewPasswordWatcher(this));
        confirmInput.addTextChangedListener(new ConfirmPasswordWatcher(this));
    }

    @Override
    protected void destroy() {
        super.destroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getId(context,
                "iv_set_new_password_ui_close")) {
            // Close ends the flow through AuthFlowHelper, whereas the register and retrieve pages
            // return to LoginPage instead.
            AuthFlowHelper.close(context);
        } else if (id == ResourceHelper.getId(context,
                "tv_set_new_password_ui_submit")) {
            // The loading dialog goes up before validation, so submitPassword() must dismiss it on
            // a mismatch. The cast needs context to be an Activity.
            IPayLoadingDialog.showDialog((Activity) context,
                    context.getString(ResourceHelper
                            .getStringId(context, "ipay_ui_setting_pwd")));
            // Swapping which field is passed in would not change the equality test, only which
            // field's value gets sent.
            submitPassword(confirmInput.getText().toString());
            // The event is recorded on every submit tap, whether or not the two passwords matched.
            StatisticsUtil.onEvent("forgetpw_submit");
        }
    }
}
