/*
 * Keeps audio focus and the saved volume in step with the activities whose simple class names are
 * listed in mNeedAudioFocusActivities. onCreate registers the app for lifecycle callbacks, and
 * mCount then tracks how many listed activities have been created but not yet destroyed. Resuming
 * a listed activity while mCount is positive requests focus and saves the volume through the
 * AudioFocus singleton. Pausing or stopping any activity, while mCount is positive and the process
 * reports background importance, restores the volume and abandons focus. Destroying the last
 * listed activity also calls AudioFocus deinit.
 */
package com.htc.htcadaptivesound;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.htc.htcadaptivesound.utility.AudioFocus;
import com.htc.htcadaptivesound.utility.Logger;

import java.util.Arrays;
import java.util.List;

public class AdaptiveSoundApp extends Application implements Application.ActivityLifecycleCallbacks {
    private final String TAG = "AS_" + AdaptiveSoundApp.class.getSimpleName();
    /**
     * Changes only for listed names, going up at create and down at destroy. For example, opening
     * 250L and then 500L gives 2; destroying both brings it back to 0, which triggers the full
     * release.
     */
    private int mCount = 0;
    /**
     * Matched against getSimpleName, so the match is exact and case-sensitive and ignores the
     * package; a renamed activity or a subclass with another name is not counted.
     */
    private String[] mNeedAudioFocusActivities = {"SoundActivity250L", "SoundActivity500L",
            "SoundActivity2000L", "SoundActivity4000L", "SoundActivity8000L",
            "SoundActivity250R", "SoundActivity500R", "SoundActivity2000R",
            "SoundActivity4000R", "SoundActivity8000R"
    };

    private boolean isNeedAudioFocus(String name) {
        // Builds a list view over the array on each call and scans its ten entries.
        return Arrays.asList(mNeedAudioFocusActivities).contains(name);
    }

    /**
     * True only when this package's process reports background importance or the pre-O
     * perceptible importance (130). Foreground, any other importance, or no matching process all
     * give false.
     */
    private boolean isBackground() {
        Context context = getApplicationContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process whose name equals the package name is checked, which is the app's
            // default process.
            if (appProcess.processName.equals(context.getPackageName())) {
                Logger.d(TAG, "isBackground: importance"  + appProcess.importance);
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26) {
                    return true;
                } else if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return false;
                }
                // Any other importance, for example visible or service, ends the loop and the
                // method returns false.
                break;
            }
        }
        return false;
    }

    public void onCreate(){
        super.onCreate();
        // Only activities created after this registration reach the callbacks below.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String name = activity.getClass().getSimpleName();
        Logger.d(TAG, "onActivityCreated(): " + name);

        if (isNeedAudioFocus(name)) {
            mCount++;
            Log.d(TAG, "ActivityCreated: count = " + mCount);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String name = activity.getClass().getSimpleName();
        Logger.d(TAG, "onActivityDestroyed(): " + name);

        if (isNeedAudioFocus(name)) {
            mCount--;
            Log.d(TAG, "ActivityDestroyed: count = " + mCount);
            // Runs only when the last listed activity goes. The volume is restored before focus is
            // abandoned, and deinit comes last.
            if (mCount == 0) {
                Log.d(TAG, "ActivityDestroyed: restore volume and abandon audio focus");
                AudioFocus.getInstance().restoreVolume(getApplicationContext());
                AudioFocus.getInstance().abandonAudioFocus(getApplicationContext());
                AudioFocus.getInstance().deinit(getApplicationContext());
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String name = activity.getClass().getSimpleName();
        Logger.d(TAG, "onActivityPaused(): " + name);

        // Runs for every activity, listed or not; the isBackground test keeps focus while the
        // process is still in the foreground. onActivityStopped repeats the same release, so the
        // release can run twice.
        if (mCount > 0 && isBackground()) {
            Log.d(TAG, "onActivityPaused: restore volume and abandon audio focus");
            AudioFocus.getInstance().restoreVolume(getApplicationContext());
            AudioFocus.getInstance().abandonAudioFocus(getApplicationContext());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String name = activity.getClass().getSimpleName();
        Logger.d(TAG, "onActivityResumed(): " + name);

        // Each time a listed activity returns, focus is requested again and the current volume is
        // saved again, so a later restore uses the volume from the most recent resume.
        if (isNeedAudioFocus(name) && mCount > 0) {
            Log.d(TAG, "onActivityResumed: request audio focus and save default volume");
            AudioFocus.getInstance().requestAudioFocus(getApplicationContext());
            AudioFocus.getInstance().saveVolumeAsDefaultLevel(getApplicationContext());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        String name = activity.getClass().getSimpleName();
        // Logging only; starting an activity does not change focus or mCount.
        Logger.d(TAG, "onActivityStarted(): " + name);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        String name = activity.getClass().getSimpleName();
        Logger.d(TAG, "onActivityStopped(): "+ name);

        if (mCount > 0 && isBackground()) {
            Log.d(TAG, "onActivityStopped: restore volume and abandon audio focus");
            AudioFocus.getInstance().restoreVolume(getApplicationContext());
            AudioFocus.getInstance().abandonAudioFocus(getApplicationContext());
        }
    }
}
