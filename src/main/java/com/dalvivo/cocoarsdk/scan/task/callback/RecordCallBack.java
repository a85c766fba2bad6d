/*
 * Callback contract for recording events: start, timeout, saved file path, and permission, device
 * or storage failures.
 */
package com.dalvivo.cocoarsdk.scan.task.callback;

public interface RecordCallBack {
    void  onRecorderStarted();
    void  onRecordTimeOut();
    void  onRecorderPath(String path);
    void  hasNoRecordingAudioPermission();
    void  onDeviceNotSupported();
    void  onStorageNotEnough();
}
