// Stand-in for HTC's debug-ROM flag: a build other than "user" counts as a debug ROM.
package com.htc.lib0.htcdebugflag;

import android.os.Build;

public class HtcWrapHtcDebugFlag {
    public static final boolean Htc_DEBUG_flag = !"user".equals(Build.TYPE);
}
