/*
 * Query outcome callbacks; as used by QueryPayResult, onFail may receive null when the request
 * itself failed.
 */
package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.protocol.response.QueryRsp;

public interface QueryResultCallback {
	void onCancelQuery();

	void onSuccess(QueryRsp queryRsp);

	void onFail(QueryRsp queryRsp);
}
