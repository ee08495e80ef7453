// Stand-in for HTC's theme helper: the common colours come from the activity theme's attributes.
package com.htc.lib1.cc.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class HtcCommonUtil {
    /** The category themes are not stood in: the theme the activity has just set holds the colours. */
    public static void initTheme(Activity activity, int categoryId) {
    }

    /** 3 is the master colour, 6 the highlight and 8 the status-bar base; others give the master colour. */
    public static int getCommonThemeColor(Context context, int index) {
        int attr = index == 6 ? android.R.attr.colorAccent
                : index == 8 ? android.R.attr.colorPrimaryDark : android.R.attr.colorPrimary;
        TypedArray a = context.obtainStyledAttributes(new int[] {attr});
        int color = a.getColor(0, 0xFF808080);
        a.recycle();
        return color;
    }

    /** The header texture is the master colour. */
    public static Drawable getCommonThemeTexture(Context context, int index) {
        return new ColorDrawable(getCommonThemeColor(context, 3));
    }
}
