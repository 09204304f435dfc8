/*
 * Handles Xiaomi push SDK callbacks by writing them to the Android log under the "Unity" tag:
 * register results as success with the registration ID or as failure with code and reason, and
 * other command results and permission requests as they arrive.
 */
package com.xiaomi.unitypush;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Arrays;
import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The first command argument is taken as the registration ID; it is null when the argument
        // list is null or empty.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            long resultCode = message.getResultCode();
            // Zero counts as success; any other code is logged as an error.
            if (resultCode == 0) {
                Log.i("Unity", "Xiaomi push register success, regId:" + cmdArg1);
            } else {
                Log.e("Unity", "Xiaomi push register failed, code:" + resultCode + ", msg:" + message.getReason());
            }
        }
    }    

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.i("Unity", "onCommandResult: " + message.getCommand());
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        Log.i("Unity", "onRequirePermissions: " + Arrays.toString(permissions));
    }
}
