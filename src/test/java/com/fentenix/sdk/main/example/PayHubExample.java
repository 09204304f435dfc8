/*
 * Sample run of the pay hub against a local PayServer: one startPay, one startCharge and one
 * gotoCharge, each followed by a wait for the next handler message. It then prints the charge
 * types that CashierPricing holds. Each message is printed with what, obj and sign, where sign is
 * empty when absent. Nothing is asserted, and waitMessages gives up after about three seconds
 * without failing, so a missing message shows only as a shorter printout.
 */
package com.fentenix.sdk.main.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fentenix.SdkEnvironment;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.sdk.main.SdkMainPayHub;
import com.fentenix.stub.PayServer;
import com.fentenix.stub.StubPayChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's part: pay an order, recharge, then ask for the charge list; prints every handler message. */
@RunWith(RobolectricTestRunner.class)
public class PayHubExample {
    /**
     * Running total of handler messages, compared by waitMessages against the growing targets 1, 2
     * and 3.
     */
    private int messages;

    @Test
    public void payAndCharge() throws Exception {
        PayServer server = new PayServer();
        // Published before the hub makes any request, so it talks to this server.
        System.setProperty(HttpReqTask.PAY_SERVER_SETTING, server.getUrl());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnvironment.getInstance().init(game);
        SdkMainPayHub hub = SdkMainPayHub.getInstance();
        hub.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages++;
                System.out.println("handler: " + msg.what + " " + msg.obj + " " + msg.getData().getString("sign", ""));
            }
        });

        hub.startPay(game, new OrderBean("T20240001", payType(4, "爱贝币", "aibeibi")), 0);
        waitMessages(1);
        hub.startCharge(game, new OrderBean("T20240002", payType(1, "支付宝", "alipay")));
        waitMessages(2);
        hub.gotoCharge(game);
        waitMessages(3);
        // Filled by gotoCharge, so it is read only after that call's message has arrived.
        for (PayTypesSchema type : CashierPricing.getInstance().getPayTypes()) {
            System.out.println("charge type: " + type.ID + " " + type.Name + " " + type.Key);
        }
        // Releases the hub singleton before the server stops.
        hub.onDestroy();
        server.stop();
    }

    private static PayTypesSchema payType(int id, String name, String key) {
        PayTypesSchema type = new PayTypesSchema();
        type.ID = id;
        type.Name = name;
        type.Key = key;
        // Routes every type to StubPayChannel.
        type.Entry = StubPayChannel.class.getName();
        return type;
    }

    private void waitMessages(int count) throws InterruptedException {
        for (int i = 0; i < 300 && messages < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
