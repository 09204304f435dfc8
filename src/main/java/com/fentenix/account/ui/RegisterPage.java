/*
 * Runs the phone-registration step: the user enters an 11-character phone number, asks for an SMS
 * code, types the 6-character code and moves on. One instance is kept. attach() copies the
 * context, dialog, RegisterBean, root view and callback from the LoginPage singleton, then calls
 * show(). show() reveals the register layout and restores button states from the current input
 * text and the inherited countdown state. Taps on the code and next buttons open a loading dialog
 * and hand off to ProtocolClient; RegisterSendCodeCallback and RegisterVerifyCallback dismiss that
 * dialog when a response arrives.
 */
package com.fentenix.account.ui;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.account.user.auth.net.ProtocolClient;
import com.fentenix.interfaces.bean.RegisterBean;
import com.fentenix.ui.res.ResourceHelper;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.PhoneNumberChecker;
import com.fentenix.utils.StatisticsUtil;
import com.fentenix.utils.ToastUtil;

public class RegisterPage extends AuthBaseView implements View.OnClickListener{
    static final String TAG = RegisterPage.class.getSimpleName();
    EditText phoneInput;
    EditText codeInput;
    TextView nextButton;
    // 每次 show() 都会重新挂监听，先摘掉上次的
    private final RegisterPhoneWatcher phoneWatcher = new RegisterPhoneWatcher(this);
    private final RegisterCodeWatcher codeWatcher = new RegisterCodeWatcher(this);

    /**
     * Set by attach() from LoginPage. It must be non-null before the next-step tap, since
     * onClick() writes the phone and code into it.
     */
    RegisterBean registerBean;
    private TextView titleView;

    private static RegisterPage instance;

    private RegisterPage() {
    }


    /**
     * An invalid number never reaches the network: it toasts and dismisses the dialog opened by
     * onClick(). A valid number leaves that dialog for RegisterSendCodeCallback to dismiss.
     */
    private void sendSmsCode(String phoneNum) {
        if (PhoneNumberChecker.isValid(phoneNum)) {
            ProtocolClient.getInstance().sendRegisterSmsCode(phoneNum, new RegisterSendCodeCallback(this));
        } else {
            ToastUtil.showShort(context, context.getString(ResourceHelper.getStringId(context, "ipau_ui_phone_number_wrong")));
            IPayLoadingDialog.dismissDialog();
        }
    }

    /**
     * Creation is lazy and synchronized, so concurrent callers share one object until destroy()
     * clears it.
     */
    public static synchronized RegisterPage getInstance() {
        if (instance == null) {
            instance = new RegisterPage();
        }
        return instance;
    }

    /**
     * The whole bean is sent, so the phone and code must be copied into it first, as onClick()
     * does just before this call.
     */
    private void verifySmsCode() {
        ProtocolClient.getInstance().verifyRegisterSmsCode(registerBean, new RegisterVerifyCallback(this));
    }

    @Override
    protected void show() {
        if (rootView == null) {
            return;
        }

        // 只显示自己的
        rootView.findViewById(ResourceHelper.getId(context, "rl_login_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_register_layout")).setVisibility(View.VISIBLE);
        rootView.findViewById(ResourceHelper.getId(context,
                "rl_set_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context,
                "rl_modify_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context,
                "rl_retrieve_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context,
                "rl_set_new_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context,
                "rl_set_password_modify_layout")).setVisibility(View.GONE);

        // 初始化各个控件
        rootView.findViewById(ResourceHelper.getId(context,
                "iv_register_ui_close")).setOnClickListener(this);
        titleView = (TextView)rootView.findViewById(ResourceHelper.getId(context,
                "tv_register_ui_title"));
        titleView.setText(context.getString(ResourceHelper
                .getStringId(context,"ipay_ui_login_regist")));

        phoneInput = (EditText) rootView.findViewById(ResourceHelper.getId(context,
                "et_register_ui_input_phone_number"));
        phoneInput.setHint(context.getString(ResourceHelper
                .getStringId(context,"ipay_ui_login_input_phone_num")));
        phoneInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(11)});
        showKeyboard(phoneInput);

        codeInput = (EditText) rootView.findViewById(ResourceHelper.getId(context,
                "et_register_ui_input_verification_code"));
        codeInput.setHint(context.getString(ResourceHelper
                .getStringId(context,"ipay_ui_login_input_sms_num")));
        codeInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(6)});

        codeButton = (TextView) rootView
                .findViewById(ResourceHelper.getId(context,
                        "tv_register_ui_verification_code"));
        codeButton.setText("点击获取");
        codeButton.setEnabled(false);
        codeButton.setOnClickListener(this);

        nextButton = (TextView) rootView
                .findViewById(ResourceHelper.getId(context,
                        "tv_register_ui_next_step"));

        String phoneNum = phoneInput.getText().toString();
        String verifyCode = codeInput.getText().toString();

        // The code button is re-enabled only when the phone has exactly 11 characters and
        // registerCodeReady is true. For example, a 10-character "1380000000" leaves it disabled.
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11) {
            if (registerCodeReady) {
                codeButton.setText("点击获取");
                codeButton.setEnabled(true);
            }
        }
        // While registerCodeReady is false, the button keeps the disabled state set above and its
        // label is the countdown format filled with countdownSeconds[0].
        if (!registerCodeReady) {
            codeButton.setText(context.getString(
                    ResourceHelper.getStringId(context,"ipay_sms_code_countdown"),
                    String.valueOf(countdownSeconds[0]))
            );
            nextButton.setEnabled(registerCodeReady);
        }
        // This check decides the final state of nextButton whatever the branch above set. Phone
        // "13800000000" with code "123456" enables it; a 5-character code or an empty phone
        // disables it.
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11 &&
                !TextUtils.isEmpty(verifyCode) && verifyCode.length() == 6) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
        nextButton.setOnClickListener(this);

        phoneInput.removeTextChangedListener(phoneWatcher);
        phoneInput.addTextChangedListener(phoneWatcher);
        codeInput.removeTextChangedListener(codeWatcher);
        codeInput.addTextChangedListener(codeWatcher);
    }

    /**
     * Must run before any tap, because onClick() and both callbacks read context, registerBean and
     * callback. show() returns early if LoginPage has no view.
     */
    public void attach(Context context) {
        this.context = context;
        dialog = LoginPage.getInstance().getDialog();

        registerBean = LoginPage.getInstance().getRegisterBean();
        rootView = LoginPage
                .getInstance().getView();
        callback = LoginPage.getInstance().getCallback();
        show();
    }

    @Override
    public void destroy() {
        super.destroy();
        // With the static reference cleared, the next getInstance() builds a fresh page with fresh
        // watchers.
        instance = null;
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == ResourceHelper
                .getId(context, "iv_register_ui_close")) {
            // Close returns to the login screen rather than ending the whole flow.
            LoginPage.getInstance().show();
        } else if (resId == ResourceHelper
                .getId(context, "tv_register_ui_verification_code")) {
            // The cast requires context to be an Activity; the dialog stays up until sendSmsCode()
            // rejects the number or the send callback runs.
            IPayLoadingDialog.showDialog((Activity) context,
                    context.getString(ResourceHelper
                            .getStringId(context, "ipay_ui_sending_request")));
            sendSmsCode(phoneInput.getText().toString());
            StatisticsUtil.onEvent("register_get_code");
        } else if (resId == ResourceHelper
                .getId(context, "tv_register_ui_next_step")) {
            IPayLoadingDialog.showDialog((Activity) context,
                    context.getString(ResourceHelper
                            .getStringId(context, "ipau_ui_check_sms_code")));
            // The phone becomes the bean's LName and the code its VCode. RegisterVerifyCallback
            // later hands this same bean to the set-new-password step.
            String lName = phoneInput.getText().toString();
            String vcode = codeInput.getText().toString();
            registerBean.setLName(lName);
            registerBean.setVCode(vcode);
            verifySmsCode();
            StatisticsUtil.onEvent("register_check_phonenum");
        }
    }
}
