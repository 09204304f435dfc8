/*
 * Walks one player through the whole account dialog against a local AccountServer. The player
 * registers a phone with an SMS code, signs in, changes the password from the switch-account
 * layout and retrieves it, then signs in with the previous password and the retrieved one. Each
 * step only types into and taps named views, and click waits for each network answer before the
 * next step. toasts and answers are counters shared by click and the callback; the final check
 * only needs at least five callback answers.
 */
package com.fentenix.account.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentenix.SdkEnvironment;
import com.fentenix.account.ui.LoginPage;
import com.fentenix.account.ui.ModifyPasswordPage;
import com.fentenix.account.user.auth.net.ProtocolClient;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.stub.AccountServer;
import com.fentenix.ui.res.ResourceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game's part: its activity opens the account dialog and the player registers, signs in, changes and retrieves the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountExample {
    private static final String PHONE = "13912345678";
    private Activity activity;
    /**
     * Number of toasts already printed, so click prints only newer ones.
     */
    private int toasts;
    private int answers;

    /**
     * Counts every answer, success or failure, and prints the response type and RetCode.
     */
    private final IAuthCallback callback = new IAuthCallback() {
        @Override
        public void onSuccess(Response response) {
            answers++;
            System.out.println("  callback onSuccess " + response.getClass().getSimpleName()
                    + " RetCode=" + response.getmHeader().RetCode);
        }

        @Override
        public void onFail(JSONObject json) {
            answers++;
            System.out.println("  callback onFail " + json);
        }
    };

    @Test
    public void playerGoesThroughTheAccountDialog() throws Exception {
        AccountServer server = new AccountServer();
        // The address must be set before the first request, since ProtocolClient reads it on each
        // post.
        System.setProperty(ProtocolClient.SERVER_SETTING, server.getAddress());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // SdkEnvironment supplies the context that RequestManager uses for every request.
        SdkEnvironment.getInstance().init(activity);
        System.out.println("account stand-in at " + server.getAddress());

        System.out.println("register " + PHONE);
        LoginPage.getInstance().open(activity, 720, "login_ui", callback);
        click("tv_login_ui_register_account");
        type("et_register_ui_input_phone_number", PHONE);
        click("tv_register_ui_verification_code");
        System.out.println("  code button: " + text("tv_register_ui_verification_code")
                + " (stand-in wait " + AccountServer.WAIT_SECONDS + " s), SMS code " + server.getSmsCode("register", PHONE));
        // The SMS code is read back from the server, looked up by purpose and phone.
        type("et_register_ui_input_verification_code", server.getSmsCode("register", PHONE));
        click("tv_register_ui_next_step");
        type("et_set_new_password_ui_input_password", "first123");
        type("et_set_new_password_ui_input_confirm_password", "first123");
        click("tv_set_new_password_ui_submit");

        System.out.println("sign in");
        signIn(PHONE, "first123");

        System.out.println("change the password (account centre)");
        LoginPage.getInstance().open(activity, 720, "switch_account_ui", callback);
        // The password change starts from a page shown over the switch-account layout; the first
        // tap checks the old password, and the second sets the new one.
        new ModifyPasswordPage(activity, callback).show();
        type("et_modify_password_ui_input_password", "first123");
        click("tv_modify_password_ui_confirm");
        type("et_set_password_modify_ui_input_password", "second123");
        type("et_set_password_modify_ui_input_password_repeat", "second123");
        click("tv_set_password_modify_ui_confirm");

        System.out.println("retrieve the password");
        LoginPage.getInstance().open(activity, 720, "login_ui", callback);
        click("tv_login_ui_forgot_password");
        type("et_retrieve_password_ui_input_phone_number", PHONE);
        click("tv_retrieve_password_ui_verification_code");
        type("et_retrieve_password_ui_input_verification_code", server.getSmsCode("retrieve", PHONE));
        click("tv_retrieve_password_ui_next_step");
        type("et_set_new_password_ui_input_password", "third123");
        type("et_set_new_password_ui_input_confirm_password", "third123");
        click("tv_set_new_password_ui_submit");

        System.out.println("sign in with the old password, then the retrieved one");
        // Retrieval replaced second123, so this sign-in is expected to be refused; only the answer
        // count is checked.
        signIn(PHONE, "second123");
        signIn(PHONE, "third123");
        server.stop();
        // Successes and failures both count, so this checks that answers arrived, not that they
        // succeeded.
        assertTrue(answers >= 5);
    }

    private void signIn(String account, String password) throws InterruptedException {
        // A successful sign-in closes the dialog, so it is reopened with the login layout before
        // typing.
        if (LoginPage.getInstance().getDialog() == null || !LoginPage.getInstance().getDialog().isShowing()) {
            LoginPage.getInstance().open(activity, 720, "login_ui", callback);
        }
        type("et_login_ui_input_account", account);
        type("et_login_ui_input_password", password);
        click("tv_login_ui_click_btn");
    }

    private View view(String name) {
        // Every view is looked up inside LoginPage's current view, so the id must belong to the
        // page now shown.
        return LoginPage.getInstance().getView().findViewById(ResourceHelper.getId(activity, name));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    /**
     * setText fires the fields' text watchers, which update the buttons' enabled states as real
     * typing would.
     */
    private void type(String name, String text) {
        ((TextView) view(name)).setText(text);
    }

    /** Taps the view, waits for the loading dialog to close (the stand-in answered), prints new toasts. */
    private void click(String name) throws InterruptedException {
        // The log marks taps on disabled views.
        System.out.println(" tap " + name + (view(name).isEnabled() ? "" : " (disabled)"));
        view(name).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Waits up to 500 × 10 ms, about 5 s, while a loading dialog other than the login dialog
        // is showing; idling the main looper lets posted answers run.
        for (int i = 0; i < 500 && loading != null && loading.isShowing() && loading != LoginPage.getInstance().getDialog(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A toast is printed only if it is newer than the last one printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
