// Stand-in for the HTC action-bar extension: its container is the action bar's custom view beside the title.
package com.htc.lib1.cc.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Gravity;

public class ActionBarExt {
    private final Activity mActivity;
    private final ActionBar mActionBar;

    public ActionBarExt(Activity activity, ActionBar actionBar) {
        mActivity = activity;
        mActionBar = actionBar;
    }

    /** The same container on every call for this action bar. */
    public ActionBarContainer getCustomContainer() {
        if (!(mActionBar.getCustomView() instanceof ActionBarContainer)) {
            mActionBar.setCustomView(new ActionBarContainer(mActivity), new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT,
                    Gravity.END | Gravity.CENTER_VERTICAL));
            mActionBar.setDisplayShowCustomEnabled(true);
        }
        return (ActionBarContainer) mActionBar.getCustomView();
    }
}
