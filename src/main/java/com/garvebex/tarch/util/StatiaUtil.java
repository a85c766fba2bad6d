/*
 * Routes the link of an AroInfo to a handler and keeps a JSON history record of it. getLinkAddress
 * builds the URL, adding marker parameters in some cases. openLinkAddress then sends it to
 * StampWebActivity after an asynchronous check, to an in-app WebViewActivity, or to any app that
 * handles ACTION_VIEW. The actibook helpers detect that scheme, open it, or send the user to the
 * store listing. makeHistoryDataStr writes the JSON that getAroInfoFromJson, getScrollPos and
 * getScrollTop read back, so their key names must stay in step.
 */
package com.garvebex.tarch.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garvebex.tarch.R;
import com.garvebex.tarch.stanlly.StampWebActivity;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.COCOARActivity;
import com.dalvivo.cocoarsdk.scan.WebViewActivity;
import com.dalvivo.cocoarsdk.scan.task.callback.checkCallBack;
import com.dalvivo.cocoarsdk.util.PackageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StatiaUtil {
    public static final String ACTIBOOK_PREFIX = "actibook:///";
    /**
     * Two slashes instead of three, so every url that matches ACTIBOOK_PREFIX also matches this
     * one.
     */
    public static final String ErrorACTIBOOK_PREFIX = "actibook://";
    public static final String ACTIBOOK = "com.dalvivo.actibook";
    /**
     * Tried first by openGooglePlay; ACTIBOOK_URL is the web fallback when nothing handles the
     * market scheme.
     */
    public static final String ACTIBOOK_MARKET_URL =
            "market://details?id=com.dalvivo.actibook";
    public static final String ACTIBOOK_URL =
            "https://play.google.com/store/apps/details?id=com.dalvivo.actibook";

    @SuppressLint("DefaultLocale")
    public static boolean isActiBook(String url) {
        // Case-insensitive prefix test; a null url throws NullPointerException.
        if (!url.toLowerCase().startsWith(ACTIBOOK_PREFIX)) {
            return false;
        }
        return true;
    }

    @SuppressLint("DefaultLocale")
    public static boolean isErrorActiBook(String url) {
        // True for both the two-slash and the three-slash form, so callers cannot use it alone to
        // tell them apart.
        if (!url.toLowerCase().startsWith(ErrorACTIBOOK_PREFIX)) {
            return false;
        }
        return true;
    }

    public static void openActiBook(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Each "&amp;" becomes "&", then the first 12 characters are swapped for the lowercase
        // prefix, so a mixed-case scheme is normalised. The url must still be at least that long
        // after replacement, or substring throws.
        i.setData(Uri.parse(ACTIBOOK_PREFIX + url.replaceAll("&amp;", "&").substring(ACTIBOOK_PREFIX.length())));
        // Needed because the context need not be an Activity, and starting an activity from any
        // other context requires a new task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void openGooglePlay(Context context){
        // The toast appears before either store intent, whichever one succeeds.
        Toast.makeText(context, context.getString(R.string.entrance_google_web), Toast.LENGTH_LONG).show();
        try {
            Intent i = new Intent(
                    Intent.ACTION_VIEW, Uri.parse(ACTIBOOK_MARKET_URL));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Intent i = new Intent(
                    Intent.ACTION_VIEW, Uri.parse(ACTIBOOK_URL));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public static boolean isActiBookInstalled(Context context) {
        return PackageUtil.isAvailable(context, ACTIBOOK);
    }

    public static String getLinkAddress(AroInfo aro) {
        // TextUtils.equals is null-safe, so a null bownow takes the plain path. When bownow is
        // "1", linkAddress must be non-null, because isActiBook lowercases it.
        if (TextUtils.equals(aro.bownow, "1")) {
            if (isActiBook(aro.linkAddress)) {
                return aro.linkAddress;
            } else {
                if (!TextUtils.isEmpty(aro.markerId) && !TextUtils.isEmpty(aro.linkAddress)) {
                    if (aro.linkAddress.contains("?")) {
                        return aro.linkAddress + "&joinproduct=cocoar&markerID=" + aro.markerId;
                    } else {
                        return aro.linkAddress + "?joinproduct=cocoar&markerID=" + aro.markerId;
                    }
                } else {
                    return aro.linkAddress;
                }
            }
        } else {
            return aro.linkAddress;
        }
    }

    public static Boolean isStanlly(Context context, String stanlly, String url) {
        // True only when the flag is exactly "1" and the url contains the host text; a null url
        // with the flag set throws NullPointerException.
        if (TextUtils.equals(stanlly, "1")
                && url.contains("view.cloud-stamp.com")) {
            return true;
        } else {
            return false;
        }
    }

    public static void openLinkAddress(final Activity activity, AroInfo aro, String url, View v) {
        if (isStanlly(activity, aro.stanlly, url)) {
            // The check runs through a callback, and only onSuccess opens a screen. It forwards
            // the url the callback receives, not the outer one. On failure nothing is opened.
            COCOARActivity.checkUrl(url, new checkCallBack() {
                @Override
                public void onSuccess(String url) {
                    Intent intent = new Intent();
                    intent.setClass(activity, StampWebActivity.class);
                    intent.putExtra("stampURL", url);
                    // Passes the caller's simple class name so the stamp screen can tell where it
                    // was opened from.
                    intent.putExtra("from", activity.getClass().getSimpleName());
                    activity.startActivity(intent);
                    // Zero resources turn off the enter and exit animations for this switch.
                    activity.overridePendingTransition(0, 0);
                }

                @Override
                public void onFailed() {

                }
            });

        } else {
            if (TextUtils.equals(FARConstants.IS_OPEN_LINK_BY_WEBVIEW, aro.openLinkMode)) {
                Intent intent = new Intent(
                        activity,
                        WebViewActivity.class);
                intent.putExtra(FARConstants.LINK_ADDRESS, url);
                intent.putExtra("SNS_MESSAGE", aro.snsMessage);
                // Request code 4 is what the caller's onActivityResult will see when the WebView
                // closes.
                activity.startActivityForResult(intent, 4);
            } else {
                try {
                    String linkAddress = aro.linkAddress;
                    String fixedLink = "https://";
                    if (isErrorActiBook(linkAddress)) {
                        fixedLink = fixedLink + linkAddress;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Opens the url argument as given, not aro.linkAddress; Uri.parse does not
                    // check the scheme, so a bad link usually fails at startActivity.
                    Uri contentUri = Uri.parse(url);
                    intent.setData(contentUri);
                    activity.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://" + aro.linkAddress));
                    activity.startActivity(intent);
                }
            }
        }
    }

    public static String makeHistoryDataStr(AroInfo aro, int pos, int top) {
        // Each value is quoted as a JSON string, so quotes and backslashes read back as they were.
        // A null field is stored as the text null. markerId and snsMessage are not kept, so a
        // restored AroInfo lacks them.
        String historyDataStr = "{\"aroId\":" + JSONObject.quote(String.valueOf(aro.aroId)) + ","
                + "\"aroName\":" + JSONObject.quote(String.valueOf(aro.aroName)) + ","
                + "\"aroType\":" + JSONObject.quote(String.valueOf(aro.aroType)) + ","
                + "\"imageNames\":" + JSONObject.quote(String.valueOf(aro.imageNames)) + ","
                + "\"aroURL\":" + JSONObject.quote(String.valueOf(aro.aroURL)) + ","
                + "\"linkAddress\":" + JSONObject.quote(String.valueOf(aro.linkAddress)) + ","
                + "\"linkMessage\":" + JSONObject.quote(String.valueOf(aro.linkMessage)) + ","
                + "\"bownow\":" + JSONObject.quote(String.valueOf(aro.bownow)) + ","
                + "\"stanlly\":" + JSONObject.quote(String.valueOf(aro.stanlly)) + ","
                + "\"openLinkMode\":" + JSONObject.quote(String.valueOf(aro.openLinkMode)) + ","
                + "\"scrollPos\":\"" + pos + "\","
                + "\"scrollTop\":\"" + top + "\"}";
        return historyDataStr;
    }

    /**
     * Returns null when the text is not valid JSON. Missing keys come back as empty strings
     * through optString. A field saved from null comes back as the four-letter string, not as
     * null.
     */
    public static AroInfo getAroInfoFromJson(String str) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return null;
        }

        AroInfo aro = new AroInfo();
        aro.aroId = jsonObject.optString("aroId");
        aro.aroName = jsonObject.optString("aroName");
        aro.aroType = jsonObject.optString("aroType");
        aro.imageNames = jsonObject.optString("imageNames");
        aro.aroURL = jsonObject.optString("aroURL");
        aro.linkAddress = jsonObject.optString("linkAddress");
        aro.linkMessage = jsonObject.optString("linkMessage");
        aro.bownow = jsonObject.optString("bownow");
        aro.stanlly = jsonObject.optString("stanlly");
        aro.openLinkMode = jsonObject.optString("openLinkMode");

        return aro;
    }

    /**
     * Falls back to 0 when the text is not JSON, when the key is missing (the empty string fails
     * parseInt), or when the value is not a whole number. "scrollPos":"12" returns 12.
     */
    public static int getScrollPos(String str) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return 0;
        }

        String scrollPos = jsonObject.optString("scrollPos");
        try {
            return Integer.parseInt(scrollPos);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same rules as getScrollPos, applied to the scrollTop key; "scrollTop":"-40" returns -40,
     * because parseInt accepts a leading minus sign.
     */
    public static int getScrollTop(String str) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return 0;
        }

        String scrollTop = jsonObject.optString("scrollTop");
        try {
            return Integer.parseInt(scrollTop);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
