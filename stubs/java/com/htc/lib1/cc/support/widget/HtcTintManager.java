// Stand-in for HTC's tint manager: a switch shows the theme's highlight when on and grey when off.
package com.htc.lib1.cc.support.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Switch;

import com.htc.lib1.cc.util.HtcCommonUtil;

public class HtcTintManager {
    private final Context mContext;

    private HtcTintManager(Context context) {
        mContext = context;
    }

    public static HtcTintManager get(Context context) {
        return new HtcTintManager(context);
    }

    public void tintThemeColor(View view) {
        if (view instanceof Switch) {
            ColorStateList tint = new ColorStateList(
                    new int[][] {{android.R.attr.state_checked}, {}},
                    new int[] {HtcCommonUtil.getCommonThemeColor(mContext, 6), 0xFF9E9E9E});
            ((Switch) view).setThumbTintList(tint);
            ((Switch) view).setTrackTintList(tint);
        }
    }
}
