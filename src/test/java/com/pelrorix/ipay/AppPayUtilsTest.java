/*
 * Drives AppPayUtils through whole purchases under Robolectric, against a GamePayServer started
 * for each test. onPay opens a pay sheet in the activity. The tests find the sheet's views by
 * resource name, click a pay type and submit, and let the IpaynowPlugin singleton answer.
 * IPayCallback outcomes collect in results. The server is then queried for each order's state and
 * reward. setUp clears the AppPayUtils singleton and configures it again, so no order or callback
 * carries over between tests. poll pumps the main looper while the asynchronous steps finish.
 */
package com.pelrorix.ipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.pelrorix.stub.GamePayServer;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppPayUtilsTest {
    /**
     * Callbacks add to this list while poll reads it on the test thread, so a copy-on-write list
     * is used.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private GamePayServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = GamePayServer.start();
        // Without this reset, getObj would return the instance configured by an earlier test.
        AppPayUtils.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "key1" is the app key behind the request signature, and "s1" shows up in the reward as
        // "u1@s1".
        AppPayUtils.getObj().config(activity, "app1", "key1", "s1", 3, 1001, new IPayCallback() {
            public void OnSuccess(String productId) {
                results.add("ok " + productId);
            }

            public void OnFail(String error) {
                results.add("fail " + error);
            }
        });
    }

    /**
     * Tries up to 300 times, 10 ms apart, so the wait is about 3 seconds. It idles the main looper
     * on each round so posted UI work runs. It returns the final check instead of throwing, and
     * callers wrap it in assertTrue.
     */
    private boolean poll(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    /**
     * Looks up ids by name at run time. The result is null while the view is not in the activity,
     * for example after the pay sheet closes, which the tests assert with assertNull.
     */
    private <T extends View> T view(String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** onPay until the pay sheet shows: @return its order id */
    private long openSheet(String product, String price) throws InterruptedException {
        AppPayUtils.getObj().onPay("u1", product, price, "钻石");
        assertTrue(poll(() -> view("tv_wares_order_id_aipay") != null));
        return Long.parseLong(((TextView) view("tv_wares_order_id_aipay")).getText().toString());
    }

    /**
     * Closing an open sheet reports "fail <productId>" through the callback, as the cancel test
     * expects.
     */
    private void close() {
        view("activity_title_bar_left").performClick();
    }

    /**
     * BigInteger(1, …) reads the digest as positive. %032x puts back leading zeros, giving the
     * usual 32-digit lowercase hex, e.g. a digest starting 0x0f keeps its "0f".
     */
    private String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }

    @Test
    public void paidPurchaseIsVerifiedRewardedAndReported() throws Exception {
        // The price is passed in hundredths: "600" shows as "6.00".
        long order = openSheet("gem60", "600");
        assertEquals("6.00", ((TextView) view("tv_price_aipay")).getText().toString());
        assertEquals("确认支付 ￥6.00", ((TextView) view("tv_bottom_submit_btn")).getText().toString());
        // Marking the order paid on the server and telling the plugin to pay the next order are
        // both needed for success. Plugin success alone ends in the "订单未支付" toast.
        server.setPaid(order);
        IpaynowPlugin.getInstance().payNextOrder();
        // Picking the second pay item changes the request's payChannelType from 12 to 13.
        view("rl_list_view_item2").performClick();
        view("tv_bottom_submit_btn").performClick();
        assertTrue(poll(() -> !results.isEmpty()));
        assertEquals(Arrays.asList("ok gem60"), results);
        assertEquals("u1@s1", server.getReward(order));
        assertNull(view("tv_bottom_submit_btn"));
        // The order reaches state 3 after the callback has already fired, so this is polled rather
        // than asserted at once.
        assertTrue(poll(() -> server.getState(order) == 3));
    }

    @Test
    public void cancelledPurchaseFailsAndLeavesTheOrderUnpaid() throws Exception {
        long order = openSheet("gem60", "600");
        // With no payNextOrder, the plugin answers with code 02, cancelled.
        view("tv_bottom_submit_btn").performClick();
        assertTrue(poll(() -> !results.isEmpty()));
        assertEquals(Arrays.asList("fail 02,用户取消支付"), results);
        assertTrue(IpaynowPlugin.getInstance().getLastRequest().contains("&payChannelType=12&"));
        // After a cancel the sheet stays open. A new onPay replaces it with a fresh order id,
        // which is polled for here.
        AppPayUtils.getObj().onPay("u1", "gem60", "600", "钻石");
        assertTrue(poll(() -> !String.valueOf(order).equals(((TextView) view("tv_wares_order_id_aipay")).getText().toString())));
        close();
        assertEquals(Arrays.asList("fail 02,用户取消支付", "fail gem60"), results);
        assertNull(view("tv_bottom_submit_btn"));
        // The cancelled first order stays at state 1 with an empty reward.
        assertEquals(1, server.getState(order));
        assertEquals("", server.getReward(order));
    }

    @Test
    public void restoreReportsOnlyPaidOrdersAndCompletesThem() throws Exception {
        long paid = openSheet("gem60", "600");
        close();
        long unpaid = openSheet("gem300", "3000");
        close();
        // The two close() calls added "fail" results. Those are cleared so that only restore
        // output is checked.
        results.clear();
        server.setPaid(paid);
        // The restore reports and completes only the order marked paid. The unpaid one stays at
        // state 1 and reports nothing.
        AppPayUtils.getObj().getAllOrders();
        assertTrue(poll(() -> server.getState(paid) == 3));
        assertEquals(Arrays.asList("ok gem60"), results);
        assertEquals(1, server.getState(unpaid));
    }

    @Test
    public void requestIsSortedAndSignedWithMd5OfAppKey() throws Exception {
        long order = openSheet("gem60", "600");
        view("rl_list_view_item2").performClick();
        view("tv_bottom_submit_btn").performClick();
        assertTrue(poll(() -> !results.isEmpty()));
        // The text before "&mhtSignature=" holds the key=value pairs, and the text after it is the
        // signature.
        String[] request = IpaynowPlugin.getInstance().getLastRequest().split("&mhtSignature=");
        List<String> keys = new ArrayList<>();
        for (String pair : request[0].split("&")) {
            keys.add(pair.substring(0, pair.indexOf('=')));
        }
        List<String> sorted = new ArrayList<>(keys);
        // A null comparator sorts keys in natural String order, so the assertion means the request
        // already had its keys in that order.
        sorted.sort(null);
        assertEquals(sorted, keys);
        // The signature is md5(params + "&" + md5(appKey)), so the raw key itself never enters the
        // hash.
        assertEquals(md5(request[0] + "&" + md5("key1")), request[1]);
        assertTrue(request[0].contains("appId=app1&"));
        assertTrue(request[0].contains("mhtOrderAmt=600&"));
        assertTrue(request[0].contains("mhtOrderNo=" + order + "&"));
        assertTrue(request[0].contains("payChannelType=13"));
    }

    @Test
    public void serverRefusalsShowItsMessageAndReportNothing() throws Exception {
        // Price "0" makes order creation fail. The user sees a toast, no sheet opens and no
        // callback fires.
        AppPayUtils.getObj().onPay("u1", "gem60", "0", "钻石");
        assertTrue(poll(() -> "订单生成失败".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(view("tv_bottom_submit_btn"));

        long order = openSheet("gem60", "600");
        IpaynowPlugin.getInstance().payNextOrder();
        view("tv_bottom_submit_btn").performClick();
        assertTrue(poll(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, results.size());
        assertEquals("", server.getReward(order));
    }

    @Test
    public void everyRespCodeButSuccessFailsWithCodeAndMessage() {
        for (String code : new String[] {"01", "02", "03", "99"}) {
            ResponseParams params = new ResponseParams();
            params.respCode = code;
            params.errorCode = "E1";
            params.respMsg = "原因";
            // Called directly, with no sheet open. The error text is respCode + "," + errorCode +
            // respMsg, e.g. "01,E1原因".
            AppPayUtils.getObj().onIpaynowTransResult(params);
        }
        assertEquals(Arrays.asList("fail 01,E1原因", "fail 02,E1原因", "fail 03,E1原因", "fail 99,E1原因"), results);
    }
}
