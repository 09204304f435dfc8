/*
 * Runs an in-app payment flow against a pay server and the IpaynowPlugin. onPay stores the user,
 * product and price, then asks the server for an order ID on a worker thread. With that ID, initAd
 * shows a payment-choice overlay on the activity, and its submit button builds a signed parameter
 * string and hands it to the plugin. The plugin answers through onIpaynowTransResult, which on
 * success verifies the order, triggers the reward request, posts the order ID to the completion
 * endpoint and then calls the IPayCallback. The steps share state through static and instance
 * fields, so config must run first, and a second onPay overwrites the values of one still in
 * progress.
 */
package com.pelrorix.ipay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.pelrorix.sdk.PayResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付接入
 */
public class AppPayUtils implements ReceivePayResult {
    /** 设置项（系统属性）：支付服务器地址，默认 https://pay.studio.example */
    public static final String PAY_SERVER = "pelrorix.pay.server";
    /**
     * Read once, when the class is initialised, so the system property must be set before the
     * class is first used.
     */
    private static final String payServer = System.getProperty(PAY_SERVER, "https://pay.studio.example");
    /**
     * Each endpoint URL is built from payServer at class initialisation, so later changes to the
     * property do not reach them.
     */
    private static String completePayURL = payServer + "/studio/api/completePayEW";
    private static String orderURL = payServer + "/studio/pay/getOrderIDByTime";
    private static String getAllOrderURL = payServer + "/studio/api/getAllOrder";
    private static String orderVerifyURL = payServer + "/studio/api/orderVerify2";
    private static String notifyServerURL = payServer + "/studio/api/completeVerify";
    /** 支付结果通知接口URL */
    private final String notifyUrl = "http://203.0.113.10:8080/studio/pay/xianzai/payCallback/2";
    /** 跳转微信支付subAppId */
    private final String wxSubAppId = "WX_SUB_APP_ID";

    /**
     * These statics are written by config (channel, app IDs, key, server) and by onPay (uid,
     * price), and read later from worker threads, so they hold the values of the most recent call.
     */
    private static int pelrorixChannelID;
    private static int pelrorixAppID;
    private static String appId;
    private static String appKey;
    private static String serverId;
    private static String uid;
    static String price;
    private IPayCallback iPayCallback;
    /**
     * Shared instance handed to the plugin as its result receiver in GetMessage, so config must
     * have been called on this same object.
     */
    public static AppPayUtils instance = null;

    private Context context = null;
    public Activity activity = null;
    private IpaynowPlugin mIpaynowplugin;
    private IpaynowLoading mLoadingDialog;

    /**
     * Creates the instance lazily on first call and returns the same object afterwards.
     */
    public static AppPayUtils getObj(){
        if (instance == null) {
            instance = new AppPayUtils();
        }
        return instance;
    }

    /**
     * Must run before onPay, getAllOrders or any UI step, because it sets the activity, the
     * callback, the plugin, the loading dialog and the preferences that all of them dereference.
     */
    public void config(Activity activity, String appId, String appKey, String serverId, int pelrorixChannelId, int pelrorixAppId, IPayCallback payCallback){
        this.activity = activity;
        this.iPayCallback = payCallback;
        AppPayUtils.pelrorixChannelID = pelrorixChannelId;
        AppPayUtils.pelrorixAppID = pelrorixAppId;
        AppPayUtils.appId = appId;
        AppPayUtils.appKey = appKey;
        AppPayUtils.serverId = serverId;
        // The plugin is bound to this activity, and the default loading dialog taken from it is
        // reused by showLoading, disLoading and GetMessage.
        mIpaynowplugin = IpaynowPlugin.getInstance().init(activity);
        mIpaynowplugin.unCkeckEnvironment();
        mLoadingDialog = mIpaynowplugin.getDefaultLoading();

        // Activity-private preferences persist the generated userID across runs, and every server
        // request that needs a user reads it from here.
        preferences = activity.getPreferences(Context.MODE_PRIVATE);
    }

    /**
     * Only productId reaches OnSuccess. It is called with purchaseId after verification and with
     * each state-2 productID from getAllOrderID, which runs on a worker thread, so OnSuccess can
     * run off the main thread.
     */
    public void sendPurchaseSuccessCallback(String productId){
        PayResult result = new PayResult();
        result.setExtension("success");
        iPayCallback.OnSuccess(productId);
    }

    /**
     * Called for every non-"00" plugin result, from verityOrder on network errors (on a worker
     * thread), and from the close button with purchaseId as the message.
     */
    public void sendPurchaseFailCallback(String error){
        iPayCallback.OnFail(error);
    }

    /**
     * Returns at once. The values are stored in fields read later by requestOrderID, verityOrder
     * and sendRewardRequest, and the rest of the flow is posted.
     */
    public void onPay(String uid, String purchaseId, String price, String productName) {
        AppPayUtils.uid = uid;
        this.purchaseId = purchaseId;
        AppPayUtils.price = price;

        // Posting to the main looper means toPay starts from the UI thread whatever thread called
        // onPay. toPay itself moves the network call onto a new thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                toPay(AppPayUtils.price, productName);
            }
        });
    }

    /**
     * A separate thread is needed because getAllOrderID does blocking HTTP, which Android rejects
     * on the main thread.
     */
    public void getAllOrders() {

        new Thread(new Runnable()
        {
            public void run()  {
                getAllOrderID();
            }
        }).start();

    }

    /**
     * The loading dialog shown here is dismissed in GetMessage.onPostExecute. reqParams must be
     * filled before the task starts, because doInBackground reads it.
     */
    private void confirmPay(Long uuid, String productName, String productPrice, String orderDate, String payType) {
        showLoading("正在生成订单");
        createPayMessage(uuid, productName, productPrice, orderDate, payType);
        new GetMessage().execute();
    }

    /**
     * The map is reused across orders. createPayMessage writes the same keys every time, so an
     * earlier order's values are overwritten rather than added to.
     */
    private HashMap<String, String> reqParams = new HashMap<>();

    /**
     * orderAmount is the same string that initAd divides by 100 for display, so "600" is sent
     * as-is and shown as 6.00. orderStartDate is the 14-digit yyyyMMddHHmmss string from
     * requestOrderID.
     */
    private void createPayMessage(Long payOrderId, String payOrderName, String orderAmount, String orderStartDate, String payChannelType) {
        reqParams.put("funcode", "WP001");
        reqParams.put("version", "1.0.3");
        reqParams.put("appId", appId);
        // 订单编号
        reqParams.put("mhtOrderNo", payOrderId.toString());
        // 商户订单名称
        reqParams.put("mhtOrderName", payOrderName);
        // 商户订单类型
        reqParams.put("mhtOrderType", "01");
        reqParams.put("mhtCurrencyType", "156");
        // 商户订单金额
        reqParams.put("mhtOrderAmt", orderAmount);
        reqParams.put("mhtOrderDetail", "test");
        reqParams.put("mhtOrderTimeOut", "3600");
        // 商户订单开始时间
        reqParams.put("mhtOrderStartTime", orderStartDate);
        // Every order names this fixed notifyUrl field as its result notification address.
        reqParams.put("notifyUrl", notifyUrl);
        reqParams.put("mhtCharset", "UTF-8");
        reqParams.put("deviceType", "01");
        reqParams.put("mhtLimitPay", "0");
        reqParams.put("mhtSignType", "MD5");
        // payChannelType is the type field at the moment of submit: "12" when the first list item
        // is chosen, "13" for the second.
        reqParams.put("payChannelType", payChannelType);
    }

    /**
     * doInBackground signs the parameters off the UI thread, and onPostExecute then runs on the UI
     * thread, where the dialog and plugin calls are made.
     */
    public class GetMessage extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Sorted keys and raw values, for example {funcode=WP001, appId=a} gives
            // "appId=a&funcode=WP001". The signature is Md5Util.md5 of that string plus "&" plus
            // Md5Util.md5(appKey), appended as the final mhtSignature pair.
            String preSignStr = createFormString(reqParams, true, false);
            String signature = "mhtSignature=" + Md5Util.md5(preSignStr + "&" + Md5Util.md5(appKey));

            return preSignStr + "&" + signature;
        }
        @Override
        protected void onPostExecute(String result) {
            mLoadingDialog.dismiss();
            // If reqParams holds a non-empty mhtReserved, every occurrence of its text in the
            // signed string is replaced by its URL-encoded form. This happens after signing, so
            // the signature covers the raw value.
            String addition = reqParams.get("mhtReserved");
            // 对附加字段做URL编码
            if (!TextUtils.isEmpty(addition) && result.contains(addition)) {
                result = result.replace(addition, URLEncoder.encode(addition));
            }
            // getObj() makes the shared instance receive onIpaynowTransResult. The same loading
            // dialog is passed in as the plugin's custom loading.
            mIpaynowplugin.setMiniProgramEnv(0)
                    .setCustomLoading(mLoadingDialog)
                    .setCallResultReceiver(getObj())
                    .pay(result);
        }
    }

    /**
     * orderAmount and productName are captured by the runnable and passed through to initAd
     * unchanged.
     */
    private void toPay(String orderAmount, String productName){
        new Thread(new Runnable()
        {
            public void run()  {
                requestOrderID(orderAmount, productName);
            }
        }).start();
    }

    /**
     * purchaseId and orderID are overwritten by each new payment, so verify and reward requests
     * always use the most recent order.
     */
    String purchaseId = "";
    long orderID;
    SharedPreferences preferences;

    /**
     * Runs on the worker thread from toPay. The "money" field uses the static price set by onPay,
     * which is the same value toPay passed in as orderAmount.
     */
    public void requestOrderID(String orderAmount, String productName){
        JSONObject postDataParams = new JSONObject();
        try {
            postDataParams.put("productID", purchaseId);
            postDataParams.put("channelD", pelrorixChannelID);
            postDataParams.put("appID", pelrorixAppID);
            postDataParams.put("money", price);
            // 0 is the getInt default and generated IDs are never 0, so 0 means no ID has been
            // stored yet.
            if (preferences.getInt("userID", 0) == 0) {
                // Math.random() is in [0,1), so the value falls in 100000000 to 899999999. For
                // example, 0.5 gives 500000000.
                Integer randomUserId = (int)(Math.random()*800000000 + 100000000);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("userID", randomUserId);
                postDataParams.put("userID", randomUserId.toString());
                // commit writes synchronously, which is acceptable here because this runs off the
                // UI thread. The ID is sent as a string here but as an int in verityOrder and
                // getAllOrderID.
                editor.commit();
            } else {
                postDataParams.put("userID", "" + preferences.getInt("userID", 0));
            }

        } catch (Exception e) {
            Log.e("encrypt error.", e.toString());
        }

        try {
            URL url = new URL(orderURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("ser-Agent", "Fiddler");
            conn.setRequestProperty("Content-Type", "application/json");
            // Only the connect timeout is set, at 5000 ms, so the SocketTimeoutException branch
            // covers a slow connect.
            conn.setConnectTimeout(5000);

            OutputStream os = conn.getOutputStream();
            try {
                os.write(postDataParams.toString().getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // getResponseCode sends the written body and waits for the reply. Any status other
            // than 200 ends the method with no toast or callback.
            int httpCode = conn.getResponseCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                try {
                    // Only the first line of the body is parsed, so the server reply must be
                    // single-line JSON. A "state" of 1 means data.orderID is present.
                    String backStr = reader.readLine();
                    if (null != backStr && "" != backStr) {
                        JSONObject backJson = new JSONObject(backStr);
                        int resultCode = backJson.getInt("state");
                        if(resultCode == 1) {
                            JSONObject orderJson = backJson.getJSONObject("data");
                            // Stored in the field before the UI post, so verityOrder and
                            // sendRewardRequest later send this ID.
                            orderID = orderJson.getLong("orderID");
                            // Gives a 14-digit year-to-second string in the device's time zone,
                            // which becomes mhtOrderStartTime.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                            String orderDate = sdf.format(new Date());
                            // initAd inflates and edits views, so it has to run on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initAd(orderID, productName, orderAmount, orderDate);
                                }
                            });
                        } else {
                            // A state other than 1 only shows a toast. No fail callback is sent
                            // here.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "订单生成失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reader.close();
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "服务器链接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread started by onIpaynowTransResult for a "00" result. It sends the
     * current orderID and the stored userID.
     */
    public void verityOrder(){
        JSONObject postDataParams = new JSONObject();
        try {
            postDataParams.put("orderID", orderID);

            // With no stored userID, the request still goes out, but without a userID field.
            if (preferences.getInt("userID", 0) == 0) {
                Toast.makeText(activity, "用户名获取失败", Toast.LENGTH_SHORT).show();
            } else {
                postDataParams.put("userID", preferences.getInt("userID", 0));
            }

        } catch (Exception e) {
            Log.e("encrypt error.", e.toString());
        }

        // verity

        try {
            URL url = new URL(orderVerifyURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("ser-Agent", "Fiddler");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(5000);

            OutputStream os = conn.getOutputStream();
            try {
                os.write(postDataParams.toString().getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            int httpCode = conn.getResponseCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                try {
                    String backStr = reader.readLine();
                    if (null != backStr && "" != backStr) {
                        JSONObject backJson = new JSONObject(backStr);
                        // 200 is success. The key is spelled "massege" as the server sends it, and
                        // getString throws if it is missing, which skips the whole branch through
                        // the JSONException catch.
                        int resultCode = backJson.getInt("resultCode");
                        String message = backJson.getString("massege");

                        if (resultCode == 200) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The loading dialog is posted to the UI thread, while
                                    // sendRewardRequest blocks this worker thread. The dialog
                                    // therefore stays up for the reward call and is closed by
                                    // disLoading below.
                                    showLoading("正在验证订单");
                                }
                            });
                            // 发奖流程
                            sendRewardRequest();
                            // Read after the reward request returns. If either key is missing, the
                            // JSONException skips overlay removal and the success callback.
                            long callBackOrderId = backJson.getLong("orderID");
                            String productID = backJson.getString("productID");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Removes the payment overlay, then sends
                                    // {"orders":[{"orderID":n}]} through SendUnityMassege. The
                                    // success callback reports the stored purchaseId, not the
                                    // productID from the response.
                                    layout.removeView(view);
                                    disLoading();
                                    //发送给unity
                                    JSONObject ordersParams = new JSONObject();
                                    JSONArray jsArray = new JSONArray();
                                    JSONObject itemParams = new JSONObject();
                                    try {
                                        itemParams.put("orderID", callBackOrderId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    jsArray.put(itemParams);
                                    try {
                                        ordersParams.put("orders", jsArray);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    SendUnityMassege(ordersParams);
                                    sendPurchaseSuccessCallback(purchaseId);
                                }
                            });

                        } else {
                            // A non-200 resultCode shows the server's message, and the caller gets
                            // no fail callback from this branch.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reader.close();
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "服务器链接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            });
            // Only timeouts and other IOExceptions reach the caller as failures. Malformed URL and
            // protocol errors are just printed.
            sendPurchaseFailCallback(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            sendPurchaseFailCallback(e.toString());
        }
    }

    /**
     * Called synchronously from verityOrder's worker thread. It posts orderID, uid, serverId and
     * purchaseId, and only logs the outcome.
     */
    private void sendRewardRequest() {
        try {
            URL myUrl = new URL(completePayURL);
            // 2.获取链接实例
            HttpURLConnection urlConn = (HttpURLConnection) myUrl.openConnection();
            // 3.设置请求方式
            urlConn.setRequestMethod("POST");
            urlConn.setDoOutput(true);
            // 4.设置请求头
            urlConn.setRequestProperty("ser-Agent", "Fiddler");
            urlConn.setRequestProperty("Content-Type", "application/json");
            // 5.设置连接超时(单位：毫秒)
            urlConn.setConnectTimeout(5000);

            JSONObject postDataParams = new JSONObject();
            // Opening the output stream connects, but the body is only sent once getResponseCode
            // is called after the write.
            OutputStream os = urlConn.getOutputStream();
            postDataParams.put("orderID", orderID);
            postDataParams.put("uid", uid);
            postDataParams.put("serverId", serverId);
            postDataParams.put("purchaseId", purchaseId);

            byte[] input = postDataParams.toString().getBytes("UTF-8");
            os.write(input);

            int resCode = urlConn.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "utf-8"));
                String backStr = reader.readLine();
                if (null != backStr && "" != backStr) {
                    JSONObject backJson = new JSONObject(backStr);
                    int resultCode = backJson.getInt("resultCode");
                    String message = backJson.getString("massege");
                    if(resultCode == 200) {
                        Log.i("Unity","奖励发放请求成功");
                    } else {
                        Log.e("Unity","奖励发放请求失败："+message);
                    }
                }
                reader.close();
                // 断开连接
                urlConn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "服务器链接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the given JSON to the completion endpoint. The parsed resultCode and message are not
     * acted on, so the only effect is the server call itself.
     */
    public void completeVerify(JSONObject postDataParams){
        try {
            URL url = new URL(notifyServerURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("ser-Agent", "Fiddler");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(5000);

            OutputStream os = conn.getOutputStream();
            try {
                os.write(postDataParams.toString().getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            int httpCode = conn.getResponseCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                try {
                    String backStr = reader.readLine();
                    if (null != backStr && "" != backStr) {
                        JSONObject backJson = new JSONObject(backStr);
                        int resultCode = backJson.getInt("resultCode");
                        String message = backJson.getString("massege");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reader.close();
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "服务器链接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread from getAllOrders. It returns early when this activity has never stored a
     * userID, since the server would have no orders for it.
     */
    public void getAllOrderID(){
        JSONObject postDataParams = new JSONObject();
        try {
            URL url = new URL(getAllOrderURL);
            if (preferences.getInt("userID", 0) == 0) {
                return;
            }
            postDataParams.put("userID", preferences.getInt("userID", 0));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("ser-Agent", "Fiddler");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(5000);

            OutputStream os = conn.getOutputStream();
            try {
                os.write(postDataParams.toString().getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            int httpCode = conn.getResponseCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                try {
                    JSONObject ordersParams = new JSONObject();
                    JSONArray jsArray = new JSONArray();
                    String backStr = reader.readLine();
                    if (null != backStr && "" != backStr) {
                        JSONObject backJson = new JSONObject(backStr);
                        int resultCode = backJson.getInt("resultCode");
                        // The loop bound comes from "size", not the array length. If size is
                        // larger than the array, getJSONObject throws, callbacks already sent stay
                        // sent, and the outer catch skips SendUnityMassege.
                        int size = backJson.getInt("size");
                        if (resultCode == 200 && size > 0) {
                            JSONArray orders = backJson.getJSONArray("data");
                            for (int i = 0; i < size; i++) {
                                JSONObject order = orders.getJSONObject(i);
                                // 只处理state为2的订单
                                if (order.getInt("state") == 2) {
                                    sendPurchaseSuccessCallback(order.getString("productID"));
                                    JSONObject itemParams = new JSONObject();
                                    try {
                                        itemParams.put("orderID", order.getLong("orderID"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    jsArray.put(itemParams);
                                    try {
                                        ordersParams.put("orders", jsArray);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Sent whenever resultCode is 200 and size is positive, even if no
                            // order had state 2, in which case the body is an empty object.
                            SendUnityMassege(ordersParams);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reader.close();
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "服务器链接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves completeVerify onto a new thread so callers on the UI thread, such as verityOrder's
     * posted runnable, do not block on network I/O.
     */
    public void SendUnityMassege(JSONObject postDataParams){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                completeVerify(postDataParams);
            }
        });
        thread.start();
    }

    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        String respCode = responseParams.respCode;
        String errorCode = responseParams.errorCode;
        String respMsg = responseParams.respMsg;
        StringBuilder resultInfo = new StringBuilder();
        if (respCode.equals("00")) {
            resultInfo.append("交易状态:成功");

            // verityOrder performs blocking HTTP, so it cannot run on the thread that delivers
            // this result.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    verityOrder();
                }
            });
            thread.start();
        } else if (respCode.equals("02")) {
            resultInfo.append("交易状态:取消");
            sendPurchaseFailCallback(respCode+","+errorCode+respMsg);
        } else if (respCode.equals("01")) {
            resultInfo.append("交易状态:失败").append("\n")
                    .append("错误码:" + errorCode).append("原因:" + respMsg);
            sendPurchaseFailCallback(respCode+","+errorCode+respMsg);
        } else if (respCode.equals("03")) {
            resultInfo.append("交易状态:未知").append("\n").append("原因:" + respMsg);
            sendPurchaseFailCallback(respCode+","+errorCode+respMsg);
        } else {
            resultInfo.append("respCode=").append(respCode).append("\n")
                    .append("respMsg=").append(respMsg);
            sendPurchaseFailCallback(respCode+","+errorCode+respMsg);
        }
    }

    /**
     * Joins key=value pairs with "&" and no trailing separator. For example {b=2, a=1} sorted
     * gives "a=1&b=2", and an empty map gives an empty string. The only call here passes sortKeys
     * true and urlEncode false.
     */
    private static String createFormString(Map<String, String> map, boolean sortKeys, boolean urlEncode) {
        List<String> keys = new ArrayList<>(map.keySet());
        if (sortKeys) {
            Collections.sort(keys);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = map.get(key);
            if (urlEncode) {
                value = UrlEncodeUtils.urlEncode(value);
            }
            if (i == keys.size() - 1) {
                sb.append(key).append("=").append(value);
            } else {
                sb.append(key).append("=").append(value).append("&");
            }
        }
        return sb.toString();
    }

    ////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////
    //支付界面视图
    private View view;
    //主布局层
    private RelativeLayout layout;
    //尺寸规则
    private RelativeLayout.LayoutParams adParams;

    //支付通道类型
    String type = "12";

    /**
     * Drawable IDs found in initAd and read later by the click listeners to swap the checked icon.
     */
    int ipay_ui_checked_id = 0;
    int ipay_ui_unchecked_id = 0;

    //支付调用
    public void initAd(Long orderNo,String orderName, String orderAmount, String orderStartDate) {
        // type is reset to "12" on each call so it matches the first item, which is drawn as
        // checked below.
        type = "12";
        // The container and inflated view are created only once per instance. Later orders reuse
        // the same view and only rebind its texts and listeners.
        if (layout == null) {
            //如果没有就创建一个
            layout = new RelativeLayout(activity);
            ViewGroup.LayoutParams frameLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(layout, frameLayoutParams);
            //子布局的尺寸规则
            adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //将子布局设置在布局正中心
            adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            //得到xml转化成的View对象

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The layout is looked up by name, and getIdentifier returns 0 if no such resource
            // exists.
            int id = activity.getResources().getIdentifier("ipay_ui_pay_hub_layout", "layout", activity.getPackageName());
            view = inflater.inflate(id, null);
        }
        //添加上层视图（上次未关闭的先移除）
        layout.removeView(view);
        // Removing first avoids the IllegalStateException that addView throws for a view that
        // still has a parent, as happens after an earlier overlay was left open.
        layout.addView(view, adParams);

        //设置价格
        int tv_price_aipay_id = activity.getResources().getIdentifier("tv_price_aipay", "id", activity.getPackageName());
        int tv_wares_name_aipay_id = activity.getResources().getIdentifier("tv_wares_name_aipay", "id", activity.getPackageName());
        int tv_wares_order_id_aipay_id  = activity.getResources().getIdentifier("tv_wares_order_id_aipay", "id", activity.getPackageName());
        // activity.findViewById can reach these views because the overlay has just been attached
        // to the activity's content.
        TextView tv_price_aipay = (TextView) activity.findViewById(tv_price_aipay_id);
        TextView tv_wares_name_aipay = (TextView) activity.findViewById(tv_wares_name_aipay_id);
        TextView tv_wares_order_id_aipay = (TextView) activity.findViewById(tv_wares_order_id_aipay_id);
        // The local price hides the static field. Parsing "600" gives 6.00 when formatted, while a
        // non-numeric amount throws NumberFormatException on the UI thread.
        float price = Float.parseFloat(orderAmount) / 100;
        String priceText = String.format("%.2f", price);
        tv_price_aipay.setText(priceText);
        tv_wares_name_aipay.setText(orderName);
        tv_wares_order_id_aipay.setText(orderNo.toString());

        //选中弹框
        int tv_pay_type_name1_id = activity.getResources().getIdentifier("tv_pay_type_name1", "id", activity.getPackageName());
        int tv_pay_type_name2_id = activity.getResources().getIdentifier("tv_pay_type_name2", "id", activity.getPackageName());
        int tv_pay_type_name3_id = activity.getResources().getIdentifier("tv_pay_type_name3", "id", activity.getPackageName());

        int rl_list_view_item1_id = activity.getResources().getIdentifier("rl_list_view_item1", "id", activity.getPackageName());
        int rl_list_view_item2_id = activity.getResources().getIdentifier("rl_list_view_item2", "id", activity.getPackageName());
        int rl_list_view_item3_id = activity.getResources().getIdentifier("rl_list_view_item3", "id", activity.getPackageName());

        int iv_item_right1_id = activity.getResources().getIdentifier("iv_item_right1", "id", activity.getPackageName());
        int iv_item_right2_id = activity.getResources().getIdentifier("iv_item_right2", "id", activity.getPackageName());
        int iv_item_right3_id = activity.getResources().getIdentifier("iv_item_right3", "id", activity.getPackageName());

        TextView tv_pay_type_name1 = (TextView) activity.findViewById(tv_pay_type_name1_id);
        TextView tv_pay_type_name2 = (TextView) activity.findViewById(tv_pay_type_name2_id);
        TextView tv_pay_type_name3 = (TextView) activity.findViewById(tv_pay_type_name3_id);
        RelativeLayout rl_list_view_item1 = (RelativeLayout) activity.findViewById(rl_list_view_item1_id);
        RelativeLayout rl_list_view_item2 = (RelativeLayout) activity.findViewById(rl_list_view_item2_id);
        ImageView iv_item_right1 = (ImageView) activity.findViewById(iv_item_right1_id);
        ImageView iv_item_right2 = (ImageView) activity.findViewById(iv_item_right2_id);

        this.ipay_ui_checked_id  = activity.getResources().getIdentifier("ipay_ui_checked", "drawable", activity.getPackageName());
        this.ipay_ui_unchecked_id  = activity.getResources().getIdentifier("ipay_ui_unchecked", "drawable", activity.getPackageName());

        iv_item_right1.setImageResource(this.ipay_ui_checked_id);
        iv_item_right2.setImageResource(this.ipay_ui_unchecked_id);

        // setOnClickListener replaces any earlier listener, so each call's listeners capture only
        // this order's values.
        rl_list_view_item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_item_right1.setImageResource(ipay_ui_checked_id);
                iv_item_right2.setImageResource(ipay_ui_unchecked_id);
                type = "12";
            }
        });
        rl_list_view_item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_item_right1.setImageResource(ipay_ui_unchecked_id);
                iv_item_right2.setImageResource(ipay_ui_checked_id);
                type = "13";
            }
        });

        tv_pay_type_name1.setText("支付宝");
        tv_pay_type_name2.setText("微信");

        int v_title_bar_aipay_id = activity.getResources().getIdentifier("v_title_bar_aipay", "id", activity.getPackageName());
        int tv_bottom_submit_btn_id = activity.getResources().getIdentifier("tv_bottom_submit_btn", "id", activity.getPackageName());
        RelativeLayout rl_title_bar =  (RelativeLayout) activity.findViewById(v_title_bar_aipay_id);
        TextView submit_btn = (TextView)activity.findViewById(tv_bottom_submit_btn_id);

        // The close icon is searched within the title bar view.
        int activity_title_bar_left  = rl_title_bar.getResources().getIdentifier("activity_title_bar_left", "id", activity.getPackageName());
        ImageView closeImg = (ImageView)rl_title_bar.findViewById(activity_title_bar_left);

        // Closing removes the overlay and reports failure with purchaseId as the error text.
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.removeView(view);

                sendPurchaseFailCallback(purchaseId);
            }
        });
        // The button label reuses the formatted price, for example "确认支付 ￥6.00".
        submit_btn.setText("确认支付 ￥"+priceText);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // type is read when tapped, so it reflects the last item the user selected.
                confirmPay(orderNo,orderName, orderAmount, orderStartDate,type);
            }
        });
    }

    /**
     * Uses the dialog from config, so this must not run before config.
     */
    private void showLoading(String msg){
        mLoadingDialog.setLoadingMsg(msg);
        mLoadingDialog.show();
    }

    /**
     * The null check lets this run even if config never supplied a dialog.
     */
    private void disLoading(){
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
