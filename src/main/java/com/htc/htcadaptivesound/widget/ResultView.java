/*
 * Draws a custom Android view that plots up to three curves over a grid: a default profile, a left
 * enhanced profile and a right enhanced profile. Each profile is an array of short levels placed
 * at the fixed horizontal positions in BASE_X. Callers hand in the arrays through
 * setDefaultProfiles and setProfiles, but the arrays become pixel coordinates only in
 * setupBoundary, which runs on a changed layout or through forceUpdate. setupBoundary maps each
 * profile into the grid rectangle and shifts the curves vertically apart. It then starts a
 * ResultAnimation that moves the left and right curves from their previous positions to the new
 * ones, and onDraw paints the grid first and the curves over it.
 */
package com.htc.htcadaptivesound.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.utility.Logger;

import java.util.Arrays;

/**
 * Coordinate arrays are sized once in initLines and then rewritten in place, so setupBoundary, the
 * animation callback and onDraw all share the same arrays.
 */
public class ResultView extends View {
    private final String TAG = "AS_ResultView";
    private int mGrid_Line_Color;
    private int mGrid_Line_Width;
    private int mGrid_Vertical_Lines;
    private int mGrid_Horizontal_Lines;
    private int mGrid_Background_Color;
    /**
     * Both radii are half of a dimension resource, which treats that resource as a diameter; the
     * white circle is drawn first and the colored circle is drawn over it at the same center.
     */
    private float mGrid_White_Circle_Radius;   //for white circle
    private float mGrid_Circle_Radius;

    /**
     * Built with this view; startAnimator cancels any running line animation on it before starting
     * a new one.
     */
    private ResultAnimation mResultAnimation;

    /**
     * Empty until setupBoundary runs; every x and y mapping and the whole grid drawing read this
     * rectangle.
     */
    private Rect mRect_Grid_Bound;
    private Paint mPaint_Grid;
    private Paint mPaint_Grid_Background;
    private Paint mPaint_Grid_Background_Top;
    private Paint mPaint_Grid_Background_Bottom;

    private Paint mPaint_Circle_Default;
    private Paint mPaint_Circle_White;
    private Paint mPaint_Default;
    /**
     * Stays null until setDefaultProfiles is called; while it is null the default curve is not
     * drawn and no base offset is applied to the other curves.
     */
    private short[] mDefaultProfiles;
    private double[] mDefault_Profiles_X;
    private double[] mDefault_Profiles_Y;

    private Paint mPaint_Circle_EnhancedL;
    private Paint mPaint_EnhancedL;
    private short[] mEnhancedLProfiles;
    private double[] mEnhancedL_Profiles_X;
    double[] mEnhancedL_Profiles_Y;
    /**
     * Y_Last holds the positions at which the current animation starts, and Y_Interval holds the
     * target minus that start, so start plus interval times ratio gives each frame.
     */
    double[] mEnhancedL_Profiles_Y_Last;
    double[] mEnhancedL_Profiles_Y_Interval;

    private Paint mPaint_Circle_EnhancedR;
    private Paint mPaint_EnhancedR;
    private short[] mEnhancedRProfiles;
    private double[] mEnhancedR_Profiles_X;
    double[] mEnhancedR_Profiles_Y;
    double[] mEnhancedR_Profiles_Y_Last;
    double[] mEnhancedR_Profiles_Y_Interval;

    /**
     * Only the signs of these offsets are read, in resetOffsetYLineAbove and setupBoundary; a
     * negative value selects which curve is shifted.
     */
    private float mMoveLeftOffset;
    private float mMoveRightOffset;

    public ResultView(Context context) {
        this(context, null);
    }

    public ResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.d(TAG, "ResultView:");
        // Attributes fall back to gray lines, a 3 pixel width, 6 vertical lines and 2 horizontal
        // lines; the TypedArray is recycled as soon as these four values are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ResultView, defStyle, 0);
        mGrid_Line_Color = a.getInt(R.styleable.ResultView_gridLineColor, Color.GRAY);
        mGrid_Line_Width = a.getDimensionPixelSize(R.styleable.ResultView_gridLineWidth, 3);
        mGrid_Vertical_Lines = a.getInt(R.styleable.ResultView_gridVerticalLineCount, 6);
        mGrid_Horizontal_Lines = a.getInt(R.styleable.ResultView_gridHorizontalLineCount, 2);
        Log.d(TAG, String.format("Grid info: line width=%d, vLines=%d, hLines=%d",
                mGrid_Line_Width,
                mGrid_Vertical_Lines,
                mGrid_Horizontal_Lines));
        a.recycle();

        // The background color must be read before initGrid, which copies it into three paints.
        Resources r = getResources();
        mGrid_Background_Color = r.getColor(2131558577);
        mGrid_White_Circle_Radius = r.getDimension(2131231012) / 2.0f;
        mGrid_Circle_Radius = r.getDimension(2131231008) / 2.0f;
        // initGrid uses the color, width and background read above, and initLines uses BASE_X, an
        // instance field whose initializer has already run by this point in the constructor.
        mResultAnimation = new ResultAnimation(this);
        initGrid();
        initLines();
    }

    /**
     * Stores the array reference only and computes nothing; new values show after the next changed
     * layout or a forceUpdate call. A null argument throws NullPointerException.
     */
    public void setDefaultProfiles(short[] defaultProfiles) {
        Log.d(TAG, "setDefaultProfiles:");
        if (defaultProfiles == null) {
            throw new NullPointerException("defaultProfiles: argument must not be null");
        }
        mDefaultProfiles = defaultProfiles;
        Logger.d(TAG, "defaultLeftProfiles.length = " + mDefaultProfiles.length);
        Logger.d(TAG, "defaultLeftProfiles: " + Arrays.toString(mDefaultProfiles));
    }

    /**
     * Stores both references and the two offsets without recomputing. Only the signs of offsetL
     * and offsetR matter later, and a null array throws before any field changes.
     */
    public void setProfiles(short[] leftProfiles, short[] rightProfiles, float offsetL, float offsetR) {
        Log.d(TAG, "setProfiles:");
        if (leftProfiles == null || rightProfiles == null) {
            throw new NullPointerException("setProfiles: argument must not be null");
        }
        mEnhancedLProfiles = leftProfiles;
        mEnhancedRProfiles = rightProfiles;
        mMoveLeftOffset = offsetL;
        mMoveRightOffset = offsetR;
        Logger.d(TAG, "leftProfiles.length = " + mEnhancedLProfiles.length);
        Logger.d(TAG, "leftProfiles: " + Arrays.toString(mEnhancedLProfiles));
        Logger.d(TAG, "rightProfiles.length = " + mEnhancedRProfiles.length);
        Logger.d(TAG, "rightProfiles: " + Arrays.toString(mEnhancedRProfiles));
    }

    /*
     * Recomputes the line positions and redraws without waiting for a re-layout
     */
    public void forceUpdate() {
        // setupBoundary also restarts the line animation, so each call animates the left and right
        // curves from wherever they are now to the newly computed positions.
        setupBoundary();

        invalidate();
    }

    /**
     * Creates the grid and background paints; the rectangle starts empty and gets its real size in
     * setupBoundary.
     */
    private void initGrid() {
        mRect_Grid_Bound = new Rect();
        mRect_Grid_Bound.set(0, 0, 0, 0);

        mPaint_Grid = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint_Grid.setColor(mGrid_Line_Color);
        mPaint_Grid.setStrokeWidth(mGrid_Line_Width);


        mPaint_Grid_Background = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint_Grid_Background.setColor(mGrid_Background_Color);

        mPaint_Grid_Background_Top = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint_Grid_Background_Top.setColor(mGrid_Background_Color);
        mPaint_Grid_Background_Top.setAlpha(0x66); //alpha: 40%

        // Unlike the top band, this paint keeps whatever alpha the background color resource
        // carries.
        mPaint_Grid_Background_Bottom = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint_Grid_Background_Bottom.setColor(mGrid_Background_Color);
    }

    /**
     * Creates the stroke and circle paints for the three curves and allocates their coordinate
     * arrays, one slot per BASE_X entry.
     */
    private void initLines() {
        final int sizeBasePoints = BASE_X.length;
        final Resources r = getResources();
        float defaultProfiles_Line_Width = r.getDimension(2131231011);
        float enhancedProfiles_Line_Width = r.getDimension(2131231010);
        int color_Enhanced = r.getColor(2131558576);
        int color_Default = r.getColor(2131558579);

        mPaint_Circle_White = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint_Circle_White.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint_Circle_White.setColor(Color.WHITE);

        mPaint_Default = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint_Default.setStyle(Paint.Style.STROKE);
        mPaint_Default.setColor(color_Default);
        mPaint_Default.setStrokeWidth(defaultProfiles_Line_Width);

        mPaint_Circle_Default = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint_Circle_Default.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint_Circle_Default.setColor(color_Default);
        mDefault_Profiles_X = new double[sizeBasePoints];
        // Java fills new double arrays with zeros, and setupBoundary relies on that: a zero in the
        // first slot marks that no previous position exists yet.
        mDefault_Profiles_Y = new double[sizeBasePoints];

        mPaint_EnhancedL = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint_EnhancedL.setStyle(Paint.Style.STROKE);
        mPaint_EnhancedL.setColor(color_Enhanced);
        mPaint_EnhancedL.setStrokeWidth(enhancedProfiles_Line_Width);
        mPaint_EnhancedL.setAlpha(0x66); //alpha: 40%

        mPaint_Circle_EnhancedL = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint_Circle_EnhancedL.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint_Circle_EnhancedL.setColor(color_Enhanced);
        // The left curve starts at 0x66 while the right curve stays opaque, the same as
        // setLAndROpacity(true).
        mPaint_Circle_EnhancedL.setAlpha(0x66); //alpha: 40%
        mEnhancedL_Profiles_X = new double[sizeBasePoints];
        mEnhancedL_Profiles_Y = new double[sizeBasePoints];
        mEnhancedL_Profiles_Y_Interval = new double[sizeBasePoints];

        mPaint_EnhancedR = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint_EnhancedR.setStyle(Paint.Style.STROKE);
        mPaint_EnhancedR.setColor(color_Enhanced);
        mPaint_EnhancedR.setStrokeWidth(enhancedProfiles_Line_Width);

        mPaint_Circle_EnhancedR = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint_Circle_EnhancedR.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint_Circle_EnhancedR.setColor(color_Enhanced);
        mEnhancedR_Profiles_X = new double[sizeBasePoints];
        mEnhancedR_Profiles_Y = new double[sizeBasePoints];
        mEnhancedR_Profiles_Y_Interval = new double[sizeBasePoints];
    }

    /**
     * Only alpha changes here. With true the left curve gets 0x66 (about 40%) and the right 0xFF
     * (fully opaque); with false they drop to 0x1E (about 12%) and 0x4C (about 30%). invalidate
     * repaints without recomputing any positions.
     */
    public void setLAndROpacity(boolean enhancementOn) {
        if (enhancementOn) {
            mPaint_EnhancedL.setAlpha(0x66);
            mPaint_Circle_EnhancedL.setAlpha(0x66);
            mPaint_EnhancedR.setAlpha(0xFF);
            mPaint_Circle_EnhancedR.setAlpha(0xFF);
        } else {
            mPaint_EnhancedL.setAlpha(0x1E);
            mPaint_Circle_EnhancedL.setAlpha(0x1E);
            mPaint_EnhancedR.setAlpha(0x4C);
            mPaint_Circle_EnhancedR.setAlpha(0x4C);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Positions are recomputed only when the size or position changed, so profile changes made
        // after layout need forceUpdate.
        if (changed) {
            setupBoundary();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid is drawn first so the curves and their circles are painted on top of it.
        drawGrid(canvas);
        drawLines(canvas);
    }

    /**
     * Returns true as soon as any single index differs by no more than the dimension value, and
     * false only when every index differs by more. It reads srcProfiles.length entries of
     * destProfiles, so destProfiles must be at least that long. Example: src {0, 10}, dest {50,
     * 11}, value 4: index 1 differs by 1, which is at most 4, so the result is true.
     */
    private boolean isProfilesEqual(short[] srcProfiles, short[] destProfiles) {
        boolean isSame = false;
        if (srcProfiles == null || destProfiles == null) {
            throw new NullPointerException("isProfileEqual: srcProfiles and destProfiles must not be null");
        }
        float offset = getResources().getDimension(2131231010);
        final int len = srcProfiles.length;
        for (int i = 0; i < len; i++) {
            if (Math.abs(srcProfiles[i] - destProfiles[i]) <= offset) {
                isSame = true;
                break;
            }
        }
        return isSame;
    }

    /**
     * Runs in this order: build the grid rectangle, map each profile with its offset, capture the
     * old left and right positions, adjust the new ones, compute per-point intervals, and start
     * the animation.
     */
    private void setupBoundary() {
        Log.d(TAG, "setupBoundary:");
        int left = (int) getResources().getDimension(2131230874);
        int bottom;    //set bottom position
        // Insets keep the end circles inside the view. Example: line width 3 and white radius 6
        // give a left edge of 3 - 1 + 6 = 8 and a right edge of getWidth() - 9.
        int shift_left = mGrid_Line_Width - 1 + (int) mGrid_White_Circle_Radius;
        int shift_top = mGrid_Line_Width - 1;   //shift_top
        int right = getWidth() - mGrid_Line_Width - (int) mGrid_White_Circle_Radius;    //set right position
        bottom = getHeight() - mGrid_Line_Width;
        mRect_Grid_Bound.set(shift_left, shift_top, right, bottom);

        // Boundary calculation
        float offsetLine = getResources().getDimension(2131231009);
        float graph_Offset_Base;
        // The base offset applies only when a default profile exists; without one, the left and
        // right curves get no base shift at all.
        if (mDefaultProfiles != null) {
            graph_Offset_Base = getResources().getDimension(2131231004);
        } else {
            graph_Offset_Base = 0f;
        }

        float offsetDefault = getResources().getDimension(2131230881);
        if (mDefaultProfiles != null) {
            // Positive offsets move a curve down, because canvas y grows downward. Example: with
            // base B, line step D and default extra E, and both enhanced profiles set, the default
            // curve is shifted by B + 2D + E.
            float graph_Offset = graph_Offset_Base;
            if (mEnhancedRProfiles != null) {
                graph_Offset += offsetLine;
            }
            if (mEnhancedLProfiles != null) {
                graph_Offset += offsetLine;
            }
            graph_Offset += offsetDefault;
            setupLineBoundary(mDefaultProfiles, mDefault_Profiles_X, mDefault_Profiles_Y, graph_Offset);
        }
        if (mEnhancedLProfiles != null) {
            float graph_Offset = -graph_Offset_Base;
            // The clone is taken before setupLineBoundary overwrites the array. If an animation is
            // still running, the start point is therefore its current mid-frame position, not the
            // last target.
            mEnhancedL_Profiles_Y_Last = mEnhancedL_Profiles_Y.clone();
            if (mEnhancedRProfiles != null) {
                // The left curve is moved down by one more line step only when isProfilesEqual
                // finds the two enhanced profiles close at some index.
                if (isProfilesEqual(mEnhancedLProfiles, mEnhancedRProfiles)) {
                    graph_Offset += offsetLine;
                }
            }
            setupLineBoundary(mEnhancedLProfiles, mEnhancedL_Profiles_X, mEnhancedL_Profiles_Y, graph_Offset);
        }
        if (mEnhancedRProfiles != null) {
            float graph_Offset = -graph_Offset_Base;
            mEnhancedR_Profiles_Y_Last = mEnhancedR_Profiles_Y.clone();
            setupLineBoundary(mEnhancedRProfiles, mEnhancedR_Profiles_X, mEnhancedR_Profiles_Y, graph_Offset);
        }
        // Both adjustments act on the freshly mapped targets. setEnhancedLProfilesY runs only with
        // a default profile present and a non-negative left offset.
        resetOffsetYLineAbove();
        if (mDefaultProfiles != null){
            if(mMoveLeftOffset >= 0.0f) {
                setEnhancedLProfilesY(mEnhancedL_Profiles_Y, mEnhancedR_Profiles_Y);
            }
        }

        // On the first run the clones hold the zero-filled initial arrays, so the first slot is 0
        // and the start is set equal to the target. That makes every interval zero, and the first
        // display shows no movement.
        if(mEnhancedL_Profiles_Y_Last == null || mEnhancedL_Profiles_Y_Last[0] == 0) {
            mEnhancedL_Profiles_Y_Last = mEnhancedL_Profiles_Y.clone();
            mEnhancedR_Profiles_Y_Last = mEnhancedR_Profiles_Y.clone();
        }
        // Left and right arrays share the length of BASE_X from initLines, so one loop fills both
        // interval arrays.
        for (int i = 0; i < mEnhancedR_Profiles_Y.length; i++) {
            mEnhancedR_Profiles_Y_Interval[i] = mEnhancedR_Profiles_Y[i] - mEnhancedR_Profiles_Y_Last[i];
            mEnhancedL_Profiles_Y_Interval[i] = mEnhancedL_Profiles_Y[i] - mEnhancedL_Profiles_Y_Last[i];
        }
        startAnimator();
    }

    /**
     * For each index where the left point is at or above the right point on screen (y not
     * greater), the left point is placed extraDistance below it. Example: right 120, left 118,
     * extra 6 gives left 126; a left value of 130 stays unchanged.
     */
    private void setEnhancedLProfilesY(double[] EnhancedProfilesY_L, double[] EnhancedProfilesY_R){
        float extraDistance = getResources().getDimension(2131231009);
        for (int i = 0; i < EnhancedProfilesY_L.length; i++) {
            if(EnhancedProfilesY_L[i] - EnhancedProfilesY_R[i] <= 0.00f){
                EnhancedProfilesY_L[i] = EnhancedProfilesY_R[i] + extraDistance;
            }
        }
    }

    /**
     * Animates a ratio from 0 to 1 with 300 passed as the length. Each frame writes Last +
     * Interval * ratio into the live Y arrays; for example, Last 100, Interval 20 and ratio 0.5
     * give 110. The frame at ratio 1 lands exactly on the target. invalidate makes every frame
     * redraw.
     */
    private void startAnimator() {
        mResultAnimation.cancelLineAnimation();
        mResultAnimation.setupLineAnimation(0.0f, 1.0f, 300, new ResultAnimation.UpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float ratio = (float) valueAnimator.getAnimatedValue();
                for (int i = 0; i < mEnhancedR_Profiles_Y.length; i++) {
                    mEnhancedR_Profiles_Y[i] = mEnhancedR_Profiles_Y_Last[i] + mEnhancedR_Profiles_Y_Interval[i] * ratio;
                    mEnhancedL_Profiles_Y[i] = mEnhancedL_Profiles_Y_Last[i] + mEnhancedL_Profiles_Y_Interval[i] * ratio;
                }
                invalidate();
            }
        });
        mResultAnimation.startLineAnimation();
    }

    private void resetOffsetYLineAbove(){
        // The gap is measured at the first point only, and the same amount is applied to every
        // point of one curve.
        double offsetY = mEnhancedL_Profiles_Y[0] - mEnhancedR_Profiles_Y[0];
        // A negative left offset shifts the left curve down by the gap. Example: left[0]=100 and
        // right[0]=90 give a gap of 10, so every left value grows by 10 and left[0] becomes 110.
        if(mMoveLeftOffset < 0.0f) {
            for (int i = 0; i < mEnhancedL_Profiles_Y.length; i++) {
                mEnhancedL_Profiles_Y[i] += offsetY;
            }
        }else if(mMoveRightOffset < 0.0f){
            for (int i = 0; i < mEnhancedL_Profiles_Y.length; i++) {
                mEnhancedR_Profiles_Y[i] -= offsetY;
            }
        }
    }

    /**
     * A null profile only logs a warning and returns, leaving the output arrays unchanged; null
     * outputs throw. inputProfiles is read at every BASE_X index, so it needs at least
     * BASE_X.length entries.
     */
    private void setupLineBoundary(short[] inputProfiles, double[] outputX, double[] outputY, double graph_Offset) {
        Log.d(TAG, "setupLineBoundary:");
        if (inputProfiles == null) {
            Log.w(TAG, "inputProfiles is null");
            return;
        }

        if (outputX == null || outputY == null) {
            throw new NullPointerException("setupLineBoundary: outputX and outputY must not be null");
        }

        final Rect boundsRect = mRect_Grid_Bound;
        final int sizeProfiles = inputProfiles.length;
        final int sizeBasePoint = BASE_X.length;

        Log.d(TAG, "sizeProfiles = " + sizeProfiles + ", sizeBasePoint = " + sizeBasePoint);

        // horizontal line section
        final double begin = BASE_X[0];
        final double end = BASE_X[sizeBasePoint - 1]; //4.2024201978
        final double baseXTotal = end - begin;

        final double profileXTotal = (boundsRect.right - boundsRect.left);
        for (int i = 0; i < sizeBasePoint; i++) {
            // The BASE_X positions are scaled linearly onto the grid width, so the first entry
            // lands on the left edge and the last on the right edge. Example: with left 8, width
            // 1000 and a position halfway through the BASE_X range, x is 508.
            outputX[i] = boundsRect.left + ((BASE_X[i] - begin) * profileXTotal / baseXTotal);
            if (outputX[i] < boundsRect.left) {
                outputX[i] = boundsRect.left;
            }
        }

        // vertical line section
        final Resources r = getResources();
        final int zeroPower = r.getInteger(2131427415);
        final int topPower = r.getInteger(2131427413);
        final int bottomPower = r.getInteger(2131427414);
        // Only the top and bottom power resources set the vertical scale; the level range between
        // them spans the full grid height.
        final double totalPower = topPower - bottomPower;

        final double profileYTotal = (boundsRect.bottom - boundsRect.top);
        for (int i = 0; i < sizeBasePoint; i++) {

            // A level equal to bottomPower maps to height - top + offset, and one equal to
            // topPower maps to offset - top. Example: height 300, top 2, offset 0, range 24 and a
            // level 12 above bottomPower give 300 - (2 + 150) = 148.
            outputY[i] = profileYTotal - (boundsRect.top + ((inputProfiles[i] - bottomPower) * profileYTotal / totalPower)) + graph_Offset;

            // Clamping happens only at the top edge; nothing stops a large offset from pushing a
            // point below the bottom edge.
            if (outputY[i] < boundsRect.top) {
                outputY[i] = boundsRect.top;
            }
        }
    }

    private void drawGrid(Canvas canvas) {
        // The rectangle is split into one more interval than there are lines, so the drawn lines
        // land on both edges and the inner divisions.
        final float hInterval = mRect_Grid_Bound.width() / (float) (mGrid_Vertical_Lines + 1);
        final float vInterval = mRect_Grid_Bound.height() / (float) (mGrid_Horizontal_Lines + 1);
        final float startX = mRect_Grid_Bound.left;
        final float startY = mRect_Grid_Bound.top;
        final float endX = mRect_Grid_Bound.right;
        final float endY = mRect_Grid_Bound.bottom;

        // The bands are fixed at 3 and 2 intervals, so together they fill the grid exactly only
        // when mGrid_Horizontal_Lines is 4 (5 intervals). With the default of 2, the top band alone
        // spans the full height.
        canvas.drawRect(startX, startY, endX, startY + 3 * vInterval, mPaint_Grid_Background_Top);
        canvas.drawRect(startX, startY + 3 * vInterval, endX, startY + 5 * vInterval, mPaint_Grid_Background_Bottom);

        // Draws lines at both edges as well as the inner ones. With the default of 6, hInterval is
        // width / 7 and eight lines are drawn at 0 through 7 intervals, the last one on the right
        // edge.
        for (int i = 0; i < mGrid_Vertical_Lines + 2; i++) {
            canvas.drawLine(startX + i * hInterval, startY, startX + i * hInterval, endY, mPaint_Grid);
        }

        for (int i = 0; i < mGrid_Horizontal_Lines + 2; i++) {
            // Of the horizontal lines, only the top and bottom borders are actually drawn. With
            // the default of 2, vInterval is height / 3 and the bottom line sits at 3 intervals,
            // which is the bottom edge.
            if (i == 0 || i == mGrid_Horizontal_Lines + 1) {
                canvas.drawLine(startX, startY + i * vInterval, endX, startY + i * vInterval, mPaint_Grid);
            }
        }
    }

    private void drawLines(Canvas canvas) {
        final int sizeBasePoint = BASE_X.length;
        final int lastPoint = sizeBasePoint - 1;
        final int pointIndexes[] = new int[5];
        pointIndexes[0] = 0;
        pointIndexes[4] = lastPoint;
        // Finds the three inner key points by exact double equality against BASE_X; a value that
        // is not found leaves its slot at 0. With the table below, the matches are indexes 4, 19
        // and 81.
        for (int i = 1; i < sizeBasePoint; i++) {
            if (BASE_X[i] == 2.3038110099) {
                pointIndexes[1] = i;
            } else if (BASE_X[i] == 2.9366807391) {
                pointIndexes[2] = i;
            } else if (BASE_X[i] == 3.5695504683) {
                pointIndexes[3] = i;
            }
        }

        // Each segment is a quadratic curve with its control at the previous key point, ending at
        // the midpoint between that point and the next. Example: key x values 100 and 200 end the
        // segment at x 150. The extra quadTo, whose control equals its end, draws a straight
        // segment to the last point.
        if (mDefaultProfiles != null) {
            Path defaultPath = new Path();
            defaultPath.moveTo((float) mDefault_Profiles_X[0], (float) mDefault_Profiles_Y[0]);

            for (int i = 1; i < pointIndexes.length; i++) {
                defaultPath.quadTo((float) mDefault_Profiles_X[pointIndexes[i - 1]],
                        (float) mDefault_Profiles_Y[pointIndexes[i - 1]],
                        (float) mDefault_Profiles_X[pointIndexes[i - 1]]/2 + (float) mDefault_Profiles_X[pointIndexes[i]]/2,
                        (float) mDefault_Profiles_Y[pointIndexes[i - 1]]/2 + (float) mDefault_Profiles_Y[pointIndexes[i]]/2);
                if (i == pointIndexes.length - 1) {
                    defaultPath.quadTo((float) mDefault_Profiles_X[pointIndexes[i]],
                            (float) mDefault_Profiles_Y[pointIndexes[i]],
                            (float) mDefault_Profiles_X[pointIndexes[i]],
                            (float) mDefault_Profiles_Y[pointIndexes[i]]);
                }
            }
            canvas.drawPath(defaultPath, mPaint_Default);
            // Circles mark only the first and last key points: the white one is drawn first and
            // the default-colored one over it.
            canvas.drawCircle((float) mDefault_Profiles_X[pointIndexes[0]], (float) mDefault_Profiles_Y[pointIndexes[0]], mGrid_White_Circle_Radius, mPaint_Circle_White);
            canvas.drawCircle((float) mDefault_Profiles_X[pointIndexes[0]], (float) mDefault_Profiles_Y[pointIndexes[0]], mGrid_Circle_Radius, mPaint_Circle_Default);
            canvas.drawCircle((float) mDefault_Profiles_X[pointIndexes[4]], (float) mDefault_Profiles_Y[pointIndexes[4]], mGrid_White_Circle_Radius, mPaint_Circle_White);
            canvas.drawCircle((float) mDefault_Profiles_X[pointIndexes[4]], (float) mDefault_Profiles_Y[pointIndexes[4]], mGrid_Circle_Radius, mPaint_Circle_Default);

        }

        // Same curve scheme as the default profile, using the left arrays and the left paints,
        // whose alpha setLAndROpacity controls.
        if (mEnhancedLProfiles != null) {
            Path enhancePath = new Path();
            enhancePath.moveTo((float) mEnhancedL_Profiles_X[pointIndexes[0]], (float) mEnhancedL_Profiles_Y[pointIndexes[0]]);

            for (int i = 1; i < pointIndexes.length; i++) {
                enhancePath.quadTo((float) mEnhancedL_Profiles_X[pointIndexes[i - 1]],
                        (float) mEnhancedL_Profiles_Y[pointIndexes[i - 1]],
                        (float) mEnhancedL_Profiles_X[pointIndexes[i - 1]]/2 + (float) mEnhancedL_Profiles_X[pointIndexes[i]]/2,
                        (float) mEnhancedL_Profiles_Y[pointIndexes[i - 1]]/2 + (float) mEnhancedL_Profiles_Y[pointIndexes[i]]/2);
                if (i == pointIndexes.length - 1) {
                    enhancePath.quadTo((float) mEnhancedL_Profiles_X[pointIndexes[i]],
                            (float) mEnhancedL_Profiles_Y[pointIndexes[i]],
                            (float) mEnhancedL_Profiles_X[pointIndexes[i]],
                            (float) mEnhancedL_Profiles_Y[pointIndexes[i]]);
                }
            }
            canvas.drawPath(enhancePath, mPaint_EnhancedL);
            for (int i = 0; i < pointIndexes.length; i++) {
                // Only index 0 and the last index pass, so circles appear at the two ends and not
                // at the three inner key points.
                if (i == 0 || i == pointIndexes.length - 1) {
                    canvas.drawCircle((float) mEnhancedL_Profiles_X[pointIndexes[i]], (float) mEnhancedL_Profiles_Y[pointIndexes[i]], mGrid_White_Circle_Radius, mPaint_Circle_White);
                    canvas.drawCircle((float) mEnhancedL_Profiles_X[pointIndexes[i]], (float) mEnhancedL_Profiles_Y[pointIndexes[i]], mGrid_Circle_Radius, mPaint_Circle_EnhancedL);
                }
            }
        }

        // Right curve, drawn last so it sits above the left and default curves.
        if (mEnhancedRProfiles != null) {
            Path enhancePath = new Path();
            enhancePath.moveTo((float) mEnhancedR_Profiles_X[pointIndexes[0]], (float) mEnhancedR_Profiles_Y[pointIndexes[0]]);
            for (int i = 1; i < pointIndexes.length; i++) {
                enhancePath.quadTo((float) mEnhancedR_Profiles_X[pointIndexes[i - 1]],
                        (float) mEnhancedR_Profiles_Y[pointIndexes[i - 1]],
                        (float) mEnhancedL_Profiles_X[pointIndexes[i - 1]]/2 + (float) mEnhancedL_Profiles_X[pointIndexes[i]]/2,
                        (float) mEnhancedR_Profiles_Y[pointIndexes[i - 1]]/2 + (float) mEnhancedR_Profiles_Y[pointIndexes[i]]/2);
                if (i == pointIndexes.length - 1) {
                    enhancePath.quadTo((float) mEnhancedR_Profiles_X[pointIndexes[i]],
                            (float) mEnhancedR_Profiles_Y[pointIndexes[i]],
                            (float) mEnhancedL_Profiles_X[pointIndexes[i]],
                            (float) mEnhancedR_Profiles_Y[pointIndexes[i]]);
                }
            }
            canvas.drawPath(enhancePath, mPaint_EnhancedR);
            for (int i = 0; i < pointIndexes.length; i++) {
                // As for the left curve, only the two end points get circles.
                if (i == 0 || i == pointIndexes.length - 1) {
                    canvas.drawCircle((float) mEnhancedR_Profiles_X[pointIndexes[i]], (float) mEnhancedR_Profiles_Y[pointIndexes[i]], mGrid_White_Circle_Radius, mPaint_Circle_White);
                    canvas.drawCircle((float) mEnhancedR_Profiles_X[pointIndexes[i]], (float) mEnhancedR_Profiles_Y[pointIndexes[i]], mGrid_Circle_Radius, mPaint_Circle_EnhancedR);
                }
            }
        }

    }

    // x positions of the profile points on a logarithmic scale
    private final double[] BASE_X = {
            1.6709412807,
            1.9719712764,
            2.1480625355,
            2.2730012721,
            2.3038110099,
            2.3699112851,
            2.4490925311,
            2.5160393208,
            2.5740312677,
            2.6251837902,
            2.6709412807,
            2.7123339659,
            2.7501225268,
            2.784884633,
            2.8170693164,
            2.8470325398,
            2.8750612634,
            2.9013902021,
            2.9262137858,
            2.9366807391,
            2.9496948817,
            2.9719712764,
            2.9931605755,
            3.0133639616,
            3.0326691168,
            3.0511525224,
            3.0688812894,
            3.0859146287,
            3.1023050449,
            3.1180993121,
            3.1333392786,
            3.1480625355,
            3.1623029746,
            3.1760912591,
            3.1894552206,
            3.2024201978,
            3.2150093251,
            3.2272437815,
            3.2391430048,
            3.2507248774,
            3.2620058878,
            3.2730012721,
            3.2837251375,
            3.2941905711,
            3.3044097363,
            3.3143939572,
            3.3241537945,
            3.3336991124,
            3.3430391387,
            3.3521825181,
            3.3611373608,
            3.3699112851,
            3.3785114568,
            3.3869446244,
            3.3952171503,
            3.4033350406,
            3.4113039702,
            3.4191293077,
            3.4268161364,
            3.4343692743,
            3.4417932924,
            3.4490925311,
            3.4562711157,
            3.4633329702,
            3.4702818302,
            3.4771212547,
            3.4838546374,
            3.4904852163,
            3.4970160834,
            3.5034501934,
            3.5097903715,
            3.5160393208,
            3.5221996295,
            3.5282737772,
            3.5342641409,
            3.5401730005,
            3.5460025441,
            3.551754873,
            3.5574320059,
            3.5630358834,
            3.568568372,
            3.5695504683,
            3.5740312677,
            3.5794262996,
            3.5847551331,
            3.5900193731,
            3.5952205668,
            3.6003602065,
            3.605439732,
            3.6104605334,
            3.6154239529,
            3.6203312874,
            3.6251837902,
            3.6299826731,
            3.6347291081,
            3.6394242293,
            3.6440691343,
            3.648664886,
            3.6532125138,
            3.657713015,
            3.6621673564,
            3.6665764753,
            3.6709412807,
            3.6752626545,
            3.6795414525,
            3.6837785054,
            3.68797462,
            3.6921305798,
            3.696247146,
            3.7003250584,
            3.7043650362,
            3.7083677787,
            3.7123339659,
            3.7162642595,
            3.7201593034,
            3.7240197242,
            3.7278461321,
            3.7316391211,
            3.73539927,
            3.7391271425,
            3.742823288,
            3.7464882421,
            3.7501225268,
            3.7537266511,
            3.7573011114,
            3.7608463922,
            3.7643629659,
            3.7678512937,
            3.7713118259,
            3.7747450017,
            3.7781512504,
            3.781530991,
            3.784884633,
            3.7882125764,
            3.7915152119,
            3.7947929217,
            3.7980460791,
            3.8012750492,
            3.8044801891,
            3.8076618479,
            3.8108203671,
            3.813956081,
            3.8170693164,
            3.8201603934,
            3.8232296251,
            3.8262773182,
            3.8293037728,
            3.832309283,
            3.8352941365,
            3.8382586155,
            3.8412029961,
            3.8441275491,
            3.8470325398,
            3.849918228,
            3.8527848687,
            3.8556327116,
            3.8584620016,
            3.8612729789,
            3.8640658791,
            3.8668409331,
            3.8695983677,
            3.8723384051,
            3.8750612634,
            3.8777671568,
            3.8804562953,
            3.8831288851,
            3.8857851288,
            3.8884252249,
            3.8910493688,
            3.8936577519,
            3.8962505625,
            3.8988279853,
            3.9013902021,
            3.9039373911,
            3.9064697276,
            3.9089873839,
            3.911490529,
            3.9139793294,
            3.9164539485,
            3.9189145471,
            3.921361283,
            3.9237943117,
            3.9262137858,
            3.9286198556,
            3.9310126687,
            3.9333923705,
            3.9357591037,
            3.9381130091,
            3.940454225,
            3.9427828873,
            3.94509913,
            3.9474030849,
            3.9496948817,
            3.951974648,
            3.9542425094,
            3.9564985897,
            3.9587430107,
            3.9609758921,
            3.9631973521,
            3.9654075069,
            3.967606471,
            3.9697943571,
            3.9719712764,
            3.9741373382,
            3.9762926502,
            3.9784373186,
            3.9805714482,
            3.9826951418,
            3.9848085011,
            3.9869116262,
            3.9890046157,
            3.9910875668,
            3.9931605755,
            3.995223736,
            3.9972771417,
            3.9993208842,
            4.0013550541,
            4.0033797407,
            4.0053950319,
            4.0074010146,
            4.0093977743,
            4.0113853956,
            4.0133639616,
            4.0153335544,
            4.0172942552,
            4.0192461438,
            4.0211892991,
            4.0231237988,
            4.0250497199,
            4.0269671379,
            4.0288761277,
            4.0307767631,
            4.0326691168,
            4.0345532606,
            4.0364292656,
            4.0382972018,
            4.0401571381,
            4.042009143,
            4.0438532837,
            4.0456896267,
            4.0475182378,
            4.0493391817,
            4.0511525224,
            4.0529583233,
            4.0547566467,
            4.0565475543,
            4.0583311071,
            4.0601073651,
            4.0618763878,
            4.063638234,
            4.0653929616,
            4.0671406278,
            4.0688812894,
            4.0706150022,
            4.0723418215,
            4.0740618019,
            4.0757749974,
            4.0774814612,
            4.079181246,
            4.0808744041,
            4.0825609867,
            4.0842410448,
            4.0859146287,
            4.0875817881,
            4.0892425721,
            4.0908970292,
            4.0925452076,
            4.0941871547,
            4.0958229174,
            4.0974525421,
            4.0990760748,
            4.1006935607,
            4.1023050449,
            4.1039105716,
            4.1055101848,
            4.1071039278,
            4.1086918436,
            4.1102739746,
            4.1118503628,
            4.1134210498,
            4.1149860767,
            4.116545484,
            4.1180993121,
            4.1196476006,
            4.1211903891,
            4.1227277163,
            4.1242596208,
            4.1257861407,
            4.1273073139,
            4.1288231775,
            4.1303337685,
            4.1318391235,
            4.1333392786,
            4.1348342697,
            4.1363241322,
            4.1378089011,
            4.1392886111,
            4.1407632967,
            4.1422329918,
            4.1436977301,
            4.1451575448,
            4.1466124691,
            4.1480625355,
            4.1495077763,
            4.1509482237,
            4.1523839092,
            4.1538148643,
            4.1552411201,
            4.1566627072,
            4.1580796562,
            4.1594919972,
            4.1608997602,
            4.1623029746,
            4.1637016698,
            4.1650958748,
            4.1664856183,
            4.1678709288,
            4.1692518345,
            4.1706283634,
            4.172000543,
            4.1733684007,
            4.1747319638,
            4.1760912591,
            4.1774463131,
            4.1787971524,
            4.1801438031,
            4.1814862909,
            4.1828246417,
            4.1841588808,
            4.1854890334,
            4.1868151244,
            4.1881371787,
            4.1894552206,
            4.1907692745,
            4.1920793644,
            4.1933855142,
            4.1946877475,
            4.1959860878,
            4.1972805581,
            4.1985711816,
            4.199857981,
            4.2011409789,
            4.2024201978
    };
}
