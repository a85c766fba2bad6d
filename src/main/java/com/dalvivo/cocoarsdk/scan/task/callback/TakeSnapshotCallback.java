/*
 * A success carries only a path string; a failure carries nothing.
 */
package com.dalvivo.cocoarsdk.scan.task.callback;

/**
 * Result of saving a snapshot: the path of the saved image, or a failure.
 */
public interface TakeSnapshotCallback {
    void onSuccess(String path);
    void onFailure();
}
