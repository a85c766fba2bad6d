/*
 * T is what onSuccess delivers; a failure gives text plus a numeric code.
 */
package com.dalvivo.cocoarsdk.scan.task.callback;

/**
 * Result of an ARO request or download task. onProgress runs on the UI thread with 0-100.
 */
public interface HttpCallback<T> {
    void onSuccess(T result);
    void onError(String info, int errorCode);
    void onProgress(int progress);
}
