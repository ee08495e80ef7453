/*
 * Last R page, at progress 66. Like SoundActivity250L, on create it turns adaptive sound off when
 * the profile manager reports it on. Back returns to SoundActivity4000R. Next hands over to
 * startSoundActivityConfirm(2) instead of opening a neighbour page and finishing.
 */
package com.htc.htcadaptivesound.advancedmode;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.htcadaptivesound.profile.ProfileManager;

public class SoundActivity8000R extends BaseSoundActivity {

    /**
     * Built from the runtime class name, giving "AS_SoundActivity8000R" for the log line below.
     */
    private final String TAG = "AS_" + getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleSecondaryText(2131296308);
        setWizardProgress(66);

        boolean bEnabled = ProfileManager.getInstance().isAdaptiveSoundEnabled(this);
        Log.d(TAG, "Adaptive sound: bEnabled = " + bEnabled);
        if (bEnabled) {
            ProfileManager.getInstance().enableAdaptiveSound(this, false);
        }

        // The third argument, 9, equals getBiDataCurrentIndex(), the highest index among these
        // pages.
        setChannelPage(5,
                       1,
                       9,
                       4,
                       0);
    }

    @Override
    protected void onBtnBackClick() {
        setRestoreAdaptiveSoundStatus(false);
        Intent intent = new Intent(this, SoundActivity4000R.class);
        startActivity(intent, getAnimationOptions(0));
        finish();
    }

    @Override
    protected int getBiDataCurrentIndex() {
        return 9;
    }

    @Override
    protected void onBtnNextClick() {
        setRestoreAdaptiveSoundStatus(false);
        startSoundActivityConfirm(2);
    }

}
