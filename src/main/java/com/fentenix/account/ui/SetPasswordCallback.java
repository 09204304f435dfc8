/*
 * Handles the reply to a password change sent from SetNewPasswordPage. Its owner is typed as
 * AuthBaseView, so it needs only that page's context, callback and dialog. A decoded reply with
 * RetCode 0 reports success, shows a toast and closes the shared dialog. Any other result shows a
 * toast and leaves the dialog open for another try.
 */
package com.fentenix.account.ui;

import com.fentenix.SdkEnvironment;
import com.fentenix.account.user.auth.net.ProtocolClient.ResponseCallback;
import com.fentenix.interfaces.network.protocol.response.RegisterResponse;
import com.fentenix.log.LogUtil;
import com.fentenix.ui.res.ResourceHelper;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.ToastUtil;

import org.json.JSONObject;

class SetPasswordCallback implements ResponseCallback {
	final AuthBaseView owner;
	SetPasswordCallback(AuthBaseView page) {owner = page;}
	@Override
	public void onSuccess(JSONObject response) {
		String err;
		IPayLoadingDialog.dismissDialog();
		RegisterResponse resp = (RegisterResponse) RegisterResponse.decodeJson(RegisterResponse.class,response)  ;
		LogUtil.debug(SetNewPasswordPage.logTag, response.toString());
		// An undecodable reply shows the localized network message. A nonzero code shows the
		// server's ErrMsg as it is, even if empty.
		if (resp == null || resp.getmHeader().RetCode != 0) {
			//设置密码失败
			err = resp == null ? ResourceHelper.getString(
					SdkEnvironment.getInstance().getContext(), "ipay_network_unconnent")
					: resp.getmHeader().ErrMsg;
			ToastUtil.showLong(owner.context, err);
		} else {
			//设置密码成功
			if (owner.callback != null) {
				owner.callback.onSuccess(resp);
			}
			ToastUtil.showShort(owner.context, owner.context.getString(ResourceHelper.getStringId(
					owner.context, "ipay_ui_modify_success")));
			
			// This closes the shared LoginPage dialog, which ends the whole flow.
			owner.closeDialog(owner.dialog);
		}
	}

	@Override
	public void onFailure(JSONObject response) {
		IPayLoadingDialog.dismissDialog();
		LogUtil.info(SetNewPasswordPage.logTag, response.toString());
		// A transport failure goes to the callback if one is set; otherwise a generic network
		// toast is shown.
		if (owner.callback != null) {
			owner.callback.onFail(response);
		} else {
			ToastUtil.showLong(owner.context, owner.context.getString(ResourceHelper
					.getStringId(owner.context, "ipay_ui_net_failed")));
		}
	}
}
