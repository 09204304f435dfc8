/*
 * Walks through the calls a Unity game makes and prints each step instead of asserting. It
 * configures AppPayUtils with a callback, opens the pay sheet with onPay, picks the second pay
 * type and submits, then calls getAllOrders. The order is never marked paid on the server, and the
 * plugin is never told to pay. So the first callback is whatever failure the sheet reports, and
 * the restore step gets nothing.
 */
package com.pelrorix.ipay.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelrorix.ipay.AppPayUtils;
import com.pelrorix.ipay.IPayCallback;
import com.pelrorix.stub.GamePayServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Unity's part: config, onPay for a product, WeChat picked on the pay sheet, then getAllOrders (restore). */
@RunWith(RobolectricTestRunner.class)
public class UnityPurchaseExample {
    /**
     * Callbacks add to this list while waitFor reads it, hence a copy-on-write list.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Test
    public void buyAndRestore() throws Exception {
        System.out.println("game pay server stand-in at " + GamePayServer.start().getAddress());
        AppPayUtils.instance = null; // a fresh game start
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "server1" is the server name AppPayUtils is configured with; AppPayUtilsTest finds it in
        // the reward as "u1@s1".
        AppPayUtils.getObj().config(activity, "APP_ID", "APP_KEY", "server1", 1, 1001, new IPayCallback() {
            public void OnSuccess(String productId) {
                answers.add("OnSuccess(" + productId + ")");
            }

            public void OnFail(String error) {
                answers.add("OnFail(" + error + ")");
            }
        });

        // "600" is in hundredths, shown on the sheet as ￥6.00.
        AppPayUtils.getObj().onPay("player42", "gem60", "600", "60 钻石");
        waitFor(() -> view("tv_wares_order_id_aipay") != null);
        System.out.println("pay sheet: " + text("tv_wares_name_aipay") + ", order " + text("tv_wares_order_id_aipay")
                + ", ￥" + text("tv_price_aipay") + ", " + text("tv_pay_type_name1") + "/" + text("tv_pay_type_name2"));
        // Selects the second pay type shown on the sheet before the submit button is pressed.
        view("rl_list_view_item2").performClick();
        System.out.println("picked " + text("tv_pay_type_name2") + ", submit: " + text("tv_bottom_submit_btn"));
        view("tv_bottom_submit_btn").performClick();
        waitFor(() -> !answers.isEmpty());
        System.out.println("IPayCallback: " + answers);

        answers.clear();
        AppPayUtils.getObj().getAllOrders();
        waitFor(() -> !answers.isEmpty()); // unpaid: nothing comes, so this waits its full second
        System.out.println("getAllOrders -> IPayCallback: " + answers + (answers.isEmpty() ? " (no paid order to restore)" : ""));
    }

    /**
     * Waits about 1 second at most, in 100 rounds of 10 ms, idling the main looper each time. It
     * returns nothing, so a timeout is silent and the caller prints whatever has arrived.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private <T extends View> T view(String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /**
     * Assumes the view exists and is a TextView. A missing view makes getText throw a
     * NullPointerException.
     */
    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }
}
