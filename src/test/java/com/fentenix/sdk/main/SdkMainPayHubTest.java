/*
 * Drives SdkMainPayHub end to end over HTTP. Requests go to a scripted PayServer by default, or to
 * a JDK HttpServer whose JSON answer for each path a test can swap between calls. Results arrive
 * as Messages on a main-looper Handler, which records what and obj into msgs and the sign extra
 * into signs. waitMsgs and waitFor idle the looper until enough messages are in.
 * StubPayChannel.setPay decides whether the stub channel reports payment, installWeChat adds the
 * client package the hub checks for, and tearDown resets the shared singleton state.
 */
package com.fentenix.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.fentenix.SdkEnvironment;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.stub.PayServer;
import com.fentenix.stub.StubPayChannel;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkMainPayHubTest {
    private final List<String> msgs = new ArrayList<>();
    private final List<String> signs = new ArrayList<>();
    /**
     * Maps each path to the JSON the fake server sends. It is concurrent because the server's
     * thread reads it while the test thread writes.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Holds the last request body per path, written by the server thread, so tests can check what
     * the hub queried.
     */
    private final Map<String, String> asked = new ConcurrentHashMap<>();
    private Activity game;
    private SdkMainPayHub hub;
    private PayServer server;
    /**
     * Created lazily by the first fake() call and stays null in tests that only use PayServer.
     */
    private HttpServer fake;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnvironment.getInstance().init(game);
        hub = SdkMainPayHub.getInstance();
        // Keeps msgs and signs aligned by index: every message adds one entry to each, with null
        // when no sign extra is set.
        hub.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                msgs.add(msg.what + ":" + msg.obj);
                signs.add(msg.getData().getString("sign"));
            }
        });
        server = new PayServer();
        System.setProperty(HttpReqTask.PAY_SERVER_SETTING, server.getUrl());
    }

    @After
    public void tearDown() {
        IPayLoadingDialog.dismissDialog();
        hub.onDestroy();
        // setPay is a static setter, so it is cleared here or the next test would inherit a paying
        // channel.
        StubPayChannel.setPay(false);
        server.stop();
        if (fake != null) {
            fake.stop(0);
        }
    }

    @Test
    public void payAnOrderUnpaidThenPaid() {
        // With the channel not paying, the first result is a cancel. After setPay(true) the server
        // still holds the order as unpaid, and only after markPaid does a restart report success.
        hub.startPay(game, new OrderBean("T1", type(1, "alipay")), 0);
        waitMsgs(1);
        StubPayChannel.setPay(true);
        hub.restartPay(game);
        waitMsgs(2);
        server.markPaid("T1");
        hub.restartPay(game);
        waitMsgs(3);
        assertEquals(List.of("90504:支付已取消", "90502:订单未支付", "90500:支付成功"), msgs);
        // Because signs is aligned with msgs, index 2 is the sign of the success message, built as
        // a query string of transid, orderid and result.
        assertEquals("transid=T1&orderid=O3&result=0", signs.get(2));
    }

    @Test
    public void rechargeThenChargeList() {
        StubPayChannel.setPay(true);
        hub.startCharge(game, new OrderBean("T2", type(1, "alipay")));
        waitMsgs(1);
        server.markPaid("T2");
        hub.restartCharge(game);
        waitMsgs(2);
        hub.gotoCharge(game);
        waitMsgs(3);
        assertEquals(List.of("90504:订单未支付", "90300:充值成功", "90301:true"), msgs);
        // gotoCharge loads the charge list into CashierPricing: four pay types, with "wx" second.
        assertEquals(4, CashierPricing.getInstance().getPayTypes().size());
        assertEquals("wx", CashierPricing.getInstance().getPayTypes().get(1).Key);
    }

    @Test
    public void webPayReportsEachStatus() {
        hub.startPay(game, new OrderBean("T3", type(3, "unionpay")), 0);
        WebActivity web = openWebPay();
        // The first web page is inline HTML naming order O1 as unpaid, not a loaded URL.
        assertTrue(shadowOf(web.webView).getLastLoadDataWithBaseURL().data.contains("订单 O1 未支付"));
        // Each status gives exactly one message, awaited one at a time: 0 gives 90502 unpaid, 2
        // gives 90504 cancelled, and 1 gives 90502 failure. The back press then adds a seventh.
        for (int status : new int[] {0, 2, 3, 4, 5, 1}) {
            web.payResult(status);
            waitMsgs(msgs.size() + 1);
        }
        web.onBackPressed();
        waitMsgs(7);
        assertEquals(List.of("90502:订单未支付", "90504:支付已取消", "90502:该支付渠道正在维护，请选择其他支付方式",
                "90601:请安装新版客户端后再支付", "90602:没有安装微信客户端，请安装后再支付", "90502:支付失败",
                "90504:支付已取消"), msgs);

        installWeChat();
        hub.startPay(game, new OrderBean("T4", type(2, "wx")), 0);
        web = openWebPay();
        // With the client package installed, type 2 loads the server's page URL directly.
        assertEquals(server.getUrl() + "/web?OT=O2", shadowOf(web.webView).getLastLoadedUrl());
        shadowOf(game.getApplication()).checkActivities(true);
        assertTrue(web.webView.getWebViewClient().shouldOverrideUrlLoading(web.webView, "alipays://pay"));
        shadowOf(game.getPackageManager()).removePackage("com.tencent.mm");
        web.webView.getWebViewClient().shouldOverrideUrlLoading(web.webView, "weixin://pay");
        waitMsgs(9);
        assertEquals(List.of("90601:请安装新版客户端后再支付", "90602:没有安装微信客户端，请安装后再支付"), msgs.subList(7, 9));
    }

    @Test
    public void orderAnsweredWithPayment() throws Exception {
        // With Invoke NO, the hub goes straight to /query carrying the OT from the order answer,
        // and the query's AppRespSign becomes the message's sign extra.
        fake("/query", "{'Header':{'RetCode':0},'PayResult':'PAY_SUCCESS','AppRespSign':'sign1'}");
        fake("/order", "{'Header':{'RetCode':0},'Invoke':'NO','TT':'T5','OT':'X1'}");
        hub.startPay(game, new OrderBean("T5", type(1, "alipay")), 0);
        waitMsgs(1);
        assertTrue(asked.get("/query").contains("\"OT\":\"X1\""));
        assertEquals("sign1", signs.get(0));
        // An SDK invoke with an empty PayParam yields the maintenance message.
        fake("/order", "{'Header':{'RetCode':0},'Invoke':'SDK','PayParam':''}");
        hub.restartPay(game);
        waitMsgs(2);
        // A complete SDK invoke reaches the stub channel, which is not paying after tearDown's
        // reset, so the result is a cancel.
        fake("/order", "{'Header':{'RetCode':0},'Invoke':'SDK','PayParam':'orderid=X2','ID':'X2','Channel':'c1'}");
        hub.restartPay(game);
        waitMsgs(3);
        fake("/order", "{'Header':{'RetCode':0},'Invoke':'SDK','PayParam':'orderid=X3','ID':'X3','Channel':'c2'}");
        PayTypesSchema broken = type(1, "alipay");
        // An Entry that names no loadable class yields the load-failed message rather than an
        // exception.
        broken.Entry = "com.example.NoSuchChannel";
        hub.startPay(game, new OrderBean("T5", broken), 0);
        waitMsgs(4);
        assertEquals(List.of("90500:支付成功", "90502:该支付渠道正在维护，请选择其他支付方式", "90504:支付已取消",
                "90502:支付方式加载失败，请选择其他支付方式"), msgs);
        // A WEB invoke opens WebActivity with PayParam passed as the PARAM_URL extra.
        fake("/order", "{'Header':{'RetCode':0},'Invoke':'WEB','PayParam':'" + server.getUrl() + "/web?OT=X4'}");
        hub.restartPay(game);
        assertEquals(server.getUrl() + "/web?OT=X4", openWebPay().getIntent().getStringExtra("PARAM_URL"));
    }

    @Test
    public void orderAnsweredWithError() throws Exception {
        fake("/query", "{'Header':{'RetCode':0},'PayResult':'PAY_SUCCESS'}");
        // RetCode 5513 still leads to a query carrying both TT and OT, and the query's PAY_SUCCESS
        // gives 90500.
        fake("/order", "{'Header':{'RetCode':5513,'ErrMsg':'处理中'},'OT':'X6'}");
        hub.startPay(game, new OrderBean("T6", type(1, "alipay")), 0);
        waitMsgs(1);
        assertTrue(asked.get("/query").contains("\"TT\":\"T6\""));
        assertTrue(asked.get("/query").contains("\"OT\":\"X6\""));
        // Other nonzero codes pass through with the code as what and ErrMsg as obj, for example
        // "6201:e6201".
        fake("/order", "{'Header':{'RetCode':6201,'ErrMsg':'e6201'}}");
        hub.restartPay(game);
        waitMsgs(2);
        // A body that is not JSON gives the network-error message.
        fake("/order", "oops");
        hub.restartPay(game);
        waitMsgs(3);
        assertEquals(List.of("90500:支付成功", "6201:e6201", "90502:网络异常，请稍后重试"), msgs);
        // RetCode 1001 only shows ErrMsg as a toast and sends no message, so the count stays at 3.
        fake("/order", "{'Header':{'RetCode':1001,'ErrMsg':'不支持的支付方式'}}");
        hub.restartPay(game);
        waitFor(() -> "不支持的支付方式".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, msgs.size());
    }

    @Test
    public void answer5512AsksToPayAgainOrQuery() throws Exception {
        // PAY_WAIT makes the query report 90502 with the header's ErrMsg as the text.
        fake("/query", "{'Header':{'RetCode':0,'ErrMsg':'未支付'},'PayResult':'PAY_WAIT'}");
        fake("/order", "{'Header':{'RetCode':0},'Invoke':'NO','TT':'T7','OT':'X7'}");
        hub.startPay(game, new OrderBean("T7", type(1, "alipay")), 0);
        waitMsgs(1);
        // RetCode 5512 shows a dialog instead of sending a message. Its negative button runs a
        // query and its positive button places the order again.
        fake("/order", "{'Header':{'RetCode':5512,'ErrMsg':'上一笔订单未完成'}}");
        hub.restartPay(game);
        AlertDialog dialog = waitDialog(null);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitMsgs(2);
        hub.restartPay(game);
        // Passing the old dialog makes the wait hold out for a new instance, so the dismissed one
        // cannot satisfy it.
        dialog = waitDialog(dialog);
        // Swapped before the tap so that the repeated order is answered with 5515.
        fake("/order", "{'Header':{'RetCode':5515,'ErrMsg':'again'}}");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitMsgs(3);
        assertEquals(List.of("90502:未支付", "90502:未支付", "5515:again"), msgs);
    }

    @Test
    public void weChatAndQQNeedTheirClients() throws Exception {
        // Any order request would be answered with 5515; asked stays empty until the client is
        // installed, showing that the client check comes before any request.
        fake("/order", "{'Header':{'RetCode':5515,'ErrMsg':'ordered'}}");
        hub.startPay(game, new OrderBean("T8", type(2, "wx")), 0);
        assertEquals("没有安装微信客户端，请安装后再支付", dialogMessage(ShadowAlertDialog.getLatestAlertDialog()));
        hub.startCharge(game, new OrderBean("T8", type(2, "qq")));
        assertEquals("没有安装QQ客户端，请安装后再支付", dialogMessage(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(asked.isEmpty());
        installWeChat();
        hub.startPay(game, new OrderBean("T8", type(2, "wx")), 0);
        waitMsgs(1);
        assertEquals(List.of("5515:ordered"), msgs);
    }

    @Test
    public void cancelOfCardPayTypesIsSilent() {
        // For the gc and tc keys a cancel sends no message. The test only waits until a newer
        // dialog replaces the loading one and is no longer showing.
        for (String key : new String[] {"gc", "tc"}) {
            hub.startPay(game, new OrderBean("T9", type(5, key)), 0);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertEquals("正在充值…", shadowOf((ProgressDialog) loading).getMessage().toString());
            waitFor(() -> ShadowDialog.getLatestDialog() != loading && !ShadowDialog.getLatestDialog().isShowing());
        }
        installWeChat();
        // The same type id with key "wx" does report, so the silence depends on the key, not the
        // id.
        hub.startPay(game, new OrderBean("T9", type(5, "wx")), 0);
        waitMsgs(1);
        assertEquals(List.of("90502:订单未支付"), msgs);
    }

    /**
     * Routes every type to StubPayChannel through Entry; Name repeats Key.
     */
    private static PayTypesSchema type(int id, String key) {
        PayTypesSchema type = new PayTypesSchema();
        type.ID = id;
        type.Name = key;
        type.Key = key;
        type.Entry = StubPayChannel.class.getName();
        return type;
    }

    private void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    private WebActivity openWebPay() {
        // Waits for the hub to start an activity, then builds WebActivity from that same intent so
        // its extras arrive.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private AlertDialog waitDialog(AlertDialog previous) {
        // Requires both a new instance and the unfinished-order message; pass null for the first
        // wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && "上一笔订单未完成".equals(dialogMessage(ShadowAlertDialog.getLatestAlertDialog())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String dialogMessage(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void fake(String path, String answer) throws Exception {
        // Answers are written with single quotes for readability and turned into double quotes
        // here; a later call for the same path replaces the earlier answer.
        answers.put(path, answer.replace('\'', '"'));
        if (fake == null) {
            // Port 0 picks a free loopback port. The server is built once per test and kept, so
            // later calls only change answers.
            fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            fake.createContext("/", exchange -> {
                String p = exchange.getRequestURI().getPath();
                asked.put(p, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                byte[] body = answers.get(p).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            fake.start();
            // From here on, the hub's pay requests go to this server instead of PayServer.
            System.setProperty(HttpReqTask.PAY_SERVER_SETTING, "http://" + fake.getAddress().getHostString() + ":" + fake.getAddress().getPort());
        }
    }

    private void waitMsgs(int count) {
        waitFor(() -> msgs.size() >= count);
    }

    private static void waitFor(BooleanSupplier done) {
        // Up to 500 rounds of a 10 ms sleep plus a looper idle, about five seconds, then fails
        // with "timed out" if the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that waitFor and its callers need no throws clause.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
