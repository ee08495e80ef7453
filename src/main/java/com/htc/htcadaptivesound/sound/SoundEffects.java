/*
 * Plays one of ten bundled direction sounds through a WavPlayer and moves a volume level from 0 to
 * 15 that indexes an amplitude table. A shared instance comes from getInstance. Each play first
 * stops the current player and sets the step, then records the channel. It builds and starts the
 * new player on a background thread, so play returns before the file is read. increaseVolume and
 * decreaseVolume return the new level and send its amplitude to the current player, but only once
 * a channel has been recorded and a player exists.
 */
package com.htc.htcadaptivesound.sound;

import android.content.Context;
import android.util.Log;

import com.htc.htcadaptivesound.R;

import java.io.IOException;
import java.io.InputStream;

public class SoundEffects {
    private final String TAG = "AS_SoundEffects";
    private static SoundEffects mInstance = null;
    /**
     * soundType indexes this array, so it must be 0 to 9.
     */
    static int mSoundTypeResId[] = { R.raw.left, R.raw.front_left, R.raw.front,
            R.raw.front_right, R.raw.right, R.raw.back_left, R.raw.back, R.raw.back_right,
            R.raw.top, R.raw.bottom };
    WavPlayer mWavPlayer;
    private static double SQRT_2 = 1.414;
    /**
     * Each level is about 1.414 times the one before it, so two levels double the amplitude: level
     * 3 gives 2, level 5 gives 4, and level 15 gives 128. The 16 entries match getMaxVolume's 15.
     */
    static double mVolumeAmplitude[] = { 0, 1, 1 * SQRT_2, 2, 2 * SQRT_2, 4, 4 * SQRT_2, 8,
            8 * SQRT_2, 16, 16 * SQRT_2, 32, 32 * SQRT_2, 64, 64 * SQRT_2, 128 };
    /**
     * Stays -1 until initLevel runs on the first initSounds or play.
     */
    private int mVolumeStep = -1;
    /**
     * Stays -1 until play stores a channel. adjustVoiceLevel does nothing while it is -1.
     */
    private int voiceChannel = -1;

    public SoundEffects() {
    }

    public static SoundEffects getInstance() {
        // Locking on the class ensures that concurrent first calls create a single instance.
        synchronized (SoundEffects.class) {
            if (mInstance == null) {
                mInstance = new SoundEffects();
            }
            return mInstance;
        }
    }

    public void initSounds() {
        initLevel();
    }

    public void play(final Context context, final int soundType, final int volumeLevel,
            final int channel) {
        // Stopping first ends the old player's write loop before a new player replaces it.
        stop(); // stop play
        initSounds();
        voiceChannel = channel;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The stream stays open inside the WavPlayer until deinit closes it. Read and
                // format errors are only printed.
                InputStream is = context.getResources().openRawResource(mSoundTypeResId[soundType]);
                try {
                    mWavPlayer = new WavPlayer(is);
                    // volumeLevel must be 0 to 15 to index the amplitude table.
                    mWavPlayer.play(mVolumeAmplitude[volumeLevel]);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (WavPlayer.WavFormatException e) {
                    e.printStackTrace();
                }
            }
        })).start();
    }

    public void stop() {
        if (mWavPlayer != null) {
            mWavPlayer.stop();
            // The stream is not closed here. deinit is the method that closes it.
            mWavPlayer = null;
        }
    }

    public void deinit() {
        if (mWavPlayer != null) {
            mWavPlayer.stop();
            // This also closes the resource stream, unlike stop.
            mWavPlayer.deinit();
            mWavPlayer = null;
        }
    }

    public int getMaxVolume(Context context) {
        // The context is not used. 15 is the highest index of the amplitude table.
        return 15;
    }

    /**
     * Adds the step (1 after initSounds) to volume, capped at getMaxVolume. For example, 3 plus 1
     * gives 4, and 20 plus 1 gives 15.
     */
    public synchronized int increaseVolume(Context context, int volume) {
        int curVolume = 0;
        int maxVolume = getMaxVolume(context);
        Log.d(TAG, "[increaseVolume] maxVolume " + maxVolume + ", volume "
                + (mVolumeStep + volume));
        curVolume = ((maxVolume < (mVolumeStep + volume))) ? maxVolume
                : (mVolumeStep + volume);
        adjustVoiceLevel(context, curVolume);
        return curVolume;
    }

    /**
     * Subtracts the step from volume, clamped at 0. For example, 5 minus 1 gives 4, and 0
     * minus 1 gives 0.
     */
    public synchronized int decreaseVolume(Context context, int volume) {
        Log.d(TAG, "[decreaseVolume] volume " + volume + ", volume " + (volume - mVolumeStep));
        if (volume - mVolumeStep < 0) {
            volume = 0;
        } else {
            volume = (volume - mVolumeStep);
        }
        adjustVoiceLevel(context, volume);
        return volume;
    }

    private void adjustVoiceLevel(Context context, int volume) {
        Log.d(TAG, "adjustVoiceLevel: volume = " + volume);
        if (voiceChannel != -1 && mWavPlayer != null) {
            // volume is used directly as a table index, so it must be 0 to 15.
            mWavPlayer.setVolumeAmplitude(mVolumeAmplitude[volume]);
        }
    }

    /**
     * Sets the step once to 1. Later calls keep the existing value.
     */
    private void initLevel() {
        if (mVolumeStep == -1) {
            mVolumeStep = 1;
        }
    }
}
