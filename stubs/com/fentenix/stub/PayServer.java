/*
 * Stand-in for the pay server (billing) that HttpReqTask talks to: an HTTP server on loopback, in memory.
 * POST /order {TT, PayType, Charge} makes an order for a known pay type (a recharge not by balance) and says how to pay it
 * (SDK plug-in, WEB page address, DAT page data, or NO call); POST /query {TT, OT} answers the order's result;
 * POST /chargelist lists the pay types that can recharge; GET /web?OT= is an order's pay page.
 * Every order stays unpaid unless a test's own markPaid(TT) marks its transaction paid.
 */
package com.fentenix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayServer {
    /** ID, Name, Key, Invoke, Channel */
    private static final String[][] PAY_TYPES = {
            {"1", "支付宝", "alipay", "SDK", "stub"},
            {"2", "微信", "wx", "WEB", "web"},
            {"3", "银联", "unionpay", "DAT", "web"},
            {"4", "爱贝币", "aibeibi", "NO", ""},
            {"5", "游戏卡", "gc", "SDK", "stub"}};

    private final HttpServer server;
    private final Map<String, String> orders = new HashMap<>(); // OT -> TT
    private final Set<String> paid = new HashSet<>();

    public PayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** @return the address to give the setting HttpReqTask.PAY_SERVER_SETTING */
    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void markPaid(String TT) {
        paid.add(TT);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String answer;
        try {
            JSONObject req = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            if (path.equals("/order")) {
                answer = order(req.optString("TT"), req.optInt("PayType"), req.optBoolean("Charge")).toString();
            } else if (path.equals("/query")) {
                answer = query(req.optString("TT"), req.optString("OT")).toString();
            } else if (path.equals("/chargelist")) {
                JSONArray types = new JSONArray();
                for (String[] type : PAY_TYPES) {
                    if (!type[3].equals("NO")) {
                        types.put(new JSONObject().put("ID", Integer.parseInt(type[0])).put("Name", type[1])
                                .put("Key", type[2]).put("Entry", type[3].equals("SDK") ? StubPayChannel.class.getName() : ""));
                    }
                }
                answer = header(0, "").put("PayTypes", types).toString();
            } else {
                String query = exchange.getRequestURI().getQuery();
                answer = page(query == null ? "" : query.replace("OT=", ""));
            }
        } catch (JSONException e) {
            answer = e.toString();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (answer.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject order(String TT, int payType, boolean charge) throws JSONException {
        for (String[] type : PAY_TYPES) {
            if (type[0].equals(String.valueOf(payType)) && !TT.isEmpty() && !(charge && type[3].equals("NO"))) {
                String OT = "O" + (orders.size() + 1);
                orders.put(OT, TT);
                String param = type[3].equals("SDK") ? "orderid=" + OT
                        : type[3].equals("WEB") ? getUrl() + "/web?OT=" + OT : type[3].equals("DAT") ? page(OT) : "";
                return header(0, "").put("TT", TT).put("OT", OT).put("ID", OT).put("Invoke", type[3])
                        .put("Channel", type[4]).put("PayParam", param);
            }
        }
        return header(1001, "不支持的支付方式");
    }

    private JSONObject query(String TT, String OT) throws JSONException {
        if (OT.isEmpty() ? !orders.containsValue(TT) : !TT.equals(orders.get(OT))) {
            return header(1002, "订单不存在");
        } else if (paid.contains(TT)) {
            return header(0, "").put("PayResult", "PAY_SUCCESS").put("AppRespSign", "transid=" + TT + "&orderid=" + OT + "&result=0");
        }
        return header(0, "订单未支付").put("PayResult", "PAY_WAIT");
    }

    private String page(String OT) {
        boolean done = orders.containsKey(OT) && paid.contains(orders.get(OT));
        return "<html><body>订单 " + OT + (done ? " 已支付<script>ipay.payResult(0)</script>"
                : " 未支付 <button onclick=\"ipay.payResult(2)\">取消</button>") + "</body></html>";
    }

    private static JSONObject header(int retCode, String errMsg) throws JSONException {
        return new JSONObject().put("Header", new JSONObject().put("RetCode", retCode).put("ErrMsg", errMsg));
    }
}
