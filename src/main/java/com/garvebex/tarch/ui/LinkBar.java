/*
 * Draws a collapsible link bar over an AR screen: a control button that can widen a rounded panel
 * showing the link message and a trailing button, and shrink it again. show() copies the link data
 * from an AroInfo and calls init() to decide whether the bar can open and to attach the shared
 * click handler. It then calls showView(), which picks one of four orientation layouts. Each
 * layout cancels any pending open or close work, places and rotates the children, and reopens the
 * bar unless the user closed it. openBar() and closeBar() run frame-by-frame width animations, and
 * isBarAnimating blocks a second one from starting until a delayed runnable or an orientation
 * reset clears it. onClicked() sends the link to a stamp page, the ActiBook app or its store page,
 * an in-app web view, or a dialog.
 */
package com.garvebex.tarch.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvebex.tarch.ArActivity;
import com.garvebex.tarch.R;
import com.garvebex.tarch.entity.AppInfo;
import com.garvebex.tarch.stanlly.StampWebActivity;
import com.garvebex.tarch.util.FirebaseUtils;
import com.garvebex.tarch.util.StatiaUtil;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.COCOARActivity;
import com.dalvivo.cocoarsdk.scan.WebViewActivity;
import com.dalvivo.cocoarsdk.scan.task.callback.checkCallBack;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DisplayUtil;

public class LinkBar extends RelativeLayout {
    /**
     * Host screen used to start activities, show the dialog and send the adjust log. It must be
     * assigned before a click reaches onClicked, which dereferences it without a null check.
     */
    public ArActivity activity;
    /**
     * canNotClick sets this to false and canClick sets it to true; nothing in this class reads it.
     */
    public boolean isControlBtnEnable = true;
    /**
     * Set to true when openBar or closeBar starts, and both return early while it is true. It is
     * cleared by openBarRunnable or closeBarRunnable, or by any show*View reset.
     */
    public boolean isBarAnimating;
    private ControlBtn controlBtn;
    private TextView webLinkTV;
    private ImageButton webLinkBtn;
    private View roundRectTV, roundRectBackgroundTV;
    private Animation rotateWhenOpen, rotateWhenClose;
    private Context context;
    /**
     * isBarOpenable is true only when init found a non-empty linkMessage. isBarClosed is true when
     * there is no message or after closeBar runs. An orientation layout reopens the bar only when
     * isBarOpenable is true and isBarClosed is false.
     */
    private boolean isBarOpenable, isBarClosed;
    /**
     * Duration in milliseconds shared by the two button rotations, the width animations and the
     * delay before the completion runnables run.
     */
    private static int LINK_ANIMATION_TIME = 500;
    /**
     * Posted on roundRectTV with the animation's duration. The trailing button appears only once
     * the panel has finished widening, and the animating guard is lifted at that point.
     */
    private Runnable openBarRunnable = new Runnable() {
        @Override
        public void run() {
            controlBtn.clearAnimation();
            webLinkBtn.setVisibility(VISIBLE);
            isBarAnimating = false;
        }
    };
    /**
     * Runs after a collapse. It hides both panel views and lifts the guard; webLinkTV is already
     * hidden by the last frame of the collapse animation.
     */
    private Runnable closeBarRunnable = new Runnable() {
        @Override
        public void run() {
            controlBtn.clearAnimation();
            roundRectTV.clearAnimation();
            roundRectTV.setVisibility(GONE);
            roundRectBackgroundTV.clearAnimation();
            roundRectBackgroundTV.setVisibility(GONE);
            isBarAnimating = false;
        }
    };
    /**
     * Filled in by show() from the AroInfo. linkAddress comes from StatiaUtil.getLinkAddress,
     * while the raw info.linkAddress is kept separately in aroBaseLink.
     */
    private String linkMessage, linkAddress, snsMessage, openLinkMode, stanlly,isSendAdjust, aroId,aroBaseLink;
    private AroInfo aroInfo;
    private AppInfo appInfo;

    /**
     * Holds one of the four layout constants below. Each show*View method sets it first, and both
     * width animations read it on every frame to pick their translation offsets.
     */
    private int currentType;

    public boolean isBarClosed() {
        return isBarClosed;
    }

    public String getLinkMessage() {
        return linkMessage;
    }


    /**
     * None of the constructors touch the children. They are looked up in onFinishInflate, which
     * Android calls only when the view is inflated from XML, so a bar built in code has null child
     * references.
     */
    public LinkBar(Context context) {
        super(context);
    }

    public LinkBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LinkBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the link_bar layout directly to this view. initViews
        // can then find the children, and it runs before initAnimations, which needs the context
        // set just above.
        View rootView = inflater.inflate(R.layout.link_bar, this);
        //findViewById
        initViews(rootView);
        //initAnimations
        initAnimations();
        FirebaseUtils.initFireBase(context);

    }

    /**
     * Private codes for the current layout, kept separate from the ActivityInfo orientation
     * values; showView maps those values onto these.
     */
    private static final int PORTRAIT = 1;
    private static final int REVERSE_PORTRAIT = 2;
    private static final int LANDSCAPE = 3;
    private static final int REVERSE_LANDSCAPE = 4;

    /**
     * Each layout method first removes the pending runnables and clears all child animations.
     * Without this, a half-finished open or close could later hide views or lift the guard on top
     * of the new layout. Every child is then hidden while it is repositioned, with rotation 0 for
     * upright portrait.
     */
    private void showPortraitView() {
        currentType = PORTRAIT;
        roundRectTV.removeCallbacks(openBarRunnable);
        roundRectTV.removeCallbacks(closeBarRunnable);
        controlBtn.clearAnimation();
        roundRectTV.clearAnimation();
        roundRectBackgroundTV.clearAnimation();
        webLinkTV.clearAnimation();
        webLinkBtn.clearAnimation();
        isBarAnimating = false;
        controlBtn.setVisibility(GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 40), DisplayUtil.dip2px(context, 40));
        params.setMargins(DisplayUtil.dip2px(context, 10),DisplayUtil.dip2px(context, 15), 0, 0);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_LEFT);
        controlBtn.setRotation(0);
        controlBtn.setLayoutParams(params);


        roundRectTV.setVisibility(GONE);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50));
        params2.setMargins(DisplayUtil.dip2px(context, 5),DisplayUtil.dip2px(context, 10), 0, 0);
        params2.addRule(ALIGN_PARENT_LEFT);
        params2.addRule(ALIGN_PARENT_TOP);
        roundRectTV.setRotation(0);
        roundRectTV.setLayoutParams(params2);

        roundRectBackgroundTV.setVisibility(GONE);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50));
        params3.setMargins(DisplayUtil.dip2px(context, 5),DisplayUtil.dip2px(context, 13), 0, 0);
        params3.addRule(ALIGN_PARENT_LEFT);
        params3.addRule(ALIGN_PARENT_TOP);
        roundRectBackgroundTV.setRotation(0);
        roundRectBackgroundTV.setLayoutParams(params3);

        webLinkBtn.setVisibility(GONE);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 25), DisplayUtil.dip2px(context, 25));
        // The trailing button sits 40dp (or 50dp) inside the right end of the fully opened panel.
        // The panel ends at about 0.6 of the screen width when the device type is not 1, and 0.8
        // when it is. Example: a 1080 px wide screen where dip2px(context, 40) returns 120 gives a
        // left margin of 648 - 120 = 528 px.
        if (DeviceUtil.getDeviceType(getContext()) != 1) {
            params4.setMargins((int)(DeviceUtil.getScreenWidth(getContext()) * 0.6) - DisplayUtil.dip2px(context, 40), DisplayUtil.dip2px(context, 22), 0, 0);
            params4.addRule(ALIGN_PARENT_LEFT);
            params4.addRule(ALIGN_PARENT_TOP);
        } else {
            params4.setMargins((int)(DeviceUtil.getScreenWidth(getContext()) * 0.8) - DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 22), 0, 0);
            params4.addRule(ALIGN_PARENT_LEFT);
            params4.addRule(ALIGN_PARENT_TOP);
        }
        webLinkBtn.setRotation(0);
        webLinkBtn.setLayoutParams(params4);

        webLinkTV.setVisibility(GONE);
        // The text starts at zero width, so no text shows until openBar's animation widens it.
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
                0, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params5.setMargins(DisplayUtil.dip2px(context, 55),DisplayUtil.dip2px(context, 22), 0, 0);
        params5.addRule(ALIGN_PARENT_LEFT);
        params5.addRule(ALIGN_PARENT_TOP);
        webLinkTV.setRotation(0);
        webLinkTV.setLayoutParams(params5);

        // The bar reopens only when a message exists and the user has not closed it; otherwise
        // only the control button is shown. openBar makes the control button visible itself.
        if (isBarOpenable && !isBarClosed) {
            openBar();
        } else {
            controlBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * Uses the same geometry as portrait but rotates every child by 180 degrees. Here the trailing
     * button and text sit at fixed 55dp and 80dp left margins instead of positions based on screen
     * width.
     */
    private void showRevsersePortraitView() {
        currentType = REVERSE_PORTRAIT;
        roundRectTV.removeCallbacks(openBarRunnable);
        roundRectTV.removeCallbacks(closeBarRunnable);
        controlBtn.clearAnimation();
        roundRectTV.clearAnimation();
        roundRectBackgroundTV.clearAnimation();
        webLinkTV.clearAnimation();
        webLinkBtn.clearAnimation();
        isBarAnimating = false;
        controlBtn.setVisibility(GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 40), DisplayUtil.dip2px(context, 40));
        params.setMargins(DisplayUtil.dip2px(context, 10),DisplayUtil.dip2px(context, 15), 0, 0);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_LEFT);
        controlBtn.setRotation(180);
        controlBtn.setLayoutParams(params);


        roundRectTV.setVisibility(GONE);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50));
        params2.setMargins(DisplayUtil.dip2px(context, 5),DisplayUtil.dip2px(context, 10), 0, 0);
        params2.addRule(ALIGN_PARENT_LEFT);
        params2.addRule(ALIGN_PARENT_TOP);
        roundRectTV.setRotation(180);
        roundRectTV.setLayoutParams(params2);

        roundRectBackgroundTV.setVisibility(GONE);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50));
        params3.setMargins(DisplayUtil.dip2px(context, 5),DisplayUtil.dip2px(context, 13), 0, 0);
        params3.addRule(ALIGN_PARENT_LEFT);
        params3.addRule(ALIGN_PARENT_TOP);
        roundRectBackgroundTV.setRotation(180);
        roundRectBackgroundTV.setLayoutParams(params3);

        webLinkBtn.setVisibility(GONE);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 25), DisplayUtil.dip2px(context, 25));
        params4.setMargins(DisplayUtil.dip2px(context, 55), DisplayUtil.dip2px(context, 22), 0, 0);
        params4.addRule(ALIGN_PARENT_LEFT);
        params4.addRule(ALIGN_PARENT_TOP);
        webLinkBtn.setRotation(180);
        webLinkBtn.setLayoutParams(params4);

        webLinkTV.setVisibility(GONE);
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
                0, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params5.setMargins(DisplayUtil.dip2px(context, 80),DisplayUtil.dip2px(context, 22), 0, 0);
        params5.addRule(ALIGN_PARENT_LEFT);
        params5.addRule(ALIGN_PARENT_TOP);
        webLinkTV.setRotation(180);
        webLinkTV.setLayoutParams(params5);

        if (isBarOpenable && !isBarClosed) {
            openBar();
        } else {
            controlBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * In landscape the control button and trailing button are anchored top-right and rotated 90
     * degrees. The panel views stay anchored top-left and are moved across by the translations
     * computed in the animations.
     */
    private void showLandscapeView() {
        currentType = LANDSCAPE;
        roundRectTV.removeCallbacks(openBarRunnable);
        roundRectTV.removeCallbacks(closeBarRunnable);
        controlBtn.clearAnimation();
        roundRectTV.clearAnimation();
        roundRectBackgroundTV.clearAnimation();
        webLinkTV.clearAnimation();
        webLinkBtn.clearAnimation();
        isBarAnimating = false;
        controlBtn.setVisibility(GONE);
        controlBtn.setRotation(90);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 40), DisplayUtil.dip2px(context, 40));
        params1.setMargins(0, DisplayUtil.dip2px(context, 10),DisplayUtil.dip2px(context, 15), 0);
        params1.addRule(ALIGN_PARENT_TOP);
        params1.addRule(ALIGN_PARENT_RIGHT);
        controlBtn.setLayoutParams(params1);


        roundRectTV.setVisibility(GONE);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50));
        params2.setMargins(DisplayUtil.dip2px(context, 5),DisplayUtil.dip2px(context, 5), 0, 0);
        params2.addRule(ALIGN_PARENT_LEFT);
        params2.addRule(ALIGN_PARENT_TOP);
        roundRectTV.setLayoutParams(params2);
        roundRectTV.setRotation(90);

        roundRectBackgroundTV.setVisibility(GONE);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50));
        params3.setMargins(DisplayUtil.dip2px(context, 5),DisplayUtil.dip2px(context, 5), 0, 0);
        params3.addRule(ALIGN_PARENT_LEFT);
        params3.addRule(ALIGN_PARENT_TOP);
        roundRectBackgroundTV.setLayoutParams(params3);
        roundRectBackgroundTV.setRotation(90);

        webLinkBtn.setVisibility(GONE);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 25), DisplayUtil.dip2px(context, 25));
        if (DeviceUtil.getDeviceType(context) != 1) {
            // The same screen-width fraction as portrait is applied here as a top margin, so the
            // trailing button lies along the length of the rotated bar. In the 0.8 branch the cast
            // to int happens after the 47dp subtraction.
            params4.setMargins(0, (int)(DeviceUtil.getScreenWidth(context) * 0.6) - DisplayUtil.dip2px(context, 35),
                    DisplayUtil.dip2px(context, 22), 0);
        } else {
            params4.setMargins(0, (int)(DeviceUtil.getScreenWidth(context) * 0.8 - DisplayUtil.dip2px(context, 47)),
                    DisplayUtil.dip2px(context, 22), 0);
        }
        params4.addRule(ALIGN_PARENT_RIGHT);
        params4.addRule(ALIGN_PARENT_TOP);
        webLinkBtn.setRotation(90);
        webLinkBtn.setLayoutParams(params4);

        webLinkTV.setVisibility(GONE);
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
                0, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params5.setMargins(0,DisplayUtil.dip2px(context, 55),DisplayUtil.dip2px(context, 22), 0);
        params5.addRule(ALIGN_PARENT_RIGHT);
        params5.addRule(ALIGN_PARENT_TOP);
        webLinkTV.setRotation(90);
        webLinkTV.setLayoutParams(params5);

        if (isBarOpenable && !isBarClosed) {
            openBar();
        } else {
            controlBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * Reverse landscape keeps everything anchored top-left with a rotation of -90 degrees. The
     * trailing button and text are offset down the left side by fixed dp margins.
     */
    private void showReverseLandscapeView() {
        currentType = REVERSE_LANDSCAPE;
        roundRectTV.removeCallbacks(openBarRunnable);
        roundRectTV.removeCallbacks(closeBarRunnable);
        controlBtn.clearAnimation();
        roundRectTV.clearAnimation();
        roundRectBackgroundTV.clearAnimation();
        webLinkTV.clearAnimation();
        webLinkBtn.clearAnimation();
        isBarAnimating = false;
        controlBtn.setVisibility(GONE);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 40), DisplayUtil.dip2px(context, 40));
        params1.setMargins(DisplayUtil.dip2px(context, 10),DisplayUtil.dip2px(context, 15), 0, 0);
        params1.addRule(ALIGN_PARENT_LEFT);
        params1.addRule(ALIGN_PARENT_TOP);
        controlBtn.setRotation(-90);
        controlBtn.setLayoutParams(params1);
        // The control button is made visible here, before the final check, so it shows whether or
        // not the bar reopens.
        controlBtn.setVisibility(VISIBLE);


        roundRectTV.setVisibility(GONE);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50));
        params2.setMargins(DisplayUtil.dip2px(context, 5),DisplayUtil.dip2px(context, 5), 0, 0);
        params2.addRule(ALIGN_PARENT_LEFT);
        params2.addRule(ALIGN_PARENT_TOP);
        roundRectTV.setLayoutParams(params2);
        roundRectTV.setRotation(-90);

        roundRectBackgroundTV.setVisibility(GONE);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50));
        params3.setMargins(DisplayUtil.dip2px(context, 5),DisplayUtil.dip2px(context, 5), 0, 0);
        params3.addRule(ALIGN_PARENT_LEFT);
        params3.addRule(ALIGN_PARENT_TOP);
        roundRectBackgroundTV.setLayoutParams(params3);
        roundRectBackgroundTV.setRotation(-90);

        webLinkBtn.setVisibility(GONE);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, 25), DisplayUtil.dip2px(context, 25));
        params4.setMargins(DisplayUtil.dip2px(context, 17),DisplayUtil.dip2px(context, 60), 0, 0);
        params4.addRule(ALIGN_PARENT_LEFT);
        params4.addRule(ALIGN_PARENT_TOP);
        webLinkBtn.setRotation(-90);
        webLinkBtn.setLayoutParams(params4);

        webLinkTV.setVisibility(GONE);
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
                0, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params5.setMargins(DisplayUtil.dip2px(context, 17),DisplayUtil.dip2px(context, 90), 0, 0);
        params5.addRule(ALIGN_PARENT_LEFT);
        params5.addRule(ALIGN_PARENT_TOP);
        webLinkTV.setRotation(-90);
        webLinkTV.setLayoutParams(params5);

        if (isBarOpenable && !isBarClosed) {
            openBar();
        } else {
            controlBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * The layout must contain these ids with matching view types; the cast for btn_link in
     * particular throws if that view is not a ControlBtn.
     */
    private void initViews(View rootView) {
        roundRectTV = rootView.findViewById(R.id.tv_round_rect);
        roundRectBackgroundTV = rootView.findViewById(R.id.round_rect_background);
        controlBtn = (ControlBtn) rootView.findViewById(R.id.btn_link);
        webLinkTV = (TextView) rootView.findViewById(R.id.tv_link_content);
        webLinkBtn = (ImageButton) rootView.findViewById(R.id.btn_link_outside);
    }

    /**
     * Both rotations are loaded once, and their durations are forced to LINK_ANIMATION_TIME
     * whatever the animation resources declare.
     */
    private void initAnimations() {
        rotateWhenOpen = AnimationUtils.loadAnimation(context, R.anim.rotate_forward);
        rotateWhenOpen.setDuration(LINK_ANIMATION_TIME);
        rotateWhenClose = AnimationUtils.loadAnimation(context, R.anim.rotate_back);
        rotateWhenClose.setDuration(LINK_ANIMATION_TIME);
    }

    /**
     * Logs the web-view screen, then follows exactly one route, checked in this order: stanlly
     * link, ActiBook link, web-view open mode, and finally the dialog for the browser case.
     */
    public void onClicked() {
        FirebaseUtils.sendFireBase(activity, activity.getString(R.string.screen_name_webview));
        if (StatiaUtil.isStanlly(context, stanlly, linkAddress)) {//stanlly
            // The check runs asynchronously. On success it opens StampWebActivity with the
            // resolved URL and the caller's class name, with the transition animation suppressed;
            // on failure nothing happens.
            COCOARActivity.checkUrl(linkAddress, new checkCallBack() {
                @Override
                public void onSuccess(String stampUrl) {
                    Intent intent = new Intent();
                    intent.setClass(activity, StampWebActivity.class);
                    intent.putExtra("stampURL", stampUrl);
                    intent.putExtra("from", activity.getClass().getSimpleName());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }

                @Override
                public void onFailed() {
                }
            });
        } else if (StatiaUtil.isActiBook(linkAddress)) {//actibook
            if (StatiaUtil.isActiBookInstalled(context)) {
                StatiaUtil.openActiBook(context, linkAddress);
            } else {
                StatiaUtil.openGooglePlay(context);
            }
        } else if (TextUtils.equals(FARConstants.IS_OPEN_LINK_BY_WEBVIEW, openLinkMode)) {//webview
            Intent intent = new Intent();
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra(FARConstants.LINK_ADDRESS, linkAddress);
            intent.putExtra("SNS_MESSAGE", snsMessage);
            // Request code 4 is what the host activity receives in its result callback when the
            // web view returns.
            activity.startActivityForResult(intent, 4);

        } else {//browser
            activity.scanDialogSession.showWebLinkNotExitAroDialog(linkAddress, snsMessage);
        }


        // show() always sets aroInfo, so this log is sent on every click after show has run,
        // whatever the route. This includes a stanlly check that later fails.
        if (aroInfo != null) {
            activity.sendAdjustLog(FARConstants.COCOAR_ADJUST_LOG_TYPE_CONTENT);
        }
    }

    /**
     * One listener is shared by the panel and the trailing button, and setOnClickListener replaces
     * any listener from an earlier show. With an empty message the bar is marked unopenable and
     * closed, and the control button flicks instead.
     */
    public void init() {
        OnClickListener clicker = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        };
        controlBtn.setLinkBar(this);
        if (TextUtils.isEmpty(linkMessage)) {
            isBarOpenable = false;
            isBarClosed = true;
            controlBtn.flick();
        } else {
            isBarOpenable = true;
            // A full-width space (U+3000) is appended to the displayed message. In this branch
            // isBarClosed keeps its old value, so a bar the user closed stays closed until hide()
            // resets it.
            String tmp = linkMessage + "\u3000";
            webLinkTV.setText(tmp);
            roundRectTV.setOnClickListener(clicker);
            webLinkBtn.setOnClickListener(clicker);
        }
    }

    /**
     * Does nothing when there is no message or while another open or close is animating. Both
     * views run from a 50dp minimum width to that minimum plus linkMaxWidth. Example with a 1080
     * px screen, device type not 1, and dip2px(context, 50) returning 150: linkMaxWidth = 648 -
     * 150 = 498, so the panel ends 648 px wide, which is 0.6 of the screen.
     */
    public void openBar() {
        if (!isBarOpenable) return;
        if (isBarAnimating) return;

        isBarClosed = false;
        isBarAnimating = true;
        final int linkMaxWidth;
        if (DeviceUtil.getDeviceType(context) != 1) {
            linkMaxWidth = (int) (DeviceUtil.getScreenWidth(context) * 0.6) - DisplayUtil.dip2px(context, 50);
        } else {
            linkMaxWidth = (int) (DeviceUtil.getScreenWidth(context) * 0.8) - DisplayUtil.dip2px(context, 65);
        }
        final int linkMinWidth = DisplayUtil.dip2px(context, 50);
        final int linkTVWidth;
        // The text width is 45dp narrower than the panel's full width (0.6W - 95dp against 0.6W -
        // 50dp + 50dp). This leaves room at the right end for the 25dp trailing button.
        if (DeviceUtil.getDeviceType(context) != 1) {
            linkTVWidth = (int) (DeviceUtil.getScreenWidth(context) * 0.6) - DisplayUtil.dip2px(context, 95);
        } else {
            linkTVWidth = (int) (DeviceUtil.getScreenWidth(context) * 0.8) - DisplayUtil.dip2px(context, 110);
        }

        controlBtn.setVisibility(VISIBLE);
        roundRectTV.setVisibility(VISIBLE);
        roundRectBackgroundTV.setVisibility(VISIBLE);
        webLinkTV.setVisibility(VISIBLE);
        // A custom Animation drives the layout. willChangeBounds returns true and each frame
        // writes new layout widths. interpolatedTime runs from 0 to 1 across LINK_ANIMATION_TIME.
        Animation myAnimation = new Animation() {
            @Override
            public boolean willChangeBounds() {
                return true;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example from the numbers above: at interpolatedTime 0.5 the width is 150 + 249 =
                // 399 px, and at 1 it is 648 px.
                int roundWidth = linkMinWidth + (int) (linkMaxWidth * interpolatedTime);
                float roundTranslationX = 0;
                float roundTranslationY = 0;
                float backgroundTranslationX = 0;
                float backgroundTranslationY = 0;
                float tvTranslationX = 0;
                float tvTranslationY = 0;
                // Offsets are recomputed every frame because getPivotX follows the view's current
                // width unless a pivot was set. Landscape shifts the top-left anchored panel
                // toward the right edge, with the background 3dp behind the panel. Plain portrait
                // keeps every offset at zero.
                if (currentType == LANDSCAPE) {
                    roundTranslationX = DeviceUtil.getScreenWidth(context) -
                            DisplayUtil.dip2px(context, 40) - roundRectTV.getPivotX();
                    backgroundTranslationX = roundTranslationX - DisplayUtil.dip2px(context, 3);
                    roundTranslationY = roundRectTV.getPivotX() - DisplayUtil.dip2px(context, 25);
                    backgroundTranslationY = roundTranslationY;
                    tvTranslationX = webLinkTV.getPivotX() - DisplayUtil.dip2px(context, 12);
                    tvTranslationY = webLinkTV.getPivotX() - DisplayUtil.dip2px(context, 8);
                } else if (currentType == REVERSE_LANDSCAPE) {
                    roundTranslationX = DisplayUtil.dip2px(context, 25) - roundRectTV.getPivotX();
                    roundTranslationY = roundRectTV.getPivotX() - DisplayUtil.dip2px(context, 20);
                    backgroundTranslationX = roundTranslationX + DisplayUtil.dip2px(context, 3);
                    backgroundTranslationY = roundTranslationY;
                    tvTranslationX = DisplayUtil.dip2px(context, 12) - webLinkTV.getPivotX();
                    tvTranslationY = webLinkTV.getPivotX() - DisplayUtil.dip2px(context, 15);
                } else if (currentType == REVERSE_PORTRAIT) {
                    roundTranslationY = DisplayUtil.dip2px(context, 0);
                    backgroundTranslationY = DisplayUtil.dip2px(context, -6);
                }

                roundRectTV.setTranslationX(roundTranslationX);
                roundRectTV.setTranslationY(roundTranslationY);
                roundRectTV.getLayoutParams().width = roundWidth;
                roundRectTV.requestLayout();

                roundRectBackgroundTV.setTranslationX(backgroundTranslationX);
                roundRectBackgroundTV.setTranslationY(backgroundTranslationY);
                roundRectBackgroundTV.getLayoutParams().width = roundWidth;
                roundRectBackgroundTV.requestLayout();

                webLinkTV.setTranslationX(tvTranslationX);
                webLinkTV.setTranslationY(tvTranslationY);
                // The text widens in step with the panel, from 0 to linkTVWidth.
                webLinkTV.getLayoutParams().width = (int) (linkTVWidth * interpolatedTime);
                webLinkTV.requestLayout();
            }
        };
        myAnimation.setDuration(LINK_ANIMATION_TIME);
        // setFillAfter(true) keeps the last frame's transformation applied after the animation
        // ends.
        myAnimation.setFillAfter(true);
        roundRectTV.setVisibility(VISIBLE);
        roundRectBackgroundTV.setVisibility(VISIBLE);
        controlBtn.setBackgroundResource(R.drawable.btn_link_close_style);
        // The runnable is posted with the same duration just before the animation starts, so it
        // ends the animating state at about the same moment as the animation. An orientation
        // change or hide() removes it.
        roundRectTV.postDelayed(openBarRunnable, myAnimation.getDuration());
        roundRectTV.startAnimation(myAnimation);
        // The one animation is attached to both panel views. Its frames also set the text's width
        // and offsets, so webLinkTV never runs an animation of its own.
        roundRectBackgroundTV.startAnimation(myAnimation);
        controlBtn.startAnimation(rotateWhenOpen);
    }

    /**
     * Unlike openBar, this does not check isBarOpenable. The trailing button is hidden at once,
     * and the collapse starts from the currently measured widths, so it shrinks from wherever the
     * bar is.
     */
    public void closeBar() {
        if (isBarAnimating) return;
        isBarAnimating = true;
        isBarClosed = true;

        controlBtn.setVisibility(VISIBLE);
        webLinkBtn.setVisibility(View.GONE);
        final int roundRectMaxWidth = roundRectTV.getMeasuredWidth();
        final int roundRectMinWidth = DisplayUtil.dip2px(context, 50);
        final int linkTVWidth = webLinkTV.getMeasuredWidth();

        Animation myAnimation = new Animation() {
            @Override
            public boolean willChangeBounds() {
                return true;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the panel and text without writing widths. The next
                // openBar sets the widths again from its own minimum.
                if (interpolatedTime == 1) {
                    roundRectTV.setVisibility(GONE);
                    roundRectBackgroundTV.setVisibility(GONE);
                    webLinkTV.setVisibility(GONE);
                    return;
                }
                // Example with max 648 and min 150: at t = 0 the sum 798 is clamped to 648, at t =
                // 0.5 it is 474, and near t = 1 it approaches 150.
                int roundWidth = roundRectMinWidth + roundRectMaxWidth -
                        (int) (roundRectMaxWidth * interpolatedTime);
                if (roundWidth > roundRectMaxWidth) {
                    roundWidth = roundRectMaxWidth;
                }

                float roundTranslationX = 0;
                float roundTranslationY = 0;
                float backgroundTranslationX = 0;
                float backgroundTranslationY = 0;
                float tvTranslationX = 0;
                float tvTranslationY = 0;
                if (currentType == LANDSCAPE) {
                    roundTranslationX = DeviceUtil.getScreenWidth(context) -
                            DisplayUtil.dip2px(context, 40) - roundRectTV.getPivotX();
                    backgroundTranslationX = roundTranslationX - DisplayUtil.dip2px(context, 3);
                    roundTranslationY = roundRectTV.getPivotX() - DisplayUtil.dip2px(context, 25);
                    backgroundTranslationY = roundTranslationY;
                    tvTranslationX = webLinkTV.getPivotX() - DisplayUtil.dip2px(context, 12);
                    tvTranslationY = webLinkTV.getPivotX() - DisplayUtil.dip2px(context, 8);
                } else if (currentType == REVERSE_LANDSCAPE) {
                    roundTranslationX = DisplayUtil.dip2px(context, 25) - roundRectTV.getPivotX();
                    // Produces the same reverse-landscape offsets as openBar, only assigned in a
                    // different order.
                    backgroundTranslationY = roundRectTV.getPivotX() - DisplayUtil.dip2px(context, 20);
                    backgroundTranslationX = roundTranslationX + DisplayUtil.dip2px(context, 3);
                    roundTranslationY = backgroundTranslationY;
                    tvTranslationX = DisplayUtil.dip2px(context, 12) - webLinkTV.getPivotX();
                    tvTranslationY = webLinkTV.getPivotX() - DisplayUtil.dip2px(context, 15);
                } else if (currentType == REVERSE_PORTRAIT) {
                    backgroundTranslationY = DisplayUtil.dip2px(context, -6);
                    roundTranslationY = DisplayUtil.dip2px(context, 0);
                }

                roundRectTV.setTranslationX(roundTranslationX);
                roundRectTV.setTranslationY(roundTranslationY);
                roundRectTV.getLayoutParams().width = roundWidth;
                roundRectTV.requestLayout();

                roundRectBackgroundTV.setTranslationX(backgroundTranslationX);
                roundRectBackgroundTV.setTranslationY(backgroundTranslationY);
                roundRectBackgroundTV.getLayoutParams().width = roundWidth;
                roundRectBackgroundTV.requestLayout();

                webLinkTV.setTranslationX(tvTranslationX);
                webLinkTV.setTranslationY(tvTranslationY);
                // The text shrinks linearly from its measured width toward 0.
                webLinkTV.getLayoutParams().width = linkTVWidth - (int) (linkTVWidth * interpolatedTime);
                webLinkTV.requestLayout();
            }
        };
        myAnimation.setDuration(LINK_ANIMATION_TIME);
        myAnimation.setFillAfter(true);
        controlBtn.noflick();
        // Mirrors openBar's timing: closeBarRunnable fires after the collapse and lifts the guard.
        roundRectTV.postDelayed(closeBarRunnable, myAnimation.getDuration());
        roundRectTV.startAnimation(myAnimation);
        roundRectBackgroundTV.startAnimation(myAnimation);
        controlBtn.startAnimation(rotateWhenClose);
    }

    /**
     * Any orientation value other than the four fixed ones, such as unspecified or sensor, falls
     * back to the portrait layout.
     */
    private void showView(int orientation) {
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                showLandscapeView();
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                showPortraitView();
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                showReverseLandscapeView();
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                showRevsersePortraitView();
                break;
            default:
                showPortraitView();
                break;
        }
    }

    /**
     * info must be non-null, because its fields are read straight away. Whether the bar is shown
     * depends on linkAddress, but whether it can open depends on linkMessage. An address without a
     * message therefore shows only the flicking control button.
     */
    public void show(int orientation, AroInfo info) {
        aroInfo = info;
        linkMessage = info.linkMessage;
        linkAddress = StatiaUtil.getLinkAddress(info);
        snsMessage = info.snsMessage;
        openLinkMode = info.openLinkMode;
        stanlly = info.stanlly;
        aroId = getAdjustAroId(info);
        aroBaseLink = info.linkAddress;



        // With an empty address, init and the layout step are skipped and the whole view is
        // hidden, so the children keep their previous state.
        if (!TextUtils.isEmpty(linkAddress)) {
            init();
            showView(orientation);
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Cancels pending runnables and animations and hides every child and the bar itself.
     * isBarClosed is reset to false, so the next show with a message opens the bar automatically.
     * isBarAnimating is left as it is; the show*View methods reset it on the next show.
     */
    public void hide() {
        isBarClosed = false;
        roundRectTV.removeCallbacks(openBarRunnable);
        roundRectTV.removeCallbacks(closeBarRunnable);
        controlBtn.clearAnimation();
        controlBtn.setVisibility(GONE);
        roundRectTV.clearAnimation();
        roundRectTV.setVisibility(GONE);
        roundRectBackgroundTV.clearAnimation();
        roundRectBackgroundTV.setVisibility(GONE);
        webLinkTV.clearAnimation();
        webLinkTV.setVisibility(GONE);
        webLinkBtn.clearAnimation();
        webLinkBtn.setVisibility(GONE);
        setVisibility(View.GONE);
    }

    /**
     * Disables the text, panel and trailing button. The control button is not disabled here; only
     * the isControlBtnEnable flag is cleared.
     */
    public void canNotClick() {
        isControlBtnEnable = false;
        webLinkTV.setEnabled(false);
        roundRectTV.setEnabled(false);
        webLinkBtn.setEnabled(false);
    }

    public void canClick() {
        isControlBtnEnable = true;
        webLinkTV.setEnabled(true);
        roundRectTV.setEnabled(true);
        webLinkBtn.setEnabled(true);
    }

    /**
     * An aroId starting with "C" is replaced by the parent's id. aro.aroId must be non-null, or
     * startsWith throws.
     */
    private String getAdjustAroId(AroInfo aro) {
        if (aro.aroId.startsWith("C")) {
            return aro.parentAroId;
        } else {
            return aro.aroId;
        }
    }


}
