/*
 * Shows four corner images that frame a scan area and swaps their drawables to reflect the
 * scanning stage. After inflation, the scan_box layout is inflated into this view and the four
 * corner ImageViews are cached; each show method then sets a matching drawable set on all four.
 * onOrientationChanged discards the children and inflates the layout again. It then caches the new
 * corners and reapplies the images for the given ArActivity.State.
 */
package com.garvebex.tarch.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvebex.tarch.ArActivity;
import com.garvebex.tarch.R;

public class ScanBox extends RelativeLayout {

    private ImageView leftTop;
    private ImageView rightTop;
    private ImageView leftBottom;
    private ImageView rightBottom;
    private Context context;

    public ScanBox(Context context) {
        super(context);
    }

    public ScanBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The context is cached here because onOrientationChanged inflates with it later.
        context = getContext();
        // Passing this as root attaches the layout's views to this box, and inflate then returns
        // the box itself, so initViews searches the box's own children.
        View barView = LayoutInflater.from(context).inflate(R.layout.scan_box, this);
        initViews(barView);
    }

    private void initViews(View view) {
        leftTop = view.findViewById(R.id.scan_area_left_top);
        rightTop = view.findViewById(R.id.scan_area_right_top);
        leftBottom = view.findViewById(R.id.scan_area_left_bottom);
        rightBottom = view.findViewById(R.id.scan_area_right_bottom);
    }

    public void showScanView() {
        leftTop.setImageResource(R.drawable.scan_box_left_top_scan);
        rightTop.setImageResource(R.drawable.scan_box_right_top_scan);
        leftBottom.setImageResource(R.drawable.scan_box_left_bottom_scan);
        rightBottom.setImageResource(R.drawable.scan_box_right_bottom_scan);
    }

    public void showScanningView() {
        leftTop.setImageResource(R.drawable.scan_box_left_top_scanning);
        rightTop.setImageResource(R.drawable.scan_box_right_top_scanning);
        leftBottom.setImageResource(R.drawable.scan_box_left_bottom_scanning);
        rightBottom.setImageResource(R.drawable.scan_box_right_bottom_scanning);
    }

    public void showScanedView() {
        leftTop.setImageResource(R.drawable.scan_box_left_top_scaned);
        rightTop.setImageResource(R.drawable.scan_box_right_top_scaned);
        leftBottom.setImageResource(R.drawable.scan_box_left_bottom_scaned);
        rightBottom.setImageResource(R.drawable.scan_box_right_bottom_scaned);
    }

    /**
     * The downloading state reuses the same scanned corner images as showScanedView.
     */
    public void showLoadingView() {
        leftTop.setImageResource(R.drawable.scan_box_left_top_scaned);
        rightTop.setImageResource(R.drawable.scan_box_right_top_scaned);
        leftBottom.setImageResource(R.drawable.scan_box_left_bottom_scaned);
        rightBottom.setImageResource(R.drawable.scan_box_right_bottom_scaned);
    }

    public void onOrientationChanged(ArActivity.State state) {
        // Children are removed first; without this, a second copy of the layout would be stacked
        // inside the box and the lookups would find the old corner views.
        removeAllViews();
        View barView = LayoutInflater.from(context).inflate(R.layout.scan_box, this);
        initViews(barView);
        // States not listed fall to default and leave the newly inflated corners with whatever
        // images the layout gives them.
        switch (state) {
            case BEFORE_SCAN:
                showScanView();
                break;
            case SCANNING:
                showScanningView();
                break;
            case SCANNED:
                showScanedView();
                break;
            case DOWNLOADING:
                showLoadingView();
                break;
            default:
                break;
        }
    }
}
