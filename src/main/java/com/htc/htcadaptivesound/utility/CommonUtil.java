/*
 * Static helpers that apply an activity theme and shade the window area behind the status bar.
 * buildThemeBundle applies a fixed theme and category through applyTheme and records them, with a
 * header mode, in a new Bundle. From API 21 on, applyStatusBarStyle lets the window draw the bar
 * background and picks a common-theme texture or colour. It then stacks the theme's own window
 * background over it, pushed down by getStatusBarHeight, so the chosen drawable shows only in the
 * strip behind the status bar.
 */
package com.htc.htcadaptivesound.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import com.htc.lib1.cc.util.HtcCommonUtil;

public class CommonUtil {
    /**
     * The activity theme is set first, then HtcCommonUtil sets up the common theme for the given
     * category on that activity.
     */
    public static void applyTheme(Activity activity, int themeId, int categoryId) {
        activity.setTheme(themeId);
        HtcCommonUtil.initTheme(activity, categoryId);
    }

    // The given bundle is ignored; a new one is always returned
    public static Bundle buildThemeBundle(Activity activity, Bundle outState) {
        int themeId = 2130903040;
        int categoryId = 0;
        int headerMode = 0;

        applyTheme(activity, themeId, categoryId);

        // The bundle holds the same values just applied, under fixed keys, so whoever reads it
        // sees the theme in force.
        Bundle themeBundle = new Bundle();
        themeBundle.putInt("theme_id", themeId);
        themeBundle.putInt("category_id", categoryId);
        themeBundle.putInt("header_mode", headerMode);

        return themeBundle;
    }

    public static Drawable getWindowBackground(Activity activity) {
        if (activity == null) {
            Log.e("AS_CommonUtil", "activity cannot be null", new Exception());
            return null;
        }

        Drawable windowBackground = null;
        TypedValue windowBackgroundTypedValue = new TypedValue();
        activity.getTheme().resolveAttribute(
        android.R.attr.windowBackground, windowBackgroundTypedValue, true);

        // With references resolved, resourceId is 0 when the attribute is a plain colour value, so
        // null is returned and applyStatusBarStyle adds no layer.
        if (windowBackgroundTypedValue.resourceId > 0) {
            windowBackground = activity.getResources().getDrawable(
            windowBackgroundTypedValue.resourceId, activity.getTheme());
        }

        return windowBackground;
    }

    public static void applyStatusBarStyle(Activity activity, int themeMode) {
        if (activity == null) {
            Log.e("AS_CommonUtil", "activity cannot be null", new Exception());
            return;
        }

        // Below this level nothing changes, because setStatusBarColor and this flag exist only
        // from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(0x19000000);// StatusBar background color is 10% black

            // get Common Theme background
            Drawable themedrawable = null;
            // Only mode 1 tries a texture; any other mode, or a null texture, falls back to a
            // solid common-theme colour.
            if (themeMode == 1) {
                themedrawable = HtcCommonUtil.getCommonThemeTexture(activity, 0);
            }
            if (themedrawable == null) {
                themedrawable = new ColorDrawable(HtcCommonUtil.getCommonThemeColor(activity, 8));
            }

            // Add part of window background to statusbar background
            Drawable windowBackground = getWindowBackground(activity);
            if (themedrawable != null && windowBackground != null) {
                Drawable[] background = {themedrawable, windowBackground};
                LayerDrawable layerdrawable = new LayerDrawable(background);

                // Layer 1 starts below the bar, so layer 0 shows only in that top strip; e.g. with
                // a 72 px bar, rows 0 to 71 show the theme drawable under the translucent bar
                // colour.
                layerdrawable.setLayerInset(1, 0, getStatusBarHeight(activity), 0, 0);

                activity.getWindow().setBackgroundDrawable(layerdrawable);
            }
        }
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            Log.e("AS_CommonUtil", "context cannot be null", new Exception());
            return -1; // invalid value
        }

        // The 25 dp fallback becomes 50 px at density 2.0.
        float defaultHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0F, context.getResources().getDisplayMetrics());
        float statusBarHeight;

        // Get status bar height
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimension(resourceId);
        } else {
            statusBarHeight = defaultHeight;
        }

        // Rounding up makes sure the inset covers the whole bar; e.g. 72.4 px gives 73.
        return (int)Math.ceil(statusBarHeight);
    }
}
