// Stand-in for the HTC common control HtcDeleteButton: a checkable mark that selects a row for deletion.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class HtcDeleteButton extends CheckBox {
    public HtcDeleteButton(Context context) {
        super(context);
    }

    public HtcDeleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
