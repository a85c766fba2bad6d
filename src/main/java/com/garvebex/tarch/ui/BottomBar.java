/*
 * Draws a bottom bar with a scan button and a settings button, built by inflating bottom_bar into
 * itself once inflation of this view finishes. A tap that passes the fast-double-click filter
 * calls the host's listener, then highlights the tapped button after resetting both.
 * setBottomBarLayout resizes the bar and icons for the given orientation and resets the labels,
 * but only when the device type reported is 1. The host must assign onBottonBarClickListener
 * before any tap, because the click handlers call it without a null check.
 */
package com.garvebex.tarch.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvebex.tarch.R;
import com.garvebex.tarch.entity.SettingInfo;
import com.garvebex.tarch.util.ClickUtil;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DisplayUtil;

public class BottomBar extends RelativeLayout {

    private Context context;
    /**
     * Public so the host can assign it; it must be non-null before the first accepted tap.
     */
    public OnBottonBarClickListener onBottonBarClickListener;

    private RelativeLayout bottomBarRL;
    private RelativeLayout settingBottomBtn;
    private RelativeLayout scanBottomBtn;
    private ImageView scanImageView;
    private ImageView settingImageView;
    private TextView scanTV;
    private TextView settingTV;
    private SettingInfo settingInfo;


    public BottomBar(Context context) {
        super(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All setup happens here and none in the constructors, so a BottomBar that is never
        // inflated from XML has no child views.
        context = this.getContext();
        settingInfo = new SettingInfo(context);
        initViews();
        setonClickListener();
    }

    private void initViews() {
        // Passing this as the root attaches the layout's children to this bar, so both
        // layout.findViewById and findViewById search the same tree.
        View layout = LayoutInflater.from(context).inflate(R.layout.bottom_bar, this);
        bottomBarRL = (RelativeLayout) layout.findViewById(R.id.rl_bottom_bar);
        scanImageView = (ImageView) layout.findViewById(R.id.iv_scan_btn);
        settingImageView = (ImageView) layout.findViewById(R.id.iv_setting_btn);
        settingBottomBtn = (RelativeLayout) findViewById(R.id.setting_bottom_btn);
        scanBottomBtn = (RelativeLayout) findViewById(R.id.scan_bottom_btn);
        scanTV = (TextView) findViewById(R.id.tv_scan);
        settingTV = (TextView) findViewById(R.id.tv_setting);
    }

    private void setonClickListener() {
        settingBottomBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fast repeat tap returns before either the listener or the highlight runs.
                if(ClickUtil.isFastDoubleClick())
                    return;
                // The host is told first; the highlight follows, so a host that sets another
                // highlight inside the callback is overridden here.
                onBottonBarClickListener.onClickSettingBtn();
                setSettingBtnLight();
            }
        });

        scanBottomBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtil.isFastDoubleClick())
                    return;
                onBottonBarClickListener.onClickScanBtn();
                setScanBtnLight();
            }
        });
    }

    public void setBottomBarLayout(int orientation) {
        // Other device types return before anything runs: no language refresh, no layout change
        // and no label reset.
        if (DeviceUtil.getDeviceType(getContext()) != 1) {
            return;
        }
        settingInfo.updateLanguage();
        // An orientation other than portrait or landscape changes no layout but still reaches
        // setText.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setbottomBarPortraitUI();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setbottomBarLandUI();
                break;
        }

        setText();

    }

    private void setbottomBarPortraitUI() {

        // Portrait: bar 60dp high, icons 30x30dp centred with 5dp above and 2.5dp below.
        RelativeLayout.LayoutParams relayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context,60));
        bottomBarRL.setLayoutParams(relayoutParams);

        RelativeLayout.LayoutParams imageViewRL = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context,30), DisplayUtil.dip2px(context,30));
        imageViewRL.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageViewRL.setMargins(0, DisplayUtil.dip2px(context, 5), 0, DisplayUtil.dip2px(context, 2.5f));
        // One params object is applied to both icons, so they get identical size and margins.
        settingImageView.setLayoutParams(imageViewRL);
        scanImageView.setLayoutParams(imageViewRL);

    }

    private void setbottomBarLandUI() {
        // Landscape: bar 50dp high, icons 30x30dp centred with no margins.
        RelativeLayout.LayoutParams relayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context,50));
        bottomBarRL.setLayoutParams(relayoutParams);

        RelativeLayout.LayoutParams imageViewRL = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 30), DisplayUtil.dip2px(context, 30));
        imageViewRL.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageViewRL.setMargins(0, 0, 0, 0);
        settingImageView.setLayoutParams(imageViewRL);
        scanImageView.setLayoutParams(imageViewRL);
    }

    /**
     * Resets both buttons to their unselected drawables and text colors; each highlight method
     * calls it first, so at most one button stays lit.
     */
    private void disableBottomBar() {
        scanImageView.setBackgroundResource(R.drawable.btn_scan_style);
        settingImageView.setBackgroundResource(R.drawable.btn_setting_style);
        scanTV.setTextColor(context.getResources().getColorStateList(R.color.bottom_btn_text_style));
        settingTV.setTextColor(context.getResources().getColorStateList(R.color.bottom_btn_text_style));
    }

    /**
     * Public so the host can also set the selection without a tap.
     */
    public void setScanBtnLight() {
        disableBottomBar();
        scanImageView.setBackgroundResource(R.drawable.uitabbar_icon_scan_selected2x);
        scanTV.setTextColor(Color.WHITE);
    }

    public void setSettingBtnLight() {
        disableBottomBar();
        settingImageView.setBackgroundResource(R.drawable.uitabbar_icon_setting_selected2x);
        settingTV.setTextColor(Color.WHITE);
    }

    @Deprecated // 目前BottomBar的TextView只显示为setting和scan
    public void setText() {
        scanTV.setText(R.string.scan);
        settingTV.setText(R.string.setting);

    }

    /**
     * Host callbacks for the two buttons, called only after the double-click filter passes.
     */
    public interface OnBottonBarClickListener{
        void onClickSettingBtn();
        void onClickScanBtn();
    }

}
