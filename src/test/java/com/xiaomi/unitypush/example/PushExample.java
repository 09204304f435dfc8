/*
 * Feeds the push receivers the way the SDKs would and prints the resulting "Unity" log lines, with
 * no assertions. Three Xiaomi command results go out as broadcasts to the app's own package: a
 * register success, a register failure and a set-alias. Then the HMS service receives a token, a
 * message, a sent notice and a send error.
 */
package com.xiaomi.unitypush.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.push.RemoteMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zenbevio.hms.push.HuaweiPushService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The push SDKs' part: Xiaomi broadcasts command results, HMS hands in a token and messages. */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The regId comes from the package name's hash, so it stays the same from run to run for a
        // given package.
        for (MiPushCommandMessage message : new MiPushCommandMessage[] {
                new MiPushCommandMessage("register", Arrays.asList("reg-" + app.getPackageName().hashCode()), 0, null),
                new MiPushCommandMessage("register", null, 70000001, "network unavailable"),
                new MiPushCommandMessage("set-alias", Arrays.asList("player1"), 0, null)}) {
            // setPackage limits the broadcast to this app's own receivers.
            Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName());
            app.sendBroadcast(intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, message));
        }
        // Robolectric delivers broadcasts when the main looper runs. Idling here gets the Xiaomi
        // lines logged before the HMS calls below.
        shadowOf(Looper.getMainLooper()).idle();

        HuaweiPushService service = Robolectric.setupService(HuaweiPushService.class);
        // The nanoTime hex makes a different token on each run.
        service.onNewToken("hms-token-" + Long.toHexString(System.nanoTime()));
        service.onMessageReceived(new RemoteMessage("{\"gift\":\"daily\"}"));
        service.onMessageSent("msg-1");
        service.onSendError("msg-2", new Exception("quota"));
        System.out.println("HMS token kept: " + HuaweiPushService.getToken());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("log " + item.type + " " + item.msg);
        }
    }
}
