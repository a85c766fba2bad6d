/*
 * Probes whether the app can record audio and open the camera, mostly by trying the device itself.
 * The recording probe reads the public static audio settings and stores the minimum buffer size it
 * computes in bufferSizeInBytes, so changing those fields changes later probes.
 */
package com.dalvivo.cocoarsdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

public class FARPermissionUtils {

    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSizeInBytes;

    /**
     * test audio record
     */
    public static boolean isRecordAudioPermission(Context context) {

        boolean result = false;
        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);

        try {
            // startRecording throws IllegalStateException when the recorder failed to initialize.
            // Catching it lets the state check below return false instead.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            result = true;
        } else {
            result = false;
        }
        // The recorder is released in both outcomes, so the microphone is not held after the
        // probe.
        audioRecord.release();
        return result;
    }

    /**
     * test camera permission
     */
    public static boolean isCameraPermission(Context context) {

        boolean result = false;

        // If the package lookup fails, this stays 0, which sends the check to the camera-open
        // branch.
        int targetSdkVerion = 0;
        try {
            targetSdkVerion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The permission API is used only when both the device and the app's target are Android
        // 6.0 or later; otherwise the camera is opened to test access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVerion >= Build.VERSION_CODES.M) {
            // use official api
            int mPermission = context
                    .checkSelfPermission(Manifest.permission.CAMERA);

            if (mPermission == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                result = false;
            }
        } else {
            // follow the old style
            Camera camera = null;
            try {
                // Camera.open returns null when there is no back-facing camera; getParameters then
                // throws, and the catch gives false.
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                camera.setParameters(parameters);
                result = true;
            } catch (Exception e) {
                result = false;
            }
            if (camera != null) {
                camera.release();
            }
        }
        return result;
    }
}
