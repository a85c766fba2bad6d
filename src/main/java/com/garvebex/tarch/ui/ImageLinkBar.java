/*
 * Shows an AroInfo's link image as a tappable bar and opens that link when the bar is tapped. show
 * stores the AroInfo fields. Only if the resolved link is non-empty and the image file exists does
 * it measure the image, load it into the WebView as a full-size img page, size and rotate the bar
 * for the orientation and reveal it 300 ms later; otherwise the bar is hidden. A tap on the mask
 * goes to onClicked, which opens a stamp page, the ActiBook app or store, or a web view or dialog
 * for the link. The owner must set the public activity and context fields before show or a tap.
 */
package com.garvebex.tarch.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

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
import com.dalvivo.cocoarsdk.util.AppFileUtil;
import com.dalvivo.cocoarsdk.util.BitmapUtil;
import com.dalvivo.cocoarsdk.util.DisplayUtil;
import com.dalvivo.cocoarsdk.util.FileUtil;

public class ImageLinkBar extends RelativeLayout {

    public ImageLinkBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageLinkBar(Context context) {
        super(context);
    }

    public ImageLinkBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Click target. canClick and canNotClick toggle it, and a disabled view does not fire its
     * click listener.
     */
    private RelativeLayout imageWebViewMask;
    private WebView imageWebView;

    /**
     * Set by the owner. onClicked reads its isShare flag, starts activities from it and uses its
     * scanDialogSession.
     */
    public ArActivity activity;
    /**
     * Set by the owner rather than taken from getContext; used by the dip2px calls and the
     * StatiaUtil checks.
     */
    public Context context;

    /**
     * Link resolved by StatiaUtil.getLinkAddress, which can differ from aroInfo.linkAddress kept
     * in aroBaseLink. onClicked opens this one.
     */
    private String linkAddress;
    private String aroId;
    private String imageUrl;
    private AroInfo aroInfo;
    private String openLinkMode;
    private String snsMessage;
    private String isSendAdjust;
    private String stanlly;
    private String aroBaseLink;
    /**
     * Image size after scaling in initParams. The show* methods pass it to dip2px as the bar's
     * size, and both values stay 0 until an image is measured.
     */
    private int width;
    private int height;
    private AppInfo appInfo;
    private Handler handler = new Handler();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater.from(getContext()).inflate(R.layout.gif_linkbar, this);
        initViews();
        FirebaseUtils.initFireBase(getContext());
    }

    private void initParams(String imgPath) {
        try {
            // The whole file is decoded only to read a size: the scaled copy's width and height
            // are kept, and both bitmaps are freed straight away.
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            Bitmap scaledBitmapByScren = BitmapUtil.getScaledBitmapByScreen(bitmap, 50, 50);
            width = scaledBitmapByScren.getWidth();
            height = scaledBitmapByScren.getHeight();
            BitmapUtil.free(scaledBitmapByScren);
            BitmapUtil.free(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initEventListeners() {
        // Called on every successful show. setOnClickListener replaces the previous listener, so
        // only one is ever attached.
        imageWebViewMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
    }

    public void canNotClick() {
        imageWebViewMask.setEnabled(false);
    }

    public void canClick() {
        imageWebViewMask.setEnabled(true);
    }

    /**
     * After destroy the WebView cannot be used, so show and hide must not be called again.
     */
    public void destroy() {
        if (imageWebView != null) {
            imageWebView.stopLoading();
            imageWebView.loadUrl("about:blank");
            imageWebView.removeAllViews();
            imageWebView.destroy();
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {

        imageWebViewMask = (RelativeLayout) findViewById(R.id.gif_link_mask);
        imageWebView = (WebView) findViewById(R.id.gif_link_view);
        WebSettings webSettings = imageWebView.getSettings();
        //允许使用js
        webSettings.setJavaScriptEnabled(true);
        //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBuiltInZoomControls(false);
        //设置cache模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        imageWebView.setVerticalScrollBarEnabled(false);
        imageWebView.setBackgroundColor(Color.TRANSPARENT);
        // Loads a page whose img src is only the scheme prefix, until show supplies a file path.
        imageWebView.loadDataWithBaseURL(null, getHtml("file://"), "text/html", "utf-8", null);
    }

    private String getHtml(String imagePath) {

        // A single img stretched to 100% of a zero-margin body, with zooming turned off in the
        // viewport, so the image fills the WebView whatever its aspect ratio.
        return "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0, user-scalable=no'></head>" +
                "<body style='margin: 0;" +
                "width:100%;" +
                "height:100%'>" +
                "<img id='img' src='" + imagePath + "'" +
                "align='center' " +
                "style='background:transparent;" +
                "margin:0;" +
                "width:100%;" +
                "height:100%;'/>" +
                "</body>" +
                "</html>";
    }

    public void onClicked() {
        // While the activity's isShare flag is set, a tap does nothing, not even the analytics and
        // adjust logging below.
        if (activity.isShare) {
            return;
        }
        FirebaseUtils.sendFireBase(activity, activity.getString(R.string.screen_name_webview));
        if (StatiaUtil.isStanlly(context, stanlly, linkAddress)) {
            // On success the returned URL opens in StampWebActivity, along with the calling
            // activity's simple class name and no transition animation. On failure nothing
            // happens.
            COCOARActivity.checkUrl(linkAddress, new checkCallBack() {
                @Override
                public void onSuccess(String locatcationUrl) {
                    Intent intent = new Intent();
                    intent.setClass(activity, StampWebActivity.class);
                    intent.putExtra("stampURL", locatcationUrl);
                    intent.putExtra("from", activity.getClass().getSimpleName());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);

                }

                @Override
                public void onFailed() {

                }
            });
        } else if (StatiaUtil.isActiBook(linkAddress)) {
            // If the ActiBook app is installed the link opens there; otherwise openGooglePlay is
            // called.
            if (StatiaUtil.isActiBookInstalled(context)) {
                StatiaUtil.openActiBook(context, linkAddress);
            } else {
                StatiaUtil.openGooglePlay(context);
            }
        } else {
            // TextUtils.equals accepts null, so a null openLinkMode, as after hide, falls through
            // to the dialog branch.
            if (TextUtils.equals(FARConstants.IS_OPEN_LINK_BY_WEBVIEW, openLinkMode)) {
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra(FARConstants.LINK_ADDRESS, linkAddress);
                intent.putExtra("SNS_MESSAGE", snsMessage);
                // Request code 4 is the code the activity receives back in its result callback.
                activity.startActivityForResult(intent, 4);
            } else {
                activity.scanDialogSession.showWebLinkNotExitAroDialog(linkAddress, snsMessage);
            }
        }
        // Runs after whichever route was taken, once per tap. aroInfo is null after hide, so no
        // adjust log is sent then.
        if (aroInfo != null) {
            activity.sendAdjustLog(FARConstants.COCOAR_ADJUST_LOG_TYPE_CONTENT);

        }
    }

    public void hide() {
        aroInfo = null;
        snsMessage = null;
        aroId = null;
        openLinkMode = null;
        stanlly = null;
        aroBaseLink = null;
        imageWebView.stopLoading();
        imageWebView.loadUrl("about:blank");
        // A show still waiting for its 300 ms must not bring the bar back.
        handler.removeCallbacksAndMessages(null);
        setVisibility(GONE);
    }

    /**
     * aroInfo must be non-null, because its fields are read at once.
     */
    public void show(AroInfo aroInfo, int orientation) {
        this.aroInfo = aroInfo;
        aroId = getAdjustAroId(aroInfo);
        snsMessage = aroInfo.snsMessage;
        openLinkMode = aroInfo.openLinkMode;
        linkAddress = StatiaUtil.getLinkAddress(aroInfo);
        stanlly = aroInfo.stanlly;
        aroBaseLink = aroInfo.linkAddress;

        imageUrl = aroInfo.linkImage;
        // The file path uses the raw aroInfo.aroId, not the adjusted aroId stored above.
        String imagePath = AppFileUtil.getAroPath(aroInfo.aroId, imageUrl);
        // Both checks must pass; otherwise the bar is hidden and no sizing or listener setup
        // happens.
        if (!TextUtils.isEmpty(linkAddress) && FileUtil.isExists(imagePath)) {
            // Order matters: width and height are measured here, before showView uses them.
            initParams(imagePath);
            initEventListeners();
            imageWebView.loadDataWithBaseURL(null, getHtml("file://" + imagePath), "text/html", "utf-8", null);
            showView(orientation);
            // The bar becomes visible 300 ms after layout and the page load start, unless hide
            // comes first. The handler runs on the thread that built this view.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(VISIBLE);
                }
            }, 300);

        } else {
            setVisibility(GONE);
        }
    }

    private String getAdjustAroId(AroInfo aroInfo) {
        // An id starting with an upper-case C, such as "C12", reports parentAroId; any other id
        // reports itself.
        if (aroInfo.aroId.startsWith("C")) {
            return aroInfo.parentAroId;
        } else {
            return aroInfo.aroId;
        }
    }

    /**
     * Expects ActivityInfo screen-orientation values: portrait 1, landscape 0, reverse portrait 9,
     * reverse landscape 8. Anything else, such as -1 or a Configuration value like 2, gets the
     * portrait layout.
     */
    public void showView(int orientation) {
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                showPortraitView();
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                showLandscapeView();
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                showRevsersePortraitView();
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                showReverseLandscapeView();
                break;
            default:
                showPortraitView();
                break;
        }
    }


    /**
     * Each show* method sets the rotation itself, so switching orientation never keeps an earlier
     * rotation. The margins and rules place the unrotated box, and setRotation then turns the view
     * about its pivot.
     */
    private void showPortraitView() {
        RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, width), DisplayUtil.dip2px(context, height));
        layoutParams.setMargins(DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 15), 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(CENTER_IN_PARENT);
        setRotation(0);

        setLayoutParams(layoutParams);
    }

    private void showRevsersePortraitView() {

        RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, width), DisplayUtil.dip2px(context, height));
        layoutParams.setMargins(DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 15), 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        setRotation(180);

        setLayoutParams(layoutParams);
    }

    /**
     * Pinned top-right, 10 from the top and 15 from the right, and rotated 90 degrees. The reverse
     * case is pinned top-left and rotated -90.
     */
    private void showLandscapeView() {
        RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, width), DisplayUtil.dip2px(context, height));
        layoutParams.setMargins(0, DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 15), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setRotation(90);
        setLayoutParams(layoutParams);


    }

    private void showReverseLandscapeView() {
        RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, width), DisplayUtil.dip2px(context, height));
        layoutParams.setMargins(DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 15), 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setRotation(-90);
        setLayoutParams(layoutParams);
    }

}
