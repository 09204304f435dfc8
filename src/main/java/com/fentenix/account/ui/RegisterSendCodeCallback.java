/*
 * Handles the server's reply to RegisterPage's request for an SMS code. Both paths first dismiss
 * the loading dialog the page opened. A good reply may post a message to the page's handler and
 * show the server's text. A transport failure goes to the page's auth callback or, when there is
 * none, to a generic toast.
 */
package com.fentenix.account.ui;

import android.os.Message;
import android.text.TextUtils;

import com.fentenix.SdkEnvironment;
import com.fentenix.log.LogUtil;
import com.fentenix.interfaces.network.protocol.response.SendSmsCodeRep;
import com.fentenix.ui.res.ResourceHelper;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.ToastUtil;
import com.fentenix.account.user.auth.net.ProtocolClient.ResponseCallback;

import org.json.JSONObject;

class RegisterSendCodeCallback implements ResponseCallback {

    final RegisterPage owner;

    RegisterSendCodeCallback(RegisterPage page) {
        owner = page;
    }

    @Override
    public void onSuccess(JSONObject json) {
        IPayLoadingDialog.dismissDialog();
        LogUtil.debug(RegisterPage.TAG, "smsCode_json" + json.toString());
        SendSmsCodeRep sendSmsCodeRep = (SendSmsCodeRep) SendSmsCodeRep.decodeJson(SendSmsCodeRep.class, json);
        // A null decode shows the network-unconnected text, read through the SdkEnvironment
        // context. A non-zero RetCode shows the header's ErrMsg. Neither case posts to the
        // handler.
        if ((sendSmsCodeRep == null) || (sendSmsCodeRep.getmHeader().RetCode != 0)) {
            String errorMsg = sendSmsCodeRep != null ? sendSmsCodeRep.getmHeader().ErrMsg : ResourceHelper.getString(SdkEnvironment.getInstance().getContext(), "ipay_network_unconnent");
            ToastUtil.showLong(owner.context, errorMsg);
            return;
        }

        // Both "OK" and "Wait" post message 1 with the server's Wait in arg1, so Wait 60 gives
        // arg1 60. Any other Result posts nothing.
        if (("OK".equals(sendSmsCodeRep.Result)) || ("Wait".equals(sendSmsCodeRep.Result))) {
            Message message = owner.handler.obtainMessage(1);
            message.arg1 = sendSmsCodeRep.Wait;
            owner.handler.sendMessage(message);
        }

        // Msg is toasted whenever it is non-empty, for every Result value, including ones that
        // posted nothing.
        String msg = sendSmsCodeRep.Msg;
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showShort(owner.context, msg);
        }
    }

    @Override
    public void onFailure(JSONObject json) {
        IPayLoadingDialog.dismissDialog();
        LogUtil.debug(RegisterPage.TAG, "smsCode_json" + json.toString());
        if (owner.callback != null) {
            // The raw failure JSON is forwarded unchanged, so a callback set by LoginPage replaces
            // the generic toast.
            owner.callback.onFail(json);
        } else {
            ToastUtil.showLong(owner.context, owner.context.getString(ResourceHelper.getStringId(owner.context, "ipay_ui_net_failed")));
        }
    }
}
