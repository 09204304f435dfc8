/*
 * Handles the server's reply to a login request sent by LoginPage, and reads that page's callback,
 * context and dialog. Both paths first dismiss the loading dialog. A reply that decodes into a
 * LoginResponse is routed on its header RetCode: 0 reports success and closes the shared dialog,
 * 5515 and 5521 report the raw JSON as a failure and close it, and any other code shows a toast
 * and leaves the dialog open. A reply that does not decode shows its "Msg" field, or a default
 * network message.
 */
package com.fentenix.account.ui;

import android.text.TextUtils;

import com.fentenix.SdkEnvironment;
import com.fentenix.account.user.auth.net.ProtocolClient.ResponseCallback;
import com.fentenix.interfaces.network.protocol.response.LoginResponse;
import com.fentenix.log.LogUtil;
import com.fentenix.ui.res.ResourceHelper;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.ToastUtil;

import org.json.JSONObject;

class LoginCallback implements ResponseCallback {
	final LoginPage owner;

	LoginCallback(LoginPage page) {owner = page;}

	@Override
	public void onSuccess(JSONObject response) {
		String err;
		IPayLoadingDialog.dismissDialog();
		LogUtil.debug(LoginPage.logTag, "onLoginSuccessListener--> ",
				response.toString() ) ;
		// decodeJson can return null, which sends control to the else branch below that reads the
		// raw "Msg" field instead.
		LoginResponse resp = (LoginResponse) LoginResponse.decodeJson(LoginResponse.class,response)  ;
		if(resp != null){
			switch (resp.getmHeader().RetCode) {
			case 0:
				
				if (owner.callback != null) {
					owner.callback.onSuccess(resp);
				}

				ToastUtil.showShort(owner.context, owner.context.getString(ResourceHelper.getStringId(
						owner.context, "ipay_ui_login_success")));
				owner.closeDialog(owner.dialog);
				
				break;
			// 5515 has no break, so it runs the 5521 code: the unparsed JSON goes to onFail and
			// the dialog closes.
			case 5515:
				
			case 5521:
				if(owner.callback !=null){
					owner.callback.onFail( response);
				}
				owner.closeDialog(owner.dialog);
				break;
			// The dialog stays open, so the user can correct the input and press login again.
			default:
				
				err = resp.getmHeader().ErrMsg;
				// An empty server message falls back to the localized network string, so the toast
				// always has text.
				if(TextUtils.isEmpty(err)){
					err = ResourceHelper.getString(SdkEnvironment
							.getInstance().getContext(), "ipay_network_unconnent");
				}
				ToastUtil.showLong(
						owner.context,err);
				
				break;
			}
		}else{
			err = response.optString("Msg");
			if(TextUtils.isEmpty(err)){
				err = ResourceHelper.getString(SdkEnvironment
						.getInstance().getContext(), "ipay_network_unconnent");
			}
			ToastUtil.showLong(
					owner.context,err);
		}
		
	}

	@Override
	public void onFailure(JSONObject response) {
		IPayLoadingDialog.dismissDialog();
		LogUtil.debug(LoginPage.logTag, "onLogin Error",
				response.toString());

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
