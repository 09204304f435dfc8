/*
 * Decodes the JSON "Verify" object into a VerifySchema as a nested object; it stays null when the
 * key is absent or null.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.VerifySchema;

public class VerifyPhoneSmsCodeRep extends Response {
	public VerifySchema Verify;

	public VerifySchema getVerifySchema() {
		return Verify;
	}
}
