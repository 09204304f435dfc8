/*
 * Runs the same query as QueryPayResult and only swaps the loading-text resource name after the
 * super constructor runs.
 */
package com.fentenix.interfaces.task;

import android.app.Activity;

/**
 * 查询充值订单结果
 */
public class QueryChargeResult extends QueryPayResult {

	public QueryChargeResult(Activity activity) {
		super(activity);
		// Takes effect because the name is only resolved when queryResult runs.
		loading = "ipay_query_recharge_result";
	}
}
