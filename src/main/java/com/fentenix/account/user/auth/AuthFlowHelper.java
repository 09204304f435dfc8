/*
 * Moves the login dialog between account pages. The register and retrieve pages are singletons
 * attached to a context, while the two password-setting pages are built fresh on each call. close
 * ends the dialog and destroys both singleton pages.
 */
package com.fentenix.account.user.auth;

import android.content.Context;

import com.fentenix.account.ui.LoginPage;
import com.fentenix.account.ui.PasswordResetPage;
import com.fentenix.account.ui.RegisterPage;
import com.fentenix.account.ui.RetrievePasswordPage;
import com.fentenix.account.ui.SetNewPasswordPage;
import com.fentenix.interfaces.bean.RegisterBean;
import com.fentenix.interfaces.callback.IAuthCallback;

/**
 * 在登录对话框内切换账号页面
 */
public class AuthFlowHelper {

	public static void showRegister(Context context) {
		RegisterPage.getInstance().attach(context);
	}

	public static void showRetrievePassword(Context context) {
		RetrievePasswordPage.getInstance().attach(context);
	}

	/** 修改密码：旧密码已校验，设置新密码 */
	public static void showSetNewPassword(Context context, String oldPassword, IAuthCallback callback) {
		// Each call builds a new page, so nothing typed on an earlier page carries over.
		new SetNewPasswordPage(context, oldPassword, callback).show();
	}

	/** 注册或找回密码：手机验证码已校验，设置密码 */
	public static void showSetNewPassword(Context context, RegisterBean bean, IAuthCallback callback) {
		new PasswordResetPage(context, bean, callback).show();
	}

	/** 关闭整个对话框，各页面重新开始 */
	public static void close(Context context) {
		LoginPage page = LoginPage.getInstance();
		page.closeDialog(page.getDialog());
		RegisterPage.getInstance().destroy();
		RetrievePasswordPage.getInstance().destroy();
	}
}
