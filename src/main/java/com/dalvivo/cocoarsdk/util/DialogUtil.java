/*
 * Every factory starts from builder, which sets the title and the optional icon, then adds a
 * message or a custom view and one or two buttons. It returns the result of create(), so the
 * caller still has to call show(). AlertDialog dismisses the dialog after any button's listener
 * runs, so a null listener gives a button that only closes it.
 */
package com.dalvivo.cocoarsdk.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.View;

import com.dalvivo.cocoarsdk.R;

/**
 * Builds plain alert dialogs, not yet shown. A null title gives no title, a null button name no
 * button; iconId -1 gives no icon.
 */
public class DialogUtil {

    /**
     * One-button message dialog.
     */
    public static Dialog createMessageDialog(Context context, String title, String message,
                                             String btnName, OnClickListener listener, int iconId) {
        // Only a positive button is added, so the dialog has one button, or none when btnName is
        // null.
        return builder(context, title, iconId).setMessage(message)
                .setPositiveButton(btnName, listener).create();
    }

    /**
     * Two-button dialog: positive on the right, negative on the left.
     */
    public static Dialog createConfirmDialog(Context context, String title, String message,
                                             String positiveBtnName, String negativeBtnName,
                                             OnClickListener positiveBtnListener,
                                             OnClickListener negativeBtnListener, int iconId) {
        // Only the button roles are set here; where each one sits comes from the platform's dialog
        // layout.
        return builder(context, title, iconId).setMessage(message)
                .setPositiveButton(positiveBtnName, positiveBtnListener)
                .setNegativeButton(negativeBtnName, negativeBtnListener).create();
    }

    /**
     * Confirm dialog whose positive button is the standard "ok"; only the negative name is given.
     */
    public static Dialog createConfirmDialog(Context context, String title, String message,
                                             String negativeBtnName,
                                             OnClickListener positiveBtnListener,
                                             OnClickListener negativeBtnListener, int iconId) {
        // The positive label is looked up from the app's R.string.ok resource in the context's
        // current locale.
        return createConfirmDialog(context, title, message, context.getString(R.string.ok),
                negativeBtnName, positiveBtnListener, negativeBtnListener, iconId);
    }

    /**
     * Two-button dialog whose body is the given view, such as a picker.
     */
    public static Dialog createViewDialog(Context context, String title, String positiveBtnName,
                                          String negativeBtnName,
                                          OnClickListener positiveBtnListener,
                                          OnClickListener negativeBtnListener, View view,
                                          int iconId) {
        // No message is set, so the given view is the whole body between title and buttons.
        return builder(context, title, iconId).setView(view)
                .setPositiveButton(positiveBtnName, positiveBtnListener)
                .setNegativeButton(negativeBtnName, negativeBtnListener).create();
    }

    private static AlertDialog.Builder builder(Context context, String title, int iconId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        // The -1 check lets callers ask for no icon; any other value, 0 included, is passed to
        // setIcon.
        if (iconId != -1) {
            builder.setIcon(iconId);
        }
        return builder;
    }
}
