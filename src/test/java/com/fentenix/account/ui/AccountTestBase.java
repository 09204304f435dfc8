/*
 * Shared fixture for tests of the account dialog. Each test gets a fresh local AccountServer whose
 * address is published through a system property, plus a Robolectric activity with the SDK
 * environment bound to it. Subclasses open the login page, fill in and tap views looked up by
 * resource name, and then call answer(). answer() drains the callback events and the newest toast
 * into one string. click() must come before answer(), because it idles the main looper until the
 * loading dialog closes, and that is when queued results reach the callback.
 */
package com.fentenix.account.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentenix.SdkEnvironment;
import com.fentenix.account.user.auth.AuthFlowHelper;
import com.fentenix.account.user.auth.net.ProtocolClient;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.stub.AccountServer;
import com.fentenix.ui.res.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The game's side of the account dialog: its activity, its IAuthCallback, the stand-in server. */
abstract class AccountTestBase {
    static final String PHONE = "13800138000";
    AccountServer server;
    Activity activity;
    Dialog dialog;
    /**
     * Filled by callback in arrival order and emptied by every answer() call, so each answer
     * covers only what happened since the one before.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Toast count already reported. If the count goes from 2 to 3, answer() returns the third
     * toast's text and stores 3, so the same toast is never reported twice.
     */
    private int toasts;
    final IAuthCallback callback = new IAuthCallback() {
        @Override
        public void onSuccess(Response response) {
            events.add("ok " + response.getClass().getSimpleName());
        }

        @Override
        public void onFail(JSONObject json) {
            events.add("fail");
        }
    };

    @Before
    public void start() throws Exception {
        server = new AccountServer();
        // Published before any login request can be made, so requests reach this test's server
        // rather than one left over from an earlier test.
        System.setProperty(ProtocolClient.SERVER_SETTING, server.getAddress());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnvironment.getInstance().init(activity);
    }

    @After
    public void stop() {
        // Runs after every test, including failing ones, so the next test starts without an open
        // auth flow or a bound port.
        AuthFlowHelper.close(activity);
        server.stop();
    }

    void open(String uiType) {
        LoginPage.getInstance().open(activity, 720, uiType, callback);
        // Kept so that view lookups search the login page's dialog window rather than the
        // activity.
        dialog = LoginPage.getInstance().getDialog();
    }

    View view(String name) {
        // Ids are resolved by name at run time, so callers pass layout names such as
        // et_login_ui_input_account instead of R constants.
        return dialog.findViewById(ResourceHelper.getId(activity, name));
    }

    String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    void type(String name, String text) {
        ((TextView) view(name)).setText(text);
    }

    /** Taps the view and waits until the loading dialog closes (the stand-in has answered). */
    void click(String name) throws InterruptedException {
        view(name).performClick();
        // After the tap, the newest dialog is taken as the loading dialog. If the tap opened none,
        // it is the login dialog itself and the loop ends at once.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Gives up after 500 rounds of 10 ms, about five seconds, without failing; the caller's
        // assertion on answer() reports the problem.
        for (int i = 0; i < 500 && loading != dialog && loading.isShowing(); i++) {
            Thread.sleep(10);
            // Runs tasks queued on the main looper, which is how posted results and dialog
            // dismissals are delivered in a Robolectric test.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    String signIn(String password) throws InterruptedException {
        open("login_ui");
        type("et_login_ui_input_account", PHONE);
        type("et_login_ui_input_password", password);
        click("tv_login_ui_click_btn");
        return answer();
    }

    /** What the game heard since the last call: its callbacks, then " | " and the latest new toast. */
    String answer() {
        String toast = ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : "";
        toasts = ShadowToast.shownToastCount();
        // Callbacks are joined by commas in arrival order. For example, one success and one new
        // toast give "ok X | toast text", and nothing heard gives " | ".
        String heard = String.join(", ", events) + " | " + toast;
        events.clear();
        return heard;
    }

    static JSONObject json(String text) throws JSONException {
        return new JSONObject(text);
    }
}
