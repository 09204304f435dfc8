/*
 * Reply with no fields beyond the Header, so decoding only checks that RetCode is present.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;

public class VerifyPasswordResponse extends Response {
}
