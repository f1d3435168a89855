/*
 * Callback contract for an operation that reports progress for an id as a percentage and then ends
 * with either a JSON response or an exception.
 */
package com.sytalor.im.task;

import org.json.JSONObject;

public interface ResultListener {

	void onProgress(String id, double percent);

	void onSuccess(JSONObject response);

	void onError(Exception e);

}
