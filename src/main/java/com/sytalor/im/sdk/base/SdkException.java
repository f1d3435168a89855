/*
 * Checked exception carrying only a message, for SDK errors.
 */
package com.sytalor.im.sdk.base;

/**
 * 自定义异常
 */
public class SdkException extends Exception {

    private static final long serialVersionUID = 1L;

    public SdkException(String msg) {
        super(msg);
    }

}
