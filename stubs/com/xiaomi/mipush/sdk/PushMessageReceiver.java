/*
 * Stand-in for the Xiaomi push SDK (not served by any registry): the broadcast receiver that the app
 * extends. A broadcast carrying a MiPushCommandMessage under EXTRA_COMMAND is handed to the callbacks:
 * "register" to onReceiveRegisterResult, every command to onCommandResult; EXTRA_PERMISSIONS to onRequirePermissions.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_COMMAND = "mipush_command";
    public static final String EXTRA_PERMISSIONS = "mipush_permissions";

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage message = (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND);
        if (message != null) {
            if ("register".equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
            onCommandResult(context, message);
        }
        String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions != null) {
            onRequirePermissions(context, permissions);
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
