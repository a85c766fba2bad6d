/*
 * Turns an image button into the toggle for a LinkBar: a down touch shows the pushed image while
 * the bar is closed, and the matching up touch either plays the flick animation after notifying
 * the bar or opens or closes the bar. Touches are swallowed while the bar is animating or has the
 * button disabled. setLinkBar must be called before the first touch, since onTouchEvent reads
 * linkBar without a null check.
 */
package com.garvebex.tarch.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.garvebex.tarch.R;

@SuppressLint("AppCompatCustomView")
public class ControlBtn extends ImageButton {

    /**
     * Set on a down touch, so an up touch without a down that was accepted does nothing.
     */
    private boolean downTouch=false;
    private LinkBar linkBar;

    public ControlBtn(Context mContext,AttributeSet attrs, int defStyle) {
        super(mContext,attrs,defStyle);
    }

    public ControlBtn(Context mContext, AttributeSet attrs) {
        super(mContext,attrs);
    }

    public ControlBtn(Context mContext) {
        super(mContext);
    }

    public void setLinkBar(LinkBar linkBar){
        this.linkBar = linkBar;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the touch, so nothing else handles it while the bar is busy or
        // the button is disabled.
        if(linkBar.isBarAnimating || !linkBar.isControlBtnEnable)
            return true;
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTouch = true;
                if(linkBar.isBarClosed()) {
                    setBackgroundResource(R.drawable.btn_link_pushed2x);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (downTouch) {
                    downTouch = false;

                    // With no link message (null or empty), the tap notifies the bar and flicks;
                    // with a message, it toggles the bar open or closed.
                    if (TextUtils.isEmpty(linkBar.getLinkMessage())) {
                        linkBar.onClicked();
                        flick();
                    } else {
                        if (linkBar.isBarClosed()) {
                            linkBar.openBar();
                        } else {
                            linkBar.closeBar();
                        }
                    }

                    performClick();
                    return true;
                }
            // An up without an earlier down falls through to here and returns false.
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Sets the animation drawable as the background and starts it; the cast needs btn_link_flick
     * to be an AnimationDrawable. noflick swaps back to the still image.
     */
    public void flick(){
        this.setBackgroundResource(R.drawable.btn_link_flick);
        AnimationDrawable animationDrawable = (AnimationDrawable) this.getBackground();
        animationDrawable.start();

    }

    public void noflick(){
        this.setBackgroundResource(R.drawable.btn_link2x);
    }
}
