/*
 * Caller-supplied sink for request outcomes; onError can be given null.
 */
package com.fentenix.service.network;

public abstract class RespCallback {

    public abstract void onResp(NetResult res);

    public abstract void onError(NetResult res);
}
