/*
 * Keeps a sound balance level from 0 to 100 in Android system settings and pushes it to the audio
 * framework as the "audio_balance=<value>" parameter string. Reads fall back to 50 when the
 * setting has never been written, so 50 serves as both the default and the reset target, and it is
 * the value that counts as "unchanged".
 */
package com.htc.htcadaptivesound.sound;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.Log;

import com.htc.htcadaptivesound.utility.Logger;

public class SoundBalanceManager {

    private final String TAG = "AS_SoundBalanceManager";

    private final String HTC_AUDIO_BALANCE = "htc_audio_balance";
    private final String KEY_AUDIO_BALANCE = "audio_balance";
    private final String SEPARATOR = "=";
    /**
     * Both bounds are inclusive; setSoundBalanceValue rejects anything outside 0 to 100.
     */
    private final int SOUND_BALANCE_MAX = 100;
    private final int SOUND_BALANCE_MIN = 0;
    private final int SOUND_BALANCE_INIT_VALUE = 50;
    private Context mContext;

    public SoundBalanceManager(Context context) {
        // A null context fails at construction rather than at the first settings or audio call.
        if (context == null) {
            throw new NullPointerException("context must not be null");
        } else {
            mContext = context;
        }
    }

    /**
     * An unset setting reads back as 50, so it reports false.
     */
    public boolean isSoundBalanceChanged() {
        return SOUND_BALANCE_INIT_VALUE != getSoundBalanceValue();
    }

    public int getSoundBalanceValue() {
        return Settings.System.getInt(mContext.getContentResolver(), HTC_AUDIO_BALANCE,
                SOUND_BALANCE_INIT_VALUE);
    }

    /**
     * The setting is written before the audio parameter is sent, so if setParameters throws, false
     * comes back with the new value already stored. For example, 30 stores 30 and sends
     * "audio_balance=30", while 101 returns false and writes nothing.
     */
    public boolean setSoundBalanceValue(int value) {
        Log.d(TAG, "setSoundBalanceValue: value = " + value);
        if (value < SOUND_BALANCE_MIN || value > SOUND_BALANCE_MAX) {
            Log.e(TAG, "value is invalid");
            return false;
        }

        try {
            Settings.System.putInt(mContext.getContentResolver(), HTC_AUDIO_BALANCE, value);
            String keyValuePair = getKeyValuePair(value);
            Logger.d(TAG, "keyValuePair = " + keyValuePair);
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            am.setParameters(keyValuePair);
        } catch (Exception e) {
            Log.e(TAG, "setSoundBalanceValue: exception");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean resetSoundBalanceValue() {
        Log.d(TAG, "resetSoundBalanceValue:");
        // Goes through the same range check and write path with 50.
        return setSoundBalanceValue(SOUND_BALANCE_INIT_VALUE);
    }

    private String getKeyValuePair(int value) {
        // For example, 75 gives "audio_balance=75".
        return KEY_AUDIO_BALANCE + SEPARATOR + value;
    }
}
