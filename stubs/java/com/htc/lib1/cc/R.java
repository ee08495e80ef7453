// Stand-in for the HTC common-control library's resource class: the two ids the app uses, pointed at the
// app's own resources.
package com.htc.lib1.cc;

public final class R {
    public static final class g {
        public static final int menu_delete = com.htc.htcadaptivesound.R.id.menu_delete;
    }

    public static final class k {
        public static final int done = com.htc.htcadaptivesound.R.string.common_done;
    }
}
