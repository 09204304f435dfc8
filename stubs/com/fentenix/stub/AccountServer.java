/*
 * Stand-in for the account (sign-in) service that ProtocolClient posts to: a small HTTP server on loopback,
 * all in memory. Phone accounts with passwords; register / retrieve SMS codes (the "SMS" is read with
 * getSmsCode) that can be sent again only after WAIT_SECONDS and expire after CODE_LIFETIME_SECONDS;
 * code check OK / FAIL / Expired; a checked phone gets its password; login gives a token; the token's
 * account can check and change its password. Wrong input answers a non-zero RetCode with an ErrMsg.
 */
package com.fentenix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountServer {
    public static final int WAIT_SECONDS = 60;
    public static final int CODE_LIFETIME_SECONDS = 300;
    public static final int FAIL = 1;

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>(); // "register:phone" -> {code, sent at ms}
    private final Map<String, String> checked = new HashMap<>(); // phone -> code that passed the check
    private final Map<String, String> tokens = new HashMap<>(); // token -> phone

    public AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** @return the address to give the account server setting (ProtocolClient.SERVER_SETTING) */
    public String getAddress() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to the phone ("register" or "retrieve"), null when none. */
    public synchronized String getSmsCode(String kind, String phone) {
        String[] code = codes.get(kind + ":" + phone);
        return code == null ? null : code[0];
    }

    public synchronized void addAccount(String phone, String password) {
        passwords.put(phone, password);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String api = exchange.getRequestURI().getPath().substring(1);
            answer = answer(api, new JSONObject(body.toString("UTF-8")));
        } catch (JSONException e) {
            answer = fail("请求格式错误");
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JSONObject answer(String api, JSONObject req) throws JSONException {
        String phone = req.optString("Phone");
        String token = req.optString("Token");
        switch (api) {
            case "sendRegisterSmsCode":
            case "sendRetrieveSmsCode":
                boolean register = api.equals("sendRegisterSmsCode");
                if (!phone.matches("1[3-9]\\d{9}")) {
                    return fail("手机号码格式不正确");
                } else if (register == passwords.containsKey(phone)) {
                    return fail(register ? "该手机号已注册" : "该手机号未注册");
                }
                String key = (register ? "register:" : "retrieve:") + phone;
                long now = System.currentTimeMillis();
                String[] sent = codes.get(key);
                int left = sent == null ? 0 : WAIT_SECONDS - (int) ((now - Long.parseLong(sent[1])) / 1000);
                if (left > 0) {
                    return ok().put("Result", "Wait").put("Wait", left).put("Msg", "验证码已发送，请" + left + "秒后再试");
                }
                codes.put(key, new String[]{String.format("%06d", random.nextInt(1000000)), String.valueOf(now)});
                return ok().put("Result", "OK").put("Wait", WAIT_SECONDS).put("Msg", "验证码已发送");
            case "verifyRegisterSmsCode":
            case "verifyRetrieveSmsCode":
                String[] code = codes.get((api.equals("verifyRegisterSmsCode") ? "register:" : "retrieve:") + phone);
                JSONObject verify = new JSONObject();
                if (code == null || !code[0].equals(req.optString("Code"))) {
                    verify.put("Result", "FAIL").put("Msg", "验证码错误");
                } else if (System.currentTimeMillis() - Long.parseLong(code[1]) > CODE_LIFETIME_SECONDS * 1000L) {
                    verify.put("Result", "Expired").put("Msg", "验证码已过期，请重新获取");
                } else {
                    checked.put(phone, code[0]);
                    verify.put("Result", "OK").put("Msg", "");
                }
                return ok().put("Verify", verify);
            case "setNewPassword":
                if (!req.optString("Code").equals(checked.get(phone))) {
                    return fail("请先校验手机验证码");
                } else if (req.optString("Pwd").length() < 6) {
                    return fail("密码至少需要6位");
                }
                checked.remove(phone);
                codes.remove("register:" + phone);
                codes.remove("retrieve:" + phone);
                passwords.put(phone, req.optString("Pwd"));
                return ok();
            case "login":
                String name = req.optString("Name");
                if (!"LP".equals(req.optString("Type")) || !req.optString("Pwd").equals(passwords.get(name))) {
                    return fail("账号或密码错误");
                }
                String newToken = UUID.randomUUID().toString();
                tokens.put(newToken, name);
                return ok().put("Name", name).put("Token", newToken);
            case "verifyPassword":
            case "modifyPassword":
                String account = tokens.get(token);
                boolean verifyOnly = api.equals("verifyPassword");
                if (account == null) {
                    return fail("请先登录");
                } else if (!req.optString(verifyOnly ? "Pwd" : "OldPwd").equals(passwords.get(account))) {
                    return fail("原密码错误");
                } else if (!verifyOnly && req.optString("NewPwd").length() < 6) {
                    return fail("密码至少需要6位");
                } else if (!verifyOnly) {
                    passwords.put(account, req.optString("NewPwd"));
                }
                return ok();
            default:
                return fail("未知接口 " + api);
        }
    }

    private static JSONObject header(int retCode, String errMsg) {
        try {
            return new JSONObject().put("Header", new JSONObject().put("RetCode", retCode).put("ErrMsg", errMsg));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok() {
        return header(0, "");
    }

    private static JSONObject fail(String errMsg) {
        return header(FAIL, errMsg);
    }
}
