/*
 * Base for confirmation screens. It sets the title and the next button's label, and plays a
 * looping test tone through a MediaPlayer that subclasses start and stop. Transient audio focus on
 * the music stream is requested in onResume and abandoned in onPause, with a flag so each is done
 * at most once per cycle. Helpers open the profile, mode selection or sound settings screen with
 * animation options and then finish this one, and format two-digit profile file names and display
 * names.
 */
package com.htc.htcadaptivesound.widget;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.htc.htcadaptivesound.BoomSoundSettingActivity;
import com.htc.htcadaptivesound.profile.ProfileActivity;
import com.htc.htcadaptivesound.selectmode.SelectModeActivity;
import com.htc.lib1.cc.R;

public abstract class BaseConfirmActivity extends BaseActivity {

    /**
     * Uses the runtime subclass name, so logs show the concrete screen.
     */
    final String TAG = "AS_" + this.getClass().getSimpleName();
    private MediaPlayer mMediaPlayer = null;
    private AudioManager mAm = null;
    private final int DEFAULT_STREAM = AudioManager.STREAM_MUSIC;
    private boolean mbRequestFocus = false;

    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus changes are only logged; playback is not changed on focus loss.
            Log.d(TAG, "OnAudioFocusChangeListener: focusChange = " + focusChange);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate:");
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initActionbar() {
        super.initActionbar();
        setTitleText(com.htc.htcadaptivesound.R.string.review_screen_name);
    }

    @Override
    protected void initFooterButtons() {
        super.initFooterButtons();
        setNextBtnText(R.k.done);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestAudioFocus();
    }

    @Override
    protected void onPause() {
        abandonAudioFocus();
        super.onPause();
    }

    /**
     * Stops and releases any previous player first, so at most one tone plays. The new one loops
     * until stopAudio.
     */
    protected void playAudio() {
        if (mMediaPlayer != null) {
            stopAudio();
        }
        Log.d(TAG, "playAudio:");
        mMediaPlayer = MediaPlayer.create(this, com.htc.htcadaptivesound.R.raw.test_tone_no_rescale);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
    }

    protected void stopAudio() {
        if (mMediaPlayer != null) {
            Log.d(TAG, "stopAudio:");
            mMediaPlayer.stop();
            // Releasing frees the player's resources, and setting the field to null tells both
            // methods that nothing is playing.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void initAudioManager() {
        // The AudioManager is fetched lazily, once.
        if (mAm == null)
            mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    private void requestAudioFocus() {
        Log.d(TAG, "requestAudioFocus:");
        // The flag stops a second request without an abandon in between, and lets
        // abandonAudioFocus skip when nothing was requested.
        if (!mbRequestFocus) {
            initAudioManager();
            mAm.requestAudioFocus(mAudioFocusChangeListener, DEFAULT_STREAM,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            mbRequestFocus = true;
        }
    }

    private void abandonAudioFocus() {
        Log.d(TAG, "abandonAudioFocus:");
        if (mbRequestFocus) {
            initAudioManager();
            mAm.abandonAudioFocus(mAudioFocusChangeListener);
            mbRequestFocus = false;
        }
    }

    protected void startProfileActivity(int selectedBtn) {
        Log.d(TAG, "startProfileActivity:");

        Intent intent = new Intent(BaseConfirmActivity.this, ProfileActivity.class);
        // Finishing removes this confirmation screen from the back stack.
        startActivity(intent, getAnimationOptions(selectedBtn));
        finish();
    }

    protected void startSelectModeActivity(int selectedBtn) {
        Log.d(TAG, "startSelectModeActivity:");

        Intent intent = new Intent(BaseConfirmActivity.this, SelectModeActivity.class);
        startActivity(intent, getAnimationOptions(selectedBtn));
        finish();
    }

    protected void startBoomSoundSettingActivity(int selectedBtn) {
        Log.d(TAG, "startBoomSoundSettingActivity:");

        Intent intent = new Intent(BaseConfirmActivity.this, BoomSoundSettingActivity.class);
        // Sets a boolean extra "StartByInternal" to true for the started screen.
        intent.putExtra("StartByInternal", true);
        startActivity(intent, getAnimationOptions(selectedBtn));
        finish();
    }

    /**
     * Pads to at least two digits, for example 3 gives "Profile_03" and 123 gives "Profile_123".
     */
    protected String getFileName(int profile) {
        String name = "Profile";
        String ext = String.format("%02d", profile);
        return String.format("%s_%s", name, ext);
    }

    /**
     * The string resource must hold one format placeholder, which receives the two-digit number.
     */
    protected String getProfileName(int profile) {
        String profileName = String.format(getResources().getString(com.htc.htcadaptivesound.R.string.splash_screen_profile_name),
            String.format("%02d", profile));
        return profileName;
    }
}
