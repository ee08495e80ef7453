/*
 * Keeps one shared instance that wraps the system AudioManager to take and give back transient
 * audio focus on the music stream, and to mute that stream and later restore it. The AudioManager
 * is fetched from the first Context passed in and reused after that. Two fields guard the paired
 * calls: isRequestFocus makes request and abandon alternate, and mVolumeLevel of -1 means no
 * volume is saved. Because of that, saveVolumeAsDefaultLevel must run before setVolumeLevel or
 * restoreVolume do anything.
 */
package com.htc.htcadaptivesound.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.util.Log;

public class AudioFocus {
    private static AudioFocus mAudioFocusInstance;
    private final String TAG = "AS_AudioFocus";
    private AudioManager mAm;
    /**
     * -1 means no level is saved; any other value is the music level captured before muting, and
     * it also enables setVolumeLevel.
     */
    private int mVolumeLevel = -1;
    private boolean isRequestFocus = false;

    /**
     * The listener only logs, so losing focus changes neither isRequestFocus nor the volume; the
     * same object is passed to abandonAudioFocus so it matches the request.
     */
    private OnAudioFocusChangeListener mAudioFocusChangeListener = new OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "[OnAudioFocusChangeListener] [focusChange]:" + focusChange);
        }
    };

    private AudioFocus()
    {
    }

    public static AudioFocus getInstance ()
    {
        // Locking the class keeps two first callers from each creating an instance.
        synchronized (AudioFocus.class)
        {
            if (mAudioFocusInstance == null)
            {
                mAudioFocusInstance = new AudioFocus();
            }
        }

        return mAudioFocusInstance;
    }

    /**
     * Only the first context is used; later ones are ignored until deinit clears mAm.
     */
    private void initAudioManager(Context context) {
        if (mAm == null)
            mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void requestAudioFocus(Context context) {
        Log.d(TAG, "requestAudioFocus()");
        // The flag is set whatever requestAudioFocus returns, and repeated requests are skipped,
        // so a single abandon releases focus.
        if (isRequestFocus) {
            Log.w(TAG, "Already request");
            return;
        }
        initAudioManager(context);
        mAm.requestAudioFocus(mAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        isRequestFocus = true;
    }

    public void abandonAudioFocus(Context context) {
        Log.d(TAG, "abandonAudioFocus()");
        if (!isRequestFocus) {
            Log.w(TAG, "Already release");
            return;
        }
        initAudioManager(context);
        mAm.abandonAudioFocus(mAudioFocusChangeListener);
        isRequestFocus = false;
    }

    public void setVolumeLevel(Context context, int volumeLevel) {
        // Works only between save and restore; e.g. after saving 7 with a max of 15, a call with
        // 10 sets the level to 10, while 16 or -1 is only logged, and restoreVolume still returns
        // 7.
        if (mVolumeLevel == -1) {
            Log.d(TAG, "no save default volume");
        } else {
            initAudioManager(context);
            int maxVolumeLevel = mAm.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (volumeLevel >= 0 && volumeLevel <= maxVolumeLevel) {
                mAm.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
            } else {
                Log.d(TAG, "setVolumeLevel: volumeLevel is out of range. maxVolumeLevel = " + maxVolumeLevel);
            }
        }
    }

    // Save the current music volume level, then mute the music stream
    public void saveVolumeAsDefaultLevel(Context context) {
        Log.d(TAG, "saveVolumeAsDefaultLevel()");
        // A second save before restore is ignored, so the kept level stays the one from before
        // muting, not the muted 0.
        if (mVolumeLevel != -1) {
            Log.w(TAG, "Already save volume as default volume");
            return;
        }

        initAudioManager(context);
        mVolumeLevel = mAm.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "setVolumeAsDefaultLevel: original volume = " + mVolumeLevel);

        //Set the music volume to 0.
        mAm.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    // Restore the volume level saved by saveVolumeAsDefaultLevel
    public void restoreVolume(Context context) {
        Log.d(TAG, "restoreVolume()");
        if (mVolumeLevel == -1) {
            Log.w(TAG, "Already restore volume");
            return;
        }
        initAudioManager(context);
        Log.d(TAG, "restoreVolume: original volume = " + mVolumeLevel);
        mAm.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeLevel, 0);
        // Resetting lets the next save capture a fresh level and turns setVolumeLevel into a no-op
        // again.
        mVolumeLevel = -1;
    }

    /**
     * The flags stay as they are here, but the next getInstance builds a new object whose fields
     * start at their defaults.
     */
    public void deinit(Context context) {
        mAm = null;
        mAudioFocusInstance = null;
    }
}
