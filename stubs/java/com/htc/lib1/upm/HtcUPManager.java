// Stand-in for HTC's usage-report service: each record is written to the log instead of being uploaded.
package com.htc.lib1.upm;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class HtcUPManager {
    private static final String TAG = "HtcUPManager";
    private static HtcUPManager sInstance;

    private HtcUPManager() {
    }

    public static synchronized HtcUPManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HtcUPManager();
        }
        return sInstance;
    }

    public void write(String appId, String category, String action, String label, int value) {
        Log.i(TAG, appId + " " + category + " " + action + " label=" + label + " value=" + value);
    }

    public void write(String appId, String category, String action, String[] keys, String[] values) {
        Log.i(TAG, appId + " " + category + " " + action + " " + Arrays.toString(keys) + "=" + Arrays.toString(values));
    }
}
