/*
 * Stand-in for the game's pay server that AppPayUtils calls (pay.studio.example): a small HTTP server on
 * loopback, orders kept in memory. Each call is a POST of JSON, answered with one line of JSON:
 *   /studio/pay/getOrderIDByTime {productID, money, userID}: a new unpaid order (state 1) -> {"state":1,"data":{"orderID"}};
 *       state 0 when the product is empty or money is not a positive number of fen;
 *   /studio/api/orderVerify2 {orderID, userID}: resultCode 200 with orderID, productID when that user's order is paid (state 2);
 *   /studio/api/completePayEW {orderID, uid, serverId, purchaseId}: gives the paid order's product to uid on serverId, once;
 *   /studio/api/completeVerify {orders:[{orderID}]}: paid orders become delivered (state 3);
 *   /studio/api/getAllOrder {userID}: {resultCode 200, size, data:[{orderID, productID, state}]}.
 * An order is paid only when a test calls setPaid(orderID): the payment notice that the real server gets from
 * ipaynow is never sent here. One server per JVM (start()), since AppPayUtils reads its address setting once.
 */
package com.pelrorix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class GamePayServer {
    private static GamePayServer running;
    private final HttpServer server;
    private final Map<Long, JSONObject> orders = new LinkedHashMap<>();
    private int seq;

    /** Starts the server once and points AppPayUtils' setting (pelrorix.pay.server) at it. */
    public static synchronized GamePayServer start() throws IOException {
        if (running == null) {
            running = new GamePayServer();
            System.setProperty("pelrorix.pay.server", "http://" + running.getAddress());
        }
        return running;
    }

    private GamePayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/studio/", this::handle);
        server.start();
    }

    public String getAddress() {
        return server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** 测试用：该订单已支付（收到支付通知） */
    public synchronized void setPaid(long orderID) {
        JSONObject order = order(orderID);
        if (order.optInt("state") == 1) {
            try {
                order.put("state", 2);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** @return 订单状态 1 未支付, 2 已支付, 3 已发货 */
    public synchronized int getState(long orderID) {
        return order(orderID).optInt("state");
    }

    /** @return "uid@serverId" the order's product went to, "" before the reward */
    public synchronized String getReward(long orderID) {
        return order(orderID).optString("reward");
    }

    private JSONObject order(long orderID) {
        JSONObject order = orders.get(orderID);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderID);
        }
        return order;
    }

    private synchronized JSONObject answer(String path, JSONObject in) throws JSONException {
        JSONObject out = new JSONObject();
        JSONObject order = orders.get(in.optLong("orderID"));
        String user = in.optString("userID");
        if (path.endsWith("/getOrderIDByTime")) {
            if (in.optString("productID").isEmpty() || user.isEmpty() || !in.optString("money").matches("[1-9]\\d*")) {
                return out.put("state", 0).put("msg", "参数错误");
            }
            long id = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())) * 1000 + seq++ % 1000;
            orders.put(id, new JSONObject().put("orderID", id).put("productID", in.getString("productID"))
                    .put("userID", user).put("money", in.getString("money")).put("state", 1));
            return out.put("state", 1).put("data", new JSONObject().put("orderID", id));
        } else if (path.endsWith("/getAllOrder")) {
            JSONArray data = new JSONArray();
            for (JSONObject o : orders.values()) {
                if (o.getString("userID").equals(user)) {
                    data.put(new JSONObject().put("orderID", o.get("orderID")).put("productID", o.get("productID")).put("state", o.get("state")));
                }
            }
            return out.put("resultCode", 200).put("massege", "ok").put("size", data.length()).put("data", data);
        } else if (path.endsWith("/completeVerify")) {
            JSONArray list = in.optJSONArray("orders");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = orders.get(list.getJSONObject(i).optLong("orderID"));
                if (o != null && o.getInt("state") == 2) {
                    o.put("state", 3);
                }
            }
            return out.put("resultCode", 200).put("massege", "ok");
        } else if (order == null) {
            return out.put("resultCode", 404).put("massege", "订单不存在");
        } else if (order.getInt("state") != 2) {
            return out.put("resultCode", 402).put("massege", order.getInt("state") == 1 ? "订单未支付" : "订单已完成");
        } else if (path.endsWith("/orderVerify2")) {
            if (!order.getString("userID").equals(user)) {
                return out.put("resultCode", 403).put("massege", "订单不属于该用户");
            }
            return out.put("resultCode", 200).put("massege", "ok").put("orderID", order.get("orderID")).put("productID", order.get("productID"));
        } else if (path.endsWith("/completePayEW")) {
            if (!order.getString("productID").equals(in.optString("purchaseId")) || order.has("reward")) {
                return out.put("resultCode", 400).put("massege", "奖励无法发放");
            }
            order.put("reward", in.optString("uid") + "@" + in.optString("serverId"));
            return out.put("resultCode", 200).put("massege", "ok");
        }
        return out.put("resultCode", 404).put("massege", "no such api");
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int code = 200;
        try {
            String in = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = answer(exchange.getRequestURI().getPath(), new JSONObject(in)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            code = 400;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
