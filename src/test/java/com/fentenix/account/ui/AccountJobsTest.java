/*
 * Runs whole account jobs against the AccountServer from AccountTestBase: signing in through the
 * switch-account layout, registering, retrieving a password and modifying one. Each job is
 * confirmed by a later sign-in. Each check compares answer(), whose expected strings pair the
 * callback outcome on the left with the message shown on the right.
 */
package com.fentenix.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.fentenix.account.user.auth.net.ProtocolClient;
import com.fentenix.stub.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountTestBase {

    @Test
    public void switchAccountSignsIn() throws Exception {
        server.addAccount(PHONE, "secret1");
        open("switch_account_ui");
        assertEquals("切换账号", text("tv_login_ui_title"));
        // The switch-account layout hides the register and forgot-password links.
        assertEquals(View.GONE, view("tv_login_ui_register_account").getVisibility());
        assertEquals(View.GONE, view("tv_login_ui_forgot_password").getVisibility());
        type("et_login_ui_input_account", PHONE);
        type("et_login_ui_input_password", "secret1");
        click("tv_login_ui_click_btn");
        assertEquals("ok LoginResponse | 登录成功", answer());
        // A successful sign-in closes the dialog.
        assertFalse(dialog.isShowing());
        assertEquals(" | 账号或密码错误", signIn("secret2"));
        // Pointing the address at a port with no server makes the request itself fail, which takes
        // the callback's failure path.
        System.setProperty(ProtocolClient.SERVER_SETTING, "http://127.0.0.1:1");
        assertEquals("fail | ", signIn("secret1"));
    }

    @Test
    public void registerMakesAPhoneAccount() throws Exception {
        open("login_ui");
        click("tv_login_ui_register_account");
        type("et_register_ui_input_phone_number", PHONE);
        click("tv_register_ui_verification_code");
        // After sending, the code button counts down from the server's wait time.
        assertEquals(AccountServer.WAIT_SECONDS + "秒后重新获取", text("tv_register_ui_verification_code"));
        type("et_register_ui_input_verification_code", server.getSmsCode("register", PHONE));
        click("tv_register_ui_next_step");
        setPassword("newpass1");
        assertEquals("ok RegisterResponse | 密码设置成功", answer());
        assertEquals("ok LoginResponse | 登录成功", signIn("newpass1"));
    }

    @Test
    public void forgotLinkRetrievesThePassword() throws Exception {
        server.addAccount(PHONE, "forgot1");
        open("login_ui");
        click("tv_login_ui_forgot_password");
        type("et_retrieve_password_ui_input_phone_number", PHONE);
        click("tv_retrieve_password_ui_verification_code");
        type("et_retrieve_password_ui_input_verification_code", server.getSmsCode("retrieve", PHONE));
        click("tv_retrieve_password_ui_next_step");
        setPassword("found12");
        assertEquals("ok RegisterResponse | 密码设置成功", answer());
        assertEquals("ok LoginResponse | 登录成功", signIn("found12"));
    }

    @Test
    public void modifyChecksTheOldPasswordThenSetsTheNewOne() throws Exception {
        server.addAccount(PHONE, "before1");
        // Signing in first gives ProtocolClient the token that the password check and change send.
        assertEquals("ok LoginResponse | 登录成功", signIn("before1"));
        open("login_ui");
        // The modify page is shown over the login dialog opened just before.
        new ModifyPasswordPage(activity, callback).show();
        type("et_modify_password_ui_input_password", "before1");
        click("tv_modify_password_ui_confirm");
        type("et_set_password_modify_ui_input_password", "after12");
        type("et_set_password_modify_ui_input_password_repeat", "after12");
        click("tv_set_password_modify_ui_confirm");
        assertEquals("ok RegisterResponse | 密码设置成功", answer());
        // The old password must now be refused and the new one accepted.
        assertEquals(" | 账号或密码错误", signIn("before1"));
        assertEquals("ok LoginResponse | 登录成功", signIn("after12"));
    }

    private void setPassword(String password) throws InterruptedException {
        // Both fields get the same text of at least six characters, so the submit length rule is
        // met.
        type("et_set_new_password_ui_input_password", password);
        type("et_set_new_password_ui_input_confirm_password", password);
        click("tv_set_new_password_ui_submit");
    }
}
