/*
 * Stand-in for Huawei HMS push (not served by any registry): a downstream message and its data payload.
 */
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
