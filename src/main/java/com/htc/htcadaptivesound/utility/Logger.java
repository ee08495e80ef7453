package com.htc.htcadaptivesound.utility;

import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

/**
 * Logs only when the debug flag is set. mbLogV is false, so v never logs.
 */
public final class Logger {

    private static boolean mbEnabled = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    private static boolean mbLogV = false;

    public static boolean isDebugROM() {
        return mbEnabled;
    }

    public static final void v(String tag, String msg) {
        if (mbLogV&&mbEnabled) {
            Log.v(tag, msg);
        }
    }

    public static final void d(String tag, String msg) {
        if (mbEnabled) {
            Log.d(tag, msg);
        }
    }

}
