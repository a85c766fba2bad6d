/*
 * onFailed carries no reason, so failures cannot be told apart.
 */
package com.dalvivo.cocoarsdk.scan.task.callback;

/**
 * Result of the stamp link check: the tokenised URL, or a failure.
 */
public interface checkCallBack {
    void onSuccess(String url);
    void onFailed();
}
