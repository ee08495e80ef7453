// Stand-in for the HTC action-bar button: an icon button, faded while disabled.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.widget.ImageButton;

public class ActionBarItemView extends ImageButton {
    public ActionBarItemView(Context context) {
        super(context);
        setBackground(null);
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setImageAlpha(enabled ? 255 : 80);
    }
}
