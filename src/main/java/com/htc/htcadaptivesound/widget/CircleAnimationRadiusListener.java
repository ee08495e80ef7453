/*
 * Notifies the caller when the radius animator made by CircleAnimation.setupRadiusAnimation ends,
 * through the AnimationEndListener given there, which may be null; other animator callbacks do
 * nothing.
 */
package com.htc.htcadaptivesound.widget;

import android.animation.Animator;

class CircleAnimationRadiusListener implements Animator.AnimatorListener {

    final CircleAnimation circleAnimation;
    final CircleAnimation.AnimationEndListener listener;

    CircleAnimationRadiusListener(final CircleAnimation circle_animation, final CircleAnimation.AnimationEndListener end_listener) {
        circleAnimation = circle_animation;
        listener = end_listener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // do nothing here
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Guards against the null listener setupRadiusAnimation permits; since Animator follows
        // cancel() with onAnimationEnd, this also fires when cancelRadiusAnimation stops a running
        // radius animation.
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // do nothing here
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // do nothing here
    }
}
