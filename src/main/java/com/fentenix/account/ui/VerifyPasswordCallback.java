/*
 * Handles the server's reply to the old-password check started by ModifyPasswordPage. RetCode 0
 * moves on to the set-new-password step through AuthFlowHelper, passing along the old password and
 * the callback. RetCode 6004 reports the decoded response as a success, shows any server message
 * and closes the shared dialog. Other codes show ErrMsg only when it is non-empty. An undecodable
 * reply shows its "Msg" field, or a default network message.
 */
package com.fentenix.account.ui;

import android.text.TextUtils;

import com.fentenix.SdkEnvironment;
import com.fentenix.account.user.auth.AuthFlowHelper;
import com.fentenix.account.user.auth.net.ProtocolClient.ResponseCallback;
import com.fentenix.interfaces.network.protocol.response.VerifyPasswordResponse;
import com.fentenix.log.LogUtil;
import com.fentenix.ui.res.ResourceHelper;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.ToastUtil;

import org.json.JSONObject;

class VerifyPasswordCallback implements ResponseCallback {
	final ModifyPasswordPage owner;
	VerifyPasswordCallback(ModifyPasswordPage page) {owner = page;}
	
	@Override
	public void onSuccess(JSONObject response) {
		String err ;
		IPayLoadingDialog.dismissDialog();
		LogUtil.info(ModifyPasswordPage.logTag,
				"success--->" + response.toString());
		
		VerifyPasswordResponse resp = (VerifyPasswordResponse)VerifyPasswordResponse.decodeJson(VerifyPasswordResponse.class,response);
		if(resp != null){
			err = resp.getmHeader().ErrMsg;
			if(resp.getmHeader().RetCode == 0){
				// The old password is read from the field again, not taken from the request, so it
				// matches what was verified unless the field was edited while the request was in
				// flight.
				AuthFlowHelper.showSetNewPassword(owner.context, owner.oldPasswordInput.getText().toString(), owner.callback);
				return;
			}
			// Unlike code 0, this branch ends the flow: it calls onSuccess and closes the dialog
			// instead of moving to the next step.
			if(6004 == resp.getmHeader().RetCode){
				if(owner.callback !=null){
					owner.callback.onSuccess(resp);
				}
				if (!TextUtils.isEmpty(err)) {
					ToastUtil.showLong(owner.context, err );

				}
				owner.closeDialog(owner.dialog);
				
				return;
			}
			// Any other nonzero code with an empty message returns without a toast, and the dialog
			// stays on the old-password step.
			if(TextUtils.isEmpty(err)){
				return;
			}
		}else{
			err = response.optString("Msg");
			if(TextUtils.isEmpty(err)){
				err = ResourceHelper.getString(SdkEnvironment
						.getInstance().getContext(), "ipay_network_unconnent");
			}
		}
		// Reached only with a non-empty err, either the server's ErrMsg for an unhandled code or
		// the raw message or its default.
		ToastUtil.showLong(owner.context, err);

	}

	@Override
	public void onFailure(JSONObject response) {
		IPayLoadingDialog.dismissDialog();

		LogUtil.info(ModifyPasswordPage.logTag, "fail--->"
				+ response.toString());
		// The toast is shown only when no callback is set; otherwise the caller reports the
		// failure.
		if (owner.callback != null) {
			owner.callback.onFail(response);
		} else {
			ToastUtil.showLong(owner.context, owner.context.getString(ResourceHelper
					.getStringId(owner.context, "ipay_ui_net_failed")));
		}
	}
	
}
