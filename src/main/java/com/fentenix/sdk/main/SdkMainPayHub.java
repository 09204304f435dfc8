/*
 * Runs a single shared pay and recharge flow: it checks that a required client app is installed,
 * sends an order request, starts either a web page or a loaded pay channel, and then asks the
 * server for the final order result. startPay and startCharge store the order in mOrderBean and
 * call requestOrder. requestOrder branches on the server RetCode. OrderPayCallback turns channel
 * outcomes into a server query through queryOrder, and PayOrderQuery or ChargeOrderQuery reports
 * the result. Every outcome ends as a message posted to mHandler, so setHandler must be called
 * before any flow starts.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.log.LogUtil;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.callback.QueryResultCallback;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.QueryChargeListRequest;
import com.fentenix.interfaces.network.protocol.response.ErrorRsp;
import com.fentenix.interfaces.network.protocol.response.PayOrderRsp;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.interfaces.paycode.PaySdkCode;
import com.fentenix.interfaces.task.QueryChargeResult;
import com.fentenix.interfaces.task.QueryPayResult;
import com.fentenix.network.IHttpReqTaskListener;
import com.fentenix.ui.res.ResourceHelper;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.ui.widget.IpayCommonDialog;
import com.fentenix.utils.AppUtil;
import com.fentenix.utils.StatisticsUtil;
import com.fentenix.utils.PayTypeUtil;
import com.fentenix.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付流程入口：下单、调起支付渠道并查询订单结果
 */
public class SdkMainPayHub {
	static final String TAG = SdkMainPayHub.class.getSimpleName();
	/**
	 * Created lazily in getInstance. onDestroy sets it back to null, so the next getInstance
	 * builds a fresh hub whose handler, order and response fields are all empty again.
	 */
	private static SdkMainPayHub sInstance;

	/**
	 * The last order passed to startPay or startCharge. restartPay and restartCharge reuse it, and
	 * trackEvent and onPayCancel read it.
	 */
	private OrderBean mOrderBean;
	/**
	 * Kept only so that restartPay can pass the same checkedId back to startPay.
	 */
	private int mSelectPayIndex;

	/**
	 * Assigned only when an order response has RetCode 0 and never cleared here. It stays null
	 * until the first such order, and queries that depend on it are skipped while it is null.
	 */
	PayOrderRsp orderRsp;

	/**
	 * Stored by callWebPay and used later by onWebPayCallback when the web page reports its
	 * status.
	 */
	private PayCallback webPayCallback;

	/**
	 * Receives every result message. If setHandler was never called, each obtainMessage on it
	 * throws NullPointerException.
	 */
	Handler mHandler;

	public static synchronized SdkMainPayHub getInstance() {
		if (sInstance == null) {
			sInstance = new SdkMainPayHub();
		}
		return sInstance;
	}

	public void onDestroy() {
		sInstance = null;
		HubFactory.getInstance().destroy();
		SdkMainAccount.getInstance().destroy();
		UpdateConfigInfo.getInstance().destroy();
	}

	/**
	 * The loading dialog is closed before anything else. If no web callback was stored, nothing
	 * more happens. Status 0 means success, 2 means cancel with -1, and 3 means failure with the
	 * maintenance text. Statuses 4 and 5 skip the callback and post 90601 or 90602 to the handler.
	 * Any other status, for example 1, becomes a generic pay failure.
	 */
	public void onWebPayCallback(Activity context, int statusCode) {
		IPayLoadingDialog.dismissDialog();
		if (webPayCallback != null) {
			if (statusCode == 0) {
				webPayCallback.onPaySuccess();
			} else if (statusCode == 2) {
				webPayCallback.onPayCancel(-1);
			} else if (statusCode == 3) {// 支付渠道维护
				webPayCallback.onPayFail(context.getString(ResourceHelper.getStringId(
						context, "ipay_pay_chanel_maintain_other")));
			} else if (statusCode == 4) {// 需要安装新版客户端
				mHandler.obtainMessage(90601,
						context.getString(ResourceHelper.getStringId(
								context, "ipay_install_new_client_tips")))
						.sendToTarget();
			} else if (statusCode == 5) {
				// 没有安装微信客户端
				mHandler.obtainMessage(
						90602,
						context.getString(ResourceHelper.getStringId(
								context, "ipay_wechat_install_new_client_tips")))
						.sendToTarget();
			} else {
				webPayCallback.onPayFail(context.getString(ResourceHelper.getStringId(context,
						"ipay_pay_fail")));
			}
		}
	}

	/**
	 * The loading text formats the channel Name into the common loading template. HubFactory
	 * builds the channel from the order's channel name and entry. If no channel comes back, 90502
	 * is posted with the load-failure text instead of calling payCallback.
	 */
	public void callSdkPay(Activity context, OrderBean orderBean,
			PayCallback payCallback) {
		IPayLoadingDialog
				.showDialog(
						context,
						String.format(ResourceHelper.getString(context,
								"ipay_common_loading"),
								orderBean.getPayChannel().Name));
		PayChannelInterface channel = HubFactory.getInstance().creatPayChannel(
				orderBean.getPayChannelName(),
				orderBean.getPayChannelEntry());
		if (channel != null) {
			channel.startPay(context, orderBean, payCallback);
		} else {
			String errorMsg = context.getString(ResourceHelper.getStringId(context,
					"ipay_pay_type_load_fail_tips"));
			mHandler.obtainMessage(90502,
					errorMsg).sendToTarget();
		}
	}

	/**
	 * The callback is stored first so that onWebPayCallback can answer it after WebActivity
	 * finishes. The web page gets the order's PayParam as its URL, plus the whole order bean.
	 */
	public void callWebPay(final Activity context, final OrderBean orderBean,
			final PayCallback payCallback) {
		webPayCallback = payCallback;
		IPayLoadingDialog
				.showDialog(
						context,
						String.format(ResourceHelper.getString(context,
								"ipay_common_loading"),
								orderBean.getPayChannel().Name));

		try {
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("PARAM_URL", orderBean.getPayParam());
			intent.putExtra("PARAM_ORDER_BEAN", orderBean);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Reached when WebActivity cannot be started. The loading dialog opened above is still
			// showing at this point.
			payCallback.onPayFail(context.getString(ResourceHelper.getStringId(context,
					"ipay_tips_android_mani_fest")));
		}

	}

	/**
	 * The paytype parameter is added only when getPayTypeId returns a non-empty value, so events
	 * for an order without a channel carry no paytype.
	 */
	private void trackEvent(String eventName) {
		Map<String, String> params = new HashMap<String, String>();

		String payType = getPayTypeId();
		if (!TextUtils.isEmpty(payType)) {
			params.put("paytype", payType);
		}
		StatisticsUtil.onEvent(eventName, params);
	}
	
	/**
	 * Returns the ID of the stored order's channel as text, so ID 7 gives "7". Returns "" when
	 * there is no stored order or no channel.
	 */
	private String getPayTypeId() {
		if (mOrderBean != null) {
			PayTypesSchema payChannel = mOrderBean.getPayChannel();
			if (payChannel != null) {
				return String.valueOf(payChannel.ID);
			}
		}
		return "";
	}

	/**
	 * A null order returns without any callback or message. getPayChannel() must be non-null,
	 * because its Name is read before the key check below.
	 */
	private void requestOrder(final Activity ctx, final OrderBean orderBean,
			final PayCallback payCallback) {
		if (orderBean == null) {
			return;
		}

		String loading = String.format(ResourceHelper.getString(ctx,
				"ipay_common_loading"), orderBean.getPayChannel().Name);
		// The "tc" and "gc" pay type keys swap the channel-specific loading text for the recharge
		// loading text.
		if("tc".equals(orderBean.getPayTypeKey()) || "gc".equals(orderBean.getPayTypeKey())){
			loading = ResourceHelper.getString(ctx, "ipay_common_loading_charge");
		}
		
		IPayLoadingDialog.showDialog(ctx, loading);
		HttpReqTask.getInstance().order(orderBean, new IHttpReqTaskListener() {

			@Override
			public void dismissPD() {
				IPayLoadingDialog.dismissDialog();
			}

			@Override
			public void onPreExecute() {
			}

			// A transport-level error only closes the dialog and shows the server message as a
			// toast when one is present. payCallback is not called.
			@Override
			public void onError(JSONObject resultJSON) {
				IPayLoadingDialog.dismissDialog();
				LogUtil.error(
						TAG,
						"order request: response callback--->onError()!!!");
				ErrorRsp rsp = (ErrorRsp) Response.decodeJson(ErrorRsp.class,
						resultJSON);
				if (rsp != null && !TextUtils.isEmpty(rsp.getErrorMsg())) {
					ToastUtil.showLong(
							ctx, rsp.getErrorMsg());
				}
			}

			@Override
			public void onPostExecute(JSONObject resultJSON) {
				LogUtil.info(
						TAG, "onOrder response result: ", resultJSON.toString());
				IPayLoadingDialog.dismissDialog();
				PayOrderRsp payOrderRsp = (PayOrderRsp) Response.decodeJson(
						PayOrderRsp.class, resultJSON);
				if (payOrderRsp != null) {
					int paycode = payOrderRsp.getmHeader().RetCode;

					// A config version sent with the response is saved to the "fentenix_config"
					// preferences. commit writes it synchronously before the result is handled.
					if (payOrderRsp.clientCfg != null) {
						SharedPreferences.Editor e = ctx.getSharedPreferences(
								"fentenix_config",
								Context.MODE_PRIVATE).edit();
						e.putString("config_version",
								payOrderRsp.clientCfg.cfgversion);
						e.commit();
					}

					// 统计服务端支付接口返回错误码
					Map<String, String> params = new HashMap<String, String>();
					// 服务器计费支付方式ID
					params.put("paytype", String.valueOf(orderBean
							.getPayType()));
					params.put("code", String.valueOf(paycode));

					// The event name depends on whether the order is a recharge. The params carry
					// the order's pay type and the returned code.
					StatisticsUtil.onEvent(orderBean.isCharge() ? "recharge_pay_interface"
							: "pay_interface", params);

					// Code 0 stores the response for later queries. Invoke "NO" queries the result
					// at once with the returned TT and OT. An empty PayParam fails with the
					// maintenance text. Otherwise the returned fields are copied into the order,
					// and Invoke "WEB" or "DAT" opens the web page while any other value uses a
					// pay channel.
					if (paycode == 0) {
						orderRsp = payOrderRsp;
						// 轮询查询
						if ("NO".equals(payOrderRsp.Invoke)) {
							// 不调用任何支付接口
							queryOrder(ctx, orderBean.isCharge(),
									payOrderRsp.TT, payOrderRsp.OT);
						} else if (TextUtils.isEmpty(payOrderRsp.PayParam)) {
							if (payCallback != null) {
								payCallback.onPayFail(ctx.getString(ResourceHelper.getStringId(
										ctx,
												"ipay_pay_chanel_maintain_other")));
							}
						} else {
							// 订单返回成功后，更新订单相关参数
							orderBean.setPayParam(payOrderRsp.PayParam);
							orderBean.setHidden(payOrderRsp.isHidden);
							orderBean.setPayOrderChannel(payOrderRsp.Channel);
							orderBean.setOrderId(payOrderRsp.ID);
							// WEB、DAT 走网页支付，其余走 SDK 支付
							if ("WEB".equals(payOrderRsp.Invoke)
									|| "DAT".equals(payOrderRsp.Invoke)) {
								callWebPay(
										ctx, orderBean,
										payCallback);
							} else {
								callSdkPay(
										ctx,
										orderBean,
										payCallback);
							}
						}
					} else if (paycode == 5513) {
						// Code 5513 queries using the order's own TT rather than the response's. A
						// missing OT becomes "", and an empty TT is replaced inside queryOrder.
						String TT = orderBean.getTT();
						String OT = "";

						if (payOrderRsp.OT != null) {
							OT = payOrderRsp.OT;
						}
						queryOrder(ctx,
								orderBean.isCharge(), TT, OT);
					} else if (paycode == 5512) {
						on512Call(
								ctx, orderBean.isCharge(),
								payOrderRsp.getmHeader().ErrMsg);
					} else if (paycode == 5515
							|| paycode == 5521
							|| paycode == 6201) {
						// 这些错误码交由 Handler 处理
						mHandler.obtainMessage(paycode,
								payOrderRsp.getmHeader().ErrMsg)
								.sendToTarget();
					} else {
						// Any other non-zero code only shows its message as a toast. Neither
						// payCallback nor the handler is notified.
						ToastUtil.showShort(
								ctx,
								payOrderRsp.getmHeader().ErrMsg);
					}
				} else {
					// An undecodable response is reported as a network failure. With
					// OrderPayCallback, that failure is posted as 90502.
					String errorMsg = ctx.getString(ResourceHelper.getStringId(
							ctx, "ipay_tips_network_exception_retry"));
					if (payCallback != null) {
						payCallback.onPayFail(errorMsg);

					}
					LogUtil.error(TAG, "orderRsp is null");
				}
			}
		});
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * Relies on a previous startPay. With no stored order, startPay throws when it sets the charge
	 * flag.
	 */
	public void restartPay(Activity ctx) {
		startPay(ctx, this.mOrderBean, this.mSelectPayIndex);
	}

	/**
	 * The charge flag is cleared before storing the order, so requestOrder and its statistics
	 * treat it as a payment. No request is sent when onOrderPre returns false.
	 */
	public void startPay(Activity ctx, OrderBean orderBean, int checkedId) {
		this.mSelectPayIndex = checkedId;
		orderBean.setCharge(false);
		this.mOrderBean = orderBean;
		if (onOrderPre(ctx, orderBean.getPayTypeKey())) {
			this.requestOrder(ctx, orderBean, new OrderPayCallback(ctx,
					false));
		}
	}

	public void restartCharge(Activity ctx) {
		startCharge(ctx, mOrderBean);
	}

	/**
	 * The same as startPay, but it marks the order as a recharge so that queries go through
	 * QueryChargeResult.
	 */
	public void startCharge(Activity ctx, final OrderBean orderBean) {
		orderBean.setCharge(true);
		this.mOrderBean = orderBean;
		if (onOrderPre(ctx, orderBean.getPayTypeKey())) {
			this.requestOrder(ctx, orderBean, new OrderPayCallback(ctx, true));
		}
	}

	/**
	 * Returns true for every pay type key except the isWeChat and isQQ keys whose app package is
	 * missing. In those cases it shows a notice whose only button closes it, and it returns false
	 * so that no order is sent.
	 */
	public boolean onOrderPre(Activity context, String paytypeKey) {
		String btnOK = context.getString(ResourceHelper.getStringId(context,
				"ipay_confirm"));
		if (PayTypeUtil.isWeChat(paytypeKey)) {
			if (AppUtil.isInstalled(context, "com.tencent.mm")) {
				// 已安装微信
				return true;
			}

			String tips = context
					.getString(ResourceHelper.getStringId(context,
							"ipay_wechat_install_new_client_tips"));
			new IpayCommonDialog.Builder(context).setMessageCenter(true)
					.setMessage(tips)
					.setPositiveButton(btnOK, new DialogInterface.OnClickListener() {

		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                    dialog.cancel();
		                }
		            }).show();
			return false;
		} else if(PayTypeUtil.isQQ(paytypeKey)){
			if (AppUtil.isInstalled(context, "com.tencent.mobileqq")) {
				return true;
			}
			String tips = context
					.getString(ResourceHelper.getStringId(context,
							"ipay_qq_install_new_client_tips"));
			new IpayCommonDialog.Builder(context)
			.setMessageCenter(true)
			.setMessage(tips).setPositiveButton(btnOK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }).show();

			return false;
		}

		return true;
	}
	
	/**
	 * A null response does nothing and posts no message, so a success reported before any code-0
	 * order leaves the caller without a result.
	 */
	public void queryOrder(Activity context, boolean isCharge, PayOrderRsp rsp) {
		if (rsp != null) {
			queryOrder(context, isCharge, rsp.TT, rsp.OT);
		}
	}

	/**
	 * An empty TT falls back to the cashier's TT, while OT is passed through unchanged. The flag
	 * then picks the charge query or the pay query.
	 */
	public void queryOrder(Activity context, boolean isCharge, String TT,
			String OT) {
		if (TextUtils.isEmpty(TT)) {
			TT = CashierPricing.getInstance().getTT();
		}
		if (isCharge) {
			queryChargeOrder(context, TT, OT);
		} else {
			queryPayOrder(context, TT, OT);
		}
	}
	
	/**
	 * 支付成功或支付操作过程中遇到异常状态,查询订单识别是否成功
	 */
	public void queryPayOrder(Activity context, String transID, String orderID) {
		// transID is the TT value and orderID is the OT value. PayOrderQuery turns the outcome
		// into handler messages.
		new QueryPayResult(context).queryResult(transID, orderID,
				new PayOrderQuery(context));
	}
	
	public void queryChargeOrder(Activity ctx, String transID,
			String orderID) {
		new QueryChargeResult(ctx).queryResult(transID, orderID, new ChargeOrderQuery(ctx));
	}
	
	/**
	 * Reports recharge query results as 90300 on success or 90504 on failure.
	 */
	private class ChargeOrderQuery implements QueryResultCallback {
		Activity activity;

		public ChargeOrderQuery(Activity activity) {
			super();
			this.activity = activity;
		}

		/**
		 * Posts no message, so a cancelled query leaves the handler without a result.
		 */
		@Override
		public void onCancelQuery() {

		}

		/**
		 * Refreshes the cashier's account and pay type data with whatever the response contains.
		 * It posts success even when the response is null.
		 */
		@Override
		public void onSuccess(QueryRsp queryRsp) {
			LogUtil.debug(TAG, "---this is pay query success---");
			IPayLoadingDialog.dismissDialog();
			if (queryRsp != null) {
				if (queryRsp.getAccountInfo() != null) {
					CashierPricing.getInstance().notifyAccountSchema(
							queryRsp.getAccountInfo());
				}

				if (queryRsp.getPayTypesSchemaList() != null) {
					CashierPricing.getInstance().notifyPayTypeSchema(
							queryRsp.getPayTypesSchemaList());
				}
			}

			delivery();
		}

		@Override
		public void onFail(QueryRsp queryRsp) {
			IPayLoadingDialog.dismissDialog();
			String errMsg = activity.getString(ResourceHelper.getStringId(activity,
					"ipay_recharge_fail"));
			if (queryRsp != null) {
				errMsg = queryRsp.getErrMsg();
			}
			failure(errMsg);
		}

		void delivery() {
			String success = activity.getString(ResourceHelper.getStringId(activity,
					"ipay_recharge_success"));

			mHandler.obtainMessage(90300, success)
					.sendToTarget();
		}

		void failure(String errorMsg) {
			mHandler.obtainMessage(90504, errorMsg)
					.sendToTarget();
		}
	}

	/**
	 * Carries the activity and the charge flag so that a success or a cancel queries the right
	 * kind of order.
	 */
	private class OrderPayCallback implements PayCallback {

		private Activity ctx;
		private boolean isCharge;
		public OrderPayCallback(Activity activity,boolean isCharge) {
			this.ctx = activity;
			this.isCharge = isCharge;
		}
		@Override
		public void onPayCancel(int paytype) {
			LogUtil.debug(TAG, "---this is pay cancel---");
			IPayLoadingDialog.dismissDialog();
			if (mOrderBean != null &&
					(PayTypeUtil.isGameCard(mOrderBean.getPayTypeKey()) || PayTypeUtil
					.isRechargeCard(mOrderBean.getPayTypeKey()))) {
				LogUtil.debug(TAG,
						"gameCard、rechargeCard 、click return");
			} else if (mOrderBean != null &&
				PayTypeUtil.isWeChat(mOrderBean.getPayTypeKey())) {
				queryOrder(ctx, isCharge, orderRsp);
			}else {
				trackEvent("pay_cancel");
				String cancel = ctx.getString(ResourceHelper.getStringId(ctx, "ipay_pay_cancel"));
				mHandler.obtainMessage(90504, cancel)
						.sendToTarget();
			}
		}

		@Override
		public void onPayFail(String msg) {
			LogUtil.debug(TAG, "---this is pay fail---");
			IPayLoadingDialog.dismissDialog();

			trackEvent("pay_fail");

			mHandler.obtainMessage(90502, msg)
					.sendToTarget();
		}

		@Override
		public void onPaySuccess() {
			LogUtil.debug(TAG, "---this is pay success---");
			IPayLoadingDialog.dismissDialog();
			queryOrder(ctx, isCharge, orderRsp);
		}
	}

	/**
	 * 下单返回 5512 时弹框，由用户选择重新支付或继续查询订单
	 */
	public void on512Call(final Activity context, final boolean isCharge,
			String errorMsg) {
		// Re-pay goes through getInstance and restarts with the stored order and index. Continue
		// query uses the response from the last code-0 order.
		String payAgain = context.getString(ResourceHelper.getStringId(context,
				"ipay_retry_pay"));
		String queryOrder = context.getString(ResourceHelper.getStringId(context,
				"ipay_continue_query"));
		new IpayCommonDialog.Builder(context)
				.setMessageCenter(true)
				.setMessage(errorMsg)
				.setPositiveButton(payAgain,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (isCharge) {
									SdkMainPayHub.getInstance()
											.restartCharge(context);
								} else {
									SdkMainPayHub.getInstance().restartPay(
											context);
								}
								dialog.dismiss();
								dialog.cancel();
							}
						})
				.setNegativeButton(queryOrder, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
        				// With no stored response, the button only closes the dialog.
        				if (orderRsp != null) {
        					queryOrder(context, isCharge,
        							orderRsp);
        				}
                        dialog.dismiss();
                        dialog.cancel();
                    }
                })
				.show();
	}

	/**
	 * Both outcomes post API_GOTO_CHARGE_SUCCESS. Its obj is a Boolean that is false on a
	 * transport error or a failed result.
	 */
	public void gotoCharge(Activity ctx) {
		IPayLoadingDialog.showDialog(ctx,
				ctx.getString(ResourceHelper.getStringId(ctx, "ipay_common_loading")));
		QueryChargeListRequest request = new QueryChargeListRequest();
		HttpReqTask.getInstance().queryChargeList(request,
				new IHttpReqTaskListener() {

					@Override
					public void dismissPD() {
						IPayLoadingDialog.dismissDialog();
					}

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onError(JSONObject errorJSON) {
						LogUtil.debug(TAG,
								"queryPayChannels: response callback--->onError()!!!");
						IPayLoadingDialog.dismissDialog();
						mHandler.obtainMessage(PayApiCodes.API_GOTO_CHARGE_SUCCESS, false).sendToTarget();
					}

					@Override
					public void onPostExecute(JSONObject resultJSON) {
						LogUtil.info(TAG, "queryPayChannels response result: ", resultJSON.toString());
						IPayLoadingDialog.dismissDialog();
						QueryRsp queryRsp = (QueryRsp) Response.decodeJson(
								QueryRsp.class, resultJSON);
						boolean isok = false;
						// 查询成功
						if (queryRsp != null && "0".equals(queryRsp.getReCode())) {
							if (queryRsp.getPayTypesSchemaList() != null) {
								CashierPricing.getInstance().notifyPayTypeSchema(
										queryRsp.getPayTypesSchemaList());
							}
							isok = true;
						} else {
							LogUtil.debug(TAG,
									"The queryPayChannels request result is failed !!!");
						}
						mHandler.obtainMessage(PayApiCodes.API_GOTO_CHARGE_SUCCESS,isok).sendToTarget();
					}

				});

	}
	
	/**
	 * 查询支付订单结果
	 */
	private class PayOrderQuery implements QueryResultCallback {
		Activity activity;

		public PayOrderQuery(Activity activity) {
			super();
			this.activity = activity;
		}
		@Override
		public void onCancelQuery() {

		}

		@Override
		public void onSuccess(QueryRsp queryRsp) {
			LogUtil.debug(TAG, "---this is pay query success---");
			IPayLoadingDialog.dismissDialog();

			if (queryRsp != null) {
				String signData = queryRsp.getAppRespSign();
				String success = activity.getString(ResourceHelper.getStringId(activity,
						"ipay_pay_success"));
				Message message = MessageCreate.createMessage(90500, success, signData);
				mHandler.sendMessage(message);
				trackEvent("pay_success");
			} else {
				String errorMsg = activity.getString(ResourceHelper.getStringId(activity,
						"ipay_pay_fail"));
				mHandler.obtainMessage(90502, errorMsg)
						.sendToTarget();
			}
		}

		@Override
		public void onFail(QueryRsp queryRsp) {
			IPayLoadingDialog.dismissDialog();
			String errMsg = activity.getString(ResourceHelper.getStringId(activity,
					"ipay_pay_fail"));

			if (queryRsp != null) {
				if (queryRsp.getAccountInfo() != null) {
					CashierPricing.getInstance().notifyAccountSchema(
							queryRsp.getAccountInfo());
				}
				if (queryRsp.getPayTypesSchemaList() != null) {
					CashierPricing.getInstance().notifyPayTypeSchema(
							queryRsp.getPayTypesSchemaList());
				}
				
				errMsg = queryRsp.getErrMsg();

				LogUtil.debug(TAG,
								" pay fail: onQueryPayResultFail(retCode:["
										+ PaySdkCode.getCode(queryRsp.getPayResult())
										+ "],errMsg:["
										+ queryRsp.getErrMsg() + "])");
				// 统计支付失败的原因
				if ("PAY_CANCEL".equals(queryRsp.getPayResult())) {
					trackEvent("pay_cancel");
				} else {
					trackEvent("pay_fail");
				}
			}
			mHandler.obtainMessage(90502, errMsg)
					.sendToTarget();
		}

	}
}
