/*
 * Passes the finish of the progress arc animator set up in CircleAnimation.setupProgressAnimation
 * on to an optional AnimationEndListener; no other animator event reaches the caller.
 */
package com.htc.htcadaptivesound.widget;

import android.animation.Animator;

class CircleAnimationProgressListener implements Animator.AnimatorListener {

    final CircleAnimation circleAnimation;
    final CircleAnimation.AnimationEndListener listener;

    CircleAnimationProgressListener(final CircleAnimation circle_animation, final CircleAnimation.AnimationEndListener end_listener) {
        circleAnimation = circle_animation;
        listener = end_listener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // do nothing here
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Skipped when setupProgressAnimation got a null listener; runs both on natural completion
        // and after cancelProgressAnimation, since Animator reports onAnimationEnd after a cancel.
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
