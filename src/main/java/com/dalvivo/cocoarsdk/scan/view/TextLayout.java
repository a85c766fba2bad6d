/*
 * A RelativeLayout that inflates a text panel into itself, shows a string in a scrolling text
 * view, and sizes and rotates itself for a given screen orientation. show() inflates the children,
 * wires the tap listener and waits for the first global layout to measure the text height and
 * screen size; those cached values then drive the per-orientation sizing in showView(). A tap on
 * the text flips a full-screen flag, re-applies the current orientation's layout and reports the
 * new flag through Callbacks. hide() either plays a staged shrink animation or empties the view at
 * once, and both paths reset the cached text height so the next show() measures again.
 */
package com.dalvivo.cocoarsdk.scan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvivo.cocoarsdk.R;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DisplayUtil;

/**
 * show() inflates the children and assigns textView and scrollView, which the layout and hide
 * methods then use; the three constructors only pass through to RelativeLayout.
 */
public class TextLayout extends RelativeLayout {

    /**
     * Last orientation given to show() or showView(); the tap listener reuses it so toggling full
     * screen keeps the current rotation. It starts as UNSPECIFIED, which showView() handles the
     * same way as portrait.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * Assigned by initViews() from the inflated layout and null until then.
     */
    public ScrollView scrollView;
    public TextView textView;
    /**
     * Captured in onFinishInflate() and used for inflation, the screen size lookup and dp-to-pixel
     * conversion.
     */
    private Context context;
    private Callbacks callbacks;
    /**
     * Flipped by each tap on the text, read by the show*View methods to choose match-parent
     * sizing, and cleared by hide().
     */
    private boolean isFullScreen;
    /**
     * Measured text view height in pixels; zero means not yet measured, which is what lets the
     * layout listener in show() do its work, and both hide paths set it back to zero.
     */
    private int textViewHeight;
    /**
     * Screen size in pixels from DeviceUtil, cached in the same layout pass as the text height and
     * zero before it.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Scroll view size used in landscape; computed in the layout listener, recomputed by the
     * landscape methods, and reapplied by hide() before the exit animation.
     */
    private int scrollViewHeight;
    private int scrollViewWidth;

    /**
     * Step lengths in milliseconds for the exit chain (150 each) and the enter chain (200, with
     * the first step at half that).
     */
    final private int DURATION_150 = 150;
    final private int DURATION_200 = 200;


    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Notified with the new full-screen state after each tap, and after an animated hide has
     * finished and the view has been emptied.
     */
    public interface Callbacks {
        void onTextViewClicked(boolean isFullScreen);

        void onExitAnimationFinished();
    }

    public TextLayout(Context context) {
        super(context);
    }

    public TextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs when this layout is inflated from XML, which is the only place the context field is
     * set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        context = getContext();
    }

    /**
     * With attach-to-root inflation, as show() uses, the view passed in is this layout itself, so
     * the ids are found among its new children.
     */
    public void initViews(View view) {
        textView = (TextView) view.findViewById(R.id.textViewDisplay);
        scrollView = (ScrollView) view.findViewById(R.id.id_scrollView_text);
    }

    /**
     * The 100dp minimum height is converted to pixels by DisplayUtil, so short text still yields a
     * panel of at least that height.
     */
    private void setViews() {
        scrollView.setBackgroundResource(R.drawable.cocoar_text_background);
        textView.setMinHeight(DisplayUtil.dip2px(context, 100));
    }

    /**
     * The flag is flipped before showView() so the sizing uses the new state, and the callback
     * then receives that same new value.
     */
    public void setListeners() {
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isFullScreen = !isFullScreen;
                showView(orientation);
                if (null != callbacks) {
                    callbacks.onTextViewClicked(isFullScreen);
                }
            }
        });
    }

    /**
     * Steps run in order: make visible, inflate, style, wire the tap, set the text, then register
     * a one-shot layout listener that sizes the panel once real measurements exist.
     */
    public void show(String text, final int orientation) {
        setVisibility(VISIBLE);
        // Passing this as the root attaches the inflated layout as children of this view.
        initViews(LayoutInflater.from(context).inflate(R.layout.cocoar_text, this));
        setViews();
        setListeners();

        // Null or empty input both show an empty string.
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
        } else {
            // Turns the escaped angle brackets and ampersands back into characters before
            // display.
            String string = text.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll
                    ("&amp;", "&");
            // Because "&amp;" is replaced last, "&amp;lt;" ends as the text "&lt;" rather than
            // "<"; these patterns hold no regex metacharacters, so replaceAll matches them
            // literally.
            textView.setText(string);
        }

        // Stored before layout so a tap before the listener fires still uses this orientation; the
        // listener itself uses the final parameter.
        this.orientation = orientation;

        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                // Returns early once a height is cached, so only a pass after a fresh show() or
                // hide() measures and resizes.
                if (textViewHeight > 0) {
                    return;
                }
                // The height reflects the text wrapped at the current width, with the 100dp
                // minimum from setViews().
                textViewHeight = textView.getMeasuredHeight();
                Point size = DeviceUtil.getScreenSize(context);
                screenWidth = size.x;
                screenHeight = size.y;

                // Sizes this layout from the fresh measurements first; the lines below then size
                // the scroll view inside it.
                showView(orientation);

                // The view is turned 90 degrees in landscape, so the panel width comes from screen
                // height and its height is the text height capped near two-thirds of screen width.
                // On a 1080x1920 screen the cap is 720: text 500 tall gives 1280x500, text 900
                // tall gives 1280x720.
                if (textViewHeight < (screenWidth * 2 / 3)) {
                    scrollViewWidth = screenHeight * 2 / 3;
                    scrollViewHeight = textViewHeight;
                } else {
                    scrollViewWidth = screenHeight * 2 / 3;
                    scrollViewHeight = screenWidth * 2 / 3;
                }

                // Landscape gets the fixed size computed above; every other orientation fills this
                // layout, which showView() has already sized.
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || ActivityInfo
                        .SCREEN_ORIENTATION_REVERSE_LANDSCAPE == orientation) {
                    RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout
                            .LayoutParams
                            (scrollViewWidth, scrollViewHeight);
                    scrollViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    scrollView.setLayoutParams(scrollViewLayoutParams);
                } else {
                    RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout
                            .LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    scrollViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    scrollView.setLayoutParams(scrollViewLayoutParams);
                }

                // setPadding takes pixels, so this is 20 raw pixels above and below, not dp.
                int scrollViewPadding = 20;
                scrollView.setPadding(0, scrollViewPadding, 0, scrollViewPadding);

                // Restarts the enter chain now that the final size is set; the call at the end of
                // show() has already started one before measurement.
                showEnterAnimation();

                // removeOnGlobalLayoutListener exists from API 16 on; older releases only have the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Starts the enter chain at once, before the first layout pass has measured anything.
        showEnterAnimation();
    }

    /**
     * Plays 1.0 to 0.8, back to 1.0, then down to 0, each 150 ms about the center, 450 ms in
     * total. Steps are built last-first so each end listener can start the next one, which is
     * already defined as a final local.
     */
    private void showExitAnimation() {

        final long animationDuration = DURATION_150;

        final ScaleAnimation scaleOutAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleOutAnimation.setDuration(animationDuration);
        // Fill-after holds the view at zero scale until the end handler hides it.
        scaleOutAnimation.setFillAfter(true);
        scaleOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Resets the height so a later show() measures again, hides and empties the view,
                // and only then notifies the callback.
                clearAnimation();
                textViewHeight = 0;
                setVisibility(GONE);
                removeAllViews();
                if (null != callbacks) {
                    callbacks.onExitAnimationFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        final ScaleAnimation reboundAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        reboundAnimation.setDuration(animationDuration);
        reboundAnimation.setFillAfter(true);
        reboundAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                startAnimation(scaleOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ScaleAnimation scaleInAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleInAnimation.setDuration(animationDuration);
        scaleInAnimation.setFillAfter(true);
        scaleInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                startAnimation(reboundAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Clears any animation still set on the view, such as an unfinished enter chain, before
        // starting the first step.
        clearAnimation();
        startAnimation(scaleInAnimation);
    }

    /**
     * Plays 0.7 to 1.2 in 100 ms, then 1.2 to 0.7, 0.7 to 1.1 and 1.1 to 1.0 at 200 ms each, 700
     * ms in total, ending at natural size.
     */
    private void showEnterAnimation() {

        final long animationDuration = DURATION_200;
        final ScaleAnimation bottomUpAnimation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        bottomUpAnimation.setDuration(animationDuration);
        bottomUpAnimation.setFillAfter(true);
        bottomUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The final step ends at scale 1.0, so clearing it leaves the view exactly where
                // the animation stopped.
                clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        final ScaleAnimation bottomAnimation = new ScaleAnimation(0.7f, 1.1f, 0.7f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        bottomAnimation.setDuration(animationDuration);
        bottomAnimation.setFillAfter(true);
        bottomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                startAnimation(bottomUpAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        final ScaleAnimation upAnimation = new ScaleAnimation(1.2f, 0.7f, 1.2f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        upAnimation.setDuration(animationDuration);
        upAnimation.setFillAfter(true);
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                startAnimation(bottomAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ScaleAnimation upScrollAnimation = new ScaleAnimation(0.7f, 1.2f, 0.7f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        upScrollAnimation.setDuration(animationDuration / 2);
        upScrollAnimation.setFillAfter(true);
        upScrollAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                startAnimation(upAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        clearAnimation();
        startAnimation(upScrollAnimation);
    }

    /**
     * Windowed sizing: text shorter than two-thirds of screen height gets exactly its height and
     * the screen width less 20dp, centered. Taller text is capped: on a 1920-high screen the cap
     * is 1280, with a top margin of 320 plus 5dp and 10dp side margins.
     */
    public void showPortraitView() {
        setRotation(0.0f);
        // Clears any shift left by the landscape methods.
        setTranslationX(0);
        if (isFullScreen) {
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams
                    .MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams scrollViewLayoutParams = new LayoutParams(LayoutParams
                    .MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollViewLayoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams
                    .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (textViewHeight < (screenHeight * 2 / 3)) {
                layoutParams.height = textViewHeight;
                layoutParams.width = screenWidth - DisplayUtil.dip2px(context, 20);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(layoutParams);
            } else {
                layoutParams.height = screenHeight * 2 / 3;
                layoutParams.width = screenWidth;
                layoutParams.setMargins(DisplayUtil.dip2px(context, 10), screenHeight / 6 +
                        DisplayUtil.dip2px(context, 5), DisplayUtil.dip2px(context, 10), 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(layoutParams);
            }
            RelativeLayout.LayoutParams scrollViewLayoutParams = new LayoutParams(LayoutParams
                    .MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollViewLayoutParams);
        }
    }

    /**
     * Same sizing as portrait, with the whole layout turned upside down.
     */
    private void showReversePortraitView() {
        setRotation(180.0f);
        setTranslationX(0);
        if (isFullScreen) {
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams
                    .MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams scrollViewLayoutParams = new LayoutParams(LayoutParams
                    .MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollViewLayoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams
                    .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (textViewHeight < (screenHeight * 2 / 3)) {
                layoutParams.height = textViewHeight;
                layoutParams.width = screenWidth - DisplayUtil.dip2px(context, 20);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(layoutParams);
            } else {
                layoutParams.height = screenHeight * 2 / 3;
                layoutParams.width = screenWidth;
                layoutParams.setMargins(DisplayUtil.dip2px(context, 10), screenHeight / 6 +
                        DisplayUtil.dip2px(context, 5), DisplayUtil.dip2px(context, 10), 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(layoutParams);
            }
            RelativeLayout.LayoutParams scrollViewLayoutParams = new LayoutParams(LayoutParams
                    .MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollViewLayoutParams);
        }
    }

    /**
     * Turned 90 degrees, so the width comes from screen height and the height from screen width.
     * These branches also update scrollViewWidth and scrollViewHeight, which hide() reapplies.
     */
    private void showLandscapeView() {
        setTranslationX(0);
        setRotation(90.0f);
        if (isFullScreen) {
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(screenHeight,
                    screenWidth);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The left margin is screenWidth minus screenHeight, for example -840 on a 1080x1920
            // screen.
            layoutParams.setMargins((-screenHeight + screenWidth), 0, 0, 0);
            setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams scrollViewLayoutParams = new LayoutParams(LayoutParams
                    .MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollViewLayoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams
                    .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (textViewHeight < (screenWidth * 2 / 3)) {
                layoutParams.width = scrollViewWidth = (screenHeight * 2 / 3);
                layoutParams.height = scrollViewHeight = textViewHeight;
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(layoutParams);
            } else {
                layoutParams.width = scrollViewWidth = (screenHeight * 2 / 3);
                layoutParams.height = scrollViewHeight = (screenWidth * 2 / 3);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(layoutParams);
                // Only the capped, tall-text case is shifted, 20dp to the left.
                setTranslationX(-DisplayUtil.dip2px(context, 20));
            }
            RelativeLayout.LayoutParams scrollViewLayoutParams = new LayoutParams(LayoutParams
                    .MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollViewLayoutParams);
        }
    }

    /**
     * Mirrors showLandscapeView() at -90 degrees, with the tall-text case shifted 20dp right
     * instead of left.
     */
    private void showReverseLandscapeView() {
        setTranslationX(0);
        setRotation(-90.0f);
        if (isFullScreen) {
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(screenHeight,
                    screenWidth);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.setMargins((-screenHeight + screenWidth), 0, 0, 0);
            setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams scrollViewLayoutParams = new LayoutParams(LayoutParams
                    .MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollViewLayoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams
                    .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (textViewHeight < (screenWidth * 2 / 3)) {
                layoutParams.width = scrollViewWidth = (screenHeight * 2 / 3);
                layoutParams.height = scrollViewHeight = textViewHeight;
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(layoutParams);
            } else {
                layoutParams.width = scrollViewWidth = (screenHeight * 2 / 3);
                layoutParams.height = scrollViewHeight = (screenWidth * 2 / 3);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(layoutParams);
                setTranslationX(DisplayUtil.dip2px(context, 20));
            }
            RelativeLayout.LayoutParams scrollViewLayoutParams = new LayoutParams(LayoutParams
                    .MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollViewLayoutParams);
        }
    }

    /**
     * The value is stored even when no case matches; orientations other than these five leave the
     * current layout unchanged.
     */
    public void showView(int orientation) {
        this.orientation = orientation;

        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                showPortraitView();
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                showLandscapeView();
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                showReverseLandscapeView();
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                showReversePortraitView();
                break;
        }
    }

    /**
     * In landscape, this layout is first reset to a screenWidth square and the scroll view to its
     * cached panel size, then shrunk. Without animation the view is emptied at once and the
     * callback is not called. isFullScreen is cleared in both paths, so the next show() starts
     * windowed.
     */
    public void hide(boolean animation) {

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || ActivityInfo
                .SCREEN_ORIENTATION_REVERSE_LANDSCAPE == orientation) {
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(screenWidth,
                    screenWidth);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams scrollViewLayoutParams = new LayoutParams(
                    scrollViewWidth, scrollViewHeight);
            scrollViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(scrollViewLayoutParams);
        }

        if (animation) {
            showExitAnimation();
            // Clears any landscape shift immediately, so the shrink plays without the 20dp offset.
            setTranslationX(0);
        } else {
            textViewHeight = 0;
            setVisibility(GONE);
            removeAllViews();
        }

        isFullScreen = false;

    }

    /**
     * The three lifecycle hooks below have empty bodies, so calling them has no effect.
     */
    public void onResume() {

    }

    public void onStop() {

    }

    public void onPause() {

    }
}
