/*
 * Builds a Message from the shared pool. The text goes in obj and the signature goes in a Bundle
 * under "sign". A null sign is stored as null.
 */
package com.fentenix.sdk.main;

import android.os.Bundle;
import android.os.Message;

/**
 * 生成发给 Handler 的消息：obj 为提示文字，data 的 "sign" 为服务端签名数据
 */
public class MessageCreate {

	public static Message createMessage(int what, String text, String sign) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = text;
		Bundle data = new Bundle();
		data.putString("sign", sign);
		message.setData(data);
		return message;
	}
}
