/*
 * Wraps one float ValueAnimator. setupLineAnimation builds a fresh animator from `from` to `to`,
 * cancelling a started one first, and forwards each frame to the caller's UpdateListener. Start
 * and cancel act on the latest animator and do nothing before the first setup.
 */
package com.htc.htcadaptivesound.widget;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

public class ResultAnimation {
    private final String TAG = "AS_ResultAnimation";
    
    public interface UpdateListener {
        void onAnimationUpdate(ValueAnimator animation);
    }
    
    private View mTargetView;
    private ValueAnimator mLineAnimator;

    /**
     * Rejects a null view by logging and throwing NullPointerException.
     */
    public ResultAnimation(View targetView) {
        if (targetView == null) {
            Log.e(TAG, "targetView must not be null");
            throw new NullPointerException("targetView must not be null");
        }
        mTargetView = targetView;
    }

    public void setupLineAnimation(float from, float to, int duration, final UpdateListener listener) {
        if (mLineAnimator != null && mLineAnimator.isStarted()) {
            mLineAnimator.cancel();
        }
        // Each setup replaces the previous animator; with a null listener, frames still run but
        // are not forwarded.
        mLineAnimator = ValueAnimator.ofFloat(from, to);
        mLineAnimator.setDuration(duration);
        mLineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (listener != null) listener.onAnimationUpdate(animation);
            }
        });
    }
    
    public void startLineAnimation() {
        // Does nothing before setupLineAnimation has been called.
        if (mLineAnimator == null) return;
        mLineAnimator.start();
    }
    
    public void cancelLineAnimation() {
        // Only a started animator is cancelled; an unstarted one is left as it is.
        if (mLineAnimator != null && mLineAnimator.isStarted()) mLineAnimator.cancel();
    }
}
