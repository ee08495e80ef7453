/*
 * Extends SeekBar into a centred balance control. Besides the standard track and thumb, it draws a
 * dot at each step except the current one (only while enabled), a translucent bar from the centre
 * to the current step, a centre dot, and a focus indicator while focused. Construction resolves a
 * display mode, reads the styled attributes, tints the thumb and progress layers with theme
 * colours, and keeps both horizontal paddings at least as large as the thumb offset. onMeasure
 * raises the height to the thumb's height and makes it even, and onSizeChanged centres the thumb
 * and progress layers vertically. Thumb visibility is kept across save and restore through
 * SavedState.
 */
package com.htc.htcadaptivesound.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewDebug;
import android.widget.SeekBar;

import com.htc.htcadaptivesound.R;
import com.htc.lib1.cc.util.HtcCommonUtil;

public class BalanceSoundSeekBar
extends SeekBar {

    /**
     * Thumb drawable taken from the style and replaced by setThumb. Its intrinsic height sets the
     * minimum measured height, and its alpha is how setThumbVisible hides it.
     */
    Drawable mPressedThumb;
    /**
     * Thumb visibility flag, written to SavedState as 1 or 0.
     */
    boolean mDisplayThumb = true;

    @ViewDebug.ExportedProperty(category = "CommonControl")
    int mMinDrawableHeight = 10;
    @ViewDebug.ExportedProperty(category = "CommonControl", mapping = {
            @ViewDebug.IntToString(from = 0, to = "DISPLAY_MODE_DEFAULT"),
            @ViewDebug.IntToString(from = 1, to = "DISPLAY_MODE_BLACK"),
            @ViewDebug.IntToString(from = 0, to = "DISPLAY_MODE_WHITE")})
    int mDisplayMode = -1;

    private Drawable mFocusIndicator;
    @ViewDebug.ExportedProperty(category = "CommonControl")
    private boolean mDrawFocusIndicator = false;
    /**
     * Radius of the centre dot, half of the diameter dimension; set in init.
     */
    private float mMiddle_Dot_Radius;
    private Paint mPaint_Dot;
    private Paint mPaint_LevelTint;
    @ViewDebug.ExportedProperty(category = "CommonControl")
    private boolean isClicked = false;
    /**
     * Out of 255, so the level bar is drawn at about half opacity.
     */
    private int mLevelTintAlpha = 128;
    @ViewDebug.ExportedProperty(category = "CommonControl")
    int mProgressHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.seek_bar_width);

    public BalanceSoundSeekBar(Context context) {
        this(context, null);
    }

    /**
     * Defaults to the seekBarStyleNew theme attribute.
     */
    public BalanceSoundSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyleNew);
    }

    public BalanceSoundSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    /**
     * Runs once from the constructor, and again from setDisplayMode with null attrs, which
     * reapplies the style for the new mode and rebuilds the paints.
     */
    private void init(AttributeSet attrs, int defStyleAttr) {
        // This part is for first time init, so it should before calling init view.
        // We mainly has three purpose for this part.
        // 1. Override defStyleAttr by  display mode.
        // 2. Get display mode form attrs set
        // 3. Decide use defStyleAttr according to display mode.
        if (null != attrs) {
            // First pass only looks for a displayMode written explicitly in XML, before any style
            // is applied.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HtcSeekBar);
            if (a.hasValue(R.styleable.HtcSeekBar_displayMode))
                mDisplayMode = a.getInt(R.styleable.HtcSeekBar_displayMode, 0);
            a.recycle();
        }

        // Once a mode is known, the default style attribute is dropped (0) so the style resource
        // picked by getDefStyleRes wins; for example mode 1 gives the black mode style.
        final int def = (mDisplayMode != -1) ? 0 : defStyleAttr;

        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.HtcSeekBar, def, getDefStyleRes());

        // Read again so a mode still at -1 takes the style's value, or 0 if the style has none.
        mDisplayMode = a.getInt(R.styleable.HtcSeekBar_displayMode, 0);

        // Falls back to the current padding when the style gives no bar padding.
        final int originalPaddingLeft = a.getDimensionPixelSize(R.styleable.HtcSeekBar_barPaddingLeft, getPaddingLeft());
        final int originalPaddingRight = a.getDimensionPixelSize(R.styleable.HtcSeekBar_barPaddingRight, getPaddingRight());
        mPressedThumb = a.getDrawable(R.styleable.HtcSeekBar_thumbPressed);
        if (mPressedThumb != null) {
            // Tinted with the same theme colour that getDisplayRealBackground applies to the third
            // progress layer.
            mPressedThumb.setColorFilter(HtcCommonUtil.getCommonThemeColor(getContext(), 6), PorterDuff.Mode.SRC_ATOP);
        }

        final int thumbOffset = a.getDimensionPixelOffset(R.styleable.HtcSeekBar_thumbOffsetAuto, getThumbOffset());
        final Drawable progress_drawable = a.getDrawable(R.styleable.HtcSeekBar_progressDrawable);
        // Every attribute is read before recycle, because the TypedArray must not be used
        // afterwards.
        a.recycle();


        // Each side gets the larger of the thumb offset and the bar padding, for example offset 20
        // and padding 12 gives 20.
        setPadding(thumbOffset > originalPaddingLeft ? thumbOffset : originalPaddingLeft, getPaddingTop()
                , thumbOffset > originalPaddingRight ? thumbOffset : originalPaddingRight, getPaddingBottom());

        // The style's progress drawable is cast, so it must be a LayerDrawable or absent.
        setProgressDrawable(getDisplayRealBackground(getContext(), (LayerDrawable) progress_drawable, mDisplayMode));
        // Calls the superclass directly, so the overriding setThumb's padding adjustment is
        // skipped here; padding was already set above.
        super.setThumb(mPressedThumb);
        setThumbOffset(thumbOffset);

        setMinHeightByDrawable(mPressedThumb);

        final Resources res = getResources();
        // Half of the diameter dimension gives the radius.
        mMiddle_Dot_Radius = res.getDimension(R.dimen.seek_bar_balance_middle_dot_d) / 2;
        {  // init mPaint_Dot
            int balanceWhiteDotColor = res.getColor(R.color.biston_seekbar_dot_white);
            mPaint_Dot = new Paint();
            mPaint_Dot.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint_Dot.setColor(balanceWhiteDotColor);
        }
        {
            int balanceLevelColor = res.getColor(R.color.biston_seekbar_balance_level_bg_color);
            mPaint_LevelTint = new Paint();
            mPaint_LevelTint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint_LevelTint.setColor(balanceLevelColor);
            // Alpha is set after the colour because setColor also replaces the alpha channel.
            mPaint_LevelTint.setAlpha(mLevelTintAlpha);
        }
    }

    /**
     * Accepts -1, 0 and 1 only.
     */
    private boolean isValidMode(int mode) {
        if (mode == 0 || mode == 1 || mode == -1)
            return true;
        else
            return false;

    }

    /**
     * Mode 1 selects the black style; any other value, including -1, selects the white style.
     */
    private int getDefStyleRes() {
        return (mDisplayMode == 1) ? R.style.HtcSeekBarBlackModeStyle : R.style.HtcSeekBarWhiteModeNewStyle;
    }

    /**
     * Maps progress onto the drawable level range 0 to 10000. For example max 10 and progress 5
     * gives 0.5, so level 5000; a max of 0 gives level 0. If the layer id is not found, the whole
     * drawable takes the level; with no drawable it only invalidates.
     */
    private synchronized void doForceRefreshProgress(int layerId, int progress, boolean fromUser) {
        float f = 0.0F;
        if (getMax() > 0)
            f = (float) progress / getMax();

        Drawable progressDrawable = getProgressDrawable();

        if (null != progressDrawable) {
            Drawable d = null;
            if (progressDrawable instanceof LayerDrawable)
                d = ((LayerDrawable) progressDrawable).findDrawableByLayerId(layerId);

            final int level = (int) (f * 10000.0F);
            if (d != null) {
                d.setLevel(level);
            } else {
                progressDrawable.setLevel(level);
            }
        } else
            invalidate();
    }

    /**
     * Centres the thumb and the three track layers vertically in the content height, keeping their
     * horizontal extent. For example height 60 with no vertical padding and a 40 px thumb puts the
     * thumb at 10..50, and an 8 px track at 26..34. It needs a thumb and a LayerDrawable.
     */
    private void setSeekBarDrawableBoundary(Drawable drawable) {
        if (drawable != null) {
            final LayerDrawable d = (LayerDrawable) drawable;
            final int h = getHeight();
            final int t = getThumb().getIntrinsicHeight();

            final Rect bounds = d.getBounds();

            //Set thumb position
            Rect thumbBounds = (getThumb().getBounds());
            thumbBounds.top = (h - getPaddingTop() - getPaddingBottom() - t) / 2;
            thumbBounds.bottom = (h + t - getPaddingTop() - getPaddingBottom()) / 2;
            getThumb().setBounds(thumbBounds);


            //Setting for layers
            final Rect dbound = new Rect();
            // Horizontal bounds stay as the layer drawable's, which setPadding sets to the content
            // width.
            dbound.right = bounds.right;
            dbound.left = bounds.left;
            dbound.top = (h - getPaddingTop() - getPaddingBottom() - mProgressHeight) / 2;
            dbound.bottom = (h + mProgressHeight - getPaddingTop() - getPaddingBottom()) / 2;

            {
                final Drawable extractedDrawable = d.findDrawableByLayerId(android.R.id.background);
                if (extractedDrawable != null) {
                    extractedDrawable.setBounds(dbound);
                }
            }
            {
                final Drawable extractedDrawable = d.findDrawableByLayerId(android.R.id.secondaryProgress);
                if (extractedDrawable != null) {
                    extractedDrawable.setBounds(dbound);
                }
            }
            {
                final Drawable extractedDrawable = d.findDrawableByLayerId(android.R.id.progress);
                if (extractedDrawable != null) {
                    extractedDrawable.setBounds(dbound);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only layered drawables are reshaped, since setSeekBarDrawableBoundary casts to
        // LayerDrawable.
        if (getProgressDrawable() instanceof LayerDrawable)
            setSeekBarDrawableBoundary(getProgressDrawable());
    }

    /**
     * Only bitmap and nine-patch drawables count, and the minimum only grows, never shrinks.
     */
    private void setMinHeightByDrawable(Drawable drawable) {
        if (drawable != null) {
            if ((drawable instanceof BitmapDrawable)) {
                int i = drawable.getIntrinsicHeight();
                if (mMinDrawableHeight < i)
                    mMinDrawableHeight = i;
            }
            if ((drawable instanceof NinePatchDrawable)) {
                int i = drawable.getIntrinsicHeight();
                if (mMinDrawableHeight < i)
                    mMinDrawableHeight = i;
            }
        }
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        super.setProgressDrawable(d);
        // A newly set drawable does not carry the current levels, so both progress layers are
        // given them again.
        doForceRefreshProgress(android.R.id.progress, getProgress(), false);
        doForceRefreshProgress(android.R.id.secondaryProgress, getSecondaryProgress(), false);
    }

    public int getDisplayMode() {
        return mDisplayMode;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Raises the height to at least the thumb's intrinsic height and rounds it up to an even
        // number. For example 35 with a 40 px thumb gives 40, and 41 gives 42, so the
        // getHeight()/2 used when drawing divides exactly.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        int minHeight = 0;
        if (mPressedThumb != null)
            minHeight = mPressedThumb.getIntrinsicHeight();

        h = Math.max(h, minHeight);
        if ((h & 1) == 1) {
            h = h + 1;
        }

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The height spec is raised and made even the same way, so an exact spec smaller than the
        // thumb cannot shrink the view below it.
        heightSize = Math.max(heightSize, minHeight);
        if ((heightSize & 1) == 1) {
            heightSize++;
        }
        // The spec is rebuilt with the raised size, so resolveSize cannot clamp the height back
        // below the thumb.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightSpecMode);

        // resolveSize still honours AT_MOST and EXACTLY limits from the parent.
        int widthSize = resolveSize(w, widthMeasureSpec);
        heightSize = resolveSize(h, heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Ignores repeated or invalid modes. Otherwise it stores the mode and re-runs init with no
     * attrs, so the new mode's style supplies the drawables.
     */
    public void setDisplayMode(int mode) {
        if (mode != mDisplayMode) {
            if (isValidMode(mode)) {
                mDisplayMode = mode;
                init(null, R.attr.seekBarStyleNew);
            }
        }
    }

    /**
     * Tints the first three layers of src with three theme-derived colours and returns the same
     * instance. When src is given it must have at least three layers. mutate() keeps the tint from
     * reaching other drawables that share the same resource state.
     */
    private LayerDrawable getDisplayRealBackground(Context context, LayerDrawable src, int displayMode) {

        int masterColor = HtcCommonUtil.getCommonThemeColor(context, 3);
        int highlightColor = HtcCommonUtil.getCommonThemeColor(context, 6);

        int masterBgColor = com.htc.lib1.cc.view.a.a.a(highlightColor, 0.5f);

        Drawable dr1 = null;
        Drawable dr2 = null;
        Drawable dr3 = null;
        if (src != null) {
            dr1 = src.getDrawable(0);
            dr2 = src.getDrawable(1);
            dr3 = src.getDrawable(2);
            dr1.mutate().setColorFilter(masterColor, PorterDuff.Mode.SRC_ATOP);
            dr2.mutate().setColorFilter(masterBgColor, PorterDuff.Mode.SRC_ATOP);
            dr3.mutate().setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        }
        return src;


    }

    /**
     * Hides the thumb by setting its alpha to 0 rather than removing it, so its bounds and the
     * layout do not change.
     */
    public void setThumbVisible(boolean visibility) {
        mDisplayThumb = visibility;

        if (mPressedThumb != null) {
            mPressedThumb.setAlpha(visibility == true ? 255 : 0);
        }

        invalidate();
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // Keeps the field in step, so measuring and setThumbVisible use the new thumb.
        mPressedThumb = thumb;


        // Widens either padding that is smaller than the thumb offset, so the thumb is not clipped
        // at the ends.
        if (getThumbOffset() > getPaddingLeft()) {
            setPadding(getThumbOffset(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
        if (getThumbOffset() > getPaddingRight()) {
            setPadding(getPaddingLeft(), getPaddingTop(), getThumbOffset(), getPaddingBottom());
        }

        invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding never goes below the thumb offset
        super.setPadding(getThumbOffset() > left ? getThumbOffset() : left, top,
                getThumbOffset() > right ? getThumbOffset() : right, bottom);

        // The progress drawable spans the content width, for example width 300 with 20 px padding
        // on each side gives 260, and keeps its vertical bounds.
        int w = getWidth() - getPaddingLeft() - getPaddingRight();

        if (getProgressDrawable() != null) {
            getProgressDrawable().setBounds(0, getProgressDrawable().getBounds().top, w, getProgressDrawable().getBounds().bottom);
        }
    }

    /**
     * Adds thumb visibility to the state saved by the superclass, stored as an int.
     */
    static class SavedState extends BaseSavedState {
        int mDisplayThumb;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);

            // Read after the superclass state, in the same order writeToParcel writes it.
            mDisplayThumb = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(mDisplayThumb);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new BalanceSoundSeekBarSavedStateCreator();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.mDisplayThumb = mDisplayThumb ? 1 : 0;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable supersuperState) {
        // Assumes the state came from this class's onSaveInstanceState, since it is cast directly.
        SavedState ss = (SavedState) supersuperState;
        Parcelable superState = ss.getSuperState();
        super.onRestoreInstanceState(superState);

        // Goes through setThumbVisible so the thumb's alpha is applied again.
        setThumbVisible(ss.mDisplayThumb != 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isClicked = true;
                break;
            case MotionEvent.ACTION_UP:
                if (isClicked) {
                    announceForAccessibility((getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%");
                    isClicked = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_MOVE:
                isClicked = false;
                break;
        }

        return result;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int v) {
        super.setVisibility(v);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }


    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Stored before the superclass call, so the next onDraw knows whether to draw the
        // indicator.
        mDrawFocusIndicator = gainFocus;
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base track and thumb are drawn first, so the indicator, dots and level bar are
        // painted over them.
        super.onDraw(canvas);
        if (mDrawFocusIndicator)
            drawIndicator(canvas);
        if (isEnabled()) {
            drawLevelThumb(canvas);
        }
        drawLevelTint(canvas);
    }

    /**
     * Draws one dot for each of max + 1 steps, spaced evenly about the centre, skipping the
     * current step. For example max 4, track width 240 and a 40 px thumb give a spacing of
     * (240-40)/4 = 50, with dots at the centre -100, -50, 0, +50 and +100 px. The spacing is
     * truncated by integer division.
     */
    private void drawLevelThumb(Canvas canvas) {
        int save_count = canvas.save();
        int levelNum = getMax() + 1;
        if (levelNum>1) {
            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            Drawable thumb = getThumb();
            int thumbHeight = 0;
            if(thumb!=null){
                thumbHeight = thumb.getIntrinsicHeight();
            }
            int bgWidth = getProgressDrawable().getBounds().width();
            int unLevelWidth = (bgWidth-thumbHeight)/(levelNum-1);
            int radius = mProgressHeight/2;
            // A float, so an even number of steps puts the middle between two dots; for example
            // max 3 gives 1.5.
            float middlePosition = ((float)(levelNum-1))/2f;
            int progress = getProgress();
            for(int i=0;i<levelNum;i++){
                float deltaX = i - middlePosition;
                if(i!=progress){
                    canvas.drawCircle(centerX+unLevelWidth*deltaX,centerY,radius,mPaint_Dot);
                }
            }
        }
        canvas.restoreToCount(save_count);
    }

    /**
     * Fills a bar from the centre to the current step's position and draws the centre dot unless
     * progress sits on the middle step. For example max 4 and spacing 50: progress 1 spans the
     * centre -50 to the centre, and progress 3 spans the centre to +50. It is drawn whether or not
     * the view is enabled.
     */
    private void drawLevelTint(Canvas canvas) {
        int save_count = canvas.save();
        int levelNum = getMax() + 1;
        if (levelNum>1) {
            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            Drawable thumb = getThumb();
            int thumbHeight = 0;
            if(thumb!=null) {
                thumbHeight = thumb.getIntrinsicHeight();
            }
            int bgWidth = getProgressDrawable().getBounds().width();
            int unLevelWidth = (bgWidth-thumbHeight)/(levelNum-1);
            int radius = mProgressHeight/2;
            Rect levelRect = new Rect();
            // Integer here, so the middle step is (max)/2 rounded down.
            int middlePosition = (levelNum-1)/2;
            int progress = getProgress();
            if(progress>=middlePosition){
                int leftPos = centerX;
                int rightPos = centerX+unLevelWidth*(progress-middlePosition);
                levelRect.set(leftPos,centerY-radius,rightPos, centerY+radius);
            }else{
                int leftPos = centerX+unLevelWidth*(progress-middlePosition);
                int rightPos = centerX;
                levelRect.set(leftPos,centerY-radius,rightPos, centerY+radius);
            }
            canvas.drawRect(levelRect, mPaint_LevelTint);
            if(progress!=middlePosition){
                canvas.drawCircle(centerX, centerY ,mMiddle_Dot_Radius, mPaint_Dot);
            }
        }
        canvas.restoreToCount(save_count);
    }

    /**
     * Loads the indicator once, mutating and tinting it so the shared resource keeps its own
     * colour. The canvas is then translated by padding minus thumb offset, the same shift SeekBar
     * uses when drawing the thumb, so the indicator covers the thumb's bounds.
     */
    private void drawIndicator(Canvas canvas) {
        if (mFocusIndicator == null) {
            mFocusIndicator = getContext().getResources().getDrawable(R.drawable.btn_focus_ic_navi);
            mFocusIndicator.mutate();
            mFocusIndicator.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(R.color.focus_color_orange),PorterDuff.Mode.SRC_ATOP));
        }
        canvas.save();
        canvas.translate(getPaddingLeft()-getThumbOffset(), getPaddingTop());
        mFocusIndicator.setBounds(getThumb().getBounds());
        mFocusIndicator.draw(canvas);
        canvas.restore();
    }

}
