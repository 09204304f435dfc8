/*
 * Handles Huawei HMS push callbacks by logging each under the "Unity" tag, and keeps the latest
 * push token in a static field that other code reads through getToken. Messages, deletions, sends,
 * deliveries and errors are only logged.
 */
package com.zenbevio.hms.push;

import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class HuaweiPushService extends HmsMessageService {
    /**
     * Null until the first onNewToken call, so getToken returns null before any token arrives;
     * each new token overwrites the previous one.
     */
    private static String s_Token = null;

    public static String getToken() {
        return s_Token;
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("Unity", "onMessageReceived, msgData:" + remoteMessage.getData());
    }

    @Override
    public void onDeletedMessages() {
        Log.i("Unity", "onMessagesDeleted");
    }

    @Override
    public void onMessageSent(String msgId) {
        Log.i("Unity", "onMessageSent:" + msgId);
    }

    @Override
    public void onMessageDelivered(String msgId, Exception exception) {
        Log.i("Unity", msgId + " onMessageDelivered:" + exception.getMessage());
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        Log.e("Unity", msgId + " onSendError:" + exception.getMessage());
    }

    @Override
    public void onNewToken(String newToken) {
       HuaweiPushService.s_Token = newToken;
       Log.i("Unity", "onNewToken:" + newToken);
    }

    @Override
    public void onTokenError(Exception exception) {
        Log.e("Unity", exception + " onTokenError:" + exception.getMessage());
    }
}
