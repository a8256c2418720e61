/*
 * Spins its image endlessly from the moment it is attached to a window, and stops when it is
 * detached.
 */
package com.huawei.dsm.mail.page.common.GPS;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A progress indicator: its image turns round its centre, once a second, while it is on screen.
 */
public class RotateImageView extends ImageView {
    private static final int TURN_DURATION = 1000;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pivots at half the width and half the height turn the image about its centre. The linear
        // interpolator keeps the speed steady, and the infinite repeat makes the turns endless.
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(TURN_DURATION);
        turn.setInterpolator(new LinearInterpolator());
        turn.setRepeatCount(Animation.INFINITE);
        startAnimation(turn);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing stops the endless animation; a later attach starts a new one.
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
