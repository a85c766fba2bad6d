/*
 * Turns status codes and load failures on the AR screen into modal dialogs and toasts, and decides
 * what each dialog's button and the back key do next. The possible outcomes are: just close,
 * return the activity to its pre-scan mode, retry the content load, open a link or a settings
 * screen, or end the process. Every dialog method shares the single dialog field as a
 * one-at-a-time guard: it returns at once while a dialog is open, and every close path sets the
 * field back to null so the next request can show. setActivity must be called before any show or
 * toast method, because each one reads strings from that activity and builds its window on it.
 * showDialog is the code-driven entry point, and the other public methods are called directly for
 * specific situations.
 */
package com.garvebex.tarch.scan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.garvebex.tarch.ArActivity;
import com.garvebex.tarch.R;
import com.garvebex.tarch.activity.manager.AppActivityManager;
import com.garvebex.tarch.util.StatiaUtil;
import com.dalvivo.cocoarsdk.util.DialogUtil;
import com.dalvivo.cocoarsdk.util.NetworkUtil;

/**
 * 扫描对话框信息类
 *
 */
public final class ScanDialogSession
{
    /**
     * Supplies the string resources and the context for dialogs, toasts and intents, and also the
     * callbacks enterBeforeScanMode and startLoadAroTask. It stays null until setActivity is
     * called, so any show or toast call made earlier fails on its first getString.
     */
    private ArActivity activity;

    /**
     * The one dialog currently on screen, or null. It is both the handle used to dismiss and the
     * guard that blocks a second dialog. A request that arrives while it is set is dropped
     * silently, not queued, so the first dialog shown always wins.
     */
    private Dialog dialog;

    /**
     * Only stores the reference. It neither shows nor resets anything, so a dialog already open
     * keeps its place in the dialog field until one of its listeners or clear releases it.
     */
    public void setActivity(ArActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Maps a status code to one dialog method. Several codes share a target: -4, -2 and -1 all
     * give the service dialog. -3 and 12 both give the non-exiting no-network dialog, 14 and 24
     * both give the video-URL dialog, and 1, 3, 4, 7 and 10 all give the exit dialog. Each target
     * keeps the one-dialog rule, so a code that arrives while another dialog is up changes nothing
     * on screen.
     */
    public void showDialog(int statusCode)
    {

        switch (statusCode)
        {
        // Every negative code leads to a dialog whose button and back key only close it. The scan
        // state is left as it was and no exit or mode change follows.
        case -5:
            showBadFrameQuality();
            break;
        case -7:
            showTimestampOutOfRange();
            break;
        case -4:
        case -2:
        case -1:
            showServiceNotAvailable();
            break;
        case -8:
            showTimeOut();
            break;
        case -6:
            showUpdateSdk();
            break;
        case -3:
            showNoNetworkNotExit();
            break;
        // Codes 21 and 18 are the only codes whose dialogs offer a retry. Their OK button restarts
        // the content load when the device is connected.
        case 21:
            showDownloadVideoNoNetwork();
            break;
        case 22:
            showDownloadVideoBlankUrl();
            break;
        case 17:
            showSDCardError();
            break;
        case 19:
            showSDCardSpaceLackError();
            break;
        case 18:
            showDownloadVideoFail();
            break;
        // Code 11 ends the process from both the button and the back key, while code 12 only
        // closes the dialog. Both show the same title and text, so the user cannot tell from the
        // screen which of the two is coming.
        case 11:
            showNoNetworkExit();
            break;
        case 12:
            showNoNetworkNotExit();
            break;
        // These five codes, like code 26 further down, lead to dialogs that call System.exit
        // whichever way the user leaves them.
        case 1:
        case 3:
        case 4:
        case 7:
        case 10:
            showExitDialog();
            break;

        case 30:
            showIOException();
            break;
        case 14:
            showGetVideoUrlError();
            break;
        case 24:
            showGetVideoUrlError();
            break;
        case 25:
            showPlayVideoError();
            break;
        case 26:
            showSDCardNotExistsError();
            break;
        case 27:
            showUnzipFileFailure();
            break;
        case 28:
            showNoObjFileFailure();
            break;
        case 29:
            showFailedLoading3dContent();
            break;
        case 31:
            showScanTimesError();
            break;
        // Codes with no case, such as 0, 2 or 13, fall through here and show nothing at all, which
        // is unlike showToast, where the default still produces a message.
        default:
            break;
        }
    }

    /**
     * Shows the I/O-exception title and text and ends the process on either path. OK exits with
     * status 0 and back exits with status 1, so a caller watching the exit status can tell which
     * path the user took.
     */
    private void showExitDialog()
    {
        // The guard repeated at the top of every dialog method. When a dialog is already open,
        // this request is dropped rather than replacing or stacking on it.
        if (dialog != null)
            return;

        // Receives the activity as context, the title and description strings, the single button
        // label, and the listener for that button. The trailing -1 is passed through to DialogUtil
        // unchanged, as in every other dialog call in this class.
        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.IO_EXCEPTION_TITLE),
                        activity.getString(R.string.IO_EXCEPTION_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                // The listener reads the shared field, not its own dlg argument.
                                // The null check together with dismiss and the reset reopens the
                                // guard for any dialog requested later.
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }

                                // Runs after the dismiss so the window is taken down first.
                                // Nothing after this call in the listener would run.
                                System.exit(0);
                            }
                        }, -1);
        // The key listener takes over back handling. Returning true on BACK consumes the event, so
        // the dialog's own back behaviour does not run and this handler alone decides the outcome.
        // Any other key returns false and keeps the default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                // A key listener receives both the down and the up event. This check ignores the
                // action, so it acts on the first BACK event it sees, which is the key-down.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Back exits with status 1, while the OK button above uses status 0.
                    System.exit(1);
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Reports a failed video download with the I/O-exception texts and offers a retry. OK reloads
     * the content if the device is connected, and otherwise swaps in the no-network download
     * dialog. Back gives up on the load and returns the activity to pre-scan mode.
     */
    private void showDownloadVideoFail()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.IO_EXCEPTION_TITLE),
                        activity.getString(R.string.IO_EXCEPTION_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                // The field must be null before the retry branch below.
                                // showDownloadVideoNoNetwork starts with the same guard and would
                                // otherwise return without showing anything, leaving the user with
                                // no dialog and no load.
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }

                                // Retries with the content info the activity already holds in
                                // aroInfo, so no new scan is needed. When the device is still
                                // offline, the no-network dialog takes over instead.
                                if (NetworkUtil.isConnected(activity))
                                {
                                    activity.startLoadAroTask(activity.aroInfo);
                                }
                                else
                                {
                                    showDownloadVideoNoNetwork();
                                }

                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Back abandons the retry entirely. enterBeforeScanMode runs after the field
                    // is cleared, so anything it triggers can open a new dialog through this
                    // class.
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Shows the no-network texts and loops until the network returns. Each OK press tests the
     * connection again and either starts the load or shows this same dialog anew. Example:
     * offline, OK, still offline, so the dialog closes and reopens. On the next OK the device is
     * connected, so startLoadAroTask runs and no dialog remains. Back is the only way out of the
     * loop without a connection.
     */
    private void showDownloadVideoNoNetwork()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.NO_NETWORK_CONNECTION_TITLE),
                        activity.getString(R.string.NO_NETWORK_CONNECTION_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }

                                // The connection is tested at the moment of the press, not when
                                // the dialog was built, so a network that comes back while the
                                // dialog is open is picked up.
                                if (NetworkUtil.isConnected(activity))
                                {
                                    activity.startLoadAroTask(activity.aroInfo);
                                }
                                else
                                {
                                    // Re-entry through a fresh dialog rather than keeping the old
                                    // one open. It works only because the field was cleared a few
                                    // lines above, and each press adds one new dialog, never two.
                                    showDownloadVideoNoNetwork();
                                }

                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Leaving the loop by back drops the pending load and returns the activity to
                    // pre-scan mode.
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * NO network dialog no exit
     */
    private void showNoNetworkNotExit()
    {
        if (dialog != null)
            return;

        // Reached from codes -3 and 12. Both OK and back only close the dialog and leave the
        // activity in whatever mode it was in, so scanning carries on without any further call
        // from this class.
        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_TITLE),
                        activity.getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }

                    // Consumed after closing, with no follow-up call: here back means only
                    // dismiss.
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * NO network dialog with exit
     */
    private void showNoNetworkExit()
    {
        if (dialog != null)
            return;

        // Uses the same texts as the non-exiting variant above, but both OK and back end the
        // process with status 1. Once this dialog is shown, the app cannot go on past it.
        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_TITLE),
                        activity.getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                // Both paths use status 1 here, unlike showExitDialog, whose OK
                                // path uses 0.
                                System.exit(1);
                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    System.exit(1);
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }
    
    
    /**
     * Get video URL fail
     */
    public void showGetVideoUrlError()
    {
        if (dialog != null)
            return;

        // Being public, it can also be raised directly without a status code. It shares its
        // blank-URL title and text with showDownloadVideoBlankUrl and, like that method, sends the
        // activity back to pre-scan mode from both OK and back.
        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.DOWNLOAD_ERROR_BLANK_URL_TITLE),
                        activity.getString(R.string.DOWNLOAD_ERROR_BLANK_URL_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                // Called only after the field is reset, so a dialog requested from
                                // inside enterBeforeScanMode is not blocked by this one.
                                activity.enterBeforeScanMode();
                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }
    
    /**
     * Download video URL blank
     */
    private void showDownloadVideoBlankUrl()
    {
        if (dialog != null)
            return;

        // Reached from code 22. Its texts and outcomes match showGetVideoUrlError, and it stays
        // reachable only through showDialog.
        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.DOWNLOAD_ERROR_BLANK_URL_TITLE),
                        activity.getString(R.string.DOWNLOAD_ERROR_BLANK_URL_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                // OK and back below end in the same pre-scan state, so the user's
                                // choice does not change the result.
                                activity.enterBeforeScanMode();
                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }
    
    /**
     * SD card error
     */
    private void showSDCardError()
    {
        if (dialog != null)
            return;

        // Reached from code 17. It shows the generic I/O-exception texts and, on OK or back,
        // returns to pre-scan mode instead of exiting, unlike showExitDialog, which uses the same
        // texts.
        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.IO_EXCEPTION_TITLE),
                        activity.getString(R.string.IO_EXCEPTION_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                activity.enterBeforeScanMode();
                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }
    
    /**
     * SD card space not enough
     */
    private void showSDCardSpaceLackError()
    {
        if (dialog != null)
            return;

        // Reached from code 19, with its own storage-space title and text. Both paths return the
        // activity to pre-scan mode so a new scan can be tried.
        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.DOWNLOAD_ERROR_SDCARD_SPACE_LACK_TITLE),
                        activity.getString(R.string.DOWNLOAD_ERROR_SDCARD_SPACE_LACK_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                activity.enterBeforeScanMode();
                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Target of codes -4, -2 and -1. Both OK and back only close the dialog, so the activity keeps
     * scanning and the next failing request can raise it again.
     */
    private void showServiceNotAvailable()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.UPDATE_ERROR_SERVICE_NOT_AVAILABLE_TITLE),
                        activity.getString(R.string.UPDATE_ERROR_SERVICE_NOT_AVAILABLE_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }

                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Closing is the whole response; no retry or mode change follows a back press
                    // here.
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Reached from code -8, with the request-timeout texts. Like the other negative-code dialogs,
     * it only closes and triggers no retry.
     */
    private void showTimeOut()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.UPDATE_ERROR_REQUEST_TIMEOUT_TITLE),
                        activity.getString(R.string.UPDATE_ERROR_REQUEST_TIMEOUT_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Reached from code -6. It only shows the update-SDK texts and closes, and unlike
     * showUpdateDialog it opens no store page and never exits.
     */
    private void showUpdateSdk()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.UPDATE_ERROR_UPDATE_SDK_TITLE),
                        activity.getString(R.string.UPDATE_ERROR_UPDATE_SDK_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }

                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Reached from code -7, with the timestamp texts. OK and back both just close the dialog.
     */
    private void showTimestampOutOfRange()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE_TITLE),
                        activity.getString(R.string.UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }

                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Reached from code -5, with the frame-quality texts. It only closes, so scanning goes on and
     * the next frame can succeed.
     */
    private void showBadFrameQuality()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.UPDATE_ERROR_BAD_FRAME_QUALITY_TITLE),
                        activity.getString(R.string.UPDATE_ERROR_BAD_FRAME_QUALITY_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }

                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }


    /**
     * Reached from code 25. It shares the failed-load texts with showFailedLoading3dContent and
     * showGifError, and all three return to pre-scan mode on either path.
     */
    private void showPlayVideoError()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.FAILED_LOAD_CONTENT_TITLE),
                        activity.getString(R.string.FAILED_LOAD_CONTENT_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                activity.enterBeforeScanMode();
                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Reached from code 26. It shows the I/O-exception texts and exits with status 0 from both OK
     * and back, so no path leads back into the app.
     */
    private void showSDCardNotExistsError()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.IO_EXCEPTION_TITLE),
                        activity.getString(R.string.IO_EXCEPTION_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                // Status 0 on the button path matches the back path below.
                                System.exit(0);
                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    System.exit(0);
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Reached from code 28 and also public for direct calls. It has its own title and text, and OK
     * or back returns to pre-scan mode.
     */
    public void showNoObjFileFailure()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.NO_OBJ_FILE_FAILURE_TILE),
                        activity.getString(R.string.NO_OBJ_FILE_FAILURE_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                activity.enterBeforeScanMode();
                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Reached from code 27 and also public for direct calls. Both paths clear the guard and then
     * return to pre-scan mode.
     */
    public void showUnzipFileFailure()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.UNZIP_FILE_FAILURE_TILE),
                        activity.getString(R.string.UNZIP_FILE_FAILURE_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                activity.enterBeforeScanMode();
                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Reached from code 29. Its texts and outcome match showPlayVideoError and showGifError.
     */
    private void showFailedLoading3dContent()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.FAILED_LOAD_CONTENT_TITLE),
                        activity.getString(R.string.FAILED_LOAD_CONTENT_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                activity.enterBeforeScanMode();
                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Reached from code 30 and also public. It uses the same texts as showExitDialog, but both
     * paths return to pre-scan mode instead of ending the process, so the status code alone
     * decides whether the app survives.
     */
    public void showIOException()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.IO_EXCEPTION_TITLE),
                        activity.getString(R.string.IO_EXCEPTION_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                activity.enterBeforeScanMode();
                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /***
     * 播放音频异常对话框
     */
    public void showPlaySoundErrorDialog()
    {
        if (dialog != null)
            return;

        // Passes null for the title, so the dialog shows only the message and the OK button. No
        // status code in showDialog leads here; it is reached only by direct call.
        dialog = DialogUtil.createMessageDialog(
                activity,
                null,
                activity.getString(R.string.playsound_error),
                activity.getString(R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int i)
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                            dialog = null;
                        }
                        activity.enterBeforeScanMode();
                    }
                }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                // The only back handler in this class that also requires ACTION_UP. The key-down
                // event returns false and passes on, and the dialog closes and the mode changes on
                // release. Every other dialog here acts on the first BACK event whatever its
                // action.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /***
     * 扫描出网址的对话框
     *
     * @param linkAddress
     *            网址链接
     */
    public void showWebLinkDialog(final String linkAddress, final String link)
    {
        if (dialog != null)
            return;

        // The confirm dialog gets a null title, the link prompt, the yes and no labels, then the
        // yes listener followed by the no listener, matching the label order.
        dialog = DialogUtil.createConfirmDialog(activity, null,
                activity.getString(R.string.scan_weblink),
                activity.getString(R.string.yes),
                activity.getString(R.string.no),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int which)
                    {
                        // Cleared before the viewer intent is started, so the guard is open again
                        // whichever branch below runs.
                        if (dialog != null)
                        {
                            dialog.dismiss();
                            dialog = null;
                        }

                        Intent intent;
                        try
                        {
                            // Starts from the scanned text unchanged. The prefix below is added
                            // only when the check says so.
                            String tempLink = linkAddress;

                            if (StatiaUtil.isErrorActiBook(linkAddress))
                            {
                                tempLink = "https://"
                                        + linkAddress;
                            }

                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(tempLink));
                            activity.startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://"
                                    + linkAddress));
                            activity.startActivity(intent);
                        }

                    }

                }, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int which)
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // Declining the link returns the activity to pre-scan mode. Accepting it
                        // above does not, so the AR screen stays as it was behind the opened
                        // viewer.
                        activity.enterBeforeScanMode();
                    }
                }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        // Keeps a tap outside the window from closing it, so the dialog is left only through the
        // two buttons or back, each of which resets the field.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /***
     * 扫描出网址的对话框，不退出当前Ar
     *
     * @param linkAddress
     *            网址链接
     */
    public void showWebLinkNotExitAroDialog(final String linkAddress, final String link)
    {
        if (dialog != null)
            return;

        // Same prompt and link handling as showWebLinkDialog. The difference is that no and back
        // here only close the dialog and never call enterBeforeScanMode, so the AR content in view
        // stays active.
        dialog = DialogUtil.createConfirmDialog(activity, null,
                activity.getString(R.string.scan_weblink),
                activity.getString(R.string.yes),
                activity.getString(R.string.no),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int which)
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                            dialog = null;
                        }

                        Intent intent;
                        try
                        {
                            String tempLink = linkAddress;

                            if (StatiaUtil.isErrorActiBook(linkAddress))
                            {
                                tempLink = "https://" + linkAddress;
                            }

                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(tempLink));
                            activity.startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://" + linkAddress));
                            activity.startActivity(intent);
                        }

                    }

                },new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int which)
                    {
                        // Only releases the guard; the current AR mode is deliberately left
                        // untouched.
                        if (dialog != null)
                        {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                }, -1);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Back matches the no button above: close and nothing else.
                    return true;
                }
                return false;
            }
        });

        // Outside taps are ignored here too, so the field is only cleared through the listeners.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /***
     * 扫描出ActiBook的对话框
     *
     * @param linkAddress
     *            ActiBook链接
     */
    public void showActiBookDialog(final String linkAddress, final String link)
    {
        if (dialog != null)
            return;

        // Asks whether to open the scanned link in the book app. Yes opens it there when that app
        // is present and otherwise calls openGooglePlay. No and back return to pre-scan mode.
        dialog = DialogUtil.createConfirmDialog(activity, null,
                activity.getString(R.string.scan_actibook),
                activity.getString(R.string.yes),
                activity.getString(R.string.no),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int which)
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                            dialog = null;
                        }

                        // The installed check runs at click time, so an app installed while the
                        // dialog was open is picked up.
                        if (StatiaUtil.isActiBookInstalled(activity))
                        {
                            StatiaUtil.openActiBook(activity, linkAddress);
                        }
                        else
                        {
                            StatiaUtil.openGooglePlay(activity);
                        }

                    }
                }, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int which)
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // Only the decline and back paths change mode; the yes path leaves the
                        // activity as it was.
                        activity.enterBeforeScanMode();
                    }
                }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Offers a jump to the system location settings. The first button starts the settings screen
     * and closes the dialog, while cancel and back only close it. No mode change happens on any
     * path.
     */
    public void showSystemLocationSetting()
    {
        if (dialog != null)
            return;

        // Labels come from to_location_setting for the first button and cancel for the second, in
        // the same listener order as the other confirm dialogs.
        dialog = DialogUtil.createConfirmDialog(activity, null,
                activity.getString(R.string.location_setting_text),
                activity.getString(R.string.to_location_setting),
                activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int which)
                    {
                        // The settings intent is started only inside this check, so a click that
                        // arrives after the field was already cleared does nothing at all. The
                        // dismiss follows the launch.
                        if (dialog != null)
                        {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivity(intent);
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                }, new DialogInterface.OnClickListener()
                {
                    // Cancel releases the guard and nothing more.
                    public void onClick(DialogInterface dlg, int which)
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                }, -1);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }

                    return true;
                }
                return false;
            }
        });
        // An outside tap cannot close this dialog, which keeps the field in step with what is on
        // screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Dismisses any open dialog without running its button or back logic, so no exit, retry or
     * mode change takes place. Afterwards the next show call can display. With no dialog open, it
     * does nothing.
     */
    public void clear()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 显示Toast信息
     *
     * @param statusCode
     *            错误码
     */
    public void showToast(int statusCode, String sceneId)
    {
        // Toasts ignore the dialog guard and appear even while a dialog is open.
        String msg = "";
        // Uses the same negative codes as showDialog, mapped to their description strings only.
        switch (statusCode)
        {
        case -5:
            msg = activity.getString(R.string.UPDATE_ERROR_BAD_FRAME_QUALITY_DESC);
            break;
        case -7:
            msg = activity.getString(R.string.UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE_DESC);
            break;
        case -4:
        case -2:
        case -1:
            msg = activity.getString(R.string.UPDATE_ERROR_SERVICE_NOT_AVAILABLE_DESC);
            break;
        case -8:
            msg = activity.getString(R.string.UPDATE_ERROR_REQUEST_TIMEOUT_DESC);
            break;
        case -6:
            msg = activity.getString(R.string.UPDATE_ERROR_UPDATE_SDK_DESC);
            break;
        case -3:
            msg = activity.getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_DESC);
            break;
        // Any other code, positive or unknown, gets the generic I/O-exception text, so a toast
        // always appears. Example: -2 gives the service-not-available text, and 31 gives the I/O
        // text.
        default:
            msg = activity.getString(R.string.IO_EXCEPTION_DESC);
            break;
        }

        // Shown for the long duration and centred on screen with zero offsets.
        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /***
     * 显示Toast信息
     */
    public void showToast(String text)
    {
        // Shows the caller's text for the long duration at the default position, unlike the
        // code-based variant, which centres its toast.
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Shows a caller-supplied message with no title. OK and back both clear the guard and return
     * to pre-scan mode.
     */
    public void showMobileGpsOffDialog(String message)
    {
        if (dialog != null)
            return;

        dialog = DialogUtil.createMessageDialog(
                activity,
                null,
                message,
                activity.getString(R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int i)
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                            dialog = null;
                        }
                        activity.enterBeforeScanMode();
                    }
                }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Has the same texts and outcome as showPlayVideoError, but no status code in showDialog leads
     * here; it is reached only by direct call.
     */
    public void showGifError()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.FAILED_LOAD_CONTENT_TITLE),
                        activity.getString(R.string.FAILED_LOAD_CONTENT_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                activity.enterBeforeScanMode();
                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Shows a single message with no title. Both paths only close the dialog, and the activity's
     * mode is left alone.
     */
    public void showSDCardNotEnoughDialog()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil.createMessageDialog(
                activity,
                null,
                activity.getString(R.string.sdcard_not_enough),
                activity.getString(R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int i)
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Shows a single message with no title and only closes on OK or back. Nothing stops the
     * activity, so the caller decides what happens next.
     */
    public void showSystemTooLowDialog()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil.createMessageDialog(
                activity,
                null,
                activity.getString(R.string.system_less_than_lolipop),
                activity.getString(R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int i)
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Shows a caller-supplied message with no title. Both paths return to pre-scan mode after
     * clearing the guard.
     */
    public void showAroTimeWrongDialog(String message)
    {
        if (dialog != null)
            return;

        dialog = DialogUtil.createMessageDialog(activity, null, message,
                activity.getString(R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int i)
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                            dialog = null;
                        }
                        activity.enterBeforeScanMode();
                    }
                }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }
    
    
    /**
     * Reached from code 31, with the scan-times title and text. Both paths return to pre-scan
     * mode.
     */
    public void showScanTimesError()
    {
        if (dialog != null)
            return;
        
        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.SCAN_TIMES_OVER_TITLE),
                        activity.getString(R.string.SCAN_TIMES_OVER_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            
                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                activity.enterBeforeScanMode();
                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }
    

    /**
     * Uses the same no-network texts as showDownloadVideoNoNetwork, but with no retry. OK and back
     * both return to pre-scan mode, so the user must scan again once the network is back.
     */
    public void showGetAroNoNetwork()
    {
        if (dialog != null)
            return;

        dialog = DialogUtil
                .createMessageDialog(
                        activity,
                        activity.getString(R.string.NO_NETWORK_CONNECTION_TITLE),
                        activity.getString(R.string.NO_NETWORK_CONNECTION_DESC),
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dlg, int i)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                activity.enterBeforeScanMode();
                            }
                        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    activity.enterBeforeScanMode();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Shows a caller-titled update prompt. The first button opens the update page and then closes
     * the dialog. Back finishes the activities through AppActivityManager and ends the process
     * with status 0.
     */
    public void showUpdateDialog(String title)
    {
        if (dialog != null)
            return;

        // The title comes from the caller and the message is the update string, passed through a
        // seven-argument form of createConfirmDialog.
        dialog = DialogUtil.createConfirmDialog(activity, title,
                activity.getString(R.string.update),
                null,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int which)
                    {
                        // The update_url page is tried first, and if starting it throws, the
                        // googleplay_url page is tried instead. FLAG_ACTIVITY_NEW_TASK starts the
                        // viewer as a new task.
                        try
                        {
                            Uri uri = Uri.parse(activity.getString(R.string.update_url)); 
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                            activity.startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.googleplay_url)));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }

                        // The dismiss comes after either launch path, so the guard reopens only
                        // once a page has been requested.
                        if (dialog != null)
                        {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                }, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int which)
                    {

                    }
                }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                    KeyEvent event)
            {
                // Back here is not a simple close: it ends the whole app rather than returning to
                // scanning.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // finishAllActivity runs before System.exit(0), so the activities are finished
                    // first and then the process ends.
                    AppActivityManager.getInstance().finishAllActivity();
                    System.exit(0);
                    return true;
                }
                return false;
            }
        });
        // An outside tap cannot close this dialog, which leaves the first button and back as the
        // visible ways out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
