/*
 * Checks what the push receivers write under the "Unity" log tag. MiPushMessageReceiver logs a
 * register result: success at INFO with the regId, failure at ERROR with code and message, and
 * other commands not at all. HuaweiPushService keeps the newest token and logs received message
 * data. unityLogs turns each log entry into "priority message" for comparison.
 */
package com.xiaomi.unitypush;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.huawei.hms.push.RemoteMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.zenbevio.hms.push.HuaweiPushService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    /**
     * item.type is the int priority, e.g. Log.INFO is 4, so a line reads "4 Xiaomi push register
     * success, regId:r1".
     */
    private static List<String> unityLogs() {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            logs.add(item.type + " " + item.msg);
        }
        return logs;
    }

    @Test
    public void xiaomiRegisterResultIsLogged() {
        MiPushMessageReceiver receiver = new MiPushMessageReceiver();
        receiver.onReceiveRegisterResult(RuntimeEnvironment.getApplication(), new MiPushCommandMessage("register", Arrays.asList("r1"), 0, null));
        receiver.onReceiveRegisterResult(RuntimeEnvironment.getApplication(), new MiPushCommandMessage("register", null, 22022, "bad app key"));
        // A subscribe-topic result is not a register command, so only two lines are expected.
        receiver.onReceiveRegisterResult(RuntimeEnvironment.getApplication(), new MiPushCommandMessage("subscribe-topic", Arrays.asList("t"), 0, null));
        assertEquals(Arrays.asList(Log.INFO + " Xiaomi push register success, regId:r1",
                Log.ERROR + " Xiaomi push register failed, code:22022, msg:bad app key"), unityLogs());
    }

    @Test
    public void huaweiServiceKeepsTheNewToken() {
        HuaweiPushService service = Robolectric.setupService(HuaweiPushService.class);
        service.onNewToken("t-1");
        service.onNewToken("t-2");
        service.onMessageReceived(new RemoteMessage("hello"));
        // The second token replaces the first.
        assertEquals("t-2", HuaweiPushService.getToken());
        // Index 2 expects two Unity log lines ahead of the message line.
        assertEquals(Log.INFO + " onMessageReceived, msgData:hello", unityLogs().get(2));
    }
}
