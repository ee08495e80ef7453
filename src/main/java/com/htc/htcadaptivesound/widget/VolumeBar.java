/*
 * Shows a volume level as a row of strip units tinted up to the current level. It adds MAX_LEVEL
 * Level children, and each one draws MAX_LEVEL units of the same drawable. All children are pinned
 * to the parent's top-left corner, so they overlap. setVolumeLevel accepts 0..15, stores the value
 * and pushes it to every child, which tints its first `level` units with a theme colour and
 * redraws. In landscape the unit width and each child's vertical scale are reduced to 0.8.
 */
package com.htc.htcadaptivesound.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.htc.htcadaptivesound.R;
import com.htc.lib1.cc.util.HtcCommonUtil;

public class VolumeBar extends RelativeLayout {
    private final String TAG = "AS_VolumeBar";
    /**
     * Sets both the number of Level children and the units each one draws, and is also the highest
     * accepted volume.
     */
    private final int MAX_LEVEL = 15;
    public final int MIN_LEVEL = 0;
    public final int DEFAULT_LEVEL = 0;
    
    private Level[] mLevels = new Level[MAX_LEVEL];
    private int mCurrentVolumeLevel = 0;
    /**
     * True until initLevels has added all children; while true, Level draws every unit untinted
     * and setVolumeLevel does not push the level to the children.
     */
    private boolean mIsInitializing = true;
    
    
    public VolumeBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }
    
    public VolumeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLevels(context, attrs);
    }
    
    private void initLevels(Context context, AttributeSet attrs) {
        Log.d(TAG, "initLevels: mCurrentVolumeLevel = "+ mCurrentVolumeLevel);
        int resId = R.drawable.mid_as_circle_strip;
        // Width comes from the drawable's minimum width and height from its intrinsic height; the
        // two values are read from separately loaded drawables.
        int baseUnitDrawableWidth = context.getResources().getDrawable(resId).getMinimumWidth();
        int baseUnitDrawableHeight = context.getResources().getDrawable(resId).getIntrinsicHeight();
        // A factor of 100/100 = 1.0, so levelWidth equals the possibly scaled base width. Example:
        // base 40 in landscape becomes 32, then 32 × 1.0 = 32.
        int defaultSize = 100;
        int orientation = context.getResources().getConfiguration().orientation;
        if(Configuration.ORIENTATION_LANDSCAPE == orientation){
            baseUnitDrawableWidth = (int) (baseUnitDrawableWidth * 0.8f);
        }
        int levelWidth = (int) (baseUnitDrawableWidth * (defaultSize / 100.0f));
        
        final int levelCount = mLevels.length;
        for (int i = 0; i < levelCount; ++i) {
            // Each child gets the full level count as its unit count, plus the unit size computed
            // above.
            mLevels[i] = new Level(context, levelCount, resId, levelWidth, baseUnitDrawableHeight);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            
            if(Configuration.ORIENTATION_LANDSCAPE == orientation){
                // Shrinks each child vertically to match the 0.8 width scaling above.
                mLevels[i].setScaleY(0.8f);
            }
            
            addView(mLevels[i], lp);
        }
        
        mIsInitializing = false;
    }

    /**
     * Returns true only when the value is stored; 0..15 is accepted, and 16 or -1 returns false
     * and keeps the previous level.
     */
    public boolean setVolumeLevel(int value) {
        boolean result = false;
        
        Log.d(TAG, "setVolumeLevel = " + value);
        if (mLevels == null) {
            Log.w(TAG, "mLevels is null");
            
        } else if (value < MIN_LEVEL || value > MAX_LEVEL) {
            Log.w(TAG, "level is invalid");
            
        } else {
            mCurrentVolumeLevel = value;
            if (!mIsInitializing) {
                final int levelCount = mLevels.length;
                for (int i = 0; i < levelCount; ++i) {
                    mLevels[i].setLevel(value);
                }
            }
            result = true;
        }
        
        return result;
    }
    
    public int getVolumeLevel() {
        return mCurrentVolumeLevel;
    }

    /**
     * One row of units: onMeasure spaces the units evenly across the width, and onDraw tints the
     * units below mLevel.
     */
    private class Level extends View {
        private Context mContext = null;
        private int mMaxLevel = 0;
        private int mUnitWidth = 0;
        private int mUnitHeight = 0;
        private Drawable mDrawable;
        private Rect mDrawRect =  new Rect();
        private float mSpace = 0;
        private int mLevel = 0;

        private Level(Context context, int maxLevel, int drawableRes, int baseUnitIconWidth,
                int baseUnitIconHeight) {
            super(context);

            mContext = context;
            mMaxLevel = maxLevel;
            mUnitWidth = baseUnitIconWidth;
            mUnitHeight = baseUnitIconHeight;
            mDrawable = mContext.getResources().getDrawable(drawableRes);
            mDrawRect.set(0, 0, mUnitWidth, mUnitHeight);
        }
        
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int defaultWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            // There is one gap between each pair of units and one at each end, which is mMaxLevel
            // + 1 gaps. Example: width 1000 with 15 units of 40 gives (1000 - 600) / 16 = 25.
            if (mMaxLevel - 1 + 2 > 0) {
                mSpace = (float) (defaultWidth - (mMaxLevel * mUnitWidth))/ (mMaxLevel - 1 + 2);
            }
            
            // The height is always one unit high, whatever the height spec asks for.
            setMeasuredDimension(defaultWidth, mUnitHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // planeSpace is the pitch from one unit to the next, and drawWidth is the span from
            // the first unit's left edge to the last unit's right edge. startPosition is one pitch
            // past the left margin, which the loop offsets with (i - 1). Example: pitch 65, 15
            // units of 40 and width 1000 give span 950, margin 25 and start 90, so unit 0 sits at
            // 25 and unit 14 ends at 975.
            final float planeSpace = mUnitWidth + mSpace;
            final float drawWidth = (planeSpace * (mMaxLevel - 1)) + mUnitWidth;
            final float centerWidth = (getWidth() - drawWidth) / 2.0f;
            final int startPosition = (int) (centerWidth + planeSpace);
            final int color = HtcCommonUtil.getCommonThemeColor(mContext, 6);

             int left = startPosition;
                
             for (int i = 0;  i < mMaxLevel ; ++i) {
                mDrawRect.left = left + (int) ((i - 1) * planeSpace);
                mDrawRect.right = mDrawRect.left + mUnitWidth;
                Log.d(TAG, "mDrawRect.lefe = "+mDrawRect.left+" mDrawRect.right = "+mDrawRect.right);
                mDrawable.setBounds(mDrawRect);
                // Units at index mLevel and above stay untinted. For example, level 3 tints units
                // 0, 1 and 2. The filter is set for every unit because one drawable is reused for
                // all of them.
                if (mIsInitializing || i > mLevel - 1) {
                    mDrawable.setColorFilter(null);
                } else {
                    mDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
                mDrawable.draw(canvas);
             }
        }
    
        /**
         * Stores the level and, once initialization is done, schedules a redraw so onDraw applies
         * the new tinting.
         */
        public void setLevel(int level) {
            mLevel = level;
            if(!mIsInitializing){
                invalidate();
            }
        }
    }
}
