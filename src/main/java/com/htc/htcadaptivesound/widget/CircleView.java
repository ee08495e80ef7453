/*
 * Draws concentric rings centred in the view and animates progress around the current ring, tone
 * by tone. Rings before the current circle index use the played colour, rings after it use the
 * not-played colour, and the current ring gets an arc whose sweep comes from mArcAnimation's
 * progress. Five dots sit on the current ring at 72-degree steps, and the dot at the current tone
 * index gets two growing, fading halos driven by two more CircleAnimation instances. Callers
 * choose the next ring and tone with setupAnimation and then call startAnimation. The end of the
 * first halo's delay starts the arc sweep, the second halo and the first halo's fade. onMeasure
 * computes the translation that onDraw applies before drawing.
 */
package com.htc.htcadaptivesound.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.widget.CircleAnimation.AnimationEndListener;

import java.util.ArrayList;

public class CircleView  extends View {
    private final String TAG = "AS_CircleView";
    /**
     * Fixed to CENTER, so computeInsets always splits the slack evenly between both sides.
     */
    private final int mGravity = Gravity.CENTER;
    /**
     * Set in onMeasure and applied in onDraw, so every circle and arc is drawn around (0, 0) at
     * the centre of the square drawing area.
     */
    private float mTranslationOffsetX;
    private float mTranslationOffsetY;
    private int mPlayedColor;
    private int mPlayingColor;
    private int mNotPlayColor;
    /**
     * Holds one radius per ring, and its length sets how many rings onDraw draws. onDraw also
     * reads it at mCurrentCircleIndex, which setupAnimation limits to 0..4.
     */
    private int[] mCircleRadiusLengthArray;
    /**
     * Only element 0 is read; it is the stroke width for the playing and not-played paints.
     */
    private int[] mCircleStrokeWidthArray;
    private int mToneStrokeWidth;
    private float mThumbRadius;
    /**
     * One square per radius, centred on the origin, used as the oval for drawArc on the translated
     * canvas.
     */
    private ArrayList<RectF> mCircleBoundsList;
    private Paint mPaintCirclePlayed;
    private Paint mPaintCirclePlaying;
    private Paint mPaintTonePlayed;
    private Paint mPaintCircleNotPlay;
    private Paint mPaintSmallCirclePlayed01;
    private Paint mPaintSmallCirclePlayed02;
    private Paint mPaintBackground;
    /**
     * Ring currently in progress: lower indexes count as played and higher ones as not played.
     */
    private int mCurrentCircleIndex = 0;
    /**
     * Which of the five dots on the current ring gets the halos; it also picks the arc segment in
     * setupArcAnimator.
     */
    private int mCurrentToneIndex = 0;
    /**
     * Swaps the roles of the played and playing paints on the current ring; setupAnimation flips
     * it each time the tone wraps from 4 back to 0 on the same ring.
     */
    private boolean mbDrawThickArc = false;
    /**
     * onDraw skips the arcs of the current ring while this is true; the constructor clears it as
     * its last step.
     */
    private boolean mIsInitializing = true;
    
    /**
     * The two halo animations supply radius and alpha for the current tone dot; mArcAnimation
     * supplies a 0..1 progress that getCurrentRotation turns into degrees.
     */
    CircleAnimation mSmallCircleAnimation01;
    CircleAnimation mSmallCircleAnimation02;
    CircleAnimation mArcAnimation;
    
    private int mHorizontalInset = 0;
    private int mVerticalInset = 0;  

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.htcCircleViewStyle);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.d(TAG, "CircleView:");
        // The styled attributes are obtained and recycled without any value being read; colours
        // and sizes come straight from resources below.
        TypedArray circleViewStyle = context.obtainStyledAttributes(
                attrs, R.styleable.UI_CircleView, defStyle, 0);
        circleViewStyle.recycle();
        
        Resources res = getResources();
        mPlayedColor = res.getColor(R.color.htc_accent_color);
        mPlayingColor = res.getColor(R.color.htc_dark_sky_blue);
        mNotPlayColor = res.getColor(R.color.htc_light_blue);
        mCircleStrokeWidthArray = res.getIntArray(R.array.mid_circle_stroke_width_array);
        mCircleRadiusLengthArray = res.getIntArray(R.array.mid_circle_radius_length_array);
        mToneStrokeWidth = res.getInteger(R.integer.mid_small_circle_radius);
        int playingStrokeWidth = mCircleStrokeWidthArray[0];   
        int playedStrokeWidth = res.getInteger(R.integer.mid_circle_stroke_width_02);
        int backgroundStrokeWidth = res.getInteger(R.integer.mid_circle_stroke_width_01);
        mThumbRadius = playingStrokeWidth * 2;
        mCircleBoundsList = new ArrayList<RectF> ();
        int circleCount = mCircleRadiusLengthArray.length;
        for (int i = 0; i < circleCount; i ++) {
            /* first record the left, top, right, bottom, center will be 0,0 */
            mCircleBoundsList.add(new RectF(-mCircleRadiusLengthArray[i], -mCircleRadiusLengthArray[i],
                    mCircleRadiusLengthArray[i], mCircleRadiusLengthArray[i]));
        }
        // White stroke drawn under the playing arc in thick-arc mode, so the arc has a white
        // backing where it covers the played ring.
        mPaintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBackground.setColor(Color.WHITE);
        mPaintBackground.setStyle(Paint.Style.STROKE);
        mPaintBackground.setStrokeWidth(backgroundStrokeWidth);
        
        mPaintCirclePlayed = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCirclePlayed.setColor(mPlayedColor);
        mPaintCirclePlayed.setStyle(Paint.Style.STROKE);
        mPaintCirclePlayed.setStrokeWidth(playedStrokeWidth);

        mPaintCirclePlaying = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCirclePlaying.setColor(mPlayingColor);
        mPaintCirclePlaying.setStyle(Paint.Style.STROKE);
        mPaintCirclePlaying.setStrokeWidth(playingStrokeWidth);

        mPaintCircleNotPlay = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCircleNotPlay.setColor(mNotPlayColor);
        mPaintCircleNotPlay.setStyle(Paint.Style.STROKE);
        mPaintCircleNotPlay.setStrokeWidth(playingStrokeWidth);

        // With FILL style Android ignores the stroke width here; the dot size comes from the
        // radius passed in onDraw, which is also mToneStrokeWidth.
        mPaintTonePlayed = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintTonePlayed.setColor(mPlayedColor);
        mPaintTonePlayed.setStyle(Paint.Style.FILL);
        mPaintTonePlayed.setStrokeWidth(mToneStrokeWidth);
        
        mPaintSmallCirclePlayed01 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintSmallCirclePlayed01.setColor(mPlayedColor);
        mPaintSmallCirclePlayed01.setStyle(Paint.Style.STROKE);
        mPaintSmallCirclePlayed01.setStrokeWidth(res.getInteger(R.integer.mid_small_circle_strole_width));
        
        mPaintSmallCirclePlayed02 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintSmallCirclePlayed02.setColor(mPlayedColor);
        mPaintSmallCirclePlayed02.setStyle(Paint.Style.STROKE);
        mPaintSmallCirclePlayed02.setStrokeWidth(res.getInteger(R.integer.mid_small_circle_strole_width));

        // All three animations get this view as their target; the arc animation is built
        // separately from the two halos.
        mSmallCircleAnimation01 = new CircleAnimation(this);
        mSmallCircleAnimation02 = new CircleAnimation(this);
        
        mSmallCircleAnimation01.setTargetViewInitializing(false);
        mSmallCircleAnimation02.setTargetViewInitializing(false);
        
        mArcAnimation = new CircleAnimation(this);
        mArcAnimation.setTargetViewInitializing(false);

        // From here on, onDraw also draws the progress arcs on the current ring.
        mIsInitializing = false;
    }
    
    /**
     * Turns the slack between the default size and the square size into left and top insets.
     * mGravity is always CENTER, so both insets end up as half the slack. START and END are
     * resolved against the layout direction only on SDK 17 and later.
     */
    private void computeInsets(int dx, int dy) {
         int absoluteGravity = mGravity;

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            absoluteGravity = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection());
        }

        switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
            case Gravity.START:
                mHorizontalInset = 0;
                break;
            case Gravity.RIGHT:
            case Gravity.END:
                mHorizontalInset = dx;
                break;
            case Gravity.CENTER_HORIZONTAL:
            default:
                mHorizontalInset = dx / 2;
                break;
        }
        switch (absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                mVerticalInset = 0;
                break;
            case Gravity.BOTTOM:
                mVerticalInset = dy;
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                mVerticalInset = dy / 2;
                break;
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec size for AT_MOST and EXACTLY and the suggested minimum
        // when the spec is UNSPECIFIED.
        final int defaultHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        final int defaultWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The drawing area is a square of the smaller side, but the measured size stays the full
        // default size. Example: 1080 x 1400 gives size 1080, dy 320, vertical inset 160 and
        // centre offset (540, 700).
        final int size = Math.min(defaultWidth, defaultHeight);
        final int width = size;
        final int height = size;
        setMeasuredDimension(defaultWidth, defaultHeight);
        
        computeInsets(defaultWidth - width, defaultHeight - height);
        final float centerX = width * 0.5f ;
        final float centerY = height * 0.5f;

        mTranslationOffsetX = mHorizontalInset + centerX;
        mTranslationOffsetY = mVerticalInset + centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // From here on, (0, 0) is the centre of the rings, so all radii and arc bounds are
        // relative to it.
        canvas.translate(mTranslationOffsetX, mTranslationOffsetY);
        canvas.save();
        //draw normal circle state.
        for (int i = 0; i < mCircleRadiusLengthArray.length; i++) {
            // Degrees already swept on the current ring; for example, progress 0.5 gives 180. It
            // is computed for every ring but only used on the current one.
            float rotation = getCurrentRotation();    
            if (i < mCurrentCircleIndex) {
                /* already played */
                canvas.drawCircle(0, 0,  mCircleRadiusLengthArray[i], mPaintCirclePlayed);
            } else  if (i == mCurrentCircleIndex) {
                // Thick mode draws the ring in the played colour, keeps the unswept rest played,
                // and paints the swept part white and then playing on top. Example: rotation 144
                // makes the sweep run clockwise from the top (270) over 144 degrees in the playing
                // colour, and the other 216 degrees stay played.
                if (mbDrawThickArc) {
                    //playing : half played (current circle)
                    canvas.drawCircle(0, 0,  mCircleRadiusLengthArray[i], mPaintCirclePlayed);
                    
                    if(!mIsInitializing){
                        if(!mArcAnimation.isOverDrawArc())
                        { 
                            float arcLength = 360 - rotation;
                            canvas.drawArc(mCircleBoundsList.get(i), 270, arcLength, false, mPaintCirclePlayed);
                        }
                        // Once the arc is over-drawn, the white backing and the playing colour
                        // cover the full 360 degrees instead of the swept angle.
                        canvas.drawArc(mCircleBoundsList.get(i), 270, mArcAnimation.isOverDrawArc()?360:rotation, false, mPaintBackground);
                        canvas.drawArc(mCircleBoundsList.get(i), 270, mArcAnimation.isOverDrawArc()?360:rotation, false, mPaintCirclePlaying);
                        
                    }
                    
                } else {
                    //playing not played (current circle)
                    canvas.drawCircle(0, 0,  mCircleRadiusLengthArray[i], mPaintCirclePlaying);           
                    // Thin mode is the reverse: the ring and the unswept rest use the playing
                    // colour, and the swept part from the top is painted in the played colour.
                    if(!mIsInitializing){
                        if(!mArcAnimation.isOverDrawArc())
                        {
                            float arcLength = 360 - rotation;
                            canvas.drawArc(mCircleBoundsList.get(i), 270, arcLength, false, mPaintCirclePlaying);
                        }
                        canvas.drawArc(mCircleBoundsList.get(i), 270, mArcAnimation.isOverDrawArc()?360:rotation, false, mPaintCirclePlayed);
                    }
                }

            } else {
                // Rings after the current one are drawn as not played, with no arc.
                canvas.drawCircle(0, 0, mCircleRadiusLengthArray[i] , mPaintCircleNotPlay);
            } 
            
            
        } 
        canvas.restore();
        canvas.save();
        //music tone dot
        
        for (int i = 0; i < 5; ++i) {
             canvas.save();
            double polarRad = Math.toRadians(i * 72 - 90);

            float x = (float) (mCircleRadiusLengthArray[mCurrentCircleIndex] * Math
                    .cos(polarRad));
            float y = (float) (mCircleRadiusLengthArray[mCurrentCircleIndex] * Math
                    .sin(polarRad));
            
            // Every dot is filled in the played colour; only the current tone's dot also gets the
            // halos.
            canvas.drawCircle(x, y, mToneStrokeWidth, mPaintTonePlayed);
            if (i == mCurrentToneIndex)
            {
                 /* played circle */
                mPaintSmallCirclePlayed01.setAlpha(mSmallCircleAnimation01.getAlpha());
                // The halo paints are shared between frames, so alpha is set again before each
                // draw from the animation's current value.
                canvas.drawCircle(x, y, mSmallCircleAnimation01.getRadius(), mPaintSmallCirclePlayed01);
                 /* played circle */
                mPaintSmallCirclePlayed02.setAlpha(mSmallCircleAnimation02.getAlpha());
                canvas.drawCircle(x, y, mSmallCircleAnimation02.getRadius(), mPaintSmallCirclePlayed02);
            }
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * Converts arc progress to degrees; for example, progress 0.6 gives 216. Tone n ends its sweep
     * at 72(n+1) degrees.
     */
    private float getCurrentRotation() {
        return 360 * mArcAnimation.getProgress();
    }

    /**
     * Each tone covers a fifth of the ring. Tone n animates progress from 0.2n to 0.2(n+1), which
     * is 72n to 72(n+1) degrees, from dot n to dot n+1. An index outside 0..4 leaves the arc
     * cancelled and not set up again. The listener is handed to the arc's progress animation.
     */
    private void setupArcAnimator(Context context, int toneIndex, AnimationEndListener listener){
        // Stops any running progress animation before a new from/to range is set.
        mArcAnimation.cancelAnimation();
        switch(toneIndex){
        case 0:
            mArcAnimation.setupProgressAnimation(0.0f, 0.2f, getResources().getInteger(R.integer.mid_circle_rotate_duration), listener);
            break;
        case 1:
            mArcAnimation.setupProgressAnimation(0.2f, 0.4f, getResources().getInteger(R.integer.mid_circle_rotate_duration), listener);
            break;
        case 2:
            mArcAnimation.setupProgressAnimation(0.4f, 0.6f, getResources().getInteger(R.integer.mid_circle_rotate_duration), listener);
            break;
        case 3:
            mArcAnimation.setupProgressAnimation(0.6f, 0.8f, getResources().getInteger(R.integer.mid_circle_rotate_duration), listener);
            break;
        case 4:
            mArcAnimation.setupProgressAnimation(0.8f, 1.0f, getResources().getInteger(R.integer.mid_circle_rotate_duration), listener);
            break;
        }
    }
    
    /**
     * Builds the halo chain but starts nothing. startAnimation starts halo 1's delay and radius.
     * When that delay ends, it starts the arc sweep, halo 2's delay and radius, and halo 1's fade.
     * When halo 2's delay ends, halo 2 fades. Both halos grow from radius 0 by the resource delta
     * and fade from alpha 255 to 0.
     */
    private void setupSmallCircleAnimator(Context context){
        mSmallCircleAnimation01.cancelAnimation();
        mSmallCircleAnimation02.cancelAnimation();
        
        mSmallCircleAnimation01.setupRadiusAnimation(
                0,
                getResources().getInteger(R.integer.mid_small_circle_radius_delta),
                getResources().getInteger(R.integer.mid_small_circle_circle_animation_duration), 
                new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                    }
                });
        mSmallCircleAnimation01.setupAlphaAnimation(
                255,
                0,
                getResources().getInteger(R.integer.mid_small_circle_alpha_animation_duration),
                new AnimationEndListener() {
                    
                    @Override
                    public void onAnimationEnd() {
                        
                    }
                });
        // Animates 0 to 0, so it works only as a timer, and its end listener drives the rest of
        // the sequence.
        mSmallCircleAnimation01.setupDelayAnimation(
                0, 
                0, 
                getResources().getInteger(R.integer.mid_small_circle_circle02_delay), 
                new AnimationEndListener() {
                    
                    @Override
                    public void onAnimationEnd() {
                        mArcAnimation.startProgressAnimation();
                        mSmallCircleAnimation02.startDelayAnimation();
                        mSmallCircleAnimation02.startRadiusAnimation();
                        mSmallCircleAnimation01.startAlphaAnimation();
                    }
                });
        mSmallCircleAnimation02.setupRadiusAnimation(
                0,
                getResources().getInteger(R.integer.mid_small_circle_radius_delta),
                getResources().getInteger(R.integer.mid_small_circle_circle_animation_duration), 
                new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                }
        });
        mSmallCircleAnimation02.setupAlphaAnimation(
                255,
                0,
                getResources().getInteger(R.integer.mid_small_circle_alpha_animation_duration),
                new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                }
        });
        // Same timer length as halo 1, so halo 2 starts fading one delay after it starts growing.
        mSmallCircleAnimation02.setupDelayAnimation(
                0, 
                0, 
                getResources().getInteger(R.integer.mid_small_circle_circle02_delay), 
                new AnimationEndListener() {
                    
                    @Override
                    public void onAnimationEnd() {
                        mSmallCircleAnimation02.startAlphaAnimation();
                    }
        });
    }

    /**
     * Returns false and changes nothing for a null context or an index outside 0..4; otherwise it
     * stops all animations, updates the thick-arc flag, stores both indexes and rebuilds every
     * animation, returning true. Call it before startAnimation, which only starts what was set up
     * here.
     */
    public boolean setupAnimation(Context context, int nextCircleIndex, int nextToneIndex, AnimationEndListener listener) {
        boolean result = true;
        
        if (context == null ||
                nextCircleIndex < 0 || nextCircleIndex > 4 ||
                   nextToneIndex < 0 || nextToneIndex > 4) {
            Log.d(TAG, "setupAnimation fail: argument is invalid");
            return false;
        }  
        // Stops all three animations before the indexes and the thick-arc flag they draw from
        // change.
        cancelAnimation();
        // Moving to another ring resets thin mode. Staying on the same ring with tone 4 followed
        // by tone 0 flips the mode, so each new lap paints over the previous lap's colours.
        if (mCurrentCircleIndex != nextCircleIndex) {
            mbDrawThickArc = false;
        } else {
            if (mCurrentToneIndex == 4 && nextToneIndex == 0) {
                mbDrawThickArc = !mbDrawThickArc;
            }
        }
        mCurrentCircleIndex = nextCircleIndex;
        mCurrentToneIndex = nextToneIndex;
        
        setupSmallCircleAnimator(context);
        setupArcAnimator(context, nextToneIndex, listener);
        
        return result;
    }

    /**
     * Cancels all three animations and starts only halo 1's delay and radius; the arc and halo 2
     * are started later by the listeners set up in setupSmallCircleAnimator.
     */
    public void startAnimation() {
        mArcAnimation.cancelAnimation();
        mSmallCircleAnimation01.cancelAnimation();
        mSmallCircleAnimation02.cancelAnimation();
        mSmallCircleAnimation01.startDelayAnimation();
        mSmallCircleAnimation01.startRadiusAnimation();
    }

    public void cancelAnimation() {
        mArcAnimation.cancelAnimation();
        mSmallCircleAnimation01.cancelAnimation();
        mSmallCircleAnimation02.cancelAnimation();
    }

    public int getCurrentCircleIndex() {
        return mCurrentCircleIndex;
    }
    
    public int getCurrentToneIndex() {
        return mCurrentToneIndex;
    }
}
