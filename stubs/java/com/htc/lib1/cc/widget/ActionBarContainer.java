// Stand-in for the HTC action-bar container: a row of views at the end of the action bar.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class ActionBarContainer extends LinearLayout {
    public ActionBarContainer(Context context) {
        super(context);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }

    public void addEndView(View view) {
        addView(view);
    }
}
