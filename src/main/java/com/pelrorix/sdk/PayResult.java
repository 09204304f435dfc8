/*
 * Holds an extension string set through setExtension; no getter is declared.
 */
package com.pelrorix.sdk;

/**
 * 支付结果
 */
public class PayResult {
    private String extension;

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
