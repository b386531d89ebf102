/*
 * Stand-in for RestVolley's callback, which no registry here serves: the answer to a request, on the main thread.
 */
package com.hujiang.restvolley.webapi;

import java.util.Map;

public interface RestVolleyCallback<T> {

    void onSuccess(int statusCode, T data, Map<String, String> headers, boolean notModified, long networkTimeMs, String message);

    void onFail(int statusCode, T data, Map<String, String> headers, boolean notModified, long networkTimeMs, String message);
}
