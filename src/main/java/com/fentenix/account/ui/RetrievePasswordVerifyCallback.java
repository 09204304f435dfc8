/*
 * Processes the reply to RetrievePasswordPage's SMS-code check. After the dialog is dismissed, a
 * reply with RetCode 0, a verify schema and Result "OK" moves to the set-new-password step via
 * AuthFlowHelper, carrying the page's RegisterBean and LoginPage's callback. Other replies end in
 * a toast, except an unrecognised Result, which does nothing further. Transport failures go to the
 * page's callback or a generic toast.
 */
package com.fentenix.account.ui;

import com.fentenix.account.user.auth.AuthFlowHelper;
import com.fentenix.account.user.auth.net.ProtocolClient.ResponseCallback;
import com.fentenix.SdkEnvironment;
import com.fentenix.log.LogUtil;
import com.fentenix.interfaces.network.protocol.response.VerifyPhoneSmsCodeRep;
import com.fentenix.interfaces.network.protocol.schemas.VerifySchema;
import com.fentenix.ui.res.ResourceHelper;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.ToastUtil;

import org.json.JSONObject;

class RetrievePasswordVerifyCallback implements ResponseCallback {

    final RetrievePasswordPage owner;

    RetrievePasswordVerifyCallback(RetrievePasswordPage page) {
        owner = page;
    }

    @Override
    public void onSuccess(JSONObject json) {
        IPayLoadingDialog.dismissDialog();
        LogUtil.debug(RetrievePasswordPage.TAG, json.toString());
        VerifyPhoneSmsCodeRep verifyPhoneSmsCodeRep = (VerifyPhoneSmsCodeRep) VerifyPhoneSmsCodeRep
                .decodeJson(VerifyPhoneSmsCodeRep.class, json);

        // Both a null decode and a non-zero RetCode stop here. Only the null case uses the
        // network-unconnected resource string.
        if ((verifyPhoneSmsCodeRep == null)
                || (verifyPhoneSmsCodeRep.getmHeader().RetCode != 0)) {
            String errMsg = verifyPhoneSmsCodeRep != null ? verifyPhoneSmsCodeRep
                    .getmHeader().ErrMsg : ResourceHelper.getString(
                    SdkEnvironment.getInstance().getContext(), "ipay_network_unconnent");
            ToastUtil.showLong(owner.context, errMsg);
            return;
        }

        VerifySchema verifySchemas = verifyPhoneSmsCodeRep.getVerifySchema();
        // RetCode 0 without a schema still fails, and the user sees the header's ErrMsg.
        if (verifySchemas == null) {
            String errMsg = verifyPhoneSmsCodeRep.getmHeader().ErrMsg;
            ToastUtil.showLong(owner.context, errMsg);
            return;
        }

        String result = verifySchemas.Result;

        // The bean handed on already carries the phone and code that RetrievePasswordPage copied
        // in before the check.
        if ("OK".equals(result)) {
            AuthFlowHelper.showSetNewPassword(owner.context,
                    owner.registerBean, LoginPage.getInstance().getCallback());
        } else if ("FAIL".equals(result) ||
                "Expired".equals(result)) {
            // Only "FAIL" and "Expired" toast the schema's Msg; other Result values do nothing
            // further.
            ToastUtil.showShort(owner.context, verifySchemas.Msg);
        }
    }

    @Override
    public void onFailure(JSONObject json) {
        IPayLoadingDialog.dismissDialog();
        LogUtil.debug(RetrievePasswordPage.TAG, json.toString());
        // With a callback present, it receives the raw JSON and no toast is shown here.
        if (owner.callback != null) {
            owner.callback.onFail(json);
        } else {
            ToastUtil.showLong(
                    owner.context,
                    owner.context.getString(ResourceHelper
                            .getStringId(owner.context, "ipay_ui_net_failed")));
        }

    }
}
