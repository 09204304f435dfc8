/*
 * Queries an order's payment result from the server behind a blocking loading dialog. The shared
 * HttpReqTask is given a listener. The listener closes the dialog through dismissPD and decodes
 * the reply into a QueryRsp. It then chooses between the callback's onSuccess and onFail.
 */
package com.fentenix.interfaces.task;

import android.app.Activity;

import com.fentenix.interfaces.callback.QueryResultCallback;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.network.IHttpReqTaskListener;
import com.fentenix.ui.res.ResourceHelper;
import com.fentenix.ui.widget.IPayLoadingDialog;

import org.json.JSONObject;

/**
 * 向服务端查询支付订单结果：PAY_SUCCESS 为成功，其余（含网络失败）为失败
 */
public class QueryPayResult {
	protected final Activity activity;
	/**
	 * A string resource name, not text; it is looked up in the query call so subclasses can
	 * replace it.
	 */
	protected String loading = "ipay_query_pay_result";

	public QueryPayResult(Activity activity) {
		this.activity = activity;
	}

	public void queryResult(String transID, String orderID, final QueryResultCallback callback) {
		// showDialog first dismisses any other loading dialog, and it shows nothing if the
		// activity is finishing.
		IPayLoadingDialog.showDialog(activity, ResourceHelper.getString(activity, loading));
		HttpReqTask.getInstance().queryResult(transID, orderID, new IHttpReqTaskListener() {

			@Override
			public void dismissPD() {
				IPayLoadingDialog.dismissDialog();
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onError(JSONObject errorJSON) {
				// A request failure passes null, so onFail implementations must accept a null
				// response.
				callback.onFail(null);
			}

			@Override
			public void onPostExecute(JSONObject resultJSON) {
				QueryRsp rsp = (QueryRsp) Response.decodeJson(QueryRsp.class, resultJSON);
				// Success needs three things at once: a decodable reply, RetCode 0 and PayResult
				// exactly "PAY_SUCCESS"; RetCode 0 with "PAY_CANCEL" still goes to onFail, with
				// the decoded response.
				if (rsp != null && rsp.getmHeader().RetCode == 0 && "PAY_SUCCESS".equals(rsp.getPayResult())) {
					callback.onSuccess(rsp);
				} else {
					callback.onFail(rsp);
				}
			}
		});
	}
}
