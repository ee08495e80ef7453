/*
 * First page of the L sequence, at progress 33. On create it sets its title text and turns
 * adaptive sound off if the profile manager reports it on, then sets up its channel page. Next
 * opens SoundActivity500L. Back leaves the page chain for mode selection instead of opening
 * another page.
 */
package com.htc.htcadaptivesound.advancedmode;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.htcadaptivesound.profile.ProfileManager;

public class SoundActivity250L extends BaseSoundActivity {

    /**
     * Built per instance from the runtime class, so here the tag reads "AS_SoundActivity250L".
     */
    private final String TAG = "AS_" + getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleSecondaryText(2131296309);
        setWizardProgress(33);

        boolean bEnabled = ProfileManager.getInstance().isAdaptiveSoundEnabled(this);
        Log.d(TAG, "Adaptive sound: bEnabled = " + bEnabled);
        if (bEnabled) {
            ProfileManager.getInstance().enableAdaptiveSound(this, false);
        }

        setChannelPage(1,
                       0,
                       0,
                       0,
                       0);
    }

    @Override
    protected void initFooterButtons() {
        super.initFooterButtons();
        hideBackBtn(true);
    }

    @Override
    protected int getBiDataCurrentIndex() {
        return 0;
    }

    @Override
    protected void onBtnBackClick() {
        // The restore flag is true only on this exit, which leaves the chain rather than moving
        // within it.
        setRestoreAdaptiveSoundStatus(true);
        startSelectModeActivity(1);
    }

    @Override
    protected void onBtnNextClick() {
        setRestoreAdaptiveSoundStatus(false);
        Intent intent = new Intent(this, SoundActivity500L.class);
        startActivity(intent, getAnimationOptions(0));
        finish();
    }

}
