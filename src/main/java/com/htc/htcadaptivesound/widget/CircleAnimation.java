package com.htc.htcadaptivesound.widget;

import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;

/**
 * Holds the progress, radius, alpha and delay values for a circle drawn by the target view. Each
 * value has its own ObjectAnimator. A setter invalidates the view only when its value changes and
 * the view is not initializing.
 */
public class CircleAnimation {

    private final String TAG = "AS_CircleAnimation";

    private View mTargetView;
    private float mProgress = 0.f;
    private int mRadius = 0;
    private int mAlpha = 255;
    private int mDelay = 0;

    private float mDefaultProgress = 0.f;
    private int mDefaultRadius = 0;
    private int mDefaultAlpha = 255;
    private int mDefaultDelay = 0;

    private ObjectAnimator mProgressAnimator;
    private ObjectAnimator mRadiusAnimator;
    private ObjectAnimator mAlphaAnimator;
    private ObjectAnimator mDelayAnimator;

    /**
     * This starts true, so no setter invalidates the view until setTargetViewInitializing(false)
     * is called.
     */
    private boolean mIsInitializing = true;
    private boolean mOverDrawArc = false;

    /**
     * Callback interface for notifying the caller when an animation ends.
     */
    public interface AnimationEndListener {

        /**
         * Called when an animation ends.
         */
        public void onAnimationEnd();
    }

    public CircleAnimation(View target_view) {
        // A null view is logged and rejected here, so mTargetView is never null after
        // construction.
        if (target_view == null) {
            Log.e(TAG, "targetView must not be null");
            throw new NullPointerException("targetView must not be null");
        }
        this.mTargetView = target_view;
    }

    /**
     * Set the target view's status that whether it is initializing.<br>
     * If the view is initializing, setters of this class will not invoke
     * {@link View#invalidate} when they are invoked.<br>
     * If the view is not initializing, setters of this class will invoke
     * {@link View#invalidate} when they are invoked.
     *
     * @param initializing whether the target view is initializing
     * @see #mIsInitializing
     * @see View#invalidate()
     */
    public void setTargetViewInitializing(boolean initializing) {
        mIsInitializing = initializing;
    }

    /* ---------- Progress ---------- */

    public float getProgress() {
        return mProgress;
    }

    /**
     * Stores the fractional part of the given progress; a progress of 1 or more marks the arc as
     * overdrawn.
     *
     * @param progress the new progress to set
     * @see #isOverDrawArc()
     */
    public void setProgress(float progress) {
        // The raw argument is compared with the stored fraction. Any value of 1 or more therefore
        // always differs from mProgress and always reruns the update and invalidation.
        if (progress != mProgress) {
            // For example, 1.25 stores 0.25 and sets overdraw, and exactly 1.0 stores 0.0 with
            // overdraw set. Java's % keeps the sign, so -0.25 stays -0.25 and clears the flag.
            mProgress = progress % 1.f;
            if (progress < 1.f) {
                mOverDrawArc = false;
            } else {
                mOverDrawArc = true;
            }
            if (mTargetView != null && !mIsInitializing) {
                mTargetView.invalidate();
            }
        }
    }

    public boolean isOverDrawArc() {
        return mOverDrawArc;
    }

    /**
     * Set up the animation and properties of the animation for the progress arc, without starting
     * the animation yet. Also, if the animation had been started before, the previous animation
     * will be cancelled.
     *
     * @param default_progress the progress the animation starts from, and to reset to when
     *                         {@link #cancelProgressAnimation()} is invoked
     * @param end_listener     the listener to notify the caller when the animation ends. Can be
     *                         null.
     * @see #startProgressAnimation()
     * @see #cancelProgressAnimation()
     * @see #setProgress(float)
     */
    public void setupProgressAnimation(float default_progress, float end_progress, int duration, final AnimationEndListener end_listener) {
        // Cancel a running animator before replacing it. Otherwise it would keep driving
        // setProgress alongside the new one.
        if (mProgressAnimator != null && mProgressAnimator.isStarted()) {
            mProgressAnimator.cancel();
        }

        mDefaultProgress = default_progress;
        // "progress" is bound by name to setProgress(float). Renaming the setter or changing its
        // parameter type stops the animation from updating the value.
        mProgressAnimator = ObjectAnimator.ofFloat(this, "progress", default_progress, end_progress);
        mProgressAnimator.setDuration(duration);
        // The listener forwards the end event to end_listener, which may be null.
        mProgressAnimator.addListener(new CircleAnimationProgressListener(this, end_listener));
    }

    /**
     * Start the progress animation. Does nothing unless {@link #setupProgressAnimation} has
     * been invoked.
     *
     * @see #setupProgressAnimation(float, float, int, CircleAnimation.AnimationEndListener)
     */
    public void startProgressAnimation() {
        if (mProgressAnimator != null) {
            mProgressAnimator.start();
        }
    }

    /**
     * Cancel the progress animation if it is running, and reset the progress to default progress.
     */
    public void cancelProgressAnimation() {
        if (mProgressAnimator != null && mProgressAnimator.isStarted()) {
            mProgressAnimator.cancel();
        }
        // The reset runs even if no animation was ever set up or started. It invalidates only if
        // the value actually changes.
        setProgress(mDefaultProgress);
    }

    /* ---------- Radius ---------- */

    public int getRadius() {
        return mRadius;
    }

    public void setRadius(int radius) {
        if (radius != mRadius) {
            mRadius = radius;
            if (mTargetView != null && !mIsInitializing) {
                mTargetView.invalidate();
            }
        }
    }

    /**
     * Set up the animation and properties of the animation for the radius, without starting
     * the animation yet. Also, if the animation had been started before, the previous animation
     * will be cancelled.
     *
     * @param default_radius the radius the animation starts from, and to reset to when
     *                       {@link #cancelRadiusAnimation()} is invoked
     * @param end_listener   the listener to notify the caller when the animation ends. Can be null.
     * @see #startRadiusAnimation()
     * @see #cancelRadiusAnimation()
     * @see #setRadius(int)
     */
    public void setupRadiusAnimation(int default_radius, int end_radius, int duration, final AnimationEndListener end_listener) {
        if (mRadiusAnimator != null && mRadiusAnimator.isStarted()) {
            mRadiusAnimator.cancel();
        }

        mDefaultRadius = default_radius;
        // "radius", "alpha" and "delay" bind by name to setRadius, setAlpha and setDelay, which
        // take int.
        mRadiusAnimator = ObjectAnimator.ofInt(this, "radius", default_radius, end_radius);
        mRadiusAnimator.setDuration(duration);
        mRadiusAnimator.addListener(new CircleAnimationRadiusListener(this, end_listener));
    }

    /**
     * Start the radius animation. Does nothing unless {@link #setupRadiusAnimation} has
     * been invoked.
     *
     * @see #setupRadiusAnimation(int, int, int, CircleAnimation.AnimationEndListener)
     */
    public void startRadiusAnimation() {
        if (mRadiusAnimator != null) {
            mRadiusAnimator.start();
        }
    }

    /**
     * Cancel the radius animation if it is running, and reset the radius to default radius.
     */
    public void cancelRadiusAnimation() {
        if (mRadiusAnimator != null && mRadiusAnimator.isStarted()) {
            mRadiusAnimator.cancel();
        }
        // Resets to the start value from the last setup, or 0 if setup never ran.
        setRadius(mDefaultRadius);
    }

    /* ---------- Alpha ---------- */

    public int getAlpha() {
        return mAlpha;
    }

    public void setAlpha(int alpha) {
        if (alpha != mAlpha) {
            mAlpha = alpha;
            if (mTargetView != null && !mIsInitializing) {
                mTargetView.invalidate();
            }
        }
    }

    /**
     * Set up the animation and properties of the animation for the alpha, without starting
     * the animation yet. Also, if the animation had been started before, the previous animation
     * will be cancelled.
     *
     * @param default_alpha the alpha the animation starts from, and to reset to when
     *                      {@link #cancelAlphaAnimation()} is invoked
     * @param end_listener  the listener to notify the caller when the animation ends. Can be null.
     * @see #startAlphaAnimation()
     * @see #cancelAlphaAnimation()
     * @see #setAlpha(int)
     */
    public void setupAlphaAnimation(int default_alpha, int end_alpha, int duration, final AnimationEndListener end_listener) {
        if (mAlphaAnimator != null && mAlphaAnimator.isStarted()) {
            mAlphaAnimator.cancel();
        }

        mDefaultAlpha = default_alpha;
        mAlphaAnimator = ObjectAnimator.ofInt(this, "alpha", default_alpha, end_alpha);
        mAlphaAnimator.setDuration(duration);
        mAlphaAnimator.addListener(new CircleAnimationAlphaListener(this, end_listener));
    }

    /**
     * Start the alpha animation. Does nothing unless {@link #setupAlphaAnimation} has
     * been invoked.
     *
     * @see #setupAlphaAnimation(int, int, int, CircleAnimation.AnimationEndListener)
     */
    public void startAlphaAnimation() {
        if (mAlphaAnimator != null) {
            mAlphaAnimator.start();
        }
    }

    /**
     * Cancel the alpha animation if it is running, and reset the alpha to default alpha.
     */
    public void cancelAlphaAnimation() {
        if (mAlphaAnimator != null && mAlphaAnimator.isStarted()) {
            mAlphaAnimator.cancel();
        }
        // Resets to the start value from the last setup, or 255 if setup never ran.
        setAlpha(mDefaultAlpha);
    }

    /* ---------- Delay ---------- */

    public void setDelay(int delay) {
        if (delay != mDelay) {
            mDelay = delay;
            if (mTargetView != null && !mIsInitializing) {
                mTargetView.invalidate();
            }
        }
    }

    /**
     * Set up the animation of the delay value, without starting the animation yet. Also, if the
     * animation had been started before, the previous animation will be cancelled.
     */
    public void setupDelayAnimation(int default_delay, int end_delay, int duration, final AnimationEndListener end_listener) {
        if (mDelayAnimator != null && mDelayAnimator.isStarted()) {
            mDelayAnimator.cancel();
        }

        mDefaultDelay = default_delay;
        // The start and end values are both given explicitly, so the animator does not need a
        // getter for "delay".
        mDelayAnimator = ObjectAnimator.ofInt(this, "delay", default_delay, end_delay);
        mDelayAnimator.setDuration(duration);
        mDelayAnimator.addListener(new CircleAnimationDelayListener(this, end_listener));
    }

    /**
     * Start the delay animation.
     */
    public void startDelayAnimation() {
        if (mDelayAnimator != null) {
            mDelayAnimator.start();
        }
    }

    public void cancelDelayAnimation() {
        if (mDelayAnimator != null && mDelayAnimator.isStarted()) {
            mDelayAnimator.cancel();
        }
        setDelay(mDefaultDelay);
    }

    /* ---------- generic ---------- */

    /**
     * Cancel all sub-animations and reset their value to default value.
     */
    public void cancelAnimation() {
        // Each reset goes through its setter, so one call can invalidate the view up to four
        // times.
        cancelProgressAnimation();
        cancelRadiusAnimation();
        cancelAlphaAnimation();
        cancelDelayAnimation();
    }
}
