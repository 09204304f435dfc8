/*
 * Checks the account pages' rules without full server round trips: which buttons the text watchers
 * enable, how the SMS countdown holds the code button, and how each answer callback turns a reply
 * into a message, a page change or a closed dialog. Callbacks are built directly and fed
 * hand-written JSON, and answer() is read after each reply to see the result. enabledAfter types
 * and then reads a button, so each assertion sees the watcher result of that one edit.
 */
package com.fentenix.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fentenix.account.user.auth.AuthFlowHelper;
import com.fentenix.account.user.auth.net.ProtocolClient.ResponseCallback;
import com.fentenix.interfaces.bean.RegisterBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AccountTestBase {
    /**
     * Message expected for replies with no header, or for a login reply with a nonzero RetCode and
     * an empty ErrMsg.
     */
    private static final String NO_NET = "网络连接失败，请稍后再试";

    private boolean enabledAfter(String button, String input, String text) {
        type(input, text);
        return view(button).isEnabled();
    }

    @Test
    public void buttonsFollowTheInput() throws Exception {
        open("login_ui");
        // abc is three characters, one short of the account minimum, so a six-character password
        // is not enough.
        type("et_login_ui_input_account", "abc");
        assertFalse(enabledAfter("tv_login_ui_click_btn", "et_login_ui_input_password", "123456"));
        assertTrue(enabledAfter("tv_login_ui_click_btn", "et_login_ui_input_account", "abcd"));
        assertFalse(enabledAfter("tv_login_ui_click_btn", "et_login_ui_input_password", "12345"));
        // Both pages share the rule, so the view ids are built from the page prefix.
        for (String page : new String[]{"register", "retrieve_password"}) {
            click(page.equals("register") ? "tv_login_ui_register_account" : "tv_login_ui_forgot_password");
            String code = "tv_" + page + "_ui_verification_code", next = "tv_" + page + "_ui_next_step";
            assertFalse(view(code).isEnabled());
            // Ten digits keep the code button disabled; the eleven-digit PHONE enables it.
            assertFalse(enabledAfter(code, "et_" + page + "_ui_input_phone_number", "1380013800"));
            assertTrue(enabledAfter(code, "et_" + page + "_ui_input_phone_number", PHONE));
            // The next button needs exactly six code digits on top of a valid phone.
            assertFalse(enabledAfter(next, "et_" + page + "_ui_input_verification_code", "12345"));
            assertTrue(enabledAfter(next, "et_" + page + "_ui_input_verification_code", "123456"));
            // Returning to the login page makes the next link tappable for the following pass.
            LoginPage.getInstance().show();
        }
        // The RegisterBean overload opens PasswordResetPage, whose submit button starts disabled.
        AuthFlowHelper.showSetNewPassword(activity, new RegisterBean(), callback);
        assertFalse(view("tv_set_new_password_ui_submit").isEnabled());
        type("et_set_new_password_ui_input_password", "abcdef");
        assertFalse(enabledAfter("tv_set_new_password_ui_submit", "et_set_new_password_ui_input_confirm_password", "abcde"));
        // Only lengths count here: abcdef and abcdeg differ, yet they enable submit.
        assertTrue(enabledAfter("tv_set_new_password_ui_submit", "et_set_new_password_ui_input_confirm_password", "abcdeg"));
        // The String overload opens SetNewPasswordPage; confirming with empty fields shows the
        // error hint, and any typing hides it again.
        AuthFlowHelper.showSetNewPassword(activity, "old123", callback);
        click("tv_set_password_modify_ui_confirm");
        assertEquals(View.VISIBLE, view("tv_set_password_modify_error_hint").getVisibility());
        type("et_set_password_modify_ui_input_password", "a");
        assertEquals(View.INVISIBLE, view("tv_set_password_modify_error_hint").getVisibility());
    }

    @Test
    public void smsCountdownHoldsTheCodeButton() throws Exception {
        open("login_ui");
        click("tv_login_ui_register_account");
        type("et_register_ui_input_phone_number", PHONE);
        // A Wait reply with Wait set to 2 starts a two-second countdown.
        new RegisterSendCodeCallback(RegisterPage.getInstance())
                .onSuccess(json("{Header:{RetCode:0},Result:'Wait',Wait:2,Msg:'请稍后再试'}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" | 请稍后再试", answer());
        assertEquals("2秒后重新获取", text("tv_register_ui_verification_code"));
        // During the countdown, a valid phone still leaves the code button disabled.
        assertFalse(enabledAfter("tv_register_ui_verification_code", "et_register_ui_input_phone_number", "13900139000"));
        // idleFor advances the main looper's clock, moving the countdown on by one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reattaching the singleton page keeps its running countdown.
        AuthFlowHelper.showRegister(activity);
        assertEquals("1秒后重新获取", text("tv_register_ui_verification_code"));
        assertFalse(view("tv_register_ui_verification_code").isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // When the countdown ends, the button text resets and the button is enabled again.
        assertEquals("点击获取", text("tv_register_ui_verification_code"));
        assertTrue(view("tv_register_ui_verification_code").isEnabled());
    }

    @Test
    public void loginAnswers() throws Exception {
        open("login_ui");
        LoginCallback login = new LoginCallback(LoginPage.getInstance());
        // A nonzero RetCode with a message shows that message.
        login.onSuccess(json("{Header:{RetCode:1,ErrMsg:'账号或密码错误'}}"));
        assertEquals(" | 账号或密码错误", answer());
        login.onSuccess(json("{Header:{RetCode:2,ErrMsg:''}}"));
        assertEquals(" | " + NO_NET, answer());
        // Without a Header, the Msg field is shown.
        login.onSuccess(json("{Msg:'服务维护中'}"));
        assertEquals(" | 服务维护中", answer());
        // A request failure reports fail and leaves the dialog open.
        login.onFailure(json("{retcode:-1}"));
        assertEquals("fail | ", answer());
        assertTrue(dialog.isShowing());
        // RetCode 0 reports success and closes the dialog.
        login.onSuccess(json("{Header:{RetCode:0},Name:'" + PHONE + "',Token:'t'}"));
        assertEquals("ok LoginResponse | 登录成功", answer());
        assertFalse(dialog.isShowing());
        open("login_ui");
        // RetCode 5521 also reports fail, but unlike a request failure it closes the dialog.
        new LoginCallback(LoginPage.getInstance()).onSuccess(json("{Header:{RetCode:5521}}"));
        assertEquals("fail | ", answer());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void verifyPasswordAnswers() throws Exception {
        open("login_ui");
        ModifyPasswordPage page = new ModifyPasswordPage(activity, callback);
        page.show();
        VerifyPasswordCallback verify = new VerifyPasswordCallback(page);
        verify.onSuccess(json("{Header:{RetCode:1,ErrMsg:'原密码错误'}}"));
        assertEquals(" | 原密码错误", answer());
        // This reply's answer is not checked; the next assertion follows the RetCode 0 reply,
        // which shows no message and reveals the set-password part.
        verify.onSuccess(json("{Header:{RetCode:1,ErrMsg:''}}"));
        verify.onSuccess(json("{Header:{RetCode:0}}"));
        assertEquals(" | ", answer());
        assertEquals(View.VISIBLE, view("rl_set_password_modify_layout").getVisibility());
        verify.onSuccess(json("{}"));
        assertEquals(" | " + NO_NET, answer());
        // RetCode 6004 counts as success: the callback gets a VerifyPasswordResponse with the
        // header message, and the dialog closes.
        verify.onSuccess(json("{Header:{RetCode:6004,ErrMsg:'账号无需密码'}}"));
        assertEquals("ok VerifyPasswordResponse | 账号无需密码", answer());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void setPasswordAnswers() throws Exception {
        open("login_ui");
        // The callback is built for a modify page that is never shown.
        ResponseCallback set = new SetPasswordCallback(new SetNewPasswordPage(activity, "old123", callback));
        set.onSuccess(json("{Header:{RetCode:1,ErrMsg:'密码至少需要6位'}}"));
        assertEquals(" | 密码至少需要6位", answer());
        set.onSuccess(json("{}"));
        assertEquals(" | " + NO_NET, answer());
        set.onFailure(json("{retcode:-1}"));
        assertEquals("fail | ", answer());
        set.onSuccess(json("{Header:{RetCode:0}}"));
        // Success answers with a RegisterResponse and closes the dialog.
        assertEquals("ok RegisterResponse | 密码设置成功", answer());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void smsCodeAnswers() throws Exception {
        open("login_ui");
        // Both singleton pages are attached before their callbacks are built.
        AuthFlowHelper.showRegister(activity);
        AuthFlowHelper.showRetrievePassword(activity);
        RegisterPage register = RegisterPage.getInstance();
        RetrievePasswordPage retrieve = RetrievePasswordPage.getInstance();
        // The send callbacks of both flows must treat errors, empty replies and request failures
        // alike.
        for (ResponseCallback send : new ResponseCallback[]{
                new RegisterSendCodeCallback(register), new RetrievePasswordSendCallback(retrieve)}) {
            send.onSuccess(json("{Header:{RetCode:1,ErrMsg:'该手机号已注册'}}"));
            assertEquals(" | 该手机号已注册", answer());
            send.onSuccess(json("{}"));
            assertEquals(" | " + NO_NET, answer());
            send.onFailure(json("{retcode:-1}"));
            assertEquals("fail | ", answer());
        }
        // The verify callbacks show the header message when RetCode is nonzero or Verify is
        // missing, and Verify's Msg for FAIL and Expired.
        for (ResponseCallback verify : new ResponseCallback[]{
                new RegisterVerifyCallback(register), new RetrievePasswordVerifyCallback(retrieve)}) {
            verify.onSuccess(json("{Header:{RetCode:1,ErrMsg:'请求格式错误'}}"));
            assertEquals(" | 请求格式错误", answer());
            verify.onSuccess(json("{Header:{RetCode:0,ErrMsg:'没有结果'}}"));
            assertEquals(" | 没有结果", answer());
            verify.onSuccess(json("{Header:{RetCode:0},Verify:{Result:'FAIL',Msg:'验证码错误'}}"));
            assertEquals(" | 验证码错误", answer());
            verify.onSuccess(json("{Header:{RetCode:0},Verify:{Result:'Expired',Msg:'验证码已过期'}}"));
            assertEquals(" | 验证码已过期", answer());
            verify.onFailure(json("{retcode:-1}"));
            assertEquals("fail | ", answer());
            // Result OK moves on to the set-new-password part.
            verify.onSuccess(json("{Header:{RetCode:0},Verify:{Result:'OK'}}"));
            assertEquals(View.VISIBLE, view("rl_set_new_password_layout").getVisibility());
            // Back to the login page before the next flow's pass.
            LoginPage.getInstance().show();
        }
    }
}
