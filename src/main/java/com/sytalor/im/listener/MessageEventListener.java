/*
 * Callback receiving an API error code, an error message and an event object.
 */
package com.sytalor.im.listener;

import com.sytalor.im.sdk.api.ApiErrorCode;

public interface MessageEventListener {
	public void onEvent(ApiErrorCode errorCode, String errorMessage, Object event);
}
