// Stand-in for the HTC common-control colour helper (its obfuscated name is kept because the app calls it).
package com.htc.lib1.cc.view.a;

import android.graphics.Color;

public class a {
    /** The colour with its alpha replaced by the given fraction (0..1). */
    public static int a(int color, float alpha) {
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
