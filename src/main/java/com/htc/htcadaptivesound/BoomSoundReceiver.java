/*
 * Handles the headset-plug broadcast. Unplugging only logs. Plugging in starts WelcomeActivity
 * only when four checks pass in order: the device supports adaptive sound, the show-again flag is
 * set, this package's process is not foreground, and ProfileManager lists no saved profiles.
 */
package com.htc.htcadaptivesound;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.htcadaptivesound.profile.ProfileManager;
import com.htc.htcadaptivesound.utility.Logger;

import java.util.List;

public class BoomSoundReceiver extends BroadcastReceiver {

    public final String ACTION_HTC_HEADSET_PLUG = "com.htc.intent.action.HEADSET_PLUG";
    public final String EXTRA_STATE = "state";
    public final int STATE_UNPLUGGED = 0;
    public final int STATE_PLUGGED = 1;
    private final String TAG = "AS_BoomSoundReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        Log.d(TAG, "onReceive: " + action);
        if (action.equals(ACTION_HTC_HEADSET_PLUG)) {
            // A missing extra counts as unplugged; any state other than 0 or 1 is ignored.
            int state = intent.getIntExtra(EXTRA_STATE, STATE_UNPLUGGED);
            Log.d(TAG, "Headset state = " + state);
            if (state == STATE_UNPLUGGED) {
                onHeadphoneUnplugged(context);
            } else if (state == STATE_PLUGGED) {
                onHeadphonePlugged(context);
            }
        }
    }

    /**
     * Protected no-op that a subclass can override.
     */
    protected void onHeadphoneUnplugged(Context context) {
        Log.d(TAG, "onHeadphoneUnplugged:");
    }

    protected void onHeadphonePlugged(Context context) {
        Log.d(TAG, "onHeadphonePlugged:");
        // 1. Check device support adaptive sound solution
        if (ProfileManager.isAdaptiveSoundSupported(context)) {
            Log.d(TAG, "Device support adaptive sound");

            // 2. Check welcome dialog needs to be shown
            if (BoomSoundPreference.isBoomSoundSetUpShowAgain(context)) {
                Log.d(TAG, "Welcome dialog need show");

                // 3. Check if adaptive sound is background
                if (isAdaptiveSoundBackground(context)) {
                    Log.d(TAG, "adaptive sound is background");

                    // 4. Check if any adaptive sound profile exists
                    if (ProfileManager.getInstance().queryProfileList(context).size() == 0) {
                        Log.d(TAG, "No adaptive sound profile");
                        startWelcomeActivity(context);
                    } else {
                        Log.d(TAG, "adaptive sound profile exist");
                    }
                } else {
                    Log.w(TAG, "adaptive sound is not background");
                }
            } else {
                Log.w(TAG, "Welcome dialog doesn't need show");
            }
        } else {
            Log.e(TAG, "Device doesn't support adaptive sound");
        }
    }

    private void startWelcomeActivity(Context context) {
        Log.d(TAG, "startWelcomeActivity:");
        Intent intent = new Intent(context.getApplicationContext(), WelcomeActivity.class);
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Zero enter and exit animation resources start the activity without a transition
        // animation.
        Bundle bundle = ActivityOptions.makeCustomAnimation(context, 0, 0).toBundle();
        context.getApplicationContext().startActivity(intent, bundle);
    }

    /**
     * Looser than AdaptiveSoundApp.isBackground: any importance other than foreground counts as
     * background, and so does finding no matching process. For example, visible importance returns
     * true here.
     */
    private boolean isAdaptiveSoundBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Logger.d(TAG, "isAdaptiveSoundBackground: importance"  + appProcess.importance);
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return false;
                }
                break;
            }
        }
        return true;
    }
}
