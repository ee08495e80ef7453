// Stand-in for the HTC common control HtcListItem: a list row that lays its components out in a line.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class HtcListItem extends LinearLayout {
    public HtcListItem(Context context) {
        this(context, null);
    }

    public HtcListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setDividerDrawable(new ColorDrawable(0xFFD0D0D0));
        setDividerPadding(8);
    }

    /** Puts the last component against the row's end, or leaves it where the layout puts it. */
    public void setLastComponentAlign(boolean align) {
        if (getChildCount() > 0) {
            View last = getChildAt(getChildCount() - 1);
            LayoutParams lp = (LayoutParams) last.getLayoutParams();
            lp.gravity = align ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.NO_GRAVITY;
            last.setLayoutParams(lp);
        }
    }

    /** Draws a vertical divider between the components. */
    public void setVerticalDividerEnabled(boolean enabled) {
        setShowDividers(enabled ? SHOW_DIVIDER_MIDDLE : SHOW_DIVIDER_NONE);
    }
}
