/*
 * Single login dialog whose inflated view and Dialog the other account pages borrow through
 * getInstance(). open() stores the context, width, callback and ui type, then showDialog()
 * inflates a fresh layout into a new Dialog, and show() reveals the login section of that layout.
 * ModifyPasswordPage and SetNewPasswordPage read getDialog() and getView() in their constructors,
 * so open() must run before they are built. Pressing login copies the fields into loginBean and
 * sends it through ProtocolClient with a LoginCallback, which uses this page's callback, context
 * and dialog to finish. destroy() clears the singleton, so the next getInstance() builds a new
 * page.
 */
package com.fentenix.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.account.user.auth.AuthFlowHelper;
import com.fentenix.account.user.auth.net.ProtocolClient;
import com.fentenix.interfaces.authentactor.LoginBean;
import com.fentenix.interfaces.bean.RegisterBean;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.ui.res.ResourceHelper;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.StatisticsUtil;

public class LoginPage extends AuthBaseView implements View.OnClickListener {
    static final String logTag = LoginPage.class.getSimpleName();
    /**
     * Set by getInstance() and reset to null by destroy().
     */
    private static LoginPage instance;

    private LoginPage() {

    }

    /**
     * The method is synchronized, so at most one instance is created until destroy() clears it.
     */
    public synchronized static LoginPage getInstance() {
        if (null == instance) {
            synchronized (LoginPage.class) {
                if (null == instance) {
                    instance = new LoginPage();
                }
            }
        }
        return instance;
    }

    private RegisterBean registerBean = new RegisterBean();
    /**
     * One bean is reused for every attempt; doLogin() overwrites all four fields before each
     * request.
     */
    private LoginBean loginBean = new LoginBean();
    private TextView registerLink;
    /**
     * These views are not private and stay null until show() has run.
     */
    EditText accountInput;
    EditText passwordInput;
    TextView loginButton;
    // 每次 show() 都会重新挂监听，先摘掉上次的
    private final LoginAccountWatcher accountWatcher = new LoginAccountWatcher(this);
    private final LoginPasswordWatcher passwordWatcher = new LoginPasswordWatcher(this);

    /**
     * A new Dialog and view are built on each call, which replaces the ones the other pages
     * captured earlier. It is not cancelable, so the back key does not dismiss it, and it must run
     * before show(), which returns early while rootView is null.
     */
    private void showDialog() {
        dialog = new Dialog(context, ResourceHelper.getStyleId(context, "custom_dialog"));
        rootView = LayoutInflater.from(context).inflate(
                ResourceHelper.getLayoutId(context, "ipay_ui_login_layout"), null);
        dialog.setCancelable(false);
        dialog.setContentView(rootView);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        lp.dimAmount = 0.5f; // 背景半透明
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Type "LP" and forToken 0 are fixed here, and each request gets its own LoginCallback bound
     * to this page.
     */
    private void doLogin(){
        loginBean.setName(accountInput.getText().toString());
        loginBean.setPwd(passwordInput.getText().toString());
        loginBean.setType("LP");
        loginBean.setForToken(0);
        ProtocolClient.getInstance().login(loginBean, new LoginCallback(this));
    }

    @Override
    public void show() {
        // Nothing happens until showDialog() has inflated the layout.
        if (rootView == null) {
            return;
        }
        // All seven account sections share one root view, and each page shows its own section and
        // hides the other six.
        rootView.findViewById(ResourceHelper.getId(context, "rl_login_layout")).setVisibility(View.VISIBLE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_register_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_set_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_modify_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_retrieve_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_set_new_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "rl_set_password_modify_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceHelper.getId(context, "iv_login_ui_close")).setOnClickListener(this);

        TextView title = (TextView) rootView.findViewById(ResourceHelper.getId(context, "tv_login_ui_title"));
        // uiType must not be null at this point, and a value other than these two keeps the
        // layout's default title.
        if (uiType.equals("login_ui") ){
            title.setText(context.getString(ResourceHelper.getStringId(context, "ipay_ui_login")));
        }else if(uiType.equals("switch_account_ui") ){
            title.setText(context.getString(ResourceHelper.getStringId(context, "ipay_person_center_change_account")));
        }

        accountInput = (EditText) rootView.findViewById(ResourceHelper.getId(context, "et_login_ui_input_account"));
        accountInput.setHint(context.getString(ResourceHelper.getStringId(context, "ipay_ui_login_input_account")));
        // Both fields are capped at 24 characters.
        accountInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(24) });
        showKeyboard(accountInput);

        passwordInput = (EditText) rootView.findViewById(ResourceHelper.getId(context, "et_login_ui_input_password"));
        passwordInput.setHint(context.getString(ResourceHelper.getStringId(context, "ipay_ui_login_input_pwd")));
        passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(24) });
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        
        loginButton = (TextView) rootView.findViewById(ResourceHelper.getId(context, "tv_login_ui_click_btn"));
        String account =accountInput.getText().toString();
        String pwd = passwordInput.getText().toString();
        // Sets the initial button state from the current field text. For example, "abc" with
        // "123456" leaves it disabled, while "abcd" with "123456" enables it.
        if (TextUtils.isEmpty(account) || account.length() < 4 || TextUtils.isEmpty(pwd) || pwd.length() < 6  ){
            loginButton.setEnabled(false);
        }else {
            loginButton.setEnabled(true);
        }
        loginButton.setOnClickListener(this);

        View forgot_password = rootView
                .findViewById(ResourceHelper.getId(context,"tv_login_ui_forgot_password"));

        // In switch-account mode, the forgot-password and register links are hidden and disabled.
        if (uiType.equals("login_ui") ){
            forgot_password.setOnClickListener(this);
        }else if(uiType.equals("switch_account_ui")){
            forgot_password.setVisibility(View.GONE);
            forgot_password.setEnabled(false);
        }

        registerLink = (TextView) rootView.findViewById(ResourceHelper.getId(context,"tv_login_ui_register_account"));
        if (uiType.equals("login_ui") ){
            registerLink.setText(context.getString(ResourceHelper.getStringId(context, "ipay_ui_login_regist_account")));
            registerLink.setOnClickListener(this);
        }else if (uiType.equals("switch_account_ui")){
            registerLink.setVisibility(View.GONE);
            registerLink.setEnabled(false);
        }

        // Removing before adding keeps a single watcher on each field when show() runs again.
        accountInput.removeTextChangedListener(accountWatcher);
        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    /**
     * 打开登录界面
     *
     * @param ctx 上下文
     * @param width 宽度
     * @param type  登录类型
     * @param callback 回调
     */
    public void open(final Context ctx,  int width, String type, IAuthCallback callback) {
        // These must be set before showDialog(), which reads context and width.
        this.context = ctx;
        this.width = width;
        this.callback = callback;
        this.uiType = type;

        showDialog();
        show();
    }

    @Override
    public void destroy() {
        // Pages that already hold the old dialog or rootView keep those references after this.
        super.destroy();
        instance = null;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public IAuthCallback getCallback() {
        return this.callback;
    }

    public View getView() {
        return rootView;
    }

    public RegisterBean getRegisterBean() {
        return registerBean;
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        //关闭
        if (id == ResourceHelper.getId(context, "iv_login_ui_close")) {
            closeDialog(dialog);
            return;
            //忘记密码
        } else if (id == ResourceHelper.getId(context,"tv_login_ui_forgot_password")) {
            AuthFlowHelper.showRetrievePassword(context);
            //统计相关
            StatisticsUtil.onEvent("login_click_forgetpw");
            return;
            //登录
        } else if (id == ResourceHelper.getId(context,"tv_login_ui_click_btn")) {
            // This cast requires open() to have been given an Activity context.
            hideKeyboard((Activity) context, accountInput);
            hideKeyboard((Activity) context, passwordInput);
            //显示等待登录
            IPayLoadingDialog.showDialog((Activity) context,context.getString(ResourceHelper.getStringId(context,
                    "ipay_ui_logining")));
            // The loading dialog shown above is dismissed by LoginCallback when the reply arrives.
            doLogin();
            //注册
        } else if (id == ResourceHelper.getId(context, "tv_login_ui_register_account")) {
            AuthFlowHelper.showRegister(context);
            StatisticsUtil.onEvent("login_click_register");
            return;
            //其他
        } else {
            return;
        }
    }
}
