/*
 * Shows permission prompts for an activity, with at most one dialog at a time tracked in a single
 * field. The SD card and camera variants end the process with System.exit(1) on every way out:
 * confirm (after opening the app's system settings page), cancel, or back. The general variant
 * opens settings or just closes, and the app keeps running. clearPermissionDialog lets the owner
 * dismiss whatever is showing and reset the guard.
 */
package com.garvebex.tarch.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;

import com.garvebex.tarch.R;
import com.dalvivo.cocoarsdk.util.DialogUtil;

public final class PermissionDialogSession {

    private Activity activity;
    /**
     * Non-null exactly while a prompt from this session is open; every show method checks it to
     * avoid stacking dialogs, and every exit path nulls it.
     */
    private Dialog dialog;

    public PermissionDialogSession(Activity activity) {
        this.activity = activity;
    }

    /**
     * After this, a pending confirm tap on the old dialog does nothing, because each confirm
     * handler first checks that the field is still set.
     */
    public void clearPermissionDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showSDCardPermissionExit() {
        if (dialog != null) {
            return;
        }
        // The lambda parameters are also named dialog and shadow the field, so the handlers reach
        // the field through PermissionDialogSession.this.
        dialog = DialogUtil.createConfirmDialog(activity, null, activity.getString(R.string.permission_sdcard),
                activity.getString(R.string.permission_ok), activity.getString(R.string.permission_cancel),
                (dialog, which) -> {
                    if (PermissionDialogSession.this.dialog != null) {
                        // The package: URI points the details-settings screen at this app so the
                        // user can grant the permission there.
                        Uri uri = Uri.parse("package:" + activity.getPackageName());

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);

                        // NEW_TASK lets the settings screen start in its own task, so it stays
                        // open after this process exits just below.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        activity.startActivity(intent);

                        PermissionDialogSession.this.dialog.dismiss();
                        PermissionDialogSession.this.dialog = null;
                        System.exit(1);
                    }
                }, (dialog, which) -> {
                    if (PermissionDialogSession.this.dialog != null) {
                        PermissionDialogSession.this.dialog.dismiss();
                        PermissionDialogSession.this.dialog = null;
                    }
                    System.exit(1);
                }, -1);
        // Back is consumed and treated as cancel, so it also exits; other keys fall through to the
        // dialog's default handling.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (PermissionDialogSession.this.dialog != null) {
                    PermissionDialogSession.this.dialog.dismiss();
                    PermissionDialogSession.this.dialog = null;
                }
                System.exit(1);
                return true;
            }
            return false;
        });
        // With outside touches blocked, the only ways to close the dialog are the two buttons,
        // back, or clearPermissionDialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void showCameraPermissionExit() {
        if (dialog != null) {
            return;
        }
        // Same flow as the SD card prompt, differing only in the message text.
        dialog = DialogUtil.createConfirmDialog(activity, null, activity.getString(R.string.permission_camera),
                activity.getString(R.string.permission_ok), activity.getString(R.string.permission_cancel),
                (dialog, which) -> {
                    if (PermissionDialogSession.this.dialog != null) {
                        Uri uri = Uri.parse("package:" + activity.getPackageName());

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        activity.startActivity(intent);

                        PermissionDialogSession.this.dialog.dismiss();
                        PermissionDialogSession.this.dialog = null;
                        System.exit(1);
                    }
                }, (dialog, which) -> {
                    if (PermissionDialogSession.this.dialog != null) {
                        PermissionDialogSession.this.dialog.dismiss();
                        PermissionDialogSession.this.dialog = null;
                    }
                    System.exit(1);
                }, -1);
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (PermissionDialogSession.this.dialog != null) {
                    PermissionDialogSession.this.dialog.dismiss();
                    PermissionDialogSession.this.dialog = null;
                }
                System.exit(1);
                return true;
            }
            return false;
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void showPermissionDialog(String message) {
        if (dialog != null) {
            return;
        }
        // The caller supplies the message, and unlike the two exit variants, no path here ends the
        // process.
        dialog = DialogUtil.createConfirmDialog(activity, null, message,
                activity.getString(R.string.permission_ok), activity.getString(R.string.permission_cancel),
                (dialog, which) -> {
                    if (PermissionDialogSession.this.dialog != null) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        PermissionDialogSession.this.dialog.dismiss();
                        // Clearing the field after starting settings lets a later call show a
                        // fresh prompt once the user returns.
                        PermissionDialogSession.this.dialog = null;
                    }
                }, (dialog, which) -> {
                    if (PermissionDialogSession.this.dialog != null) {
                        PermissionDialogSession.this.dialog.dismiss();
                        PermissionDialogSession.this.dialog = null;
                    }
                }, -1);
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (PermissionDialogSession.this.dialog != null) {
                    PermissionDialogSession.this.dialog.dismiss();
                    PermissionDialogSession.this.dialog = null;
                }
                // Back only closes this prompt and is consumed.
                return true;
            }
            return false;
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
